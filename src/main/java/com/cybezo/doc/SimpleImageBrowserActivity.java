/*
 * Narrows the image browser to a single item. The bottom bar is still built but always kept GONE,
 * so showing or hiding the buttons only moves the top bar.
 */
package com.cybezo.doc;

import android.view.View;
import android.view.ViewGroup;

import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.model.Item;

import java.util.ArrayList;

/**
 * Image browser for a single item, without the lower buttons.
 */
public class SimpleImageBrowserActivity extends ImageBrowserActivity {
    @Override
    protected void makeButtonsView(Item item) {
        initBottomView(item);
        initTitleBar(item.getName());
        // The null check keeps this from failing if initBottomView left lowerButtons unset.
        if (lowerButtons != null) {
            lowerButtons.setVisibility(ViewGroup.GONE);
        }
    }

    @Override
    protected void loadImageFromGloubCache() {
        // The current item is added only when the list is first created, and an existing list is
        // left as it is, even if empty.
        if (mImageItemCaches == null) {
            mImageItemCaches = new ArrayList<>();
            mImageItemCaches.add(currentItem);
        }
    }

    @Override
    protected void showButtons() {
        CybezoAnimationUtils.topBarVisible(mTopBarSwitcher);
        if (lowerButtons != null) {
            lowerButtons.setVisibility(View.GONE);
        }
    }

    @Override
    protected void hideButtons() {
        CybezoAnimationUtils.topBarInVisible(mTopBarSwitcher);
        if (lowerButtons != null) {
            lowerButtons.setVisibility(ViewGroup.GONE);
        }
    }
}
