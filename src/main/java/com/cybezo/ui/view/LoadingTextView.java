/*
 * TextView that animates text ending in "..." by revealing it a character at a time. A background
 * thread advances current every 800 ms and sends message 10010 to the handler, which invalidates
 * the view on the handler's thread. onDraw then clips drawing to the width of the first current
 * characters. startAnim runs on init, on text changes and on attach whenever the text ends with
 * "...", and stopAnim runs on other text and on detach. Both hold the view's lock while changing
 * the shared fields.
 */
package com.cybezo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

public class LoadingTextView extends TextView {
    /**
     * Number of leading characters onDraw reveals. It must stay within 0 and the text length for
     * subSequence to work.
     */
    int current = 0;
    boolean canceled = false;
    Thread animThread = null;
    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * view.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 10010) {
                invalidate();
            }
        }
    };

    public LoadingTextView(Context context) {
        super(context);
        init();
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        measure(0, 0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().endsWith("...")) {
                    startAnim();
                } else {
                    stopAnim();

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        if (getText().toString().endsWith("...")) {
            startAnim();
        }
    }

    private synchronized void startAnim() {
        if (animThread == null || !animThread.isAlive()) {

            // Starts just before the three dots; for "Loading..." (length 10) current is 6.
            current = getText().length() -1-3;
            canceled = false;
            animThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    while (true) {
                        synchronized (LoadingTextView.this) {
                            // The loop exits when the animation is canceled, when this thread is
                            // no longer animThread, or when the counter reaches the length. The
                            // post-increment compares the old value.
                            if (canceled || animThread != Thread.currentThread() || current++ == getText().length()) {
                                break;
                            }
                        }
                        try {
                            Thread.sleep(800);
                            synchronized (LoadingTextView.this) {
                                // Checked again after sleeping, so a thread stopped mid-sleep
                                // posts no redraw.
                                if (canceled || animThread != Thread.currentThread()) {
                                    break;
                                }
                                handler.sendEmptyMessage(10010);
                                // With length 10 the counter goes 6, 7, 8, 9 and then resets to 6,
                                // so the loop cycles instead of ending.
                                if(current+1 == getText().length()){
                                    current =  getText().length() -1-3;
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            animThread.start();
        } else {
            // A live thread is reused, and only its counter restarts.
            current = getText().length() -1-3;
        }
    }

    private synchronized void stopAnim() {
        canceled = true;
        // The full length makes the next draw show all the text. Clearing animThread also ends the
        // thread at its next check.
        current = getText().length();
        animThread = null;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getText().toString().endsWith("...")) {
            startAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        getPaint().setTextSize(getTextSize());
        getPaint().setColor(getCurrentTextColor());
        float width = getPaint().measureText(getText().subSequence(0, current).toString());
        canvas.clipRect(getPaddingLeft(), 0, width, getMeasuredHeight());
        Rect bounds = new Rect();
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), bounds);

        int theight = bounds.bottom - bounds.top;
        // Computes a baseline that centers the text bounds in the height left after compound
        // padding; for height 100, text height 20 and no padding it gives 100 - 40 = 60.
        int ty = getMeasuredHeight() - ((getMeasuredHeight() - theight - getCompoundPaddingTop() - getCompoundPaddingBottom()) >> 1);
        canvas.drawText(getText().toString(), getCompoundPaddingLeft() + 0, ty, getPaint());
        canvas.restore();
    }


}
