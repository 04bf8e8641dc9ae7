// Stand-in for the MTA usage-statistics SDK (package com.tencent.stat), which no served Maven package
// provides. An analytics service is not rebuilt: only the members the app calls, and nothing is recorded
// or sent.
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {

    public static boolean startStatService(Context context, String appKey, String sdkVersion) {
        return true;
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
    }

    public static void reportError(Context context, String error) {
    }
}
