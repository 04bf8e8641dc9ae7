/*
 * Shows one folder tree that starts at the "root_item" passed in the intent, inside a single
 * BrowserPageSwitcher placed in the page content area. The base class's result and action handling
 * reaches the list through that switcher. Without a root item, the activity sets no layout and
 * creates no switcher.
 */
package com.cybezo.file;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.actionbar.ActionButtonCreater;
import com.cybezo.file.fragment.AllFolderPageSwitcher;
import com.cybezo.file.fragment.FileListFragment;
import com.cybezo.file.fragment.PageSwitcher;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Item;

public class FileBrowserActivity extends BaseFileDirectorActivity {
    private Item mRoot;
    private BrowserPageSwitcher pageSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoot = (Item) getIntent().getSerializableExtra("root_item");
        if (mRoot != null) {
            if (pageSwitcher == null) {
                pageSwitcher = new BrowserPageSwitcher();
                // The switcher's page tag is the root folder's name.
                pageSwitcher.setPageTag(mRoot.getName());
                // The switcher receives all the intent extras, including root_item and
                // need_expand_item.
                pageSwitcher.setArguments(getIntent().getExtras());
            }
            setContentView(R.layout.main_filepage);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.pageContent, pageSwitcher).commit();
        }
    }

    /**
     * A named class, as the fragment manager needs to re-create it.
     */
    public static class BrowserPageSwitcher extends AllFolderPageSwitcher {
        @Override
        public void initActionBar() {
            FileBrowserActivity activity = (FileBrowserActivity) getActivity();
            Bundle bundle = activity.getIntent().getExtras();

            // The parent's action-bar setup runs only when the intent sets "need_expand_item";
            // search is hidden in both cases.
            if (bundle != null && bundle.getBoolean("need_expand_item")) {
                super.initActionBar();
            }
            ActionBarHelper.setActionVisible(activity, ActionButtonCreater.Action.search, false);
        }
    }

    @Override
    public FileListFragment getFileListFragment() {
        return pageSwitcher.getCurrentPage();
    }

    @Override
    public BaseFragment getCurrentFragment() {
        // Returns the switcher's current page as well, so the base class's search and mark-read
        // checks look at that page.
        return getFileListFragment();
    }

    @Override
    public PageSwitcher getCurrentSwitcher() {
        return pageSwitcher;
    }

    @Override
    public String getActivityTag() {
        return FileBrowserActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        // Builds the shared-folder bar for the root item and wires in the switcher's pop-stack and
        // tree-back listeners.
        ActionBarUtils.initShareFolderActionBar(this, mRoot, pageSwitcher.getPopStackListener(), true, pageSwitcher.getTreeBackListener());
        return true;
    }
}
