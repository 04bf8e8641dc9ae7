/*
 * Receives ShowTipsView's click on each step, then its dismissal after the last step.
 */
package com.cybezo.showtips;

import android.view.View;

public interface ShowTipsViewInterface {

    void onPageClicked(View view);

    void onPageDismiss();
}
