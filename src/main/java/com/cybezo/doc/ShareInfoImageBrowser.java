package com.cybezo.doc;

import android.os.Bundle;
import android.view.ViewGroup;

import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.model.Item;

import java.util.ArrayList;

/**
 * Image browser that hides the lower buttons unless access was already granted.
 */
public class ShareInfoImageBrowser extends ImageBrowserActivity {
    private boolean has_access_already;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing "has_access_already" extra reads as false, so the lower buttons stay hidden by
        // default. Read first: super.onCreate already builds the lower buttons.
        has_access_already = getIntent().getExtras().getBoolean("has_access_already");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initBottomView(Item item) {
        super.initBottomView(item);
        if (!has_access_already) {
            lowerButtons.setVisibility(ViewGroup.GONE);
        }
    }

    @Override
    protected void showButtons() {
        // Without access, only the top bar is animated, and the lower buttons are forced gone on
        // every show.
        if (!has_access_already) {
            lowerButtons.setVisibility(ViewGroup.GONE);
            CybezoAnimationUtils.topBarVisible(mTopBarSwitcher);
        } else {
            super.showButtons();
        }
    }

    @Override
    protected void hideButtons() {
        if (!has_access_already) {
            lowerButtons.setVisibility(ViewGroup.GONE);
            CybezoAnimationUtils.topBarInVisible(mTopBarSwitcher);
        } else {
            super.hideButtons();
        }
    }

    @Override
    protected void loadImageFromGloubCache() {
        if (mImageItemCaches == null) {
            mImageItemCaches = new ArrayList<>();
        }
        // The current item is added only when the cache is empty, so a list that is already filled
        // is kept as it is.
        if (mImageItemCaches.size() <= 0) {
            mImageItemCaches.add(currentItem);
        }
    }
}
