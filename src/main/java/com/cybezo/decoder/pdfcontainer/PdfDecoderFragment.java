/*
 * Shows a document preview. onCreateView builds a black frame that holds only a centred status
 * text. setParams opens the file at the params' URI path with MuPDFCore and replaces that text
 * with a reader view fed by a page adapter. Progress and error texts go to the status text on the
 * UI thread. The source-loaded listener hears true on success and false on error. This fragment
 * owns the core: it closes any previous one before opening a new file, and closes it again in
 * onDestroy.
 */
package com.cybezo.decoder.pdfcontainer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFPageAdapter;
import com.artifex.mupdf.MuPDFReaderView;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.R;
import com.cybezo.decoder.common.PreviewParams;

/**
 * Preview page of a document: the PDF preview file shown page by page in the program's PDF reader
 * view (MuPDF), the status text until it is there.
 */
public class PdfDecoderFragment extends Previewable {

    private FrameLayout contentFrame;
    private TextView statusText;
    private MuPDFCore core;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentFrame = new FrameLayout(getActivity());
        contentFrame.setBackgroundColor(Color.BLACK);
        statusText = new TextView(getActivity());
        statusText.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        contentFrame.addView(statusText, lp);
        return contentFrame;
    }

    @Override
    public void setParams(PreviewParams params) {
        super.setParams(params);
        // Before the view exists or once detached, only super.setParams runs and no file is
        // opened.
        if (contentFrame == null || getActivity() == null) {
            return;
        }
        try {
            // A previous document's core is closed and the status text is put back, so if opening
            // the new file fails, the text can show the error instead of a reader over a closed
            // core.
            if (core != null) {
                core.onDestroy();
                core = null;
                contentFrame.removeAllViews();
                contentFrame.addView(statusText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            // Only the path component of the URI is used, so the URI has to point at a local file.
            core = new MuPDFCore(getActivity(), params.getUri().getPath());
            MuPDFReaderView readerView = new MuPDFReaderView(getActivity());
            readerView.setAdapter(new MuPDFPageAdapter(getActivity(), core));
            // Drops the status text from the frame; the reader fills the whole frame from here on.
            contentFrame.removeAllViews();
            contentFrame.addView(readerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (sourceLoadedListener != null) {
                sourceLoadedListener.onSourceLoaded(true);
            }
        } catch (Exception e) {
            // Any exception while opening, including in the MuPDFCore constructor, ends here;
            // showError reports false to the listener.
            e.printStackTrace();
            showError(getString(R.string.decoder_document_open_failed));
        }
    }

    @Override
    public void showError(final String errorString) {
        if (getActivity() == null || statusText == null) {
            return;
        }
        // Posted to the UI thread so callers on any thread can report errors; the view is touched
        // only there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(errorString);
                if (sourceLoadedListener != null) {
                    sourceLoadedListener.onSourceLoaded(false);
                }
            }
        });
    }

    @Override
    public void showProgress(final String initString, final int percent) {
        if (getActivity() == null || statusText == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: with initString null or empty and percent 40, the text reads "40%"; a
                // non-empty initString is shown as is.
                statusText.setText(initString != null && initString.length() > 0 ? initString : percent + "%");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the core is null when no file was ever opened or opening failed.
        if (core != null) {
            core.onDestroy();
            core = null;
        }
    }
}
