/*
 * Holds one tour step: the view to highlight, the view shown as its tip, the hole shape and the
 * layout gravity. The longer constructors chain to the shorter ones and add a radius and a centre.
 * ShowTipsView treats a zero or negative radius or coordinate as unset, then computes it from the
 * target's size and window position and writes it back into these public fields.
 */
package com.cybezo.showtips;

import android.view.View;

public class TipsSteps {
    public View targetView;
    public View resView;
    public ShowTipsView.TransportMode transportMode;
    public int point_x;
    public int point_y;
    public int corners;
    public int radius;
    public int gravity;

    public TipsSteps(View targetView, View resView, ShowTipsView.TransportMode transportMode, int gravity) {
        this.targetView = targetView;
        this.resView = resView;
        this.transportMode = transportMode;
        this.gravity = gravity;
    }

    public TipsSteps(View targetView, View resView, ShowTipsView.TransportMode transportMode, int gravity, int radius) {
        this(targetView, resView, transportMode, gravity);
        this.radius = radius;
    }

    public TipsSteps(View targetView, View resView, ShowTipsView.TransportMode transportMode, int gravity, int point_x, int point_y, int radius) {
        this(targetView, resView, transportMode, gravity, radius);
        this.point_x = point_x;
        this.point_y = point_y;
    }

}
