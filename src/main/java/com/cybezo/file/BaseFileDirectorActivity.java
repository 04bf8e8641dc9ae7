/*
 * Routes action-bar clicks and results from child screens to the file list that the concrete
 * activity exposes. Subclasses supply three lookups: the current page switcher, the file-list
 * fragment and the fragment now shown. Each method asks for them again on every call, and a null
 * answer skips the work. Results come into onActivityResult keyed by request code and carry the
 * changed item under "ItemInfo"; they become update, remove or refresh calls on the list. After a
 * delete in a folder screen, removal is delayed twice on the shared Handler so that the page is
 * popped before the list changes.
 */
package com.cybezo.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.actionbar.ActionButtonCreater;
import com.cybezo.contacts.HomeContactsFragment;
import com.cybezo.file.fragment.FileListFragment;
import com.cybezo.file.fragment.OutLineFragmentPage;
import com.cybezo.file.fragment.PageSwitcher;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.message.MessageFragment;
import com.cybezo.model.Item;

import java.util.ArrayList;

public abstract class BaseFileDirectorActivity extends BaseActivity {
    /**
     * Bound to the thread that builds the activity; used only to delay the list changes that
     * follow request code 20.
     */
    protected Handler mHandler = new Handler();

    @Override
    public void onActionClick(ActionButtonCreater.ActionIconBeen actionbean) {
        // Search opens contact search only while the contacts fragment is showing, and file search
        // in every other case, including when no fragment is current.
        if (actionbean.action == ActionButtonCreater.Action.search) {
            BaseFragment bf = getCurrentFragment();
            if (bf != null && bf instanceof HomeContactsFragment) {
                CybezoRedirector.gotoSearchContact(this);
            } else {
                CybezoRedirector.gotoSearchFile(this);
            }
        } else if (actionbean.action == ActionButtonCreater.Action.add || actionbean.action == ActionButtonCreater.Action.share
                || actionbean.action == ActionButtonCreater.Action.collaber || actionbean.action == ActionButtonCreater.Action.property
                || actionbean.action == ActionButtonCreater.Action.select) {
            // These actions need the switcher. Add also opens its upload menu, while property,
            // share and collaborate act on the switcher's current page.
            PageSwitcher pageswitch = getCurrentSwitcher();
            if (pageswitch != null) {
                if (actionbean.action == ActionButtonCreater.Action.add) {
                    pageswitch.showMenuUpload();
                }
                FileListFragment fragment = pageswitch.getCurrentPage();
                if (fragment != null) {
                    if (actionbean.action == ActionButtonCreater.Action.property) {
                        fragment.showCurrentProperty();
                    } else if (actionbean.action == ActionButtonCreater.Action.share) {
                        fragment.shareCurrentItem();
                    } else if (actionbean.action == ActionButtonCreater.Action.collaber) {
                        fragment.sendMenuItemCollaber();
                    }
                }
            }
        } else if (actionbean.action == ActionButtonCreater.Action.mark_read) {
            // Mark-read applies only when the message fragment is the one showing.
            BaseFragment bf = getCurrentFragment();
            if (bf != null && bf instanceof MessageFragment) {
                ((MessageFragment) bf).markAllReader();
            }
        }
    }

    /**
     * Sends the changed item to the file-list fragment, whichever of the two list types it is; any
     * other fragment type, or none, leaves everything unchanged.
     */
    private void updateItem(Item item) {
        BaseFragment bf = getFileListFragment();
        if (bf != null) {
            if (bf instanceof FileListFragment) {
                ((FileListFragment) bf).updateItem(item);
            } else if (bf instanceof OutLineFragmentPage) {
                ((OutLineFragmentPage) bf).updateItem(item);
            }
        }
    }

    /**
     * Removes the given items one at a time in list order; an empty list or a missing fragment
     * removes nothing.
     */
    protected void removeItems(ArrayList<Item> removeIds) {
        BaseFragment bf = getFileListFragment();
        if (bf != null)
            for (int i = 0; i < removeIds.size(); i++) {
                if (bf instanceof FileListFragment) {
                    ((FileListFragment) bf).removeItem(removeIds.get(i));
                } else if (bf instanceof OutLineFragmentPage) {
                    ((OutLineFragmentPage) bf).removeItem(removeIds.get(i));
                }
            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent is ignored whatever its code, so a cancelled screen that
        // returns no data changes nothing.
        if (data != null) {
            Bundle bundle = data.getExtras();
            // Codes 10 and 11 return an edited item, which is applied only on RESULT_OK and only
            // when "ItemInfo" is present.
            if ((requestCode == 11 || requestCode == 10)
                    && resultCode == Activity.RESULT_OK) {
                if (bundle.containsKey("ItemInfo")) {
                    Item item = (Item) bundle.getSerializable("ItemInfo");
                    updateItem(item);
                }
            } else if ((requestCode == 22 || requestCode == 21) && resultCode == Activity.RESULT_OK) {
                // Codes 21 and 22 refresh the info only for the item the switcher shows now,
                // compared by id. For example, if the switcher shows id "a1" and "a1" returns, its
                // info and action-bar permissions update; any other id changes nothing.
                PageSwitcher pageswitch = getCurrentSwitcher();
                if (pageswitch != null) {
                    Item preItem = getCurrentSwitcher().getCurrentItem();
                    Item item = (Item) bundle.getSerializable("ItemInfo");
                    if (preItem != null && preItem.getId().equals(item.getId())) {
                        getCurrentSwitcher().updateItemInfo(item);
                        ActionBarUtils.updateItemPathPermissions(this, item);
                    }
                }
            } else if (requestCode == 6) {
                // A viewer returns the item it showed last (renamed, marked, ...) and the items
                // deleted in it.
                if (resultCode == Activity.RESULT_OK) {
                    if (bundle.containsKey("ItemInfo")) {
                        updateItem((Item) bundle.getSerializable("ItemInfo"));
                    }
                    // The deleted items arrive as a raw list and are removed one by one through
                    // removeItems.
                    if (bundle.containsKey("deleted_items")) {
                        ArrayList deletedItems = (ArrayList) bundle.getSerializable("deleted_items");
                        removeItems(deletedItems);
                    }
                }
            } else if (requestCode == 19 && resultCode != Activity.RESULT_CANCELED) {
                // Code 19 accepts any result but a cancel: 1002 removes the item and 1001 updates
                // it, and only in a FileListFragment; an outline page is left as it is.
                BaseFragment bf = getFileListFragment();
                if (bf != null && bf instanceof FileListFragment) {
                    if (resultCode == 1002) {
                        Item item = (Item) bundle.getSerializable("ItemInfo");
                        ((FileListFragment) bf).removeItem(item);
                    } else if (resultCode == 1001) {
                        Item item = (Item) bundle.getSerializable("ItemInfo");
                        ((FileListFragment) bf).updateItem(item);
                    }
                }
            } else if (requestCode == 20 && resultCode != Activity.RESULT_CANCELED) {
                if (resultCode == 1002) {
                    // Final so that the delayed runnables below can capture it.
                    final Item item = (Item) bundle.getSerializable("ItemInfo");
                    // Waits 200 ms and pops the switcher's latest page. It then waits another 300
                    // ms, 500 ms in all, and removes the item from whatever list fragment is
                    // current by then, which is the page revealed by the pop.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PageSwitcher pageswitch = getCurrentSwitcher();
                            if (pageswitch != null) {
                                pageswitch.removeLatestPage();
                            }
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BaseFragment bf = getFileListFragment();
                                    if (bf != null && bf instanceof FileListFragment) {
                                        ((FileListFragment) bf).removeItem(item);
                                    }
                                }
                            }, 300);

                        }
                    }, 200);
                } else if (resultCode == 1001) {
                    // Code 20 with 1001 reloads the whole list instead of patching one item.
                    BaseFragment bf = getFileListFragment();
                    if (bf != null && bf instanceof FileListFragment) {
                        ((FileListFragment) bf).notifyRefersh();
                    }
                }
            }
        }
    }

    /**
     * May return null; every caller here checks for it before use.
     */
    public abstract PageSwitcher getCurrentSwitcher();

    /**
     * Target of item updates and removals; its runtime type decides which list method is called.
     */
    public abstract BaseFragment getFileListFragment();

    /**
     * Decides the search target and whether mark-read applies.
     */
    public abstract BaseFragment getCurrentFragment();
}
