/*
 * Wraps the platform VideoView and listens to its own prepare event. Once the source is prepared,
 * it seeks to the stored position if that is positive, starts if auto-play is set, and refreshes
 * the attached controller. openMedia clears the prepared flag before handing over the source, so
 * getDuration reports the length given to setDuration until onPrepared runs. Play, pause and
 * release refresh or detach the controller so it follows the player. Seek position and auto-play
 * must be set before the source finishes preparing to take effect for it.
 */
package com.cybezo.decoder.mediaContainer.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

/**
 * The platform's VideoView (MediaPlayer) for one audio or video source: it seeks to a remembered
 * position and starts by itself when asked to, and drives a CybezoMediaController.
 */
public class EegeioVideoView extends VideoView implements MediaPlayer.OnPreparedListener {

    private int seekWhenPrepared;
    private int knownDuration;
    private boolean autoPlay;
    private boolean prepared;
    private CybezoMediaController controller;

    public EegeioVideoView(Context context) {
        super(context);
        // Registers this view as its own prepare listener so onPrepared below runs; a later
        // setOnPreparedListener call would replace it.
        setOnPreparedListener(this);
    }

    public void setSeekWhenDestroy(int position) {
        // Position in ms, applied in onPrepared; zero or less leaves playback at the start.
        seekWhenPrepared = position;
    }

    /**
     * The length known from an earlier play, told until the source says its own.
     */
    public void setDuration(int duration) {
        knownDuration = duration;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMediaController(CybezoMediaController controller) {
        this.controller = controller;
        controller.setPlayer(this);
    }

    public void openMedia(Uri uri, String mediaType) {
        // Cleared first so getDuration falls back to knownDuration until the new source reports
        // prepared.
        prepared = false;
        setVideoURI(uri);
    }

    public void openMedia(String path, String mediaType) {
        prepared = false;
        setVideoPath(path);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (seekWhenPrepared > 0) {
            seekTo(seekWhenPrepared);
        }
        if (autoPlay) {
            start();
        }
        if (controller != null) {
            controller.update();
        }
    }

    @Override
    public int getDuration() {
        // Example: after setDuration(90000) and openMedia, this returns 90000 until onPrepared,
        // then the player's own length.
        return prepared ? super.getDuration() : knownDuration;
    }

    public void startPlay() {
        start();
        if (controller != null) {
            controller.update();
        }
    }

    public void pausePlay() {
        // Pauses only while playing, yet the controller is refreshed either way.
        if (isPlaying()) {
            pause();
        }
        if (controller != null) {
            controller.update();
        }
    }

    public void releasePlayer() {
        stopPlayback();
        if (controller != null) {
            // Detaches the controller so it stops referring to this stopped player.
            controller.setPlayer(null);
        }
    }
}
