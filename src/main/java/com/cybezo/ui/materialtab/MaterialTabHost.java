package com.cybezo.ui.materialtab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A row of MaterialTabs of equal width, the first added being selected. setSelectedNavigationItem
 * only shows which tab is selected (as a pager does when its page changes); clicking a tab also
 * tells the tab's listener.
 */
public class MaterialTabHost extends LinearLayout {

    private final ArrayList<MaterialTab> mTabs = new ArrayList<MaterialTab>();

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(MaterialTab tab) {
        tab.setPosition(mTabs.size());
        mTabs.add(tab);
        addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (mTabs.size() == 1) {
            tab.activateTab();
        }
    }

    public void setSelectedNavigationItem(int position) {
        for (MaterialTab tab : mTabs) {
            if (tab.getPosition() == position) {
                tab.activateTab();
            } else {
                tab.disableTab();
            }
        }
    }

    public MaterialTab getSelectedTab() {
        for (MaterialTab tab : mTabs) {
            if (tab.isSelected()) {
                return tab;
            }
        }
        return null;
    }
}
