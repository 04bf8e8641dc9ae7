// Stand-in for the face-liveness SDK pair (com.gzt.faceid5sdk with com.oliveapp.face), a camera-and-service
// detector that no served Maven package provides and that is not rebuilt. Only the members the app calls:
// detection is not available here, and every capture reports that.
package com.oliveapp.face.livenessdetectorsdk.utilities.algorithms;

/**
 * Where the detector found a card in a captured image; no capture happens here.
 */
public class DetectedRect {
}
