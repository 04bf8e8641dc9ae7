/*
 * Glide ImageViewTarget base that also keeps the requested image URL and the DisplayImageOptions
 * given at construction. Subclasses define how the loaded resource is put on the view and can read
 * both values through the getters when it arrives.
 */
package com.cybezo.imagecache.target;

import android.widget.ImageView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.cybezo.imagecache.DisplayImageOptions;

public abstract class CustomImageTarget<Z> extends ImageViewTarget<Z> {

    private String imageUrl;
    private DisplayImageOptions options;

    public CustomImageTarget(ImageView view, String imageUrl, DisplayImageOptions options) {
        super(view);
        this.imageUrl = imageUrl;
        this.options = options;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }


}
