package com.cybezo.showtips;

import android.content.Context;

/**
 * Builds a ShowTipsView for an activity's context with its steps and the delay before it shows.
 */
public class ShowTipsBuilder {
    private ShowTipsView showtipsView;

    public ShowTipsBuilder(Context context) {
        showtipsView = new ShowTipsView(context);
    }

    public ShowTipsBuilder setTarget(TipsSteps... steps) {
        showtipsView.setTarget(steps);
        return this;
    }

    public ShowTipsBuilder setDelay(int delay) {
        showtipsView.setDelay(delay);
        return this;
    }

    public ShowTipsView build() {
        return showtipsView;
    }
}
