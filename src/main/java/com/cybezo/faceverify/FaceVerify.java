/*
 * Runs one face capture through DetectionAuthentic, with this object registered as its
 * ResultListener, and turns the callbacks into success, retry or failure calls on a
 * VerifyResultListener. onFaceImageCaptured stores the bytes in faceImage, which
 * getFaceImageString then Base64-encodes. Every listener call is posted through the Handler, so it
 * runs on the Looper thread that created this object.
 */
package com.cybezo.faceverify;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.gzt.faceid5sdk.DetectionAuthentic;
import com.gzt.faceid5sdk.listener.ResultListener;
import com.oliveapp.face.livenessdetectorsdk.utilities.algorithms.DetectedRect;

import java.io.Serializable;

public class FaceVerify implements ResultListener, Serializable {
    byte[] faceImage = null;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so construct this
     * object on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();
    VerifyResultListener listener;

    public FaceVerify(VerifyResultListener listener) {
        this.listener = listener;
    }
    public void doFaceImageCapture(Context context) {
        // Cleared first so that an image from an earlier capture is not reported for this one.
        faceImage = null;
        DetectionAuthentic detectionAuthentic = DetectionAuthentic.a(context, this);
        detectionAuthentic.a(context, "", "");
    }

    public String getFaceImageString() {
        return Base64.encodeToString(faceImage, Base64.NO_WRAP);
    }

    @Override
    public void onFaceImageCaptured(final byte[] bytes) {
        faceImage = bytes;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // faceImage is tested inside the runnable, so a null bytes argument leads to
                    // onVerifyFailed instead of onVerifySucceeded.
                    if (faceImage != null) {
                        listener.onVerifySucceeded(FaceVerify.this);
                    } else {
                        listener.onVerifyFailed("");
                    }
                }
            }
        });
    }

    @Override
    public void onIDCardImageCaptured(byte[] bytes, DetectedRect detectedRect) {
        // ID card capture is ignored
    }

    @Override
    public void onSDKUsingFail(final String errorMessage, final String errorCode) {
        Runnable runnable;
        // Only error code "2000" maps to onVerifyRetry. Every other code maps to onVerifyFailed
        // with an empty string, and errorMessage is not passed on.
        if ("2000".equals(errorCode)) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVerifyRetry();
                    }
                }
            };
        } else {
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVerifyFailed("");
                    }
                }
            };
        }
        handler.post(runnable);

    }

    public interface VerifyResultListener {
        void onVerifySucceeded(FaceVerify faceVerify);
        void onVerifyRetry();
        void onVerifyFailed(String failInfo);
    }
}
