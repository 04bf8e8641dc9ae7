/*
 * Hosts one of four directory pages in R.id.content and switches between them through a dropdown
 * list. onCreate commits an all-folders PageSwitcher. Each PageSwitcher built here is given
 * spinnerListener, which opens a four-row PopupWindow below the clicked view. A row tap passes its
 * position to replaceContent. That method builds the chosen page, sets the action-bar spinner
 * text, stores the page in pageFragment and replaces the content fragment. getFileListFragment
 * reads pageFragment to reach the inner page of whichever switcher is showing.
 */
package com.cybezo.file;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.file.fragment.AllFolderPageSwitcher;
import com.cybezo.file.fragment.FileListFragment;
import com.cybezo.file.fragment.MarkedFolderPageSwitcher;
import com.cybezo.file.fragment.OutLineFragmentPage;
import com.cybezo.file.fragment.PageSwitcher;
import com.cybezo.file.fragment.TrashFolderPageSwitcher;
import com.cybezo.framework.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类是用于切换目录类型的Activity
 */
public class PageSwitcherActivity extends BaseActivity {
    /**
     * Holds the page currently committed to the content view, including the one from onCreate.
     */
    private Fragment pageFragment = null;
    /**
     * A new category popup is made on each openTitlePopWindow call. It is set to null when a touch
     * on its content view dismisses it, but a row tap dismisses it without clearing the field.
     */
    private PopupWindow mTitleWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide R.id.content, the container that both onCreate and
        // replaceContent replace.
        setContentView(R.layout.simple_content);
        // This first page is stored in pageFragment as well, so getFileListFragment can reach it.
        PageSwitcher pageSwitcher = new AllFolderPageSwitcher();
        pageSwitcher.setPageTag(getString(R.string.menu_all_filder));
        pageSwitcher.setSpinnerListener(spinnerListener);
        pageFragment = pageSwitcher;
        getSupportFragmentManager().beginTransaction().replace(R.id.content,
                pageSwitcher).commit();

    }

    /**
     * Returns null when the downloaded-files page, which is not a PageSwitcher, is showing.
     */
    public FileListFragment getFileListFragment() {
        if (pageFragment instanceof PageSwitcher) {
            // The switcher decides which of its own sub-pages is current, and that page is
            // returned.
            return ((PageSwitcher) pageFragment).getCurrentPage();
        }
        return null;
    }

    @Override
    public String getActivityTag() {
        // Class.toString prefixes "class ", so the tag is "class
        // com.cybezo.file.PageSwitcherActivity".
        return PageSwitcherActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        return false;
    }


    /**
     * One listener is shared by every PageSwitcher made here, so any of them opens the same
     * category popup anchored to the view that was clicked.
     */
    private View.OnClickListener spinnerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openTitlePopWindow(view);
        }
    };

    private void openTitlePopWindow(View view) {

        // The row order fixes the index that replaceContent receives: 0 all folders, 1 marked, 2
        // downloaded files, 3 trash. Reordering rows here needs the same change in replaceContent.
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

        Map<String, Object> mapallfile = new HashMap<String, Object>();
        mapallfile.put("text", getResources().getString(R.string.menu_all_filder));
        mapallfile.put("icon", R.drawable.allfile);
        listItems.add(mapallfile);

        Map<String, Object> mapmarked = new HashMap<String, Object>();
        mapmarked.put("text", getResources().getString(R.string.menu_mark));
        mapmarked.put("icon", R.drawable.mark);
        listItems.add(mapmarked);

        Map<String, Object> mapsdownload = new HashMap<String, Object>();
        mapsdownload.put("text", getResources().getString(R.string.menu_downloaded_files));
        mapsdownload.put("icon", R.drawable.dropdown_offline);
        listItems.add(mapsdownload);

        Map<String, Object> maptrash = new HashMap<String, Object>();
        maptrash.put("text", getResources().getString(R.string.menu_trash));
        maptrash.put("icon", R.drawable.delete_pressed);
        listItems.add(maptrash);

        View convertView = LayoutInflater.from(this).inflate(R.layout.setting, null);
        ListView listview = (ListView) convertView.findViewById(R.id.settinglist);
        listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // i is the row position, so tapping the third row passes 2 and shows the
                // downloaded-files page.
                replaceContent(i);
                mTitleWindow.dismiss();

            }
        });

        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false below leaves the touch unconsumed after the popup is closed and
                // cleared.
                if (mTitleWindow != null && mTitleWindow.isShowing()) {
                    mTitleWindow.dismiss();//关闭popwindow，并置空
                    mTitleWindow = null;

                }

                return false;
            }
        });

        // Width comes from a dimension resource and height wraps the four rows. The last argument
        // already makes the window focusable.
        mTitleWindow = new PopupWindow(convertView, (int) getResources().getDimension(R.dimen.popwindow_file_category),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // "icon" binds to R.id.icon and "text" to R.id.settingtext. SimpleAdapter treats the
        // Integer drawable id as an image resource.
        SimpleAdapter mAdapter = new SimpleAdapter(this, listItems, R.layout.profileitem, new String[]{"icon", "text"}, new int[]{R.id.icon, R.id.settingtext});
        listview.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mTitleWindow.setFocusable(true);
        mTitleWindow.showAsDropDown(view);
    }

    /**
     * An index outside 0 to 3 changes nothing, so the current pageFragment is committed again.
     */
    public void replaceContent(final int index) {
        if (index == 0) {
            PageSwitcher pageSwitcher = new AllFolderPageSwitcher();
            pageSwitcher.setPageTag(getString(R.string.menu_all_filder));
            pageSwitcher.setSpinnerListener(spinnerListener);
            ActionBarHelper.setOnSpinnerText(this, getString(R.string.menu_all_filder));
            pageFragment = pageSwitcher;
        } else if (index == 1) {
            PageSwitcher pageSwitcher = new MarkedFolderPageSwitcher();
            pageSwitcher.setPageTag(getString(R.string.menu_mark));
            pageSwitcher.setSpinnerListener(spinnerListener);
            ActionBarHelper.setOnSpinnerText(this, getString(R.string.menu_mark));
            pageFragment = pageSwitcher;
        } else if (index == 2) {
            // This page is not a PageSwitcher and gets no tag or spinner listener, so
            // getFileListFragment returns null while it shows.
            pageFragment = new OutLineFragmentPage();
            ActionBarHelper.setOnSpinnerText(this, getString(R.string.menu_downloaded_files));
        } else if (index == 3) {
            PageSwitcher pageSwitcher = new TrashFolderPageSwitcher();
            pageSwitcher.setPageTag(getString(R.string.menu_trash));
            pageSwitcher.setSpinnerListener(spinnerListener);
            ActionBarHelper.setOnSpinnerText(this, getString(R.string.menu_trash));
            pageFragment = pageSwitcher;
        }
        // commit only schedules the transaction, so the new page is attached after this method
        // returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.content,
                pageFragment).commit();
    }
}
