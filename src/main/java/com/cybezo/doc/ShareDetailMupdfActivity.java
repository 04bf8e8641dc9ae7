/*
 * PDF viewer that hides the bottom bar's button row each time the bar is shown.
 */
package com.cybezo.doc;

import android.view.View;

import com.cybezo.R;

public class ShareDetailMupdfActivity extends SimpleMupdfActivity {
    @Override
    protected void showBottom() {
        if ( mBottomBar != null)
            mBottomBar.findViewById(R.id.linButtons).setVisibility(
                    View.GONE);
        super.showBottom();
    }
}
