/*
 * Hosts a folder picker: a SelectPageSwitcher opened on the path passed in the intent under
 * ItemLists, plus buttons to create a folder and to confirm the choice. Both buttons act only if
 * PermissionsManager.item_upload allows upload on the top folder of the switcher's stack. The same
 * check colours their text through updatePermissions, which the switcher subclass calls each time
 * a page is selected. Confirming returns RESULT_OK with the chosen folder and the whole path, then
 * finishes.
 */
package com.cybezo.dirselector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.baseutils.ConstValues;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Item;
import com.cybezo.permissions.PermissionsManager;

import java.util.ArrayList;

public class DirectorSelecteActivity extends BaseActivity {
    protected DirectorPageSwitcher pageSwitcher;
    protected ArrayList<Item> mCurrentStack;

    protected Button createNewFolder;
    protected Button selecteFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentStack=(ArrayList<Item>) getIntent().getSerializableExtra("ItemLists");
        // Without a path in the intent nothing is set up, not even a content view.
        if(mCurrentStack!=null){
            // A re-created screen keeps its restored switcher and the path it saved.
            if (pageSwitcher == null && savedInstanceState != null) {
                pageSwitcher = (DirectorPageSwitcher) getSupportFragmentManager().findFragmentById(R.id.pageContent);
            }
            if (pageSwitcher == null) {
                // A fresh switcher gets the whole path, with its first entry as the root it must
                // contain.
                pageSwitcher = new SelectPageSwitcher();
                Bundle bundle = new Bundle();
                bundle.putSerializable("ItemLists", mCurrentStack);
                bundle.putSerializable("root_item", mCurrentStack.get(0));
                pageSwitcher.setArguments(bundle);
            }

            setContentView(R.layout.main_file_select_page);
            // After a re-creation the restored switcher is already attached, so it is not added a
            // second time.
            if (!pageSwitcher.isAdded()) {
                getSupportFragmentManager().beginTransaction().replace(R.id.pageContent, pageSwitcher).commit();
            }

            createNewFolder = (Button) findViewById(R.id.createNewFolder);
            createNewFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only acts once the switcher is attached, because the permission check reads
                    // its top folder.
                    if (pageSwitcher != null && pageSwitcher.isAdded()) {
                        boolean isUpload = PermissionsManager.item_upload(
                                pageSwitcher.getCurrentItem().parsePermissions());
                        if (isUpload) {
                            pageSwitcher.createNewFolder();
                        } else {
                            // Upload not allowed on the top folder: an error toast is shown and no
                            // dialog opens.
                            ToastManager.showErrorToast(DirectorSelecteActivity.this, "无权完成该操作");
                        }
                    }
                }
            });

            selecteFolder = (Button) findViewById(R.id.selecteFolder);
            selecteFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isUpload = PermissionsManager.item_upload(
                            pageSwitcher.getCurrentItem().parsePermissions());
                    if (isUpload) {
                        // Confirmation is allowed only where upload is allowed.
                        onFinishSelecte();
                    } else {
                        ToastManager.showErrorToast(DirectorSelecteActivity.this, "无权完成该操作");
                    }
                }
            });
        }
    }

    /**
     * The folder pages of the picker (a named class: the fragment manager re-creates it by name).
     */
    public static class SelectPageSwitcher extends DirectorPageSwitcher {
        @Override
        public Bundle wrapPageItemBundle(Item item) {
            Bundle bundle = super.wrapPageItemBundle(item);
            // Page arguments for the picker: these two flags are added to everything the base
            // class puts into the bundle.
            bundle.putBoolean("need_expand_item", false);
            bundle.putBoolean("load_form_cache", true);
            return bundle;
        }
        @Override
        protected void onPageDirectorSelected(int position) {
            super.onPageDirectorSelected(position);
            // Uses the top of the stack, not the page at position, so the buttons follow the
            // deepest open folder.
            Item item=getCurrentItem();
            if(item!=null){
                ((DirectorSelecteActivity) getActivity()).updatePermissions(item);
            }
        }
    }

    protected void onFinishSelecte() {
        Item item = pageSwitcher.getCurrentItem();
        if (item != null) {
            Intent i = new Intent();
            i.putExtra("ItemInfo", item);
            // The stack goes back with the folder, so a caller can reopen the picker on the same
            // path through ItemLists.
            i.putExtra("ItemLists", pageSwitcher.getCurrentStack());
            setResult(RESULT_OK, i);
            finish();
        }
    }

    protected void updatePermissions(Item item) {
        // The selected colour marks folders where both buttons will act; the normal colour marks
        // those where they will only show the error toast.
        if (PermissionsManager.item_upload(item.parsePermissions())) {
            if (createNewFolder != null) {
                createNewFolder.setTextColor(ConstValues.COLOR_TEXT_SELECTED);
            }
            if (selecteFolder != null) {
                selecteFolder.setTextColor(ConstValues.COLOR_TEXT_SELECTED);
            }
        } else {
            if (createNewFolder != null) {
                createNewFolder.setTextColor(ConstValues.COLOR_TEXT_NORMAL);
            }
            if (selecteFolder != null) {
                selecteFolder.setTextColor(ConstValues.COLOR_TEXT_NORMAL);
            }
        }
    }

    @Override
    public String getActivityTag() {
        return DirectorSelecteActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        ActionBarUtils.initConfirmActionBar(this, getString(R.string.externsion_title),getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(pageSwitcher!=null){
                            // Cancel goes through the activity's back handling and only does so
                            // once the switcher exists.
                            onBackPressed();
                        }
                    }
                });
        return true;
    }

}
