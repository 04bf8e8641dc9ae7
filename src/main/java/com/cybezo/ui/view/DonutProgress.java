/*
 * Everything drawn comes from progress alone: setProgress clamps and invalidates, and onDraw
 * paints a full grey ring, then a blue arc over it, then the centred text. Sizes scale with screen
 * density.
 */
package com.cybezo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 100, with the percentage in
 * its middle.
 */
public class DonutProgress extends View {

    private static final int MAX = 100;

    private int progress = 0;
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns dp into pixels; at density 2 the stroke is 8 px and the text 28 px.
        float density = getResources().getDisplayMetrics().density;
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(4 * density);
        unfinishedPaint.setColor(Color.rgb(80, 80, 80));
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(4 * density);
        finishedPaint.setColor(Color.rgb(66, 165, 245));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Kept within 0..100.
     */
    public void setProgress(int progress) {
        // For example 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half of a stroke lies outside its path, so the inset keeps the ring inside the view's
        // bounds.
        float inset = finishedPaint.getStrokeWidth();
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(ring, 0, 360, false, unfinishedPaint);
        // 0° points right and angles grow clockwise, so -90 starts at the top; progress 25 sweeps
        // 90°, a quarter turn.
        canvas.drawArc(ring, -90, 360f * progress / MAX, false, finishedPaint);
        // Ascent is negative and descent positive, so this puts the middle of the text on the
        // centre line; ascent -13 and descent 3 give half the height plus 5.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(progress + "%", getWidth() / 2f, y, textPaint);
    }
}
