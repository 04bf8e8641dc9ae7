/*
 * Feeds a RecyclerView from a MultiTree. visibleItems is a flat copy of the tree's visible rows,
 * rebuilt after each change, and the adapter then tells the view which row range changed or
 * refreshes everything. setData must run first; until then tree is null and the guarded methods do
 * nothing. Row counts are taken before the tree is changed, since afterwards the hidden rows can
 * no longer be counted. Subclasses supply the view holders and binding.
 */
package com.cybezo.widget.treelist.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.cybezo.widget.treelist.been.MultiTree;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeListViewAdapter<T> extends RecyclerView.Adapter {
    protected List<T> visibleItems = new ArrayList<>();
    protected MultiTree<T> tree;
    protected Context context;

    public TreeListViewAdapter(Context context) {
        this.context = context;
    }

    public T getItem(int position){
        return visibleItems.get(position);
    }

    public List<T> getItems() {
        return visibleItems;
    }

    public void removeItem(T item){
        if(tree!=null){
            // Counted before removeNode, because once the subtree is detached its rows can no
            // longer be reached.
            int childrenCount = tree.countDescendants(item);
            tree.removeNode(item);
            visibleItems = tree.getVisibleItems();
            int index = visibleItems.indexOf(item);
            // The range notice runs only when indexOf still finds an equal value in the rebuilt
            // list; otherwise the whole list is refreshed.
            if(index >=0 ){
                notifyItemRangeRemoved(index, childrenCount + 1);
            }else{
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a fresh tree with an expanded root and allItems as its direct children; the root
     * value itself is the first visible row, at position 0.
     */
    public void setData(T rootValue , List<T> allItems){
        tree = new MultiTree<T>(rootValue,true);
        List<T> values = new ArrayList<T>();
        // A null allItems leaves a root with no children.
        if(allItems!=null){
            for(int i=0;i<allItems.size();i++){
                values.add(allItems.get(i));
            }
            tree.addChildren(rootValue,values);
        }
        visibleItems = tree.getVisibleItems();
        notifyDataSetChanged();
    }

    /**
     * allItems is only used on the expand path, as the children to attach.
     */
    public void toggleItem(T item, List<T> allItems) {
        if(tree!=null){
            if(tree.isExpanded(item)){
                collapseItem(item);
            }else{
                expandItem(item,allItems);
            }
        }
    }

    public boolean isExpanded(T item){
        return tree!=null ? tree.isExpanded(item):false;
    }

    public int getLevel(T item){
        return tree!=null ? tree.getLevel(item):0;
    }

    public void expandItem(T item, List<T> allItems) {
        if(tree==null) return;
        // An already expanded item is collapsed first, so the removal of its old rows is reported
        // before the new children replace them.
        if(isExpanded(item)){
            collapseItem(item);
        }
        tree.expandWithChildren(item,allItems);
        visibleItems = tree.getVisibleItems();
        int index = visibleItems.indexOf(item);
        if(index >=0 ){
            notifyItemChanged(index);
            // The inserted count is the number of new direct children passed in, placed right
            // after the item's own row.
            notifyItemRangeInserted(index + 1, allItems.size());
        }else{
            notifyDataSetChanged();
        }
    }

    public void collapseItem(T item) {
        // Counted while the rows are still visible; after collapse they drop out of the walk.
        int childrenCount = tree.countDescendants(item);
        tree.collapse(item);
        visibleItems = tree.getVisibleItems();
        System.out.println(" ====================>>>>>>>>>> mTreeListSize : " +visibleItems.size());
        int index = visibleItems.indexOf(item);
        System.out.println(" ====================>>>>>>>>>> indexValue "+index + " size " +childrenCount);
        // The range notice is used only when the item is found and is not the last visible row.
        // Example: visible [root, A, A1, A2, B], collapsing A counts 2, the list becomes [root, A,
        // B], index 1 and 2 < 3, so rows 2 to 3 are reported removed.
        if (index >= 0 && (index + 1)<visibleItems.size() ) {
            notifyItemChanged(index);
            notifyItemRangeRemoved(index + 1, childrenCount);
        }else{
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return visibleItems!=null?visibleItems.size():0;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever rows are inserted or removed above.
        return position;
    }
}
