/*
 * Holds the views of one page-preview row and passes taps on its image to a listener, together
 * with the row's adapter position. The constructor looks up the three views once. It registers the
 * holder itself as the image's click handler, so only the image reports clicks, not the number or
 * the layout.
 */
package com.artifex.mupdf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;

public class PreviewItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener{
    public ImageView previewPageImageView = null;
    public TextView previewPageNumber = null;
    public LinearLayout previewPageLinearLayout = null;

    private OnItemClickListener mListener;

    public PreviewItemViewHolder(View itemView, OnItemClickListener listener) {
        super(itemView);
        previewPageImageView = (ImageView)itemView.findViewById(R.id.PreviewPageImageView);
        previewPageImageView.setOnClickListener(this);
        previewPageNumber = (TextView)itemView.findViewById(R.id.PreviewPageNumber);
        previewPageLinearLayout = (LinearLayout) itemView.findViewById(R.id.PreviewPageLinearLayout);

        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps do nothing.
        if(mListener != null) {
            mListener.onItemClick(v, getPosition());
        }
    }

    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
