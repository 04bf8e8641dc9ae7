package com.cybezo;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.cybezo.baseutils.AppDebug;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.network.NetworkException;
import com.cybezo.transport.download.DownloadProgressListener;
import com.cybezo.transport.upload.UploadProgressListener;
import com.cybezo.utils.SettingProvider;

public class CybezoApplication extends Application {

    /**
     * The screen's measures in px, filled when the app starts.
     */
    public static class ScreenParams {
        public static int ScreenWidth;
        public static int ScreenHeight;
        public static int StatusBarHeight;
        /**
         * The system navigation bar at the bottom of the screen.
         */
        public static int BottomBarHeight;
    }

    public static final ScreenParams SCREENPARAMS = new ScreenParams();

    /**
     * Set once the file list's guide page is closed, so the list may pop up its own guides.
     */
    public static boolean allowPopWindow;

    @Override
    public void onCreate() {
        super.onCreate();
        AppDebug.isRelase = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        ScreenParams.ScreenWidth = metrics.widthPixels;
        ScreenParams.ScreenHeight = metrics.heightPixels;
        ScreenParams.StatusBarHeight = getSystemDimension(resources, "status_bar_height");
        ScreenParams.BottomBarHeight = getSystemDimension(resources, "navigation_bar_height");
        UploadProgressListener.register(this);
        DownloadProgressListener.register(this);
        // The preview caches (CybezoFileCache) live under the storage the device can spare.
        CybezoConfiguration.storageDir = CybezoFileCache.getAvailableStorageDir(this);
    }

    private static int getSystemDimension(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Ends the session after the server refused it (e.g. expired login or enterprise) and opens
     * the login screen on its own, which shows the reason.
     */
    public void loginOutWithException(NetworkException exception) {
        SettingProvider.clearLoginInfo(this);
        Intent intent = new Intent(this, UserLoginActivity.class);
        intent.putExtra("exception", exception);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
