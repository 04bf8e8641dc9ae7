/*
 * Lists the folders shared with the user for collaboration at the root, and ordinary folder
 * contents below it. The root is any directory item with a null, zero or negative id. Cached
 * contents come from LibraryService.getCollaberFolder, while refreshes go through the operator
 * handler. The same id test turns off every upload-progress (transport) hook at the root, so
 * upload rows only appear inside real sub-folders.
 */
package com.cybezo.file.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.orm.LibraryService;

import java.util.ArrayList;
import java.util.List;

public class CollaberFolderFragment extends AllFolderFragment {

    @Override
    protected void appendTransportList(ArrayList<Item> listResource) {
        // Null item, null id or an id of 0 or less means the root. At the root the upload rows are
        // skipped and the parent's logic runs only for positive ids; the two methods below use the
        // same test.
        if (mDirectorItem != null && mDirectorItem.getId() != null && mDirectorItem.getId() > 0)
            super.appendTransportList(listResource);
    }

    @Override
    public void refreshTransportList() {
        if (mDirectorItem != null && mDirectorItem.getId() != null && mDirectorItem.getId() > 0)
            super.refreshTransportList();
    }

    @Override
    protected boolean shouldUpdateTransportList() {
        if (mDirectorItem != null && mDirectorItem.getId() != null && mDirectorItem.getId() > 0)
            return super.shouldUpdateTransportList();
        // Returning false also switches off the base class's queue-added and progress handling for
        // the root page.
        return false;
    }

    @Override
    public View getBlankpageView() {
        // Inflated without a parent, so the caller decides where the view is attached.
        View blankPageView = LayoutInflater.from(getActivity()).inflate(R.layout.default_blankpage, null);
        TextView blankText = (TextView) blankPageView.findViewById(R.id.blank_text);
        blankText.setText("邀请你协作的文件夹将出现在这里 ");
        return blankPageView;
    }

    @Override
    protected DataTypes.FolderItemBundle getItemFromLibrary(long itemID, String TitleTag) {
        // Any non-positive id is clamped to 0, so -1 and 0 both query the root collaboration list.
        // A null result becomes an empty list so the bundle is always built.
        List<Item> items = LibraryService.getInstance(getActivity()).getCollaberFolder(itemID <= 0 ? 0 : itemID);
        if (items == null) items = new ArrayList<>();
        return createItemBundleByList(items);
    }

    @Override
    protected void OnGetFolderList(Item parentItem) {
        // The handler is replaced when it is missing or no longer valid, so the refresh always
        // goes through a usable handler.
        if (mOperatorHandler == null || !mOperatorHandler.isValidate())
            mOperatorHandler = getOperatorEventHandler();
        // The root lists the collaborated folders; sub-folders load like ordinary folders
        if (parentItem.getId() <= 0)
            mOperatorHandler.OnRefershCollabFolderPageList(ActionManager.ACTION_REFERSH_COLLABER_FILE_LIST, parentItem, callback);
        else
            mOperatorHandler.OnRefershAllFolderPageList(ActionManager.ACTION_REFERSH_FILE_LIST, parentItem, callback);
    }

}
