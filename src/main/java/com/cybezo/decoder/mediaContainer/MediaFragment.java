/*
 * Plays one video or audio item in a fragment whose views are built in code: a black FrameLayout
 * holding the video view, a placeholder image over it for audio, and an inflated control bar on
 * top. onCreate takes the preview parameters and media type from the arguments, or from the saved
 * state when there are no arguments, and turns on autoplay only on a first creation. After
 * onCreateView builds the views, onActivityCreated opens the media through showMedia. onPause
 * saves position and duration to the activity's preferences and clears autoplay, onResume starts
 * or pauses to match, and onDestroy releases the player.
 */
package com.cybezo.decoder.mediaContainer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.mediaContainer.media.EegeioVideoView;
import com.cybezo.decoder.mediaContainer.media.CybezoMediaController;
import com.cybezo.decoder.utils.UIHelper;

public class MediaFragment extends Fragment {
    // 16:9
    private double aspectRatio = 1.7777777777777777;

    /**
     * Created in onCreateView; showMedia, the pause and resume handlers and onDestroy all use it,
     * so they depend on the view having been built first.
     */
    EegeioVideoView videoView;
    CybezoMediaController mediaController;
    private FrameLayout container;
    /**
     * Set true in onCreate only when there is no saved state, and cleared on every pause, so only
     * the first resume of a fresh fragment starts playback.
     */
    private boolean autoPlay = false;
    private PreviewParams previewParams;
    private String mediaType;
    private ImageView audioImage;

    public static String getFragmentName() {
        return MediaFragment.class.getSimpleName();
    }

    private void showMedia(boolean restored) {
        Log.d(getFragmentName()," =====================================>>>>>>>>>> show media");
        SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // The key is the prefix plus the MIME type, so every item of the same MIME type shares one
        // saved position and duration. They are read back only when this fragment is re-created
        // (e.g. rotation); a newly opened item starts at 0. A stored 0 means no seek.
        int currentPostion = restored ? sharedPreferences.getInt("currPosition" + previewParams.getMimeType(), 0) : 0;
        if (currentPostion != 0) {
            videoView.setSeekWhenDestroy(currentPostion);
        }
        int duration = restored ? sharedPreferences.getInt("duration" + previewParams.getMimeType(), 0) : 0;
        videoView.setDuration(duration);
        videoView.setAutoPlay(autoPlay);
        // Only https and file URIs are opened: https passes the Uri itself, file passes its
        // encoded path string, and any other scheme leaves the player without media.
        if (previewParams.getUri().getScheme().equals("https")) {
            videoView.openMedia(previewParams.getUri(), mediaType);
        }
        if (previewParams.getUri().getScheme().equals("file")) {
            videoView.openMedia(previewParams.getUri().getEncodedPath(), mediaType);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null saved state means the fragment is being re-created, so showMedia applies the
        // stored position and duration.
        showMedia(savedInstanceState != null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the audio layout creates audioImage; for video it stays null, which is why the
        // resize is guarded by the media type.
        if (mediaType.equals("audio")) {
            // Recomputes the placeholder height from the new screen width at 16:9, truncated: a
            // width of 1080 px gives 1080 / 1.777… = 607.5, so 607 px.
            int viewHeight = (int) (UIHelper.getDisplayMetrics(getActivity()).widthPixels / aspectRatio);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, viewHeight);
            layoutParams.gravity = Gravity.CENTER;
            audioImage.setLayoutParams(layoutParams);
            audioImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            audioImage.invalidate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence; the saved state is read only when no arguments were set, and
        // then it has to hold the same two keys that onSaveInstanceState writes.
        Bundle bundle = getArguments();
        if (bundle != null) {
            previewParams = bundle.getParcelable("preview_params");
            mediaType = bundle.getString("media_type");
        } else {
            previewParams = savedInstanceState.getParcelable("preview_params");
            mediaType = savedInstanceState.getString("media_type");
        }
        if (savedInstanceState == null) {
            autoPlay = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new EegeioVideoView(getActivity());
        this.container =new FrameLayout(getActivity());
        this.container.setBackgroundColor(0xFF000000);

        // Inflated without a parent, so the root's XML layout params are not applied;
        // controlBarLayoutParams below supplies MATCH_PARENT instead.
        View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.controlbar_layout, null);
        mediaController = new CybezoMediaController(getActivity(), layoutView, previewParams.getName());

        videoView.setMediaController(mediaController);

        FrameLayout.LayoutParams valueLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        valueLayoutParams.gravity = Gravity.CENTER;
        // FrameLayout draws children in the order they are added: the video first, then the audio
        // image, then the control bar on top.
        this.container.addView(videoView, valueLayoutParams);

        if (mediaType.equals("audio")) {
            int viewHeight = (int) (UIHelper.getDisplayMetrics(getActivity()).widthPixels / aspectRatio);
            audioImage = new ImageView(getActivity());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, viewHeight);
            layoutParams.gravity = Gravity.CENTER;
            audioImage.setLayoutParams(layoutParams);
            audioImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            audioImage.setImageResource(R.drawable.vector_audio);
            audioImage.setBackgroundResource(R.color.brown_preview_bg);
            this.container.addView(audioImage, layoutParams);
        }

        FrameLayout.LayoutParams controlBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.container.addView(layoutView, controlBarLayoutParams);
        // A tap anywhere on the control bar overlay, which fills the container, toggles fullscreen
        // on the activity.
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.toggleFullscreen(getActivity());
            }
        });
        return this.container;
    }

    @Override
    public void onDestroy() {
        videoView.releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // With autoPlay cleared here, a later onResume pauses the player rather than starting it.
        autoPlay = false;
        videoView.setAutoPlay(autoPlay);
        videoView.pausePlay();
        if (videoView != null) {
            SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor shareEditor = sharedPreferences.edit();
            // Written on every pause and read back by showMedia, on re-creation only, under the
            // same MIME-type keys.
            shareEditor.putInt("currPosition" + previewParams.getMimeType(), videoView.getCurrentPosition());
            // Each putInt is followed by a synchronous commit, so both values are written before
            // onPause returns.
            shareEditor.commit();
            shareEditor.putInt("duration" + previewParams.getMimeType(), videoView.getDuration());
            shareEditor.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            // autoPlay is true only between a fresh onCreate and the first pause.
            if (autoPlay) {
                videoView.startPlay();
            } else {
                videoView.pausePlay();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the keys onCreate falls back to when the fragment has no arguments.
        outState.putParcelable("preview_params", previewParams);
        outState.putString("media_type", mediaType);
    }
}
