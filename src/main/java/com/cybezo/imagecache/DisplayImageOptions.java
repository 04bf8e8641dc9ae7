/*
 * Holds the display settings for one image load: placeholder resources or drawables for the
 * loading, empty-URI and failure states, disk and memory caching flags, EXIF handling, scale type,
 * circular display, bitmap config and an animation. Callers fill a nested Builder through chained
 * setters and call build(), which copies the builder's current values into a new options object.
 * The fields are package-private and non-final, so code in the same package reads them directly
 * instead of through getters.
 */
package com.cybezo.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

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
     * Copies each builder field one by one, so the built object is a snapshot: later builder calls
     * do not change it. A field added to Builder must also be copied here, or built options keep
     * the Java default for it.
     */
    DisplayImageOptions(Builder builder) {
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

    /**
     * Defaults are resource ids of 0, null drawables, caching and EXIF handling off, CENTER
     * scaling and no circle. bitmapConfig, animationDuration and animationResId stay at null, 0
     * and 0 unless their setters are called.
     */
    public static class Builder {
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

        Bitmap.Config bitmapConfig;

        long animationDuration;
        int animationResId;

        public Builder() {
        }

        public Builder setLoadingResId(int imageRes) {
            this.loadingResId = imageRes;
            return this;
        }

        /**
         * Sets the animation resource and its duration together; neither has a setter of its own.
         */
        public Builder setAnimation(int anim, long duration) {
            animationResId = anim;
            animationDuration = duration;
            return this;
        }


        /**
         * Null is rejected with IllegalArgumentException, so bitmapConfig can be null only if this
         * setter is never called.
         */
        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            if(bitmapConfig == null) {
                throw new IllegalArgumentException("bitmapConfig can\'t be null");
            } else {
                this.bitmapConfig = bitmapConfig;
                return this;
            }
        }

        public Builder setLoadingDrawable(Drawable drawable) {
            this.loadingDrawable = drawable;
            return this;
        }

        public Builder setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Builder setCacheOnDisk(boolean flag) {
            this.cacheOnDisk = flag;
            return this;
        }

        /**
         * Each call creates a new object from the builder's current state, so one builder can
         * produce several variants, for example by calling build() before and after
         * setCacheOnDisk(true).
         */
        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }

        public Builder setEmptyUriResId(int imageRes) {
            this.emptyUriResId = imageRes;
            return this;
        }

        public Builder setConsiderExif(boolean considerExif) {
            this.considerExif = considerExif;
            return this;
        }

        public Builder setFailResId(int imageRes) {
            this.failResId = imageRes;
            return this;
        }

        public Builder setDisplayAsCircle(boolean displayAsCircle) {
            this.displayAsCircle = displayAsCircle;
            return this;
        }
    }

}
