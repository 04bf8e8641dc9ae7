package com.cybezo.task.itemmenu;

import android.os.Bundle;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.file.FileBrowserActivity;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.sort.ComparatorItemByDate;

import java.io.Serializable;
import java.util.Collections;

public class GetPageFolderTask extends BaseMenuButtonTask {
    /**
     * Kept as a field so the click listener can dismiss the dialog it belongs to. Each not-found
     * or access-denied error replaces it with a new dialog.
     */
    private BaseMessageBox dialog;

    public GetPageFolderTask(BaseActivity context, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(context, mRequestItem, onIemHandlerCallBack);
    }

    public GetPageFolderTask(BaseFragment fragment, Item mRequestItem, OnIemHandlerCallBack
            onIemHandlerCallBack) {
        super(fragment, mRequestItem, onIemHandlerCallBack);
    }

    @Override
    protected Serializable doAction() {
        // -1 stands for a missing request item.
        Serializable result = -1;
        if (mRequestItem != null) {
            DataTypes.FolderItemBundle baseFolder =
                    NetworkManager.getInstance(mActivity).getFileList(mRequestItem.getId(), this);
            if (baseFolder != null) {
                // The cache is keyed by the folder id and is given the item list before the sort
                // runs on it.
                LibraryService.getInstance(mActivity).updateItemCache(mRequestItem.getId(),
                        baseFolder.items);
                Collections.sort(baseFolder.items, new ComparatorItemByDate());
            }
            result = baseFolder;
        }
        return result;
    }

    @Override
    public void start(Bundle bundle) {
        super.start(bundle);
    }

    @Override
    protected int getActionCode() {
        return ActionManager.ACTION_REFERSH_FILE_LIST;
    }

    @Override
    public boolean handleException(final NetworkException exception) {
        // With no activity, no dialog is shown and no handler is called, yet true is still
        // returned.
        if (mActivity != null) {
            // Not found: the requested folder no longer exists on the server.
            if (exception != null && exception.getExceptionType() == NetworkException
                    .NetExcep.resource_not_found) {
                dialog = MessageBoxFactory.createSimpleTips("\u63d0\u793a",
                        "\u786e\u5b9a", MessageBoxFactory.ALERT_TYPE.ERROR,
                        "\u6587\u4ef6\u5939\u5df2\u88ab\u5220\u9664", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismiss first, then leave the folder. In a MainActivity with a
                                // current switcher, it shows item 0 and refreshes the page. In a
                                // FileBrowserActivity, it steps back and finishes the activity
                                // when backClick returns false.
                                dialog.dismiss();
                                if (mActivity instanceof MainActivity && ((MainActivity) mActivity)
                                        .getCurrentSwitcher() !=
                                        null) {
                                    ((MainActivity) mActivity).getCurrentSwitcher().displayItem(0);
                                    ((MainActivity) mActivity).getCurrentSwitcher()
                                            .notifyRefershpage();
                                } else if (mActivity instanceof FileBrowserActivity &&
                                        !((FileBrowserActivity)
                                                mActivity).getCurrentSwitcher().backClick()) {
                                    mActivity.finish();
                                }
                            }
                        });
                // Shown through the activity's support fragment manager under the tag "confirm".
                dialog.show(mActivity.getSupportFragmentManager(), "confirm");
            } else if (exception != null && exception.getExceptionType() == NetworkException
                    .NetExcep.resource_access_denied) {
                // Access denied: the checks run in the reverse order of the not-found case. A
                // FileBrowserActivity is finished outright, while MainActivity returns to item 0
                // and refreshes.
                dialog = MessageBoxFactory.createSimpleTips("\u63d0\u793a", "\u786e\u5b9a",
                        MessageBoxFactory.ALERT_TYPE.ERROR,
                        "\u60a8\u5df2\u7ecf\u88ab\u79fb\u9664\u51fa\u5f53\u524d\u6587\u4ef6\u5939\u7684\u534f\u4f5c",
                        new View
                                .OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (mActivity instanceof FileBrowserActivity) {
                                    mActivity.finish();
                                } else if (mActivity instanceof MainActivity &&
                                        ((MainActivity) mActivity).getCurrentSwitcher() !=
                                                null) {
                                    ((MainActivity) mActivity).getCurrentSwitcher().displayItem(0);
                                    ((MainActivity) mActivity).getCurrentSwitcher()
                                            .notifyRefershpage();
                                }
                            }
                        });
                dialog.show(mActivity.getSupportFragmentManager(), "confirm");
            } else {
                // Every other error, including a null exception, is passed to the activity, and
                // its return value is ignored.
                mActivity.handleException(exception);
            }
        }
        // Returns true on every path, even when the activity's handler returned false or no
        // activity exists.
        return true;
    }
}
