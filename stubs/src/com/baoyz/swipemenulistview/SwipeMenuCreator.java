// Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), which no served Maven package
// provides: builds the menu of a row's view type.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
