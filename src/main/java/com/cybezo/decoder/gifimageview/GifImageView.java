/*
 * Decodes a GIF with android.graphics.Movie and draws one frame of it in onDraw. startAnimation
 * sets the clock to restart on the next draw. While animating, each draw asks for another, so
 * frames follow uptime. Without a usable movie the view draws as a plain ImageView.
 */
package com.cybezo.decoder.gifimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Plays an animated GIF file (the platform's Movie decoder), scaled to fit the view.
 */
public class GifImageView extends ImageView {

    private Movie movie;
    private long start;
    private boolean animating;

    public GifImageView(Context context) {
        super(context);
        // A software layer, so Movie.draw renders onto a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Reads the GIF at path.
     */
    public void setBytes(String path) throws IOException {
        movie = Movie.decodeFile(path);
        if (movie == null) {
            throw new IOException("not a GIF: " + path);
        }
        requestLayout();
    }

    public void startAnimation() {
        animating = true;
        start = 0;
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
        movie = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() == 0 || movie.height() == 0) {
            super.onDraw(canvas);
            return;
        }
        long now = android.os.SystemClock.uptimeMillis();
        // Zero means the clock has not started; the first draw after startAnimation sets it, so
        // playback begins at time 0.
        if (start == 0) {
            start = now;
        }
        // A zero duration is taken as 1000 ms, so the modulo never divides by zero.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - start) % duration));
        // Example: a 100x50 GIF in a 300x300 view gives scale min(3, 6) = 3, drawn at 300x150 and
        // moved down 75 to centre it.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Redraws are asked for only while animating; stopAnimation also drops the movie, so later
        // draws fall back to ImageView.
        if (animating) {
            postInvalidateOnAnimation();
        }
    }
}
