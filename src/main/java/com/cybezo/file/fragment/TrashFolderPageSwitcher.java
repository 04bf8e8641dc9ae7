/*
 * Trash tab switcher: each path level is a TrashFragment page. It sets up no action bar, and it
 * takes its operator handler from the page currently shown.
 */
package com.cybezo.file.fragment;

import com.cybezo.file.callback.OnRequestNewFragment;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.Item;

public class TrashFolderPageSwitcher extends PageSwitcher {

    @Override
    public void initActionBar() {
    }

    @Override
    public void onNewFragment(Item item) {
        super.onNewFragment(item);
    }

    @Override
    public void displayItem(Item item) {
        super.displayItem(item);
    }

    @Override
    public TrashFragment newPageInstance(Item item, String tag, OnRequestNewFragment newFragmentRequest) {
        TrashFragment offlineTrashFragment = new TrashFragment();
        offlineTrashFragment.setOnRequestNewFragment(newFragmentRequest);
        offlineTrashFragment.setItem(item);
        offlineTrashFragment.setArguments(wrapPageItemBundle(item));
        offlineTrashFragment.setTagName(tag);
        return offlineTrashFragment;
    }

    @Override
    public SimpleItemOperatorHandler getPageEventHandler() {
        // Depends on a page being visible, because getCurrentPage returns null when the page for
        // the current position does not exist.
        return getCurrentPage().getOperatorEventHandler();
    }

    @Override
    protected String getFragmentTag() {
        return "TrashTab";
    }

}
