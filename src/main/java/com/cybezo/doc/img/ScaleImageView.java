package com.cybezo.doc.img;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picture of one image viewer page (layout_image_page): a zoomable image view.
 */
public class ScaleImageView extends SubsamplingScaleImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
