/*
 * A static wrapper around Tencent MTA StatService for app analytics. start configures debug or
 * release settings, sets the install channel from getProductId and then starts the service. The
 * tracking methods look up event names through CustomsEvent before sending them. In release
 * builds, configure also installs a default uncaught-exception handler that reports the message
 * and passes the exception on to the earlier handler.
 */
package com.cybezo.analysis;

import android.content.Context;

import com.cybezo.ModuleConfig;
import com.cybezo.model.UserInfo;
import com.cybezo.baseutils.AppDebug;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;

import java.util.Properties;

public class AnalysisManager {

    private final static String TAG = AnalysisManager.class.getSimpleName();

    /**
     * <p>
     * 此方法用于MTA进行start初始化。
     */
    public static final void start(Context context) {
        // Debug mode is the inverse of AppDebug.isRelease(). configure runs before
        // startStatService so the channel and strategy are set when the service starts.
        configure(context, !AppDebug.isRelease());
        try {
            StatService.startStatService(context, "YOUR_MTA_APP_KEY", "2.2.0");
        } catch (Exception e) {
            e.printStackTrace();
            AppDebug.logError(TAG, "MTA start failed.");
        }
    }

    public static final void trackEvent(Context context, EventType eventType, String... params) {
        // Each EventType constant has an entry in CustomsEvent.eventNames, so the name is not null
        // for current constants.
        CustomsEvent event = CustomsEvent.create(eventType);
        StatService.trackCustomEvent(context, event.name, params);
    }

    /**
     * This sends two separate key-value events: new-user status as the string "true" or "false",
     * and then the plan id.
     */
    public static final void trackUserInfo(Context context, UserInfo userInfo) {
        CustomsEvent event = CustomsEvent.create(EventType.event_new_user_login);
        Properties p = new Properties();
        String isNew = userInfo.getIs_new_mobile_user() ? "true" : "false";
        p.put("isNewUser", isNew);
        StatService.trackCustomKVEvent(context, event.name, p);

        event = CustomsEvent.create(EventType.event_plan_id);
        p = new Properties();
        // Properties is a Hashtable, so a null plan id would throw a NullPointerException here.
        p.put("plan_id", userInfo.getPlan_id());
        StatService.trackCustomKVEvent(context, event.name, p);
    }

    public static final void reportError(Context context, String content) {
        StatService.reportError(context, content);
    }

    private static void configure(final Context context, boolean isDebugMode) {
        AppDebug.logDebug(TAG, "isDebugMode:" + isDebugMode);
        // The channel is the product id, which gets a "_debug" suffix outside release builds.
        StatConfig.setInstallChannel(context, getProductId());
        AppDebug.logDebug(AnalysisManager.class.getSimpleName(), "===========================>>>>>>>>>>>>>> current channel "
                + StatConfig.getInstallChannel(context));
        if (isDebugMode) {// 测试环境
            // 设置是否打开debug输出，上线时请关闭
            StatConfig.setDebugEnable(true);
            // 根据情况，决定是否开启MTA对app未捕获异常的捕获
            StatConfig.setAutoExceptionCaught(false);
            // 选择默认策略
            StatConfig.setStatSendStrategy(StatReportStrategy.BATCH);
        } else {// 发布环境
            // 禁止MTA打印日志
            StatConfig.setDebugEnable(false);
            // 根据情况，决定是否开启MTA对app未捕获异常的捕获
            StatConfig.setAutoExceptionCaught(false);
            // 选择默认的发布策略
            StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
            // This applies to release builds only. It replaces the default handler; the new one
            // reports the exception message and then passes it on to any handler installed earlier.
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    reportError(context, e.getMessage());
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(t, e);
                    }
                }
            });
        }
    }

    public static final String getProductId() {
        // For example, a product id "abc" gives "abc" in release builds and "abc_debug" otherwise.
        String productId = AppDebug.isRelease() ? ModuleConfig.X_CUSTOM_PRODUCTID : ModuleConfig.X_CUSTOM_PRODUCTID + "_debug";
        return productId;
    }
}
