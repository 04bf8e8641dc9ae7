// Stand-in for the MuPDF library's MuPDFReaderView (com.artifex.mupdf, not served): the reader the
// PDF viewer shows its document in.
package com.artifex.mupdf;

import android.content.Context;

public class MuPDFReaderView extends ReaderView {
    public MuPDFReaderView(Context context) {
        super(context);
    }
}
