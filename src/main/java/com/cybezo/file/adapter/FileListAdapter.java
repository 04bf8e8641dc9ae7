/*
 * Backs an Android list with a list of Item objects and draws each row with one of two holders: a
 * FileInfoViewHolder for ordinary items, or an UploadTransportStateHolder for LocalcontentItem
 * entries, whose state comes from the upload queue when it holds a match. Checked rows are kept in
 * a map keyed by item id, and each checkbox change tells the select listener whether anything, any
 * file and any folder is selected. One expanded row is tracked through mCurrentExpanded and
 * mCurrentExpandPosition. The holders report changes through onExpanded and onCollapse, and
 * addItem and removeItem shift the stored position so it stays on the same item.
 */
package com.cybezo.file.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.cybezo.R;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.file.callback.OnExpandItemListener;
import com.cybezo.file.callback.OnListSelectChangListener;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.tran.holder.UploadTransportStateHolder;
import com.cybezo.transport.TransportManagerNew;
import com.cybezo.transport.upload.UploadQueueManager;
import com.cybezo.ui.holder.FileInfoViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * File 列表adapter
 */
public class FileListAdapter extends BaseAdapter implements FileInfoViewHolder.OnExpandStatusChangedListener {
    public static final String TAG = "FileListAdapter";
    protected Context mContext;
    protected ArrayList<Item> mFileLists = new ArrayList<Item>();
    /**
     * Keyed by getId(), so a second item with the same id replaces the first. Cleared whenever
     * selection mode is turned off.
     */
    protected Map<Long, Item> mSelectedMap = new HashMap<Long, Item>();
    protected boolean isSelectedModel = false;
    protected OnListSelectChangListener mListener;
    public static final int LIST_ITEM_TYPE_ITEM = 0;
    public static final int LIST_ITEM_TYPE_LOCALCONTENTITEM = 1;
    protected OnExpandItemListener mExpandListener;
    /**
     * The expanded holder and its row index; an index of -1 means no row is expanded.
     */
    protected FileInfoViewHolder mCurrentExpanded;
    protected SimpleItemOperatorHandler mHandler;
    private int mCurrentExpandPosition = -1;
    /**
     * Passed to every FileInfoViewHolder on each bind through enableExpandable.
     */
    protected boolean Expandable=true;
    /**
     * Passed to updateVaule on every bind. setIsInTrash does not call notifyDataSetChanged, so
     * rows already on screen keep the old flag until they are rebound.
     */
    protected  boolean mIsTrash=false;
    public FileListAdapter(Context context){
        this(context,false);
    }
    public FileListAdapter(Context context,boolean isTrash) {
        mContext = context;
        mIsTrash=isTrash;
    }

    public void setOnExpandItemListener(OnExpandItemListener listener) {
        mExpandListener = listener;
    }

    public void setSimpleItemOperatorHandler(SimpleItemOperatorHandler handler) {
        mHandler = handler;
    }

    public void setOnListSelectChangListener(OnListSelectChangListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the caller's list itself, so addItem and removeItem later change that same list. The
     * selection map and the expanded position are not reset here.
     */
    public void setFileList(ArrayList<Item> fileLists) {
        mFileLists = fileLists;
        notifyDataSetChanged();
    }

    public void setIsInTrash(boolean isInTrash){
        this.mIsTrash=isInTrash;
    }
    public ArrayList<Item> getFileList() {
        return mFileLists;
    }

    public Map<Long, Item> getSelectedMap() {
        return mSelectedMap;
    }

    @Override
    public int getCount() {
        return mFileLists != null ? mFileLists.size() : 0;
    }

    @Override
    public Item getItem(int position) {
        // Unlike getCount, this does not guard against a null list.
        return mFileLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Falls back to the position when the id is null. For example, an item at position 3 with
        // a null id reports id 3.
        return mFileLists != null && mFileLists.size() > 0&&mFileLists.get(position).getId()!=null ? mFileLists.get(position).getId() : position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getViewTypeCount returns 2 and getItemViewType picks the builder, so the ListView only
        // recycles each layout into rows of the same type.
        return getItemViewType(position) == LIST_ITEM_TYPE_ITEM ? generalItemView(position, convertView) : generalLocalItemView(position, convertView);
    }

    protected View generalItemView(int position, View convertView) {
        final Item item = mFileLists.get(position);
        // A recycled view is reused only when its tag is a FileInfoViewHolder; otherwise a fresh
        // group layout is inflated and tagged.
        if (convertView == null||convertView.getTag()==null||!(convertView.getTag() instanceof FileInfoViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_group_filelist, null);
            FileInfoViewHolder mHolder = new FileInfoViewHolder(mContext, convertView);
            convertView.setTag(mHolder);
        }
        FileInfoViewHolder mHolder = (FileInfoViewHolder) convertView.getTag();
        if (mHandler != null) {
            mHolder.setSimpleItemOperatorHandler(mHandler);
        }
        mHolder.updateVaule(item,mIsTrash);
        mHolder.setOnExpandStatusChangedListener(this);
        mHolder.enableSelected(isSelectedModel);
        // Expansion comes from the stored position, not from the holder, because a recycled holder
        // may last have shown a different row.
        if (mCurrentExpandPosition == position) { // 如果是当前选项
            mHolder.setExpandViewVisible(true);
        } else {
            mHolder.setExpandViewVisible(false);
        }

        // 设置checkbox监听器
        mHolder.setItemSelectedListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The map is updated before mListener is called. If no select listener was set,
                // the call throws and the exception is only printed.
                try {
                    if (isChecked == true) {
                        mSelectedMap.put(item.getId(), item);
                        mListener.onSelectedChange(mSelectedMap.isEmpty()?false:true, hasSelectedFile(), hasSelectedFolder());
                    } else {
                        mSelectedMap.remove(item.getId());
                        mListener.onSelectedChange(mSelectedMap.isEmpty()?false:true, hasSelectedFile(), hasSelectedFolder());
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        }, mSelectedMap.containsKey(item.getId()));
        mHolder.enableExpandable(Expandable);
        return convertView;
    }

    protected View generalLocalItemView(int position, View convertView) {
        // The cast holds because getView only sends LocalcontentItem rows here.
        LocalcontentItem item = (LocalcontentItem) mFileLists.get(position);
        // Prefers the upload queue's entry with the same id and path, so the row shows the current
        // transfer state.
        LocalcontentItem returnItem = UploadQueueManager.getUploadItemByPath(item.getId(), item.getPath());
        if (returnItem != null) {
            item = returnItem;
            AppDebug.d(TAG, "=========================================>>>>> in upload Queue "+ item);
        }
        if (convertView == null||convertView.getTag()==null||!(convertView.getTag() instanceof UploadTransportStateHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.transform_filelist, null);
            UploadTransportStateHolder holder = new UploadTransportStateHolder(mContext, convertView);
            convertView.setTag(holder);
        }
        UploadTransportStateHolder holder = (UploadTransportStateHolder) convertView.getTag();
        holder.updateItem(item);
        // The cancel listener is bound to the item actually shown, which may be the queue's copy.
        holder.setOnCancelClickListener(new UploadTransportItemDeleteListener(item));

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mFileLists.get(position) instanceof LocalcontentItem ? LIST_ITEM_TYPE_LOCALCONTENTITEM : LIST_ITEM_TYPE_ITEM;
    }

    public boolean isSelected() {
        return mSelectedMap.size() > 0 ? true : false;
    }

    /**
     * Stops at the first non-folder it finds; an empty selection gives false.
     */
    public boolean hasSelectedFile() {
        Iterator<Item> i = mSelectedMap.values().iterator();
        boolean isHasFile = false;
        while (i.hasNext()) {
            Item Item = i.next();
            if (!Item.isFolder()) {
                isHasFile = true;
                break;
            }
        }
        return isHasFile;
    }

    public boolean hasSelectedFolder() {
        Iterator<Item> i = mSelectedMap.values().iterator();
        boolean isHasFolder = false;
        while (i.hasNext()) {
            Item Item = i.next();
            if (Item.isFolder()) {
                isHasFolder = true;
                break;
            }
        }
        return isHasFolder;
    }

    /**
     * Leaving selection mode drops every selection. The refresh rebinds every row so
     * enableSelected and the checkboxes match.
     */
    public void enableSelected(boolean isSelectedModel) {
        this.isSelectedModel = isSelectedModel;
        if (!isSelectedModel) {
            mSelectedMap.clear();
        }
        notifyDataSetChanged();
    }
    
    public void enableExpand(boolean isExpandable){
        this.Expandable=isExpandable;
        notifyDataSetChanged();
    }
    public boolean getSelectedModel() {
        return isSelectedModel;
    }

    /**
     * Toggles the row's selection directly through its holder. Unlike the checkbox listener, it
     * does not notify mListener. The view must carry a FileInfoViewHolder tag.
     */
    public void setSelect(View view, int position) {
        FileInfoViewHolder holder = (FileInfoViewHolder) view.getTag();
        if (holder != null) {
            long id = holder.mItem.getId();
            boolean flag = mSelectedMap.containsKey(holder.mItem.getId());
            if (flag) {
                holder.setSelected(false);
                mSelectedMap.remove(id);
            } else {
                holder.setSelected(true);
                mSelectedMap.put(id, holder.mItem);
            }
        }

    }

    /**
     * 更新对应的勾选列表
     * 
     */
    public void updateSelectedList(List<Item> list) {
        mSelectedMap.clear();
        for (int i = 0; i < list.size(); i++) {
            Item item = list.get(i);
            mSelectedMap.put(item.getId(), item);
        }
    }

    public void addItem(Item Item) {
        // add new item to first
        if (mFileLists == null) {
            mFileLists = new ArrayList<Item>();
        }
        // Items that are already present (by equals) are ignored. Inserting at index 0 shifts
        // every row down, so an expanded row at 2 moves to 3.
        if (!mFileLists.contains(Item)) {
            mFileLists.add(0, Item);
            if (mCurrentExpandPosition >= 0) {
                mCurrentExpandPosition++;
            }
            notifyDataSetChanged();
        }
    }

    public void removeItem(Item item) {
        int index = getIndexOfItem(item);
        if (index >= 0) {
            mFileLists.remove(index);
            // Removing the expanded row clears the expansion. Removing a row above it moves the
            // index up: removing index 1 while row 4 is expanded leaves it at 3.
            if (mCurrentExpanded != null && mCurrentExpandPosition == index) {
                mCurrentExpanded = null;
                mCurrentExpandPosition = -1;
            } else if (index < mCurrentExpandPosition) {
                mCurrentExpandPosition--;
            }
        }
        // Refreshes even when the item was not found.
        notifyDataSetChanged();
    }

    class UploadTransportItemDeleteListener implements View.OnClickListener {
        private LocalcontentItem item;

        public UploadTransportItemDeleteListener(LocalcontentItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Cancels the upload task by id and path before dropping the row from the list.
            TransportManagerNew.getInstance(mContext).removeUploadTask(item.getId(),item.getPath());
            removeItem(item);
        }
    }

    public void removeItem(View rowItem, final Item item) {
        // With a row view, the removal waits until the delete animation ends so the row animates
        // out. Without one, the item is removed at once.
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

    public void removeSelected(Item item) {
        mSelectedMap.remove(item.getId());
    }

    public int getIndexOfItem(Item item) {
        // indexOf matches by equals, not by id.
        return mFileLists != null ? mFileLists.indexOf(item) : -1;
    }

    /**
     * 获得选择的条目
     * @return 选择的条目列表
     */
    public List<Item> getSelectedList() {
        // A new list each call. Its order follows the HashMap's iteration, not the list order.
        List<Item> list = new ArrayList<Item>();
        list.addAll(mSelectedMap.values());
        return list;
    }

    public void cleanSelected() {
        mSelectedMap.clear();
        notifyDataSetChanged();
    }

    /**
     * 更新指定的Item
     * @param item
     */
    public void updateItem(Item item) {
        // Finds the entry by equals and puts the new object at the same index. Items not in the
        // list are ignored.
        int index = getIndexOfItem(item);
        AppDebug.d(TAG," ============================================>>>>>>> update item "+item);
        if (index >= 0) {
            mFileLists.set(index, item);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onExpanded(FileInfoViewHolder holder) {
        // A different, previously expanded holder is collapsed, and only then is mExpandListener
        // told. Expanding a row when none was expanded does not call it.
        if (mCurrentExpanded != null) {
            if (holder != mCurrentExpanded) {
                mCurrentExpanded.collapseChilden();
                if (mExpandListener != null) {
                    mExpandListener.onExpanded(holder.getItem());
                }
            }
        }
        mCurrentExpandPosition = mFileLists.indexOf(holder.getItem());
        mCurrentExpanded = holder;
    }

    @Override
    public void onCollapse(FileInfoViewHolder holder) {
        // Clears state only when the collapsing holder's item sits at the tracked position, so a
        // late collapse from another row leaves the current expansion in place.
        int position = mFileLists.indexOf(holder.getItem());
        if (position == mCurrentExpandPosition) {
            mCurrentExpanded = null;
            mCurrentExpandPosition = -1;
        }
    }

}
