/*
 * Personal-folder tab: pages are PersionalFolderFragment instances, built the same way as in the
 * parent switcher. A one-time tip explains what the tab holds, and a settings flag records that
 * the tip was seen.
 */
package com.cybezo.file.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.cybezo.R;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.file.callback.OnRequestNewFragment;
import com.cybezo.model.Item;
import com.cybezo.utils.SettingProvider;

public class PersionFolderPageSwitcher extends AllFolderPageSwitcher {

    private BaseMessageBox messageTips;

    @Override
    public FileListFragment newPageInstance(Item item, String tag, OnRequestNewFragment newFragmentRequest) {
        PersionalFolderFragment persionalFolderFragment = new PersionalFolderFragment();
        persionalFolderFragment.setOnRequestNewFragment(newFragmentRequest);
        persionalFolderFragment.setItem(item);
        persionalFolderFragment.setArguments(wrapPageItemBundle(item));
        persionalFolderFragment.setTagName(tag);
        return persionalFolderFragment;
    }

    @Override
    protected void guidFird() {
        // Shows the tip only while the guide flag is unset. Both the confirm button and any
        // dismissal set the flag, so the tip stops appearing once it has been closed.
        if (!SettingProvider.getGuidePersionalFolder(getActivity())) {
            messageTips = MessageBoxFactory.createSimpleTips(getString(R.string.tips),
                    getString(R.string.sure),
                    "所有你创建的文件（夹）将出现在这里，只有你和有协作权限的人可以访问",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SettingProvider.setGuidePersionalFolder(getActivity(), true);
                            messageTips.dismiss();
                        }
                    });
            messageTips.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    SettingProvider.setGuidePersionalFolder(getActivity(), true);
                }
            });
            messageTips.show(getChildFragmentManager(), "guidCollab");
        }
    }

    @Override
    protected String getFragmentTag() {
        return "PersionalFolderTab";
    }
}
