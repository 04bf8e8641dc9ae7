/*
 * An effect applied to a view group, with a float value it reports.
 */
package com.cybezo.anim.effect;

import android.view.ViewGroup;

public interface Effect
{
    float getValue();

    void effect(ViewGroup view);
}
