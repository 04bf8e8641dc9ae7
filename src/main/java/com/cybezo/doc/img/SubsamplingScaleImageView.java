package com.cybezo.doc.img;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.ImageSource;

/**
 * The zoomable image view of the viewers (the subsampling-scale-image-view library's), showing a
 * picture given by its uri.
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the picture at uri (a file:// or content:// uri), decoding it in tiles as needed.
     */
    public void setImageUri(Uri uri) {
        setImage(ImageSource.uri(uri));
    }
}
