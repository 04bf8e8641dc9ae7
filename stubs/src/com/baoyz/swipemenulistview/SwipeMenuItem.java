// Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem of the SwipeMenuListView library
// (not served by Maven Central): only the members the app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its title, title size and colour, background and width in
 * pixels.
 */
public class SwipeMenuItem {

    final Context mContext;
    String mTitle;
    int mTitleSize;
    int mTitleColor;
    Drawable mBackground;
    int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setWidth(int width) {
        mWidth = width;
    }
}
