/*
 * Audio preview page built on BaseMediaPreViewFragment. With no picture to show, it displays a
 * fixed audio icon on a coloured band whose height is the screen width divided by a 16:9 ratio.
 * setParams tags the media type as "audio" before the base class runs loadMedia, and
 * openFullscreen later forwards that type to MediaActivity. onCreateView wires the layout views,
 * sends page taps to the touch listener and makes the play button open full screen, while
 * onConfigurationChanged recomputes the band height after a rotation.
 */
package com.cybezo.decoder.mediaContainer;

import android.content.res.Configuration;
import android.graphics.Color;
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

public class AudioPreviewFragment extends BaseMediaPreViewFragment {

    /**
     * Width-to-height ratio for the thumbnail band. For example, a 1080-pixel-wide display gives
     * (int)(1080 / 1.777…) = 607 pixels of height.
     */
    double aspectRatio = 16d/9d;

    @Override
    public void setParams(PreviewParams params) {
        // Set on every setParams call; openFullscreen sends it to MediaActivity under
        // "media_type".
        mediaType = "audio";
        super.setParams(params);
    }

    @Override
    public void loadMedia() {
        // The base loadMedia queues a UI-thread task that shows the thumbnail and play button.
        // This task is queued after it, so it then replaces the thumbnail's size, icon and
        // background.
        super.loadMedia();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int width = UIHelper.getDisplayMetrics(getActivity()).widthPixels;
                int height = (int)(width/aspectRatio);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
                lp.gravity = Gravity.CENTER;
                thumbImage.setLayoutParams(lp);
                thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                thumbImage.setImageResource(R.drawable.vector_audio);
                thumbImage.setBackgroundResource(R.color.brown_preview_bg);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only resizes while the thumbnail is visible, that is after loadMedia has shown it; an
        // error state hides it and is left alone. The width is read fresh from the display
        // metrics, so a rotation changes the band height.
        if(thumbImage.getVisibility()==View.VISIBLE){
            int width = UIHelper.getDisplayMetrics(getActivity()).widthPixels;
            int height = (int)(width/aspectRatio);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
            lp.gravity = Gravity.CENTER;
            thumbImage.setLayoutParams(lp);
            thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            thumbImage.invalidate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_media_preview_fragment, null);
        view.setBackgroundColor(Color.BLACK);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(touchPageListener!=null){
                   touchPageListener.onTouchPage(v);
                }
            }
        });
        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        statusText = (TextView) view.findViewById(R.id.tv_status);
        thumbImage = (ImageView) view.findViewById(R.id.iv_thumb_img);
        playButton = (ImageView) view.findViewById(R.id.iv_start_play);

        progressBar.setIndeterminateDrawable(ResourcesCompat.getDrawable(getResources(),
                R.drawable.circle_progress_bar, null));
        playButton.setBackgroundResource(R.drawable.video_circle);
        playButton.setImageResource(R.drawable.vector_video_triangle);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFullscreen();
            }
        });

        // The spinner is revealed only on a fresh creation; after a restore it is not shown here.
        if(savedInstanceState==null){
            showProgress();
        }
        return view;
    }
}
