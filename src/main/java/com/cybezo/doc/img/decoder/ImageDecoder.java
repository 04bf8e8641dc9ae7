/*
 * Turns the image at a Uri into one Bitmap, throwing on failure.
 */
package com.cybezo.doc.img.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageDecoder {
    Bitmap decode(Context context, Uri uri) throws Exception;
}
