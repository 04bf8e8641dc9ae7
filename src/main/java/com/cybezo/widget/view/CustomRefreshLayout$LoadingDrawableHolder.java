package com.cybezo.widget.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.widget.R;
import com.cybezo.widget.drawable.CustomMaterialProgressDrawable;

class CustomRefreshLayout$LoadingDrawableHolder {
 /**
  * Adds a square spinner image to the given footer view group and drives its animation.
  */
 ImageView imageView;
    CustomMaterialProgressDrawable progressDrawable;

    public CustomRefreshLayout$LoadingDrawableHolder(Context context, ViewGroup loadingDrawableHolder, int... colors) {
        imageView = new ImageView(context);
        progressDrawable = new CustomMaterialProgressDrawable(context, imageView);
        progressDrawable.setSize(0);
        progressDrawable.setColorSchemeColors(colors);
        // 255 is full opacity.
        progressDrawable.setAlpha(255);
        imageView.setImageDrawable(progressDrawable);
        final int size = context.getResources().getDimensionPixelSize(R.dimen.refresh_load_image_size);
        // Width and height both come from the same dimension, so the image is square.
        loadingDrawableHolder.addView(imageView, new ViewGroup.LayoutParams(size, size));
    }

    public void start() {
        if (progressDrawable != null) {
            progressDrawable.start();
        }
    }

    public void stop() {
        if (progressDrawable != null){
            progressDrawable.stop();
        }
    }
}
