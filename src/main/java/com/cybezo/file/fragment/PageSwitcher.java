/*
 * Shows a folder path as a ViewPager of list pages, one page per level: position 0 holds the root
 * and the last position holds the open folder, and the list currentItem stores that path in the
 * same order. Navigation hands a new path list to the adapter's setFragments. setFragments removes
 * the child fragments whose level changed, swaps in the list and lets getItem build fresh pages
 * through the subclass's newPageInstance. Pages are found again by the tag FragmentPagerAdapter
 * gives them, and the path is saved in the instance-state bundle and restored from it. Upload
 * choices from the menu come back through onActivityResult and go into the last folder of the
 * path.
 */
package com.cybezo.file.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.dialog.CreateFilderDialog;
import com.cybezo.dialog.ItemUploadDialog;
import com.cybezo.dialog.ItemUploadDialog.OnMenuItenClickListener;
import com.cybezo.file.callback.OnRequestNewFragment;
import com.cybezo.file.fragment.FileListFragment.PageResourceLoadedListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.model.Item;
import com.cybezo.ui.scllorer.FixedSpeedScroller;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PageSwitcher extends BaseFragment implements
        OnRequestNewFragment {

    public static final String LOAD_FORM_CACHE = "load_form_cache";
    public static final String NEED_EXPAND_ITEM = "need_expand_item";

    /********************************/
    protected ArrayList<Item> currentItem = new ArrayList<Item>();

    protected ViewPager mPager;
    protected CreateFilderDialog mDlgCreateNewFolder;
    protected PageSwitcherFragmentAdapter adapter;
    protected ItemUploadDialog mMenuUpload;
    protected PopupWindow mTreeWindowPop;
    public View actionBar;
    protected OnClickListener mSpinner;

    /**
     * Passed to every page the adapter creates in getItem, and cleared in onDetach.
     */
    protected PageResourceLoadedListener resLoadListener;

    /**
     * Read from the "pagetag" argument or from saved state. It becomes the root item's name,
     * labels every root entry in the path popup and is passed to each new page.
     */
    protected String Tag;

    public void setPageResourceLoadedListener(PageResourceLoadedListener listener) {
        this.resLoadListener = listener;
    }

    public OnClickListener getTreeBackListener() {
        return mTreeBackListener;
    }

    public OnClickListener getPopMenuListener() {
        return mPopMenuListener;
    }

    public OnClickListener getPopStackListener() {
        return mPopStackListener;
    }

    public OnClickListener getSpinnerListener() {
        return mSpinner;
    }

    /**
     * Supplies the handler that the new-folder dialog reports to.
     */
    public abstract SimpleItemOperatorHandler getPageEventHandler();

    public void setSpinnerListener(OnClickListener SpinnerListener) {
        this.mSpinner = SpinnerListener;
    }

    /**********************************/

    public void setPageTag(String Tag) {
        this.Tag = Tag;
    }

    public void setCurrentPath(ArrayList<Item> paths) {
        this.currentItem = paths;
    }

    public PageSwitcher() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the host activity to be a BaseActivity, or this cast throws.
        actionBar = ((BaseActivity) getActivity()).actionBar;
        Bundle args = getArguments();
        if (args != null && args.containsKey("pagetag")) {
            Tag = args.getString("pagetag");
        }

        // Saved state is read after the arguments, so a restored tag and path win over the ones
        // passed at creation.
        if (savedInstanceState != null) {
            currentItem = (ArrayList<Item>) savedInstanceState.getSerializable("ItemLists");
            Tag = savedInstanceState.getString("pagetag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pageswitcher, null);
        mPager = (ViewPager) v.findViewById(R.id.childenswitcher);
        Bundle bd = getArguments();
        // onCreateView runs after onCreate, so an "ItemLists" argument replaces any path that
        // onCreate restored.
        if (bd != null && bd.containsKey("ItemLists")) {
            currentItem = (ArrayList<Item>) bd.getSerializable("ItemLists");
        }
        // The child fragment manager owns the pages, and getCurrentPage searches that same
        // manager.
        adapter = new PageSwitcherFragmentAdapter(getChildFragmentManager());
        mPager.setAdapter(adapter);
        mPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                FileListFragment fragment = getCurrentPage(position);
                if (fragment != null) {
                    Item parent = fragment.getPageItem();
                    // A page kept from an earlier path can show a different folder than the entry
                    // now at its position, so it is rebound and reloaded. A page that shows the
                    // right folder but has no content yet is only reloaded. The comparison uses
                    // Item.equals.
                    if (!parent.equals(currentItem.get(position))) {
                        fragment.setItem(currentItem.get(position));
                        fragment.notifyRefersh();
                    } else if (fragment.isEmptyPage()) {
                        fragment.setItem(parent);
                        fragment.notifyRefersh();
                    }
                    // Re-registers this switcher so navigation requests from the newly shown page
                    // arrive here.
                    fragment.setOnRequestNewFragment(PageSwitcher.this);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        return v;
    }

    public void updateItemInfo(Item item) {
        if (currentItem != null) {
            // Matching uses Item.equals. The page at the matched depth is rebound, if it exists.
            int index = currentItem.indexOf(item);
            if (index >= 0) {
                currentItem.set(index, item);
                FileListFragment fragment = getCurrentPage(index);
                if (fragment != null) {
                    fragment.setItem(item);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the keys that onCreate and onActivityCreated read back.
        outState.putString("pagetag", Tag);
        outState.putSerializable("ItemLists", currentItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Item rootItem = null;
        Bundle args = getArguments();
        // A supplied root item is used as it is. Otherwise a root is built whose id depends on the
        // tab: mark is -1, offline is -2, trash is -3 and every other tab is 0. isRootItem and the
        // path popup treat these ids of zero or less as roots.
        if (args != null && args.containsKey("root_item")) {
            rootItem = (Item) args.getSerializable("root_item");
        } else {
            rootItem = new Item();
            if (getResources().getString(R.string.menu_mark).equals(Tag)) {
                rootItem.setId(-1L);
            } else if (getResources().getString(R.string.menu_offline).equals(
                    Tag)) {
                rootItem.setId(-2L);
            } else if (getResources().getString(R.string.menu_trash).equals(
                    Tag)) {
                rootItem.setId(-3L);
            } else {
                rootItem.setId(0L);
            }
        }
        // The name is overwritten with the tag even when the root came from the arguments.
        rootItem.setName(Tag);

        // Restoring: the pager is refreshed for the restored path and jumps to its deepest level.
        if (currentItem == null && savedInstanceState != null && savedInstanceState.containsKey("ItemLists")) {
            currentItem = (ArrayList<Item>) savedInstanceState
                    .getSerializable("ItemLists");
            if (currentItem != null && currentItem.size() > 0) {
                adapter.notifyDataSetChanged();
                mPager.setCurrentItem(currentItem.size() - 1);
            }
        } else {
            // On a first start the path is empty, so onNewFragment builds the path [root]. When
            // the root is already in the path (checked with Item.equals), the pager only moves to
            // the last level and the action bar is set up.
            if (!currentItem.contains(rootItem))
                onNewFragment(rootItem);
            else {
                mPager.setCurrentItem(currentItem.size() - 1);
                initActionBar();
            }
        }
        // Runs last, so the scroller is swapped once the pager has its adapter and pages.
        setViewPagerScrollSpeed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the visible page to the last path entry and refreshes its item count, because
        // the folder may have changed while the switcher was paused.
        FileListFragment fragment = getCurrentPage();
        Item parent = getCurrentItem();
        if (fragment != null && parent != null) {
            fragment.updatePageItemCount();
            fragment.setOnRequestNewFragment(PageSwitcher.this);
            fragment.setItem(parent);
        }

    }

    public abstract void initActionBar();

    @Override
    public void onStop() {
        // Closes the overflow menu and the path popup so that neither outlives the visible
        // fragment.
        ActionBarUtils.hideOverFlowMenu();
        if (mTreeWindowPop != null && mTreeWindowPop.isShowing()) {
            mTreeWindowPop.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drop the support library's child fragment manager so it is recreated on the next attach
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // If the support library has no such field, detaching fails with an exception rather
            // than keeping the old manager.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Drops the outside callbacks so a detached switcher no longer calls them.
        resLoadListener = null;
        mSpinner = null;
    }

    /**
     * Expects a non-empty path. After the adapter takes the path, displayItem moves the pager to
     * its last entry.
     */
    public void openDirector(ArrayList<Item> paths) {
        if (adapter != null) {
            adapter.setFragments(paths);
            displayItem(paths.get(paths.size() - 1));
        }
    }

    @Override
    public void onNewFragment(Item item) {
        // Keeps the levels up to and including the visible page, then appends the new folder.
        // Example: the path is [root, A, B] with A visible at position 1, and C is opened; the new
        // path is [root, A, C] and B is dropped.
        ArrayList<Item> paths = new ArrayList<Item>();
        int current = mPager.getCurrentItem();
        if (currentItem != null && currentItem.size() > 0) {
            for (int i = 0; i < current + 1; i++) {
                paths.add(currentItem.get(i));
            }
        }
        paths.add(item);
        adapter.setFragments(paths);
        adapter.notifyDataSetChanged();
        // By this point setFragments has already replaced currentItem, so size minus 1 is the
        // position of the newly appended folder.
        mPager.setCurrentItem(currentItem.size() - 1, true);
    }

    public abstract FileListFragment newPageInstance(Item item, String tag, OnRequestNewFragment newFragmentRequest);

    class PageSwitcherFragmentAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;

        public PageSwitcherFragmentAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            // One page per path level, so the page count follows each path replacement.
            return currentItem.size();
        }

        @Override
        public BaseFragment getItem(int position) {
            // FragmentPagerAdapter only calls this when no fragment with this position's tag is
            // still registered, so removed levels get a new page here.
            FileListFragment fragment = newPageInstance(currentItem.get(position), getPageTab(), PageSwitcher.this);
            fragment.setPageResourceLoadedListener(PageSwitcher.this.resLoadListener);
            AppDebug.d("PageSwitcher", " =====================================>>>>>>>>>> new item " + position);
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every notifyDataSetChanged makes the pager drop and re-instantiate each position.
            // Re-instantiation reuses any fragment still registered under the position's tag,
            // which is why setFragments removes outdated pages first.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages for levels still in the path are kept attached and reused. Only positions past
            // the end of the path are destroyed and removed.
            if (position >= currentItem.size()) {
                super.destroyItem(container, position, object);
                removeFragment(object);
            }
        }


        /**
         * Removes a page when its level's folder id differs from the new path, or when the new
         * path no longer has that level. Example: the path is [0, 5, 9] and the new path is [0, 5,
         * 12]; only the page at position 2 is removed, and getItem later builds a page for folder
         * 12.
         */
        public void setFragments(ArrayList<Item> paths) {
            if (paths != null && mPager.getCurrentItem() >= 0) {
                android.support.v4.app.FragmentTransaction ft = fm
                        .beginTransaction();
                for (int i = 0; i < currentItem.size(); i++) {
                    FileListFragment fragment = getCurrentPage(i);
                    if (i < paths.size() && fragment != null) {
                        if (!currentItem.get(i).getId()
                                .equals(paths.get(i).getId())) {
                            ft.remove(fragment);
                        }
                    } else if (i >= paths.size() && fragment != null) {
                        ft.remove(fragment);
                    }
                }
                // The transaction runs at once, so the removed pages no longer answer to their
                // tags when notifyDataSetChanged below re-instantiates positions.
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
            currentItem = paths;
            notifyDataSetChanged();
        }

        /**
         * Removes a page left past the end of the path, runs the transaction at once and refreshes
         * the pager.
         */
        public void removeFragment(Object object) {
            android.support.v4.app.FragmentTransaction ft = fm
                    .beginTransaction();
            AppDebug.d("PageSwitcher", " =====================================>>>>>>>>>> destory fragment " + object);
            if (object != null) {
                ft.remove((Fragment) object);
            }
            ft.commit();
            fm.executePendingTransactions();
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the pager's private mScroller with a FixedSpeedScroller. If reflection fails, the
     * error is ignored and the default scroller stays.
     */
    private void setViewPagerScrollSpeed() {
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(
                    mPager.getContext());
            mScroller.set(mPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public Bundle wrapPageItemBundle(Item item) {
        // Starts from this switcher's own arguments when it has them, so their keys go along to
        // the page with "ItemInfo" added. Otherwise it uses a new Bundle.
        Bundle bundle = getArguments();
        if (bundle == null) bundle = new Bundle();
        bundle.putSerializable("ItemInfo", item);
        return bundle;
    }

    public void notifyRefershpage() {
        FileListFragment fragment = getCurrentPage();
        if (fragment != null) {
            fragment.notifyRefersh();
        }
    }

    public void OnUploadSuccessed(Item item) {
        FileListFragment fragment = getCurrentPage();
        // The item is added only when the visible page is the folder the upload went into, matched
        // by the page item's id against the item's parent id.
        if (fragment != null && fragment.isAdded()) {
            if (fragment.getPageItem().getId().equals(item.getParentID())) {
                fragment.addNewItem(item);
            }
        }
    }

    public void displayItem(int position) {
        if (currentItem != null && currentItem.size() > position) {
            // Moving to another level trims the path to that level. Selecting the level already
            // shown only reloads it.
            if (mPager.getCurrentItem() != position) {
                displayItem(currentItem.get(position));
            } else {
                getCurrentPage().notifyRefersh();
            }
        }
    }

    public void removeLatestPage() {
        // Steps back one level. Nothing happens when only the root is left.
        if (currentItem != null && currentItem.size() > 1) {
            displayItem(currentItem.get(currentItem.size() - 2));
        }
    }

    public void displayItem(Item item) {
        if (getActivity() == null) return;
        int idx = 0;
        // Searches from the deepest level for the last entry with the same id. If no entry
        // matches, idx stays 0 and the path falls back to the root alone. Example: the path ids
        // are [0, 5, 9, 12] and the item's id is 5, so idx is 1 and the new path is [0, 5].
        for (int i = currentItem.size() - 1; i >= 0; i--) {
            Long id = currentItem.get(i).getId();
            if (item.getId() == null ? id == null : item.getId().equals(id)) {
                idx = i;
                break;
            }
        }
        FileListFragment currentFile = getCurrentPage();
        if (currentItem != null && currentItem.size() > 0 && currentFile != null) {
            // Tells the page that is being left, before the path is replaced.
            currentFile.onTabChanged();
        }

        ArrayList<Item> paths = new ArrayList<Item>();
        for (int i = 0; i <= idx; i++) {
            paths.add(currentItem.get(i));
        }
        adapter.setFragments(paths);
        // currentItem is already the trimmed path, so this position is the target level.
        mPager.setCurrentItem(currentItem.size() - 1, true);
    }

    public boolean backClick() {
        boolean flag = false;
        // Returns false at the root so the caller can leave the screen instead.
        if (currentItem != null && currentItem.size() > 1) {
            displayItem(currentItem.get(currentItem.size() - 2));
            flag = true;
        }
        return flag;
    }

    protected OnClickListener mTreeBackListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            boolean result = backClick();
            if (!result) {
                // Back at the root closes the whole activity.
                getActivity().finish();
            }
        }
    };

    public FileListFragment getCurrentPage() {
        return getCurrentPage(mPager.getCurrentItem());
    }

    public FileListFragment getCurrentPage(int identify) {
        // Builds the tag FragmentPagerAdapter assigns to a page when getItemId is not overridden.
        // It returns null if no page for that position was created or if the page was removed.
        final String name = "android:switcher:" + R.id.childenswitcher + ":"
                + identify;
        FileListFragment fragment = (FileListFragment) getChildFragmentManager()
                .findFragmentByTag(name);
        return fragment;
    }

    public View getPageItemViewByPosition(int position) {
        FileListFragment fragment = getCurrentPage();
        return fragment != null ? fragment.getItemView(position) : null;
    }

    protected OnClickListener mPopMenuListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The menu opens only when a path exists, because each upload goes into the last
            // folder.
            if (currentItem != null && currentItem.size() > 0) {
                showMenuUpload();
            }
        }
    };

    protected OnClickListener mPopStackListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            openTreeInfoPopWindow(v);
        }
    };

    public Item getCurrentItem() {
        // Needs a non-empty path, or this throws.
        return currentItem.get(currentItem.size() - 1);
    }

    public ArrayList<Item> getCurrentStack() {
        if (currentItem != null && currentItem.size() > 0) {
            return currentItem;
        }
        return null;
    }

    public boolean isRootItem() {
        // True for an empty path or when the open folder has a root id of zero or less.
        return currentItem.size() == 0 || (currentItem.size() > 0 && currentItem.get(currentItem.size() - 1).getId() <= 0);
    }

    public void createNewFolder() {
        mDlgCreateNewFolder = new CreateFilderDialog(getCurrentItem(), getPageEventHandler());
        mDlgCreateNewFolder.show(getFragmentManager(), getString(R.string.create));
    }

    public void showMenuUpload() {
        // Prevents opening a second menu while one is already visible.
        if (mMenuUpload == null || !mMenuUpload.isVisible()) {

            mMenuUpload = new ItemUploadDialog(new OnMenuItenClickListener() {

                @Override
                public void onMenuClicked(View view, int position) {

                    // Menu positions: 0 new folder, 1 camera (request 0), 2 image chooser (request
                    // 1), 3 file picker. onActivityResult handles requests 0 and 1.
                    if (position == 0) {
                        createNewFolder();
                    } else if (position == 2) {
                        Intent intent;
                        intent = new Intent(getActivity(), ImageSelectedActivity.class);
                        startActivityForResult(intent, 1);
                    } else if (position == 1) {
                        ThirdPartyRedirect.camera(PageSwitcher.this, 0);
                    } else if (position == 3) {
                        CybezoRedirector.gotoFilePicker(PageSwitcher.this);
                    }
                }

            });
            mMenuUpload.show(getChildFragmentManager(), "menu");
        }
    }

    public String getPageTab() {
        return Tag;
    }

    public void openTreeInfoPopWindow(View v) {

        // Builds one popup row per path level, so a row index equals a pager position.
        if (mTreeWindowPop == null || !mTreeWindowPop.isShowing()) {
            List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
            for (int k = 0; k < currentItem.size(); k++) {
                Item item = currentItem.get(k);
                Map<String, Object> mapelement = new HashMap<String, Object>();
                // Root entries show the tab name and the all-files icon; other levels show the
                // folder name and the folder icon.
                if (item.getId() <= 0) {
                    mapelement.put("text", Tag);
                    mapelement.put("icon", R.drawable.file_all);
                } else {
                    mapelement.put("text", item.getName());
                    mapelement.put("icon", R.drawable.file_dir);
                }
                mList.add(mapelement);
            }
            View popView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.setting, null);
            ListView listview = (ListView) popView
                    .findViewById(R.id.settinglist);
            listview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterview, View view,
                                        int i, long l) {
                    // Jumps to the tapped level and trims the path below it.
                    displayItem(currentItem.get(i));
                    if (mTreeWindowPop != null) {
                        mTreeWindowPop.dismiss();
                    }
                }
            });

            mTreeWindowPop = new PopupWindow(popView,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            mTreeWindowPop.setFocusable(true);
            // A touch on the popup's own view closes it and clears the field, so the next tap
            // builds a fresh popup.
            popView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mTreeWindowPop != null && mTreeWindowPop.isShowing()) {
                        mTreeWindowPop.dismiss();
                        mTreeWindowPop = null;
                    }
                    return false;
                }
            });

            SimpleAdapter adapter = new SimpleAdapter(getActivity(), mList,
                    R.layout.profileitem_dir, new String[]{"icon", "text"},
                    new int[]{R.id.icon, R.id.settingtext});
            listview.setAdapter(adapter);

            mTreeWindowPop.showAsDropDown(v);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentItem != null && currentItem.size() > 0) {
            // Every upload goes into the folder at the end of the path.
            final long itemID = currentItem.get(currentItem.size() - 1).getId();
            if (requestCode == 0) {
                if (resultCode == Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_OK) {
                        // The camera result is read through ThirdPartyRedirect.Cache_path. Column
                        // 1 of the first row gives the local file path to upload.
                        if (ThirdPartyRedirect.Cache_path != null) {
                            ContentResolver cr = getActivity().getContentResolver();
                            Cursor cursor = cr.query(ThirdPartyRedirect.Cache_path,
                                    null, null, null, null);
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    final String filepath = cursor.getString(1);
                                    uploadFile(itemID, filepath);
                                }
                                cursor.close();
                            }
                            MobclickAgent.onEvent(getActivity(), "TakePhoto");
                        }
                    }
                }
            } else if (1 == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    // The image chooser returns the chosen paths under "SelectedImages". They
                    // upload only when at least one path is present.
                    final ArrayList<String> paths = data.getStringArrayListExtra("SelectedImages");
                    if (paths != null && paths.size() > 0) {
                        uploadFile(itemID, paths);
                        MobclickAgent.onEvent(getActivity(), "SelectImage");
                    }
                }
            } else if (13 == requestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    // Request 13 returns the chosen paths under "nononsense.intent.PATHS" and
                    // uploads them into the same folder.
                    final ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");
                    if (paths != null && paths.size() > 0) {
                        uploadFile(itemID, paths);
                        MobclickAgent.onEvent(getActivity(), "SelectFiles");
                    }
                }
            }
        }
    }

}
