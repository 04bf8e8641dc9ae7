// Stand-in for the MuPDF library's MuPDFView (com.artifex.mupdf, not served): a page view of the
// reader; the stand-in draws no page content, so there is nothing to render or release.
package com.artifex.mupdf;

public interface MuPDFView {
    void deselectAnnotation();

    void updateHq(boolean update);

    void removeHq();

    void releaseBitmaps();
}
