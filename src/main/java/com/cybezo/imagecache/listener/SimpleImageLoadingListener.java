package com.cybezo.imagecache.listener;

import android.graphics.Bitmap;
import android.view.View;

/**
 * What ImageCacheManager tells of one picture load; override the steps of interest.
 */
public class SimpleImageLoadingListener {

    public void onLoadingStarted(String imageUri, View view) {
    }

    public void onLoadingFailed(String imageUri, View view, Exception e) {
    }

    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
    }
}
