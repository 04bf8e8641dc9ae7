package com.cybezo.anim;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The viewers' bar animations: the top bar slides in from and out to the top, the bottom bar
 * slides out to the bottom; and the fade that removes a list row.
 */
public class CybezoAnimationUtils {

    private static final long BAR_DURATION = 200;
    private static final long FADE_DURATION = 300;

    /**
     * Told when a row has faded out.
     */
    public interface FadeListener {
        void onAnimationEnd();
    }

    /**
     * Shows the top bar, sliding it down from above its own height.
     */
    public static void topBarVisible(View topBar) {
        if (topBar == null) {
            return;
        }
        topBar.setVisibility(View.VISIBLE);
        TranslateAnimation anim = new TranslateAnimation(0, 0, -topBar.getHeight(), 0);
        anim.setDuration(BAR_DURATION);
        topBar.startAnimation(anim);
    }

    /**
     * Slides the top bar up out of sight, then hides it.
     */
    public static void topBarInVisible(View topBar) {
        slideOut(topBar, -1);
    }

    /**
     * Slides the bottom bar down out of sight, then hides it.
     */
    public static void bottomBarInVisible(View bottomBar) {
        slideOut(bottomBar, 1);
    }

    private static void slideOut(final View bar, int direction) {
        if (bar == null) {
            return;
        }
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, direction * bar.getHeight());
        anim.setDuration(BAR_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bar.startAnimation(anim);
    }

    /**
     * Fades the view out; the listener is told once it has gone.
     */
    public static void removeWithAnimation(Context context, final View view, final FadeListener listener) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(FADE_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(anim);
    }
}
