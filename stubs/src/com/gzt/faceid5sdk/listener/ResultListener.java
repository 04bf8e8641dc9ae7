// Stand-in for the face-liveness SDK pair (com.gzt.faceid5sdk with com.oliveapp.face), a camera-and-service
// detector that no served Maven package provides and that is not rebuilt. Only the members the app calls:
// detection is not available here, and every capture reports that.
package com.gzt.faceid5sdk.listener;

import com.oliveapp.face.livenessdetectorsdk.utilities.algorithms.DetectedRect;

public interface ResultListener {
    void onFaceImageCaptured(byte[] image);

    void onIDCardImageCaptured(byte[] image, DetectedRect rect);

    void onSDKUsingFail(String errorMessage, String errorCode);
}
