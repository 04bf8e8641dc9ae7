/*
 * Background task that loads items from the local library database and returns them as a
 * FolderItemBundle sorted by ComparatorItemByDate. doInBackground reads FolderID and Title_Name to
 * choose the source: id 0 with the menu_mark string selects frequently used items, id 0 with the
 * menu_delete string selects trash items, and anything else loads the cached items of that folder.
 */
package com.cybezo.task;

import android.os.Bundle;

import com.cybezo.R;
import com.cybezo.framework.BackgroundTask;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.orm.LibraryService;
import com.cybezo.sort.ComparatorItemByDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 从本地数据库取出Item信息
 */
public abstract class GetItemsFormLibrary extends BackgroundTask {

    public GetItemsFormLibrary(BaseActivity activity) {
        super(activity);
    }

    /**
     * The fragment form passes 5 as the second BackgroundTask argument; the activity form passes
     * none.
     */
    public GetItemsFormLibrary(BaseFragment fragment) {
        super(fragment, 5);
    }

    @Override
    protected Object doInBackground(Bundle args) {
        List<Item> items;
        // A missing FolderID reads as 0 and a missing Title_Name as null, which matches neither
        // menu string, so the cached items for id 0 are loaded.
        long id=args.getLong("FolderID");
        String TitleTag=args.getString("Title_Name");
        if(id==0&&mContext.getResources().getString(R.string.menu_mark).equals(TitleTag)){
            items=LibraryService.getInstance(mContext).getFrequentlyUsedItem();
        }else if(id==0&&mContext.getResources().getString(R.string.menu_delete).equals(TitleTag)){
            items=LibraryService.getInstance(mContext).getInTrashItem();
        }else{
            // Negative ids are clamped to 0.
            items=LibraryService.getInstance(mContext).getCacheItems(id>0?id:0);
        }
        // A null result becomes an empty list, giving children_count 0 and an empty sorted list
        // rather than null.
        if(items==null){
            items=new ArrayList<Item>();
        }
        DataTypes.FolderItemBundle obj=new DataTypes.FolderItemBundle();
        obj.items=new ArrayList<>();
        obj.children_count=items.size();
        if(obj.children_count   > 0) {
            obj.items.addAll(items);
        }
        Collections.sort(obj.items, new ComparatorItemByDate());
        return obj;
    }
}
