/*
 * Drives the all-folders tab. Each opened folder becomes an AllFolderFragment page, and after
 * every new page or displayed item the action bar is rebuilt. At the root the root action bar is
 * used. Deeper levels get a child-folder bar with stack and tree listeners, plus a delayed guide
 * chain that first points at the "more" action and then shows a tip under the folder tree view.
 * After that the add action is enabled or disabled from the current folder's permissions.
 * Operation requests for the tab go to the current page's operator handler.
 */
package com.cybezo.file.fragment;

import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.cybezo.CybezoApplication;
import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.actionbar.ActionButtonCreater;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.file.callback.OnRequestNewFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.Item;
import com.cybezo.permissions.PermissionsManager;
import com.cybezo.showtips.ShowTipsBuilder;
import com.cybezo.showtips.ShowTipsView;
import com.cybezo.showtips.ShowTipsViewInterface;
import com.cybezo.showtips.TipsSteps;
import com.cybezo.showtips.TipsToastMaker;
import com.cybezo.utils.SettingProvider;

public class AllFolderPageSwitcher extends PageSwitcher {
    /**
     * Tip popup under the tree view. Once created it is kept, so this switcher builds it at most
     * once.
     */
    protected PopupWindow mTips;

    @Override
    public void onNewFragment(Item item) {
        super.onNewFragment(item);
        initActionBar();
    }

    @Override
    public void displayItem(Item item) {
        super.displayItem(item);
        initActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public FileListFragment newPageInstance(Item childItem, String tag, OnRequestNewFragment newFragmentRequest) {
        // Each page gets the request callback, its item, bundle arguments built from the item, and
        // the tag before it is returned.
        FileListFragment f = new AllFolderFragment();
        f.setOnRequestNewFragment(newFragmentRequest);
        f.setItem(childItem);
        f.setArguments(wrapPageItemBundle(childItem));
        f.setTagName(tag);
        return f;
    }

    @Override
    public void initActionBar() {
        if (isRootItem()) {
            ActionBarUtils.initRootFolderActionBar((BaseActivity) getActivity(), Tag, mSpinner);
            // The root guide runs while either the collaborator or the personal folder guide is
            // still unseen.
            if (!SettingProvider.getGuideCollaberFolder(getActivity()) || !SettingProvider.getGuidePersionalFolder(getActivity())) {
                guidFird();
            }
        } else {

            ActionBarUtils.initChildenFolderActionBar((BaseActivity) getActivity(), getCurrentItem(), mPopStackListener, true, mTreeBackListener);
            if (!SettingProvider.getGuideFileStack(getActivity()) || !SettingProvider.getGuideMarkeFolder(getActivity())) {
                // The child-level guide is posted 200 ms later on a new Handler rather than shown
                // at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFolderGuid();
                    }
                }, 200);
            }
        }
        checkCurrentPermission();
    }

    /**
     * Shows one guide at a time. While the mark-folder guide is unseen and the "more" view exists,
     * only that tip shows. Clicking it stores the flag and calls this method again, which then
     * reaches the file-stack tip. If the "more" view is missing, control falls through to the
     * file-stack tip.
     */
    protected void showFolderGuid() {
        if (!isRootItem()) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.tips_uploadpic, null);
            if (!SettingProvider.getGuideMarkeFolder(getActivity())) {
                View addView = ActionBarHelper.getActionIconView((BaseActivity) getActivity(), ActionButtonCreater.Action.more);
                if (addView != null) {
                    TipsSteps step1 = new TipsSteps(addView, view, ShowTipsView.TransportMode.Circle, Gravity.TOP | Gravity.END, SystemHelper.dip2px(getActivity(), 25));
                    ShowTipsView showTipsView1 = new ShowTipsBuilder(getActivity()).setTarget(step1).setDelay(300).build();
                    showTipsView1.show(getActivity());
                    showTipsView1.setShowTipsViewInterface(new ShowTipsViewInterface() {
                        @Override
                        public void onPageClicked(View view) {
                            SettingProvider.setGuideMarkeFolder(getActivity(), true);
                            showFolderGuid();
                        }

                        @Override
                        public void onPageDismiss() {
                            // Dismissing the guide sets the application-wide allowPopWindow flag
                            // back to true.
                            CybezoApplication.allowPopWindow = true;
                        }
                    });
                    return;
                }
            }


            // The mTips null check prevents a second tip. The seen flag is stored only when the
            // tip is dismissed.
            if (!SettingProvider.getGuideFileStack(getActivity()) && mTips == null) {
                mTips = TipsToastMaker.makeTips(getActivity(), getString(R.string.tips_director_change), R.drawable.pao);
                mTips.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SettingProvider.setGuideFileStack(getActivity(), true);
                    }
                });
                View treeView = ActionBarHelper.getTreeView((BaseActivity) getActivity());
                if (treeView != null) {
                    // Shown 4 dp upward from directly below the tree view, and only when that view
                    // exists.
                    mTips.showAsDropDown(treeView, 0, SystemHelper.dip2px(getActivity(), -4));
                }
            }

        }
    }

    protected void guidFird() {
    }


    /**
     * When the item has permissions, add is disabled if upload is not allowed and otherwise left
     * as it was. Without permissions, add depends on the id alone: id 0 enables it, and id 7
     * disables it.
     */
    protected void checkCurrentPermission() {
        Item item = currentItem.get(mPager.getCurrentItem());
        if (item.getPermissions() != null) {
            if (!PermissionsManager.item_upload(item.parsePermissions())) {
                ActionBarHelper.setActionEnable((BaseActivity) getActivity(), ActionButtonCreater.Action.add, false);
            }
        } else {

            if (item.getId() == 0) {
                ActionBarHelper.setActionEnable((BaseActivity) getActivity(), ActionButtonCreater.Action.add, true);
            } else {
                ActionBarHelper.setActionEnable((BaseActivity) getActivity(), ActionButtonCreater.Action.add, false);
            }
        }
    }

    @Override
    public SimpleItemOperatorHandler getPageEventHandler() {
        // The current page must be non-null, since its handler is returned directly.
        FileListFragment lastpage = getCurrentPage();
        return lastpage.getOperatorEventHandler();
    }

    @Override
    protected String getFragmentTag() {
        return "AllFolderTab";
    }

}
