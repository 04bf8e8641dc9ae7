/*
 * Lets the user pick a folder. It reads a folder stack from the intent extra "ItemLists" and shows
 * it in a SelectPageSwitcher rooted at the stack's first item. Buttons create a folder in the
 * current page or confirm the choice. Confirming returns the current item as "ItemInfo" and the
 * current stack as "ItemLists" with RESULT_OK. Without the extra, no layout is set and the buttons
 * are never wired.
 */
package com.cybezo.extension;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.file.fragment.AllFolderPageSwitcher;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Item;

import java.util.ArrayList;

public class ExternsionSelecteActivity extends BaseActivity {
    /**
     * The incoming folder stack. Index 0 is used as the page root, so a present list must not be
     * empty.
     */
    protected ArrayList<Item> mCurrentStack;
    protected AllFolderPageSwitcher pageSwitcher;
    protected Button  createNewFolder,selecteFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentStack = (ArrayList<Item>) getIntent().getSerializableExtra("ItemLists");
        if (mCurrentStack != null) {
            if (pageSwitcher == null) {
                pageSwitcher = new SelectPageSwitcher();
                pageSwitcher.setPageTag(getString(R.string.menu_all_filder));
                Bundle arguments = new Bundle();
                arguments.putSerializable("ItemLists", mCurrentStack);
                arguments.putSerializable("root_item", mCurrentStack.get(0));
                pageSwitcher.setArguments(arguments);
            }
            setContentView(R.layout.main_file_select_page);
            // The page fragment is placed into R.id.pageContent of the picker layout.
            getSupportFragmentManager().beginTransaction().replace(R.id.pageContent, pageSwitcher).commit();


            createNewFolder=(Button)findViewById(R.id.createNewFolder);
            createNewFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page must be attached to the activity before it can create a folder.
                    if (pageSwitcher != null&&pageSwitcher.isAdded()) {
                        pageSwitcher.createNewFolder();
                    }
                }
            });
            selecteFolder=(Button)findViewById(R.id.selecteFolder);
            selecteFolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinishSelecte();
                }
            });
        }


    }

    /**
     * The folder pages of the picker (a named class: the fragment manager re-creates it by name).
     */
    public static class SelectPageSwitcher extends AllFolderPageSwitcher {
        /**
         * Builds the child-folder action bar with a cancel button that acts like the back key.
         */
        @Override
        public void initActionBar() {
            ActionBarUtils.initChildenFolderActionBarWithButton((BaseActivity) getActivity(), getCurrentItem(), mPopStackListener, true, mTreeBackListener, getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        @Override
        public Bundle wrapPageItemBundle(Item item) {
            Bundle bundle = super.wrapPageItemBundle(item);
            // Pages opened from here are told not to expand items.
            bundle.putBoolean("need_expand_item", false);
            //从原始缓存中检索数据
            bundle.putBoolean("load_form_cache",true);
            return bundle;
        }
    }

    /**
     * When the page has no current item, nothing happens and the activity stays open.
     */
    protected void onFinishSelecte() {
        Item curenItem = pageSwitcher.getCurrentItem();
        if (curenItem != null) {
            Intent intent = new Intent();
            intent.putExtra("ItemInfo", curenItem);
            intent.putExtra("ItemLists", pageSwitcher.getCurrentStack());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public String getActivityTag() {
        // Class.toString gives the word "class" followed by the full class name.
        return ExternsionSelecteActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        ActionBarUtils.initConfirmActionBar((BaseActivity) this, getString(R.string.externsion_title), getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes back only once a page switcher exists, which happens only when the
                // intent carried the stack.
                if (pageSwitcher != null) {
                    onBackPressed();
                }
            }
        });
        return true;
    }
}
