/*
 * Loads a bitmap for an address at a requested size and relays the loader's callbacks to the app's
 * own listener type. getInstance lazily creates one shared manager. loadImage first starts the
 * image loader if nothing has yet, then forwards the started, failed and complete callbacks,
 * turning the loader's FailReason into an Exception.
 */
package com.cybezo.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.cybezo.baseutils.ImageLoaderHelper;
import com.cybezo.imagecache.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Loads a picture by its address at a given size through the app's image loader (Universal Image
 * Loader, set up by ImageLoaderHelper).
 */
public class ImageCacheManager {

    private static ImageCacheManager instance;

    /**
     * Synchronized so two first callers cannot each create a manager.
     */
    public static synchronized ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    /**
     * A null address fails at once.
     */
    public void loadImage(Context context, String uri, int width, int height, DisplayImageOptions options,
                          final SimpleImageLoadingListener listener) {
        if (uri == null) {
            // No address or view exists at this point, so both are passed as null.
            listener.onLoadingFailed(null, null, new IllegalArgumentException("no image address"));
            return;
        }
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderHelper.getInstance(context).initBitmapCache(context);
        }
        // The size type is fully qualified because this package has its own ImageSize.
        ImageLoader.getInstance().loadImage(uri, new com.nostra13.universalimageloader.core.assist.ImageSize(width, height),
                options, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        listener.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        Throwable cause = failReason.getCause();
                        // The cause is passed on when it is an Exception. For a missing cause, or
                        // an Error such as running out of memory, a new Exception carries the
                        // failure type's name instead.
                        listener.onLoadingFailed(imageUri, view, cause instanceof Exception ? (Exception) cause
                                : new Exception(failReason.getType().name()));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        listener.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });
    }
}
