/*
 * Shows a video's preview page: a thumbnail sized to the screen width at 16:9, a play button that
 * opens fullscreen playback and a progress indicator, using views and state inherited from
 * BaseMediaPreViewFragment. setParams marks the media type as video before delegating, and
 * loadMedia asks ImageCacheManager for the thumbnail and lays out thumbImage from the loading
 * callbacks. onConfigurationChanged repeats the same load for the new width while the thumbnail is
 * visible. onCreateView inflates the layout and binds the inherited views that those callbacks and
 * handlers later touch.
 */
package com.cybezo.decoder.mediaContainer;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.utils.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.cybezo.imagecache.ImageCacheManager;
import com.cybezo.imagecache.listener.SimpleImageLoadingListener;

public class VideoPreviewFragment extends BaseMediaPreViewFragment {
    // 16:9
    private double aspectRatio = 1.7777777777777777;
    /**
     * Read by the loader callbacks when they run, not when they are created, so a later width
     * change also affects callbacks still pending from an earlier load.
     */
    int viewHeight;
    private int viewWidth;

    @Override
    public void setParams(PreviewParams params) {
        // Assigned before super.setParams so the inherited mediaType already reads "video" while
        // the base setParams runs.
        mediaType = "video";
        super.setParams(params);
    }

    @Override
    public void loadMedia() {
        super.loadMedia();
        // Enables disk caching and EXIF-based orientation, and uses 16-bit RGB_565 pixels with no
        // alpha channel, half the memory of ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer())
                .build();
        // The target size follows the screen width: 720 px wide gives 720 / 1.777… = 405 px high.
        viewWidth = UIHelper.getDisplayMetrics(getActivity()).widthPixels;
        viewHeight = (int) (viewWidth / aspectRatio);
        // A missing thumbnail URI is passed as null instead of calling toString on it; the
        // listener callbacks then decide what thumbImage shows.
        ImageCacheManager.getInstance().loadImage(getActivity(), params.getThumbUri() == null ? null : params.getThumbUri().toString(), viewWidth, viewHeight, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                super.onLoadingComplete(s, view, bitmap);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, viewHeight);
                layoutParams.gravity = Gravity.CENTER;
                thumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                thumbImage.setLayoutParams(layoutParams);
                thumbImage.setImageBitmap(bitmap);
                thumbImage.setBackgroundColor(0xFF000000);
                thumbImage.invalidate();
            }

            @Override
            public void onLoadingFailed(String s, View view, Exception e) {
                super.onLoadingFailed(s, view, e);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, viewHeight);
                layoutParams.gravity = Gravity.CENTER;
                thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                thumbImage.setLayoutParams(layoutParams);
                thumbImage.setImageResource(R.drawable.vector_video);
                thumbImage.setBackgroundResource(R.color.brown_preview_bg);
                thumbImage.invalidate();
            }

            @Override
            public void onLoadingStarted(String s, View view) {
                // The placeholder is applied as soon as loading starts, so the box has its final
                // height before any bitmap arrives.
                super.onLoadingStarted(s, view);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, viewHeight);
                layoutParams.gravity = Gravity.CENTER;
                thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                thumbImage.setLayoutParams(layoutParams);
                thumbImage.setImageResource(R.drawable.vector_video);
                thumbImage.setBackgroundResource(R.color.brown_preview_bg);
                thumbImage.invalidate();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads only while the thumbnail is VISIBLE; the image is requested again rather than
        // just resized, so the loader gets the new target width and height.
        if (thumbImage.getVisibility() == View.VISIBLE) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new CircleBitmapDisplayer())
                    .build();
            viewWidth = UIHelper.getDisplayMetrics(getActivity()).widthPixels;
            // After rotation the width changes: 1920 px wide gives 1920 / 1.777… = 1080 px high,
            // and the callbacks below use that value.
            viewHeight = (int) (viewWidth / aspectRatio);
            ImageCacheManager.getInstance().loadImage(getActivity(), params.getThumbUri() == null ? null : params.getThumbUri().toString(), viewWidth, viewHeight, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    super.onLoadingComplete(s, view, bitmap);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, viewHeight);
                    layoutParams.gravity = Gravity.CENTER;
                    thumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    thumbImage.setLayoutParams(layoutParams);
                    thumbImage.setImageBitmap(bitmap);
                    thumbImage.setBackgroundColor(0xFF000000);
                    thumbImage.invalidate();
                }

                @Override
                public void onLoadingFailed(String s, View view, Exception e) {
                    super.onLoadingFailed(s, view, e);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, viewHeight);
                    layoutParams.gravity = Gravity.CENTER;
                    thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    thumbImage.setLayoutParams(layoutParams);
                    thumbImage.setImageResource(R.drawable.vector_video);
                    thumbImage.setBackgroundResource(R.color.brown_preview_bg);
                    thumbImage.invalidate();
                }

                @Override
                public void onLoadingStarted(String s, View view) {
                    super.onLoadingStarted(s, view);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, viewHeight);
                    layoutParams.gravity = Gravity.CENTER;
                    thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    thumbImage.setLayoutParams(layoutParams);
                    thumbImage.setImageResource(R.drawable.vector_video);
                    thumbImage.setBackgroundResource(R.color.brown_preview_bg);
                    thumbImage.invalidate();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and the cast requires the layout's root element to be a
        // FrameLayout.
        FrameLayout view = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_media_preview_fragment, null);
        view.setBackgroundColor(0xFF000000);
        // Taps on the page background are passed to touchPageListener when one is set; with none
        // set the tap does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchPageListener != null) {
                    touchPageListener.onTouchPage(v);
                }
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        statusText = (TextView) view.findViewById(R.id.tv_status);
        thumbImage = (ImageView) view.findViewById(R.id.iv_thumb_img);
        playButton = (ImageView) view.findViewById(R.id.iv_start_play);

        progressBar.setIndeterminateDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circle_progress_bar, null));
        playButton.setBackgroundResource(R.drawable.video_circle);
        playButton.setImageResource(R.drawable.vector_video_triangle);
        // The play button does not start playback in place; it calls openFullscreen.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullscreen();
            }
        });
        // The progress indicator is shown only on a fresh creation; a re-created fragment skips
        // this call.
        if (savedInstanceState == null) {
            showProgress();
        }
        return view;
    }

}
