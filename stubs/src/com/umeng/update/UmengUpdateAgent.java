// Stand-in for the Umeng update agent (package com.umeng.update), which no served Maven package provides
// (the served umeng analytics 6.0.1 holds no update classes). Only the members the app calls: there is no
// update service here, so every check answers that no newer version is available.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    /**
     * The status a check answers when no newer version is available.
     */
    static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener listener;

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /**
     * Checks for a newer version; the answer reaches the listener on the main thread.
     */
    public static void update(Context context) {
        final UmengUpdateListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }
}
