/*
 * Plays a voice clip from the server when tapped, and stops it on a second tap of the same clip.
 * Every instance shares one static player and its url, so a tap first releases whatever is
 * playing. A new player is then built with the auth token header and prepared asynchronously. It
 * starts once prepared and releases itself on completion.
 */
package com.cybezo.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.cybezo.network.NetworkManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays a voice comment from the server when its row is tapped; a tap while it plays stops it.
 * One voice plays at a time.
 */
public class PlayVoiceListener implements View.OnClickListener {

    private static MediaPlayer sPlayer;
    private static String sPlaying;

    private final Context mContext;
    private final String mUrl;

    /**
     * @param url the voice's download address on the server
     */
    public PlayVoiceListener(Context context, String url) {
        mContext = context.getApplicationContext();
        mUrl = url;
    }

    @Override
    public void onClick(View v) {
        // Read before stop() clears sPlaying, so a tap on the clip now playing only stops it.
        boolean wasPlaying = mUrl.equals(sPlaying);
        stop();
        if (wasPlaying) {
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Auth-Token", NetworkManager.getToken());
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mContext, Uri.parse(mUrl), headers);
        } catch (IOException e) {
            e.printStackTrace();
            // Shared state was already cleared by stop(), so a bad source leaves nothing playing.
            player.release();
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clears sPlaying, so the next tap on this url plays it again instead of stopping
                // it.
                stop();
            }
        });
        // Set before prepareAsync, so a tap while still preparing counts as playing and stops it.
        sPlayer = player;
        sPlaying = mUrl;
        player.prepareAsync();
    }

    private static void stop() {
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
        sPlaying = null;
    }
}
