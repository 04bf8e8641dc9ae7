package com.cybezo.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Defaults: resource ids 0, no drawables, no caching, no EXIF handling, CENTER scale type and no
 * circle display.
 */
public class DisplayImageOptions$Builder {
    int loadingResId = 0;
    int emptyUriResId = 0;
    int failResId = 0;
    Drawable loadingDrawable = null;
    Drawable emptyUriDrawable = null;
    Drawable failDrawable = null;
    boolean cacheInMemory = false;
    boolean cacheOnDisk = false;
    boolean considerExif = false;
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;

    boolean displayAsCircle = false;

    /**
     * Stays null unless setBitmapConfig is called, and that setter rejects null.
     */
    Bitmap.Config bitmapConfig;

    /**
     * Both stay 0 unless setAnimation sets them together.
     */
    long animationDuration;
    int animationResId;

    public DisplayImageOptions$Builder() {
    }

    public DisplayImageOptions$Builder setLoadingResId(int imageRes) {
        this.loadingResId = imageRes;
        return this;
    }

    public DisplayImageOptions$Builder setAnimation(int anim, long duration) {
        animationResId = anim;
        animationDuration = duration;
        return this;
    }


    /**
     * Throws IllegalArgumentException on null instead of keeping the previous value.
     */
    public DisplayImageOptions$Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
        if(bitmapConfig == null) {
            throw new IllegalArgumentException("bitmapConfig can\'t be null");
        } else {
            this.bitmapConfig = bitmapConfig;
            return this;
        }
    }

    public DisplayImageOptions$Builder setLoadingDrawable(Drawable drawable) {
        this.loadingDrawable = drawable;
        return this;
    }

    public DisplayImageOptions$Builder setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public DisplayImageOptions$Builder setCacheOnDisk(boolean flag) {
        this.cacheOnDisk = flag;
        return this;
    }

    /**
     * Each call takes a fresh snapshot, so one Builder can produce several options objects.
     */
    public DisplayImageOptions build() {
        return new DisplayImageOptions(this);
    }

    public DisplayImageOptions$Builder setEmptyUriResId(int imageRes) {
        this.emptyUriResId = imageRes;
        return this;
    }

    public DisplayImageOptions$Builder setConsiderExif(boolean considerExif) {
        this.considerExif = considerExif;
        return this;
    }

    public DisplayImageOptions$Builder setFailResId(int imageRes) {
        this.failResId = imageRes;
        return this;
    }

    public DisplayImageOptions$Builder setDisplayAsCircle(boolean displayAsCircle) {
        this.displayAsCircle = displayAsCircle;
        return this;
    }
}
