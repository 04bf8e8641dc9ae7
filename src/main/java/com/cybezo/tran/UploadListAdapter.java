/*
 * Builds upload list rows with UploadHosItemTransportStateHolder. For each row it shows the live
 * entry from UploadQueueManager when one matches by id and path, or else the stored list item. Its
 * cancel button removes the upload task and then the row.
 */
package com.cybezo.tran;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.R;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.tran.holder.UploadHosItemTransportStateHolder;
import com.cybezo.transport.TransportManagerNew;
import com.cybezo.transport.upload.UploadQueueManager;

/**
 * 上传队列Adapter
 */
public class UploadListAdapter extends TransportListAdapter {

    public UploadListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LocalcontentItem item = mTransportList.get(position);
        // Prefers the queue's current item so the row reflects its latest state; the list entry
        // itself is left unchanged.
        LocalcontentItem queueItem = UploadQueueManager.getUploadItemByPath(item.getId(), item.getPath());
        if (queueItem != null){
        	item = queueItem;
        }
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.transform_filelist, null);
            UploadHosItemTransportStateHolder holder = new UploadHosItemTransportStateHolder(mContext, view);
            view.setTag(holder);
        }
        UploadHosItemTransportStateHolder holder = (UploadHosItemTransportStateHolder) view.getTag();
        holder.updateItem(item);
        // Cancel reads the list entry, not the queue copy, and removes the task by both id and
        // path, matching the lookup above.
        holder.setOnCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	TransportManagerNew.getInstance(mContext).removeUploadTask(mTransportList.get(position).getId(), mTransportList.get(position).getPath());
                // Removes the row after the task; removeItem then calls notifyDataSetChanged to
                // redraw the list.
                removeItem(mTransportList.get(position));
            }
        });
        return view;
    }
}
