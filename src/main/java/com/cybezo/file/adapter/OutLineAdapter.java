/*
 * Lists LocalcontentItem entries with FileInfoViewHolder rows that are always bound outside trash
 * mode, and tracks one expanded row. The list from replaceSource is held directly. addItem and
 * removeItem collapse any expanded row before changing the list, instead of shifting the stored
 * index. One update overload swaps in a new LocalcontentItem with the same id. The other copies
 * only the frequently-used and shared flags from a plain Item onto the existing entry.
 */
package com.cybezo.file.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.cybezo.R;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.ui.holder.FileInfoViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * File 列表adapter
 */
public class OutLineAdapter extends BaseAdapter implements FileInfoViewHolder.OnExpandStatusChangedListener {

    private Context mContext;
    private List<LocalcontentItem> mList = new ArrayList<LocalcontentItem>();
    protected FileInfoViewHolder mCurrentExpanded;
    private int mCurrentExpandPosition = -1;
    protected SimpleItemOperatorHandler mHandler;

    public OutLineAdapter(Context context, SimpleItemOperatorHandler mSimpleItemOperatorHandler) {
        mContext = context;
        this.mHandler = mSimpleItemOperatorHandler;
    }

    public void replaceSource(List<LocalcontentItem> list) {
        // Holds the caller's list itself; a null list makes getCount return 0.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public LocalcontentItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalcontentItem item = mList.get(position);
        // Reuses any non-null recycled view, which relies on every view here carrying a
        // FileInfoViewHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_group_filelist, null);
            FileInfoViewHolder mHolder = new FileInfoViewHolder(mContext, convertView);
            convertView.setTag(mHolder);
        }
        FileInfoViewHolder mHolder = (FileInfoViewHolder) convertView.getTag();
        // The trash flag is always false in this list.
        mHolder.updateVaule(item, false);
        mHolder.setSimpleItemOperatorHandler(mHandler);
        mHolder.setOnExpandStatusChangedListener(this);
        // Expansion comes from the stored index, since recycled holders may have shown another
        // row.
        if (mCurrentExpandPosition == position) { // 如果是当前选项
            mHolder.setExpandViewVisible(true);
        } else {
            mHolder.setExpandViewVisible(false);
        }
        return convertView;
    }

    @Override
    public void onExpanded(FileInfoViewHolder holder) {
        // A different, previously expanded holder is collapsed before the new one is recorded.
        if (mCurrentExpanded != null) {
            if (holder != mCurrentExpanded) {
                mCurrentExpanded.collapseChilden();
            }
        }
        mCurrentExpanded = holder;
        mCurrentExpandPosition = mList.indexOf(holder.getItem());
    }

    @Override
    public void onCollapse(FileInfoViewHolder holder) {
        int position = mList.indexOf(holder.getItem());
        if (position == mCurrentExpandPosition) {
            mCurrentExpanded = null;
            mCurrentExpandPosition = -1;
        }
    }

    public int getIndexOfItem(Item item) {
        return mList != null ? mList.indexOf(item) : -1;
    }

    public void update(LocalcontentItem item) {
        for (int i = 0; i < mList.size(); i++) {
            LocalcontentItem old = mList.get(i);
            // Matches by id and replaces only the first match. The refresh happens only when a
            // match is found.
            if (old.getId().equals(item.getId())) {
                mList.set(i, item);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void update(Item item) {
        for (int i = 0; i < mList.size(); i++) {
            LocalcontentItem old = mList.get(i);
            if (old.getId().equals(item.getId())) {
                // Only these two flags are copied, so the stored entry keeps all its other local
                // fields.
                old.setIs_frequently_used_item(item.getIs_frequently_used_item());
                old.setShared(item.getShared());
                mList.set(i, old);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void addItem(LocalcontentItem item) {
        // Every index shifts by one on insert, and mCurrentExpandPosition is not adjusted here, so
        // the expanded row is collapsed first.
        if (mCurrentExpanded != null) {
            mCurrentExpanded.collapseChilden();
        }
        mList.add(0, item);
        notifyDataSetChanged();
    }

    public void removeItem(Item item) {
        if (mCurrentExpanded != null) {
            mCurrentExpanded.collapseChilden();
        }
        // Removes by equals. An absent item leaves the list unchanged, but the expanded row is
        // still collapsed and the list refreshed.
        mList.remove(item);
        notifyDataSetChanged();
    }

    public void removeItem(View rowItem, final Item item) {
        // With a row view, removal waits until the delete animation ends; otherwise it happens at
        // once.
        if (rowItem != null) {
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.item_cell_delete);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    removeItem(item);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rowItem.startAnimation(anim);
        } else {
            removeItem(item);
        }
    }
}
