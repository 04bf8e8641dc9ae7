/*
 * Builds the rows of the offline download list. Each row binds a LocalcontentItem to an
 * OfflineTransportStateHolder that is kept in the view's tag. Its cancel button removes the
 * download task and then the row.
 */
package com.cybezo.tran;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.R;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.tran.holder.OfflineTransportStateHolder;
import com.cybezo.transport.TransportManagerNew;

/**
 * 离线Adapter
 */
public class OfflineListAdapter extends TransportListAdapter {

    public OfflineListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LocalcontentItem item = mTransportList.get(position);
        View view = convertView;
        // The holder is created only for a newly inflated view; recycled views reuse the one
        // stored in their tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.transform_filelist, null);
            OfflineTransportStateHolder holder = new OfflineTransportStateHolder(mContext, view);
            view.setTag(holder);
        }

        OfflineTransportStateHolder holder = (OfflineTransportStateHolder) view.getTag();
        holder.updateItem(item);

        // A new listener is set on every bind, so a recycled holder always acts on the position it
        // currently shows.
        holder.setOnCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops the download task first, then removes the row; removeItem calls
                // notifyDataSetChanged, which refreshes the list.
                TransportManagerNew.getInstance(mContext).removeDownloadTask(mTransportList.get(position).getId());
                removeItem(mTransportList.get(position));
            }
        });
        return view;
    }
}
