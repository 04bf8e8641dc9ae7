/*
 * Drives a control bar for the EegeioVideoView given to setPlayer. The play button toggles play
 * and pause, a user's drag on the seek bar seeks the player, and update redraws progress, time and
 * the button label. update posts ticker on the player view every 500 ms only while playing, so
 * once playback pauses the ticks stop until update is called again.
 */
package com.cybezo.decoder.mediaContainer.media;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cybezo.decoder.R;

/**
 * The control bar over a playing EegeioVideoView: the title, play/pause, a seek bar and the time
 * played of the whole.
 */
public class CybezoMediaController implements SeekBar.OnSeekBarChangeListener {

    private final Activity activity;
    private final Button playButton;
    private final SeekBar seekBar;
    private final TextView timeText;
    private EegeioVideoView player;

    /**
     * Posted on the player view, so its pending runs can be removed through that same view.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public CybezoMediaController(Activity activity, View layoutView, String title) {
        this.activity = activity;
        ((TextView) layoutView.findViewById(R.id.media_title)).setText(title);
        playButton = (Button) layoutView.findViewById(R.id.media_play);
        seekBar = (SeekBar) layoutView.findViewById(R.id.media_seek);
        timeText = (TextView) layoutView.findViewById(R.id.media_time);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    // The label is not changed here; the next update sets it.
                    player.pausePlay();
                } else {
                    player.startPlay();
                }
            }
        });
        playButton.setText(R.string.media_play);
    }

    void setPlayer(EegeioVideoView player) {
        // Removes the pending tick from the old player, so it no longer drives this bar.
        if (this.player != null) {
            this.player.removeCallbacks(ticker);
        }
        this.player = player;
    }

    /**
     * Shows where the player is, again each half second while it plays.
     */
    void update() {
        // With no player, or once the activity is finishing, nothing is drawn and no tick is
        // posted, which ends the tick chain.
        if (player == null || activity.isFinishing()) {
            return;
        }
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        // A negative duration gives a max of 0.
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(position);
        timeText.setText(format(position) + "/" + format(duration));
        playButton.setText(player.isPlaying() ? R.string.media_pause : R.string.media_play);
        // Removing before posting keeps a single pending tick, even when update is called from
        // outside while one is queued.
        player.removeCallbacks(ticker);
        if (player.isPlaying()) {
            player.postDelayed(ticker, 500);
        }
    }

    private static String format(int millis) {
        // Example: 125300 ms gives 125 s, shown as "02:05". Minutes are not capped at 59, so 3700
        // s shows as "61:40".
        int seconds = Math.max(millis, 0) / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser leaves out the setProgress calls made by update, so they do not seek the
        // player.
        if (fromUser && player != null) {
            player.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
