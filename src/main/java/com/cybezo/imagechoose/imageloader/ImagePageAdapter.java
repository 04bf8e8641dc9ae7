/*
 * Grid adapter over image paths that lets the user pick images. getViewHolder forces each cell's
 * height from the given ImageSize. bindView loads the image by URL and paints its checked or
 * unchecked look from selectedItems. A per-cell ItemClickListener toggles selection on tap.
 * Selected paths live in one list shared by the adapter and all listeners, and every change to it
 * is reported to the hosting ImageSelectedActivity when the context is one. In single-select mode,
 * selectedHolder remembers the last tapped cell so that its highlight can be cleared when another
 * image is chosen.
 */
package com.cybezo.imagechoose.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.R;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.imagecache.ImageSize;
import com.cybezo.imagechoose.utils.CommonAdapter;
import com.cybezo.imagechoose.utils.ImageViewHolder;

import java.util.LinkedList;
import java.util.List;

public class ImagePageAdapter extends CommonAdapter<String> {
    private String path;
    /**
     * Keeps insertion order. contains and remove scan the list, and selectItem caps it at 300
     * entries.
     */
    List<String> selectedItems = new LinkedList<>();
    private ImageSize imageSize;
    boolean singleSelect = false;
    /**
     * Cell of the most recent selection tap, used only in single-select mode to clear that cell's
     * checkbox and dimming.
     */
    ImageViewHolder selectedHolder;

    public ImagePageAdapter(Context context, List<String> mDatas,
                            int layoutId, String path, boolean singleSelect,
                            ImageSize imageSize) {
        super(context, mDatas, layoutId);
        this.path = path;
        this.singleSelect = singleSelect;
        this.imageSize = imageSize;
    }

    @Override
    protected ImageViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder = super.getViewHolder(position, convertView, parent);
        //fix height
        ImageView imageView = (ImageView) holder.getView(R.id.id_item_image);
        ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
        // Runs only when the view already has layout params. Width fills the column and height
        // comes from imageSize, so every cell has the same height whatever the image's own size.
        if (imageLayoutParams != null) {
            imageLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageLayoutParams.height = imageSize.getHeight();
            imageView.setLayoutParams(imageLayoutParams);
        }
        return holder;
    }

    public List<String> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void bindView(ImageViewHolder holder, String item) {

        //设置透明占位
        ImageView mImageView = (ImageView) holder.getView(R.id.id_item_image);
        // Cleared before the new load so that a cell reused for another path does not keep showing
        // the previous picture while the URL loads.
        mImageView.setImageResource(R.color.transparent);
        holder.setImageByUrl(R.id.id_item_image, item);
        final ImageView mSelect = (ImageView) holder.getView(R.id.id_item_select);
        // Resets any dimming before the selection check below, otherwise a cell reused from a
        // selected item would stay dimmed for an unselected one.
        mImageView.setColorFilter(null);
        // A new listener on each bind captures the current holder and path, so a tap always acts
        // on the item the cell shows now.
        mImageView.setOnClickListener(new ItemClickListener(this, holder, item));
        //设置选中效果
        if (selectedItems.contains(item)) {
            mSelect.setImageResource(R.drawable.checkbox_circle_checked_white_bg);
            // Semi-transparent black overlay that dims selected images; selectItem applies the
            // same filter on tap.
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        } else {
            mSelect.setImageResource(R.drawable.checkbox_circle_unchecked);
        }

    }

    class ItemClickListener implements View.OnClickListener {
        final ImagePageAdapter adapter;
        private ImageViewHolder holder;
        private String itemPath;

        public ItemClickListener(ImagePageAdapter adapter, ImageViewHolder holder, String item) {
            this.adapter = adapter;
            this.holder = holder;
            this.itemPath = item;
        }

        /**
         * Removes this listener's path, restores the unchecked look on the given views and reports
         * the new count. The views may belong to another cell, as in the single-select branch of
         * onClick.
         */
        private void deselectItem(ImageView mImageView, ImageView mSelect) {
            this.adapter.selectedItems.remove(this.itemPath);
            mSelect.setImageResource(R.drawable.checkbox_circle_unchecked);
            mImageView.setColorFilter(null);
            if(this.adapter.context instanceof ImageSelectedActivity) {
                ImageSelectedActivity activity = (ImageSelectedActivity)this.adapter.context;
                activity.updateSelectedCount(this.adapter.selectedItems.size());
            }

        }

        /**
         * Caps the selection at 300 paths. With 300 already chosen, a tap only shows the limit
         * toast and leaves the list and the views unchanged.
         */
        private void selectItem(ImageView mImageView, ImageView mSelect) {
            if(this.adapter.selectedItems.size() < 300) {
                this.adapter.selectedItems.add(this.itemPath);
                mSelect.setImageResource(R.drawable.checkbox_circle_checked_white_bg);
                mImageView.setColorFilter(Color.parseColor("#77000000"));
                if(this.adapter.context instanceof ImageSelectedActivity) {
                    ImageSelectedActivity activity = (ImageSelectedActivity)this.adapter.context;
                    activity.updateSelectedCount(this.adapter.selectedItems.size());
                }
            } else {
                MessageBoxFactory.showToast(this.adapter.context, this.adapter.context.getString(R.string.max_files_upload_one_time));
            }

        }

        @Override
        public void onClick(View v) {
            ImageView mImageView = (ImageView)this.holder.getView(R.id.id_item_image);
            ImageView mSelect = (ImageView)this.holder.getView(R.id.id_item_select);
            // A tap on an already selected path toggles it off, in both modes.
            if(this.adapter.selectedItems.contains(this.itemPath)) {
                this.deselectItem(mImageView, mSelect);
            } else {
                // In single-select mode the list is cleared first. deselectItem then only resets
                // the previous cell's views and reports a count of 0, because its remove call
                // targets the new path, which is not in the list.
                if(this.adapter.singleSelect) {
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
                // Recorded after every selection attempt, so the next single-select tap knows
                // which cell to clear.
                this.adapter.selectedHolder = this.holder;
            }

        }
    }
}
