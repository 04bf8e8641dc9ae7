package com.artifex.mupdf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.R;

/**
 * The PDF viewer's page strip: one row per page of the document, showing the page's number under
 * a page sheet; the page being read is marked. A tap on a row's page goes to the listener with the
 * row's position.
 */
public class PDFPreviewPagerAdapter extends RecyclerView.Adapter<PreviewItemViewHolder> {
    private final Context mContext;
    private MuPDFCore mCore;
    private final PreviewItemViewHolder.OnItemClickListener mListener;
    private int mCurrentlyViewing;

    public PDFPreviewPagerAdapter(Context context, MuPDFCore core, PreviewItemViewHolder.OnItemClickListener listener) {
        mContext = context;
        mCore = core;
        mListener = listener;
    }

    @Override
    public PreviewItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.preview_pager_item, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(PreviewItemViewHolder holder, int position) {
        holder.previewPageNumber.setText(String.valueOf(position + 1));
        holder.previewPageLinearLayout.setSelected(position == mCurrentlyViewing);
    }

    @Override
    public int getItemCount() {
        return mCore == null ? 0 : mCore.countPages();
    }

    /**
     * Marks the page being read.
     */
    public void setCurrentlyViewing(int page) {
        int previous = mCurrentlyViewing;
        mCurrentlyViewing = page;
        notifyItemChanged(previous);
        notifyItemChanged(page);
    }

    /**
     * Lets go of the document once the viewer closes.
     */
    public void releaseSource() {
        mCore = null;
    }
}
