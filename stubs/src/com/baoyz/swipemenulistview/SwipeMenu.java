// Stand-in for com.baoyz.swipemenulistview.SwipeMenu of the SwipeMenuListView library
// (not served by Maven Central): only the members the app calls.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a row shows when it is swiped to the left; the view type is the row's adapter view
 * type, so a creator can give each kind of row its own menu.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
    private final int mViewType;

    SwipeMenu(int viewType) {
        mViewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    public int getViewType() {
        return mViewType;
    }
}
