// Stand-in for the MTA usage-statistics SDK (package com.tencent.stat), which no served Maven package
// provides. An analytics service is not rebuilt: only the members the app calls, and nothing is recorded
// or sent.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {
    private static String installChannel;

    public static void setInstallChannel(Context context, String channel) {
        installChannel = channel;
    }

    public static String getInstallChannel(Context context) {
        return installChannel;
    }

    public static void setDebugEnable(boolean enable) {
    }

    public static void setAutoExceptionCaught(boolean caught) {
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }
}
