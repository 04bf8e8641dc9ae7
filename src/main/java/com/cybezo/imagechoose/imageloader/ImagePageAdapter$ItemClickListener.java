package com.cybezo.imagechoose.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.R;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.imagechoose.utils.ImageViewHolder;

/**
 * Created on every bind, so a click acts on the holder and path from that row's latest bind.
 */
class ImagePageAdapter$ItemClickListener implements View.OnClickListener {
    final ImagePageAdapter adapter;
    private ImageViewHolder holder;
    private String itemPath;

    public ImagePageAdapter$ItemClickListener(ImagePageAdapter adapter, ImageViewHolder holder, String item) {
        this.adapter = adapter;
        this.holder = holder;
        this.itemPath = item;
    }

    private void deselectItem(ImageView mImageView, ImageView mSelect) {
        this.adapter.selectedItems.remove(this.itemPath);
        mSelect.setImageResource(R.drawable.checkbox_circle_unchecked);
        mImageView.setColorFilter(null);
        // The count is pushed only when the host is ImageSelectedActivity.
        if(this.adapter.context instanceof ImageSelectedActivity) {
            ImageSelectedActivity activity = (ImageSelectedActivity)this.adapter.context;
            activity.updateSelectedCount(this.adapter.selectedItems.size());
        }

    }

    private void selectItem(ImageView mImageView, ImageView mSelect) {
        // Caps the selection at 300. The 301st click shows the limit toast and leaves the list
        // unchanged.
        if(this.adapter.selectedItems.size() < 300) {
            this.adapter.selectedItems.add(this.itemPath);
            mSelect.setImageResource(R.drawable.checkbox_circle_checked_white_bg);
            // ARGB with alpha 0x77, about 47% black, dims the picked image.
            mImageView.setColorFilter(Color.parseColor("#77000000"));
            if(this.adapter.context instanceof ImageSelectedActivity) {
                ImageSelectedActivity activity = (ImageSelectedActivity)this.adapter.context;
                activity.updateSelectedCount(this.adapter.selectedItems.size());
            }
        } else {
            MessageBoxFactory.showToast((Context) this.adapter.context, this.adapter.context.getString(R.string.max_files_upload_one_time));
        }

    }

    @Override
    public void onClick(View v) {
        ImageView mImageView = (ImageView)this.holder.getView(R.id.id_item_image);
        ImageView mSelect = (ImageView)this.holder.getView(R.id.id_item_select);
        if(this.adapter.selectedItems.contains(this.itemPath)) {
            this.deselectItem(mImageView, mSelect);
        } else {
            if(this.adapter.singleSelect) {
                // The list is cleared first. deselectItem below then only resets the old row's
                // visuals and reports a count of 0, because it removes this row's path, not the
                // old one.
                this.adapter.selectedItems.clear();
                if(this.adapter.selectedHolder != null) {
                    ImageView selectedImage = (ImageView)this.adapter.selectedHolder.getView(R.id.id_item_image);
                    ImageView selectedSelect = (ImageView)this.adapter.selectedHolder.getView(R.id.id_item_select);
                    if(selectedImage != null && selectedSelect != null) {
                        this.deselectItem(selectedImage, selectedSelect);
                    }
                }
            }

            this.selectItem(mImageView, mSelect);
            // Recorded even when the cap blocked the selection.
            this.adapter.selectedHolder = this.holder;
        }

    }
}
