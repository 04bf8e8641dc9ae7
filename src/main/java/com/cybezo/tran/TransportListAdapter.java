/*
 * Base list adapter for transfer queues, holding the LocalcontentItem list that subclasses read in
 * their getView. Each change to the list calls notifyDataSetChanged. Rows are split into two view
 * types by state: finished (success or fault) or in progress.
 */
package com.cybezo.tran;

import android.content.Context;
import android.widget.BaseAdapter;

import com.cybezo.model.DataTypes;
import com.cybezo.model.LocalcontentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 传输队列Adapter
 */
public abstract class TransportListAdapter extends BaseAdapter {
    public static final int STATUS_PROGRESS = 0;// 进行中
    public static final int STATUS_HOSTORY = 1; // 历史

    /**
     * Replaced wholesale by replaceResource, after which the adapter holds the caller's list
     * itself.
     */
    protected List<LocalcontentItem> mTransportList = new ArrayList<LocalcontentItem>();
    protected Context mContext;

    public TransportListAdapter(Context activity) {
        mContext = activity;
    }

    public void replaceResource(List<LocalcontentItem> resource) {
        mTransportList = resource;
        this.notifyDataSetChanged();
    }

    public void removeItem(LocalcontentItem item) {
        mTransportList.remove(item);
        this.notifyDataSetChanged();
    }

    public void addItem(LocalcontentItem item) {
        // Skips an item already present by equals, so the same item is never listed twice.
        if (!mTransportList.contains(item)) {
            mTransportList.add(item);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mTransportList.size();
    }

    @Override
    public LocalcontentItem getItem(int position) {
        return mTransportList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts whenever earlier items are removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType returns STATUS_PROGRESS or STATUS_HOSTORY
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the state string with enum names: for example, "upload_fault" gives
        // STATUS_HOSTORY (1), while any other state gives STATUS_PROGRESS (0).
        if (getItem(position).getState().equals(DataTypes.Transport_State.download_success.name())
                || getItem(position).getState().equals(DataTypes.Transport_State.upload_success.name())
                || getItem(position).getState().equals(DataTypes.Transport_State.upload_fault.name())
                || getItem(position).getState().equals(DataTypes.Transport_State.download_fault.name())) {
            return STATUS_HOSTORY;
        } else {
            return STATUS_PROGRESS;
        }
    }

}
