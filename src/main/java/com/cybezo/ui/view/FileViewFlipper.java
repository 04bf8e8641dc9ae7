/*
 * A ViewFlipper that passes the end of its own animation to a listener supplied by the caller.
 * onAnimationEnd calls that listener without a null check, so setAnimationListener must run before
 * any animation ends.
 */
package com.cybezo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

public class FileViewFlipper extends ViewFlipper {
    public Animation.AnimationListener mAnimationListener;

    public FileViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileViewFlipper(Context context) {
        super(context);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        mAnimationListener.onAnimationEnd(getInAnimation());
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        mAnimationListener = listener;
        // The listener is attached only to the in-animation that exists at this moment; an
        // in-animation set later does not receive it.
        if (getInAnimation() != null) {
            getInAnimation().setAnimationListener(listener);
        }
    }

    @Override
    public void startFlipping() {
        super.startFlipping();
    }

    @Override
    public void stopFlipping() {
        super.stopFlipping();
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
    }
}
