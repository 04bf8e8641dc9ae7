package com.cybezo.doc;

import android.graphics.RectF;

/**
 * The text search result the PDF viewer highlights: the boxes found on one page. There is one
 * current result at a time.
 */
public class SearchTaskResult {
    public final int pageNumber;
    public final RectF[] searchBoxes;
    private static SearchTaskResult singleton;

    public SearchTaskResult(int pageNumber, RectF[] searchBoxes) {
        this.pageNumber = pageNumber;
        this.searchBoxes = searchBoxes;
    }

    public static SearchTaskResult get() {
        return singleton;
    }

    public static void set(SearchTaskResult result) {
        singleton = result;
    }
}
