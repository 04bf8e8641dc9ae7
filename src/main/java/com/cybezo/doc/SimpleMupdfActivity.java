/*
 * Strips the PDF viewer's bottom bar of its button row: it hides the row when the bar is built and
 * each time it is shown, and sets the whole bar GONE before the parent's own hiding runs.
 */
package com.cybezo.doc;

import android.view.View;

import com.cybezo.R;
import com.cybezo.model.Item;

/**
 * PDF viewer without the bottom action buttons.
 */
public class SimpleMupdfActivity extends MuPDFActivity {
    @Override
    protected void initBottomView(Item item, View view) {
        if (view != null) {
            mBottomBar.findViewById(R.id.linButtons).setVisibility(View.GONE);
        }
    }

    @Override
    protected void showBottom() {
        if (mBottomBar != null) {
            // Runs before super.showBottom so the row is already hidden when the bar appears.
            mBottomBar.findViewById(R.id.linButtons).setVisibility(View.GONE);
        }
        super.showBottom();
    }

    @Override
    protected void hideBottom() {
        if (mBottomBar != null)
            mBottomBar.setVisibility(View.GONE);
        super.hideBottom();
    }
}
