/*
 * Page content for the personal-folder tab. The folder list comes from the local library, and
 * refreshes go through the operator handler.
 */
package com.cybezo.file.fragment;

import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.orm.LibraryService;

import java.util.ArrayList;
import java.util.List;

public class PersionalFolderFragment extends AllFolderFragment {

    @Override
    protected DataTypes.FolderItemBundle getItemFromLibrary(long itemID, String TitleTag) {
        // Root ids of zero or less map to 0 for the top-level personal listing. A null result
        // becomes an empty list, so a bundle is always built.
        List<Item> lists = LibraryService.getInstance(getActivity()).getPersionalFolder(itemID <= 0 ? 0 : itemID);
        if (lists == null) lists = new ArrayList<Item>();
        return createItemBundleByList(lists);
    }

    @Override
    protected void OnGetFolderList(Item parentItem) {
        // Replaces the handler if it is missing or no longer valid before asking it to refresh
        // this folder's list.
        if (mOperatorHandler == null || !mOperatorHandler.isValidate()) mOperatorHandler = getOperatorEventHandler();
        mOperatorHandler.OnRefershPersionFolderPageList(54, parentItem, callback);
    }
}
