/*
 * Decodes rectangles of an image at a given sample size after init has opened its Uri; isReady and
 * recycle track and release it.
 */
package com.cybezo.doc.img.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

public interface ImageRegionDecoder {
    Point init(Context context, Uri uri) throws Exception;
    Bitmap decodeRegion(Rect sRect, int sSampleSize);
    boolean isReady();
    void recycle();
}
