// Stand-in for the MuPDF library's MuPDFPageView (com.artifex.mupdf, not served): a page of a
// document; the stand-in renders nothing.
package com.artifex.mupdf;

import android.content.Context;

public class MuPDFPageView extends PageView implements MuPDFView {
    public MuPDFPageView(Context context) {
        super(context);
    }

    @Override
    public void deselectAnnotation() {
    }

    @Override
    public void updateHq(boolean update) {
    }

    @Override
    public void removeHq() {
    }

    @Override
    public void releaseBitmaps() {
    }
}
