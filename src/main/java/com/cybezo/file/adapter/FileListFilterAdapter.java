/*
 * Shows SearchItem results with SearchInfoViewHolder rows and hands out the BaseFileFilter it was
 * given as its Filter. Results are replaced or appended into the adapter's own list. Each bind
 * gives the row the operator handler and this adapter as its expand listener. One expanded row is
 * tracked by holder and index, and removeItem keeps that index lined up with the shrinking list.
 * Rows can also be removed after a delete animation.
 */
package com.cybezo.file.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.cybezo.R;
import com.cybezo.file.BaseFileFilter;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.Item;
import com.cybezo.model.SearchItem;
import com.cybezo.ui.holder.FileInfoViewHolder;
import com.cybezo.ui.holder.SearchInfoViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FileListFilterAdapter extends BaseAdapter implements Filterable, FileInfoViewHolder.OnExpandStatusChangedListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private BaseFileFilter mFilter;
    /**
     * The adapter's own list, filled by copying references from the caller's lists, so the
     * caller's list is never held.
     */
    private ArrayList<SearchItem> mList = new ArrayList<SearchItem>();
    protected FileInfoViewHolder mCurrentExpanded;
    private int mCurrentExpandPosition = -1;
    protected SimpleItemOperatorHandler mHandler;
    public FileListFilterAdapter(Context context, BaseFileFilter filter, SimpleItemOperatorHandler handler) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFilter = filter;
        this.mHandler = handler;
    }

    /**
     * A null source simply empties the list.
     */
    public void replaceResource(List<SearchItem> source) {
        mList.clear();
        if (source != null) {
            mList.addAll(source);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds after the existing results, so the indices already in the list, including the expanded
     * one, stay valid.
     */
    public void appendResource(List<SearchItem> source) {
        if (source != null) {
            mList.addAll(source);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when a row above it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchItem item = mList.get(position);
        // Reuses any non-null recycled view, which relies on every view here carrying a
        // SearchInfoViewHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_filelist_item, null);
            SearchInfoViewHolder mHolder = new SearchInfoViewHolder(mContext, convertView);
            convertView.setTag(mHolder);
        }
        SearchInfoViewHolder mHolder = (SearchInfoViewHolder) convertView.getTag();
        mHolder.setSimpleItemOperatorHandler(mHandler);
        mHolder.updateSearchVaule(item);
        mHolder.setOnExpandStatusChangedListener(this);
        // Expansion is decided by the stored index, because a recycled holder may have shown
        // another row.
        if (mCurrentExpandPosition == position) { // 如果是当前选项
            mHolder.setExpandViewVisible(true);
        } else {
            mHolder.setExpandViewVisible(false);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public int getIndexOfItem(Item item) {
        return mList != null ? mList.indexOf(item) : -1;
    }

    public void removeItem(SearchItem item) {
        if(mList!=null){
            // The index is read before removal so the expanded index can be adjusted. Removing
            // index 0 while row 2 is expanded leaves it at 1.
            int index = mList.indexOf(item);
            mList.remove(item);
            if (index >= 0 && index == mCurrentExpandPosition) {
                mCurrentExpandPosition = -1;
            } else if (index >= 0 && index < mCurrentExpandPosition) {
                mCurrentExpandPosition--;
            }
            // If the removed item belongs to the expanded holder, that holder is collapsed and
            // released so it no longer counts as expanded.
            if(mCurrentExpanded!=null&&item.equals(mCurrentExpanded.getItem())){
                mCurrentExpanded.collapseChilden();
                mCurrentExpanded=null;
            }
        }
        notifyDataSetChanged();
    }
    public void removeItem(View rowItem,final SearchItem item) {
        // With a row view, removal waits until the delete animation ends; otherwise the item is
        // removed at once.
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
    public void updateItem(SearchItem item){
      // Matches by id, not by equals, replaces only the first match and refreshes only when one is
      // found.
      for(int i=0;i<mList.size();i++){
          Item old=mList.get(i);
          if(old.getId().equals(item.getId())){
              mList.set(i,item);
              notifyDataSetChanged();
              break;
          }
      }
    }
    @Override
    public void onExpanded(FileInfoViewHolder holder) {
        // Collapses the previously expanded holder when a different one expands; this adapter
        // tells no outside listener.
        if (mCurrentExpanded != null) {
            if (holder != mCurrentExpanded) {
                mCurrentExpanded.collapseChilden();
            }
        }
        mCurrentExpanded=holder;
        mCurrentExpandPosition=mList.indexOf(holder.getItem());
    }

    @Override
    public void onCollapse(FileInfoViewHolder holder) {
        // Clears state only if the collapsing item is at the tracked index.
        int position = mList.indexOf(holder.getItem());
        if (position == mCurrentExpandPosition) {
            mCurrentExpanded = null;
            mCurrentExpandPosition = -1;
        }
    }
}
