package com.cybezo.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Snapshot of a Builder's settings. Fields are package-private and set only in the constructor.
 */
public final class DisplayImageOptions {

    int loadingResId;
    int emptyUriResId;
    int failResId;

    Drawable loadingDrawable;
    Drawable emptyUriDrawable;
    Drawable failDrawable;

    boolean cacheInMemory;
    boolean cacheOnDisk;

    boolean considerExif;

    ImageView.ScaleType scaleType;

    boolean displayAsCircle;

    Bitmap.Config bitmapConfig;

    long animationDuration;
    int animationResId;

    /**
     * Copies every Builder field once, so later Builder changes do not reach this instance.
     * Drawables are shared references, not copies.
     */
    DisplayImageOptions(DisplayImageOptions$Builder builder) {
        this.loadingResId = builder.loadingResId;
        this.emptyUriResId = builder.emptyUriResId;
        this.failResId = builder.failResId;
        this.loadingDrawable = builder.loadingDrawable;
        this.emptyUriDrawable = builder.emptyUriDrawable;
        this.failDrawable = builder.failDrawable;
        this.cacheInMemory = builder.cacheInMemory;
        this.cacheOnDisk = builder.cacheOnDisk;
        this.considerExif = builder.considerExif;
        this.scaleType = builder.scaleType;
        this.displayAsCircle = builder.displayAsCircle;
        this.bitmapConfig = builder.bitmapConfig;
        this.animationDuration = builder.animationDuration;
        this.animationResId = builder.animationResId;
    }

}
