/*
 * Shows a folder path as a stack of swipeable pages. currentItem holds the path from the root to
 * the folder on top, and the inner adapter builds one DirectorSelectorFragment for each entry.
 * Opening a folder (onNewFragment) cuts the stack after the visible page and appends the folder.
 * Going back, or picking a level from the drop-down, goes through displayItem and cuts the stack
 * after that level. Both paths pass the new list to setFragments, which removes stale page
 * fragments before swapping the list in, then select the last page and rebuild the action bar. The
 * stack is saved in the instance state and read back in onActivityCreated, which needs the pager
 * and adapter that onCreateView built.
 */
package com.cybezo.dirselector;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.dialog.CreateFilderDialog;
import com.cybezo.file.callback.OnRequestNewFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectorPageSwitcher extends BaseFragment implements OnRequestNewFragment {
    protected ViewPager mPager;
    protected DirectorSwitcherFragmentAdapter adapter;
    /**
     * The open path, root first and the shown folder last. getCount, getCurrentItem and the
     * drop-down all read it; setFragments and a restore replace it with a new list.
     */
    protected ArrayList<Item> currentItem;

    protected CreateFilderDialog mDlgCreateNewFolder;

    protected PopupWindow mTreeWindowPop;

    protected View.OnClickListener mTreeBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // backClick returns false once only the root is left, and in that case the back button
            // closes the whole screen.
            boolean isBackOnce = backClick();
            if (!isBackOnce) {
                getActivity().finish();
            }
        }
    };

    protected View.OnClickListener mPopStackListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            openTreeInfoPopWindow(v);
        }

    };

    public View.OnClickListener getTreeBackListener() {
        return mTreeBackListener;
    }

    public View.OnClickListener getPopStackListener() {
        return mPopStackListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pageswitcher, null);
        mPager = (ViewPager) view.findViewById(R.id.childenswitcher);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("ItemLists")) {
            currentItem = (ArrayList<Item>) bundle.getSerializable("ItemLists");
        }
        // The pager sits inside this fragment, so its pages belong to the child fragment manager,
        // which is also where getCurrentPage looks them up.
        adapter = new DirectorSwitcherFragmentAdapter(getChildFragmentManager());
        mPager.setAdapter(adapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                onPageDirectorSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Item item=null;
        Bundle bundle = getArguments();
        if(bundle!=null&&bundle.containsKey("root_item")){
            item = (Item)bundle.getSerializable("root_item");
        }
        // A saved stack takes priority over the arguments: it is restored, the pager is moved to
        // its deepest level, and the root check below is skipped.
        if (savedInstanceState != null && savedInstanceState.containsKey("ItemLists")) {
            currentItem = (ArrayList<Item>) savedInstanceState.getSerializable("ItemLists");
            if (currentItem != null && currentItem.size() > 0){
                adapter.notifyDataSetChanged();
                mPager.setCurrentItem(currentItem.size() - 1);
            }
            return;
        }

        // On a fresh start, a root that is not yet on the stack is pushed as a new page; otherwise
        // the pager jumps to the top of the given path and the action bar is built for it.
        if(!currentItem.contains(item)){
            onNewFragment(item);
        }else {
            mPager.setCurrentItem(currentItem.size() - 1);
            initActionBar();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentItem != null) {
            // Read back under the same key in onActivityCreated.
            outState.putSerializable("ItemLists", currentItem);
        }
    }

    /**
     * Re-wires the page fragment at the settled position. A fragment that the fragment manager
     * re-created by itself never went through newPageInstance, so the callback and item are set
     * again here.
     */
    protected void onPageDirectorSelected(int position) {
        DirectorSelectorFragment directorSelectorFragment = getCurrentPage(position);
        if (directorSelectorFragment != null) {
            final Item currentItem = directorSelectorFragment.getPageItem();
            // A page that has nothing loaded is asked to refresh.
            if(directorSelectorFragment.isEmpty()){
                directorSelectorFragment.notifyRefersh();
            }
            directorSelectorFragment.setOnRequestNewFragment(this);
            directorSelectorFragment.setItem(currentItem);
        }
    }

    @Override
    protected String getFragmentTag() {
        return DirectorPageSwitcher.class.toString();
    }

    public void initActionBar() {
        ActionBarUtils.initChildenFolderActionBarWithButton((BaseActivity) getActivity(),
                getCurrentItem(), mPopStackListener, true, mTreeBackListener, getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });

    }

    public Bundle wrapPageItemBundle(Item item) {
        // When the switcher has arguments, ItemInfo is written into that same bundle, so every
        // call overwrites the previous item; otherwise a new bundle is used.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("ItemInfo", item);
        return bundle;
    }

    /**
     * Example: with [root, A, B] this shows A and the stack becomes [root, A]; with only [root] it
     * returns false.
     */
    public boolean backClick() {
        if (currentItem != null && currentItem.size() > 1) {
            displayItem(currentItem.get(currentItem.size() - 2));
            return true;
        }
        return false;
    }

    public void displayItem(Item itemInfo) {
        if (getActivity() == null) { return; }
        // Searches from the top down for an entry with the same id. With no match the index stays
        // 0 and the stack is cut back to the root. Example: [root, A, B, C] with A gives 1, so the
        // stack becomes [root, A].
        int selecteItem=0;
        for(int i=currentItem.size()-1;i>=0;i--){
            if(itemInfo.getId() == currentItem.get(i).getId()){
                selecteItem=i;
                break;
            }
        }
        ArrayList<Item> tempItems = new ArrayList<Item>();
        for (int i = 0; i <= selecteItem; i++) {
            tempItems.add(currentItem.get(i));
        }

        adapter.setFragments(tempItems);
        // setFragments has already replaced currentItem with tempItems, so this is the index of
        // the chosen level.
        mPager.setCurrentItem(currentItem.size() - 1);
        initActionBar();
    }

    public DirectorSelectorFragment newPageInstance(Item item) {
        DirectorSelectorFragment pasgeFragment = new DirectorSelectorFragment();
        pasgeFragment.setOnRequestNewFragment(this);
        pasgeFragment.setItem(item);
        return pasgeFragment;
    }

    public DirectorSelectorFragment getCurrentPage() {
        return getCurrentPage(mPager.getCurrentItem());
    }

    public DirectorSelectorFragment getCurrentPage(int itemNum) {
        // Tag under which FragmentPagerAdapter registers its page fragments
        String tagString = "android:switcher:" + R.id.childenswitcher + ":" + itemNum;
        DirectorSelectorFragment directorSelectorFragment = (DirectorSelectorFragment) getChildFragmentManager()
                .findFragmentByTag(tagString);
        // Null when no fragment is registered under that tag, for instance if the page has not
        // been created yet or was removed by setFragments.
        return directorSelectorFragment;
    }

    public Item getCurrentItem() {
        // Top of the stack; this expects the stack to hold at least one item.
        return currentItem.get(currentItem.size() - 1);
    }

    public ArrayList<Item> getCurrentStack() {
        // An empty stack is reported as null, not as an empty list.
        if (currentItem != null && currentItem.size() > 0) { return currentItem; }
        return null;
    }

    public void createNewFolder() {
        // The dialog targets the top folder and gets the operator handler of the page currently
        // shown.
        mDlgCreateNewFolder = new CreateFilderDialog(getCurrentItem(), getPageEventHandler());
        mDlgCreateNewFolder.show(getFragmentManager(), getString(R.string.create));
    }

    public SimpleItemOperatorHandler getPageEventHandler() {
        return getCurrentPage().getOperatorEventHandler();
    }

    @Override
    public void onNewFragment(Item item) {
        ArrayList<Item> tempItems = new ArrayList<Item>();
        // Keeps the levels up to and including the visible page, then appends the new folder.
        // Example: stack [root, A, B] with A shown and C opened gives [root, A, C].
        int posion = mPager.getCurrentItem();
        if (currentItem != null && currentItem.size() > 0) {
            for (int i = 0; i < posion + 1; i++) {
                tempItems.add(currentItem.get(i));
            }
        }
        tempItems.add(item);
        adapter.setFragments(tempItems);
        adapter.notifyDataSetChanged();
        // currentItem is now the new list, so this scrolls smoothly to the page that was just
        // added.
        mPager.setCurrentItem(currentItem.size() - 1, true);
        initActionBar();
    }

    /**
     * Pages are keyed by position. Because the fragment under a given position's tag can stand for
     * a different folder after the stack changes, stale ones are removed explicitly in
     * setFragments.
     */
    class DirectorSwitcherFragmentAdapter extends FragmentPagerAdapter {
        private FragmentManager fm;

        public DirectorSwitcherFragmentAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            return currentItem.size();
        }

        @Override
        public BaseFragment getItem(int position) {
            return newPageInstance(currentItem.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed on notifyDataSetChanged, so the pager drops and re-adds
            // all of them and picks up the new list.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only pages that dropped off the stack are destroyed
            if (position >= currentItem.size()) {
                // Positions still on the stack skip this, so their fragments stay attached and are
                // found again by tag when the pager re-adds them.
                super.destroyItem(container, position, object);
                removeFragment(object);
            }
        }

        /**
         * Compares the old stack with the new one index by index. A fragment is removed where the
         * item id differs or where the index lies past the new end. Example: [root, A, B] to
         * [root, A, C] removes only B's page, and [root, A, B] to [root] removes the pages at 1
         * and 2.
         */
        public void setFragments(ArrayList<Item> items) {
            if (items != null && mPager.getCurrentItem() >= 0) {
                FragmentTransaction ft = fm.beginTransaction();
                for (int i = 0; i < currentItem.size(); i++) {
                    DirectorSelectorFragment directorSelectorFragment = getCurrentPage(i);
                    if (i < items.size() && directorSelectorFragment != null) {
                        if (!currentItem.get(i).getId().equals(items.get(i).getId())) {
                            ft.remove(directorSelectorFragment);
                        }
                    } else if (i >= items.size() && directorSelectorFragment != null) {
                        ft.remove(directorSelectorFragment);
                    }
                }
                ft.commit();
                // Runs the removals now, so the notifyDataSetChanged below creates fresh fragments
                // under the freed tags instead of reusing the old ones.
                fm.executePendingTransactions();
            }
            // The list is swapped after the removal loop, because that loop indexes the old stack.
            currentItem = items;
            notifyDataSetChanged();
        }

        public void removeFragment(Object item) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove((Fragment) item);
            ft.commit();
            fm.executePendingTransactions();
            notifyDataSetChanged();
        }
    }

    public void openTreeInfoPopWindow(View v) {
        // A new popup is built only when none is open, so tapping again while it shows does
        // nothing.
        if (mTreeWindowPop == null || !mTreeWindowPop.isShowing()) {

            List<Map<String, Object>> listitem=new ArrayList<Map<String, Object>>();
            for(int i=0;i<currentItem.size();i++){
                Item item=currentItem.get(i);
                Map<String, Object> mapelement = new HashMap<String, Object>();
                // Entries with an id of zero or less get the all-folders label and icon; the
                // others show their own name.
                if(item.getId()<=0){
                    mapelement.put("text", getString(R.string.menu_all_filder));
                    mapelement.put("icon",R.drawable.file_all);
                }else{
                    mapelement.put("text", item.getName());
                    mapelement.put("icon",R.drawable.file_dir);
                }
                listitem.add(mapelement);
            }
            View popView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.setting, null);
            ListView listview=(ListView)popView.findViewById(R.id.settinglist);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Picking a row cuts the stack back to that level, as back does.
                    displayItem(currentItem.get(position));
                    if (mTreeWindowPop != null) {
                        mTreeWindowPop.dismiss();
                    }
                }
            });
            mTreeWindowPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mTreeWindowPop.setFocusable(true);
            // A touch on the popup's view dismisses it and clears the field so the next tap builds
            // a fresh list. Returning false leaves the event to the list's own handling.
            popView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mTreeWindowPop != null && mTreeWindowPop.isShowing()) {
                        mTreeWindowPop.dismiss();
                        mTreeWindowPop=null;
                    }
                    return false;
                }
            });
            SimpleAdapter adapter=new SimpleAdapter(getActivity(),listitem, R.layout.profileitem_dir,
                    new String[] {"icon","text"},
                    new int[] {R.id.icon,R.id.settingtext});
            listview.setAdapter(adapter);
            mTreeWindowPop.showAsDropDown(v);
        }
    }
}
