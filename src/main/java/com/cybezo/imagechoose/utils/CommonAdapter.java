/*
 * Base adapter for a list shown in cells of one layout. getView fetches a holder for the position
 * through getViewHolder, lets the subclass's bindView fill it with the item, and returns the
 * holder's view.
 */
package com.cybezo.imagechoose.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter of items shown in cells of one layout; subclasses bind an item to its cell.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    public Context context;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.context = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        // The list must not be null. It is held by reference, so changes to it show after
        // notifyDataSetChanged.
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder = getViewHolder(position, convertView, parent);
        bindView(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void bindView(ImageViewHolder holder, T item);

    /**
     * Subclasses override this to use another holder.
     */
    protected ImageViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ImageViewHolder.get(context, convertView, parent, mItemLayoutId);
    }
}
