/*
 * Configures the marked-folder tab and builds its pages as MarkedFragment instances. After every
 * pushed fragment and every displayed item, it rebuilds the action bar. At the root the add action
 * is always disabled. In child folders, add is disabled only when the current item has permissions
 * and they deny upload. Page events go to the operator handler of the current page.
 */
package com.cybezo.file.fragment;

import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.actionbar.ActionButtonCreater;
import com.cybezo.file.callback.OnRequestNewFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.Item;
import com.cybezo.permissions.PermissionsManager;

/**
 * 星标文件夹 即常用文件夹
 */
public class MarkedFolderPageSwitcher extends PageSwitcher {

    @Override
    public void onNewFragment(Item item) {
        // The action bar is rebuilt after super so it reflects the item the new fragment has just
        // made current.
        super.onNewFragment(item);
        initActionBar();
    }

    @Override
    public void displayItem(Item item) {
        super.displayItem(item);
        initActionBar();
    }

    @Override
    public void initActionBar() {
        // Unlike the child branch, the root never runs the permission check; add is simply turned
        // off.
        if (isRootItem()) {
            ActionBarUtils.initRootFolderActionBar((BaseActivity) getActivity(), Tag, mSpinner);
            ActionBarHelper.setActionEnable((BaseActivity) getActivity(), ActionButtonCreater.Action.add, false);
        } else {
            ActionBarUtils.initChildenFolderActionBar((BaseActivity) getActivity(), getCurrentItem(), mPopStackListener, true, mTreeBackListener);
            checkCurrentPermission();
        }
    }

    protected void checkCurrentPermission() {
        Item parentItem = getCurrentItem();
        // With no permissions data, the add button keeps the state the action-bar setup gave it.
        if (parentItem.getPermissions() != null) {
            if (!PermissionsManager.item_upload(parentItem.parsePermissions())) {
                ActionBarHelper.setActionEnable((BaseActivity) getActivity(), ActionButtonCreater.Action.add, false);
            }
        }
    }

    @Override
    public MarkedFragment newPageInstance(Item item, String tag, OnRequestNewFragment newFragmentRequest) {
        MarkedFragment fragment = new MarkedFragment();
        fragment.setOnRequestNewFragment(newFragmentRequest);
        fragment.setItem(item);
        fragment.setArguments(wrapPageItemBundle(item));
        fragment.setTagName(tag);
        return fragment;
    }
    @Override
    public SimpleItemOperatorHandler getPageEventHandler(){
        // Asks the current page each call, so the handler follows the page on top of the stack
        // rather than being cached here.
        return getCurrentPage().getOperatorEventHandler();
    }

    @Override
    protected String getFragmentTag() {
        return "FrequentlyUsedTab";
    }
}
