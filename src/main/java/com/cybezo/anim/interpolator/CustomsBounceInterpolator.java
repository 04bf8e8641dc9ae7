/*
 * Bounce curve made of four 8·t² parabolas: the first rises to about 1, and the others dip to 0.7,
 * 0.9 and 0.95.
 */
package com.cybezo.anim.interpolator;

import android.view.animation.BounceInterpolator;

/**
 * 自定义反弹速度
 */
public class CustomsBounceInterpolator extends BounceInterpolator
{

    private static float bounce(float t)
    {
        return t * t * 8.0f;
    }

    @Override
    public float getInterpolation(float t)
    {
        // The scaling makes t = 1 land in the last arc: 1.1226 − 1.0435 = 0.0791, giving about
        // 1.0.
        t *= 1.1226f;
        if (t < 0.3535f)
            return bounce(t);
        else if (t < 0.7408f)
            return bounce(t - 0.54719f) + 0.7f;
        else if (t < 0.9644f)
            return bounce(t - 0.8526f) + 0.9f;
        else
            return bounce(t - 1.0435f) + 0.95f;
    }

}
