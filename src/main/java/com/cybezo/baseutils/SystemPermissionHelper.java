package com.cybezo.baseutils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the system permissions a job needs before it starts.
 */
public class SystemPermissionHelper {

    private static final int REQUEST_CAMERA = 31;

    public interface RequestResultListener {
        void onRequestResult(boolean success);
    }

    /**
     * Answers true at once when the camera may be used; otherwise asks the user for it and answers
     * false, so the job can be started again once it is granted.
     */
    public static void requestCameraPermission(Activity activity, RequestResultListener listener) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            listener.onRequestResult(true);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            listener.onRequestResult(false);
        }
    }
}
