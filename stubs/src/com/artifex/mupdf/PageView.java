// Stand-in for the MuPDF library's PageView (com.artifex.mupdf, not served): one page of the
// reader, drawn as a blank white sheet; it keeps the search boxes and link highlighting it is given.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.ViewGroup;

public abstract class PageView extends ViewGroup {
    protected int mPageNumber;
    protected RectF[] mSearchBoxes;
    protected boolean mHighlightLinks;

    public PageView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public void setPage(int page) {
        mPageNumber = page;
    }

    public void setSearchBoxes(RectF[] searchBoxes) {
        mSearchBoxes = searchBoxes;
        invalidate();
    }

    public void setLinkHighlighting(boolean highlight) {
        mHighlightLinks = highlight;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
