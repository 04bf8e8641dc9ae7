// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator of the SwipeMenuListView library
// (not served by Maven Central): only the members the app calls.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row (of the menu's view type) with its items.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
