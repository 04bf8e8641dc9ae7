package com.cybezo.anim.effect;

import android.graphics.Color;
import android.view.ViewGroup;

/**
 * Dims the view behind a menu: a black background whose strength (0..1) is the value, at most
 * half opaque.
 */
public class DimEffect implements Effect
{
    private float value;

    public DimEffect(float value)
    {
        this.value = value;
    }

    @Override
    public float getValue()
    {
        return value;
    }

    @Override
    public void effect(ViewGroup view)
    {
        view.setBackgroundColor(Color.argb((int) (value * 128), 0, 0, 0));
    }
}
