/*
 * Configures the collaboration-folder tab of the file browser and builds its pages as
 * CollaberFolderFragment instances. At the root it sets up the root action bar and disables the
 * add action. At the root it may also show a one-time tip whose seen-flag is saved through
 * SettingProvider. Inside a sub-folder it uses the child-folder action bar and shows the folder
 * guide 200 ms later if either guide flag is still unset. Upload-success events reach the parent
 * class only below the root.
 */
package com.cybezo.file.fragment;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.actionbar.ActionButtonCreater;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.file.callback.OnRequestNewFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Item;
import com.cybezo.utils.SettingProvider;

public class CollabFolderPageSwitcher extends AllFolderPageSwitcher {

    private BaseMessageBox messageTips;

    @Override
    public void initActionBar() {
        if (isRootItem()) {
            ActionBarUtils.initRootFolderActionBar((BaseActivity) getActivity(), Tag, mSpinner);
            // Either unset flag calls guidFird, but the override below only checks the
            // collaboration flag. If only the personal-folder flag is unset, nothing is shown
            // here.
            if (!SettingProvider.getGuideCollaberFolder(getActivity()) || !SettingProvider.getGuidePersionalFolder(getActivity()))
                guidFird();
        } else {
            ActionBarUtils.initChildenFolderActionBar((BaseActivity) getActivity(), getCurrentItem(), mPopStackListener, true, mTreeBackListener);
            if (!SettingProvider.getGuideFileStack(getActivity()) || !SettingProvider.getGuideMarkeFolder(getActivity()))
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFolderGuid();

                    }
                }, 200);
        }
        // Runs after either action bar has been built, so the enable states it sets apply to the
        // buttons that now exist.
        checkCurrentPermission();
    }

    @Override
    protected void checkCurrentPermission() {
        super.checkCurrentPermission();
        // The parent check runs first and may enable add; at the root this line always turns add
        // off again.
        if (isRootItem())
            ActionBarHelper.setActionEnable((BaseActivity) getActivity(), ActionButtonCreater.Action.add, false);
    }

    @Override
    public FileListFragment newPageInstance(Item item, String tag, OnRequestNewFragment newFragmentRequest) {
        CollaberFolderFragment fragment = new CollaberFolderFragment();
        fragment.setOnRequestNewFragment(newFragmentRequest);
        fragment.setItem(item);
        fragment.setArguments(wrapPageItemBundle(item));
        fragment.setTagName(tag);
        return fragment;
    }

    @Override
    protected void guidFird() {
        if (!SettingProvider.getGuideCollaberFolder(getActivity())) {
            // Kept in a field so that the click listener created inside this call can dismiss the
            // same box.
            messageTips = MessageBoxFactory.createSimpleTips(getString(R.string.tips), getString(R.string.sure), "所有邀请你协作的文件夹将出现在这里",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicking the button also triggers the dismiss listener, so the flag
                            // is written twice; writing true twice has no extra effect.
                            SettingProvider.setGuideCollaberFolder(getActivity(), true);
                            messageTips.dismiss();
                        }
                    });
            // The flag is also set on any other dismissal, such as back or an outside tap, so the
            // tip is not shown again however it was closed.
            messageTips.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SettingProvider.setGuideCollaberFolder(getActivity(), true);
                }
            });
            messageTips.show(getChildFragmentManager(), "guidCollab");
        }
    }

    @Override
    public void OnUploadSuccessed(Item item) {
        // Uploads reported while at the root are ignored, because the root list holds collaborated
        // folders rather than files that can receive uploads.
        if (!isRootItem())
            super.OnUploadSuccessed(item);
    }

    @Override
    protected String getFragmentTag() {
        return "CollabFolderTab";
    }
}
