// Stand-in for the face-liveness SDK pair (com.gzt.faceid5sdk with com.oliveapp.face), a camera-and-service
// detector that no served Maven package provides and that is not rebuilt. Only the members the app calls:
// detection is not available here, and every capture reports that.
package com.gzt.faceid5sdk;

import android.content.Context;

import com.gzt.faceid5sdk.listener.ResultListener;

public class DetectionAuthentic {
    /**
     * The error code of a detector that is not there (code "2000" asks for a retry).
     */
    static final String NOT_AVAILABLE = "1001";

    private final ResultListener listener;

    private DetectionAuthentic(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * The detector for the listener.
     */
    public static DetectionAuthentic a(Context context, ResultListener listener) {
        return new DetectionAuthentic(listener);
    }

    /**
     * Starts a face capture: reports at once that detection is not available.
     */
    public void a(Context context, String appKey, String secret) {
        listener.onSDKUsingFail("face detection is not available", NOT_AVAILABLE);
    }
}
