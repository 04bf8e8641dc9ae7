/*
 * Adapts the folder-list adapter to the searchable-adapter contract, so a search core can query
 * its size, read items by position and replace or append its rows, with each change followed by a
 * redraw.
 */
package com.cybezo.search.file;

import android.content.Context;

import com.cybezo.folderlist.adapter.FileListAdapter;
import com.cybezo.model.SearchItem;
import com.cybezo.search.Interface.ISearchableAdapter;

import java.util.List;

public class FileListSearchAdapter extends FileListAdapter implements ISearchableAdapter {
    public FileListSearchAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public Object getItem2(int position) {
        return getSearchItem(position);
    }

    @Override
    public void replaceData(List result) {
        // Clearing first and treating a null result as empty lets a null search result simply
        // empty the list.
        items.clear();
        if (result != null)
            items.addAll(result);
        notifyDataSetChanged();
    }

    @Override
    public void appendData(List list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public SearchItem getSearchItem(int position) {
        Object o = getItem(position);
        // Rows that are not SearchItem instances yield null rather than a failed cast.
        return o instanceof SearchItem ? (SearchItem) o : null;
    }
}
