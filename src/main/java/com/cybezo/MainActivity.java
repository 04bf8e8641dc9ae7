/*
 * Hosts three tab pages in a ViewPager: a file page at index 0 built for the chosen category, the
 * message centre at 1 and the contacts at 2. mPages and the adapter hold copies of the same list,
 * and replaceContent swaps index 0 in both and then rebuilds the action bar. Tab taps, pager
 * swipes and selectTab keep the tab colours in step with the pager position, and initActionBar
 * rebuilds the bar on each page change. The unread badge is set from the stored contact at start
 * and then by a local broadcast, whose receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.cybezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.baseutils.ConstValues;
import com.cybezo.contacts.HomeContactsFragment;
import com.cybezo.file.BaseFileDirectorActivity;
import com.cybezo.file.fragment.AllFolderPageSwitcher;
import com.cybezo.file.fragment.CollabFolderPageSwitcher;
import com.cybezo.file.fragment.MarkedFolderPageSwitcher;
import com.cybezo.file.fragment.OutLineFragmentPage;
import com.cybezo.file.fragment.PageSwitcher;
import com.cybezo.file.fragment.PersionFolderPageSwitcher;
import com.cybezo.file.fragment.TrashFolderPageSwitcher;
import com.cybezo.framework.BaseFragment;
import com.cybezo.message.MessageFragment;
import com.cybezo.model.Contact;
import com.cybezo.utils.SettingProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen: the file pages, the message centre and the contacts in tabs. The root bar's
 * spinner switches the file category (all files, personal, collaboration, marked, downloaded,
 * trash); the message tab shows the unread count; the transfer tab opens the transfer list.
 */
public class MainActivity extends BaseFileDirectorActivity {
    /**
     * The category values double as the row positions of the category popup and the keys of
     * getCategoryName; a tapped row index goes straight to replaceContent, so changing this order
     * changes which page a row opens.
     */
    public static final int CATEGORY_ALL = 0;
    public static final int CATEGORY_PERSIONAL = 1;
    public static final int CATEGORY_COLLAB = 2;
    public static final int CATEGORY_MARKED = 3;
    public static final int CATEGORY_DOWNLOADED = 4;
    public static final int CATEGORY_TRASH = 5;

    /**
     * The transfer list is started by class name through setClassName, so this class holds no
     * compile-time reference to it.
     */
    private static final String TRANSPORT_LIST = "com.cybezo.tran.TransportListActivityNew";

    private ViewPager mPager;
    private MainPageFragmentAdapter mAdapter;
    /**
     * Index 0 is the file page, 1 the messages and 2 the contacts; these match the tab indexes and
     * the pager positions that initActionBar checks.
     */
    private ArrayList<BaseFragment> mPages;
    private MessageFragment mMessageFragment;
    private HomeContactsFragment mContactsFragment;
    private TextView[] mTabs;
    private TextView mUnreadCount;
    private PopupWindow mTitleWindow;
    /**
     * Read by initActionBar to tell the downloaded and trash pages, whose bars are built here,
     * from the switcher pages.
     */
    private int mCategory = CATEGORY_ALL;

    private BroadcastReceiver mUnreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the count extra reads as 0, which hides the badge.
            updateUnreadCount(intent.getIntExtra(ConstValues.UNREADCOUNT, 0));
        }
    };

    /**
     * Shared by every file switcher and by the bars built here, so each root bar opens the same
     * category popup.
     */
    private View.OnClickListener spinnerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openTitlePopWindow(view);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page);
        mPager = (ViewPager) findViewById(R.id.main_pager);
        mMessageFragment = new MessageFragment();
        mContactsFragment = new HomeContactsFragment();
        mPages = new ArrayList<BaseFragment>();
        // The order of these adds fixes each page's tab position.
        mPages.add(createFilePage(mCategory));
        mPages.add(mMessageFragment);
        mPages.add(mContactsFragment);
        // The adapter keeps its own list, so replaceContent can still remove the pages it shows.
        mAdapter = new MainPageFragmentAdapter(getSupportFragmentManager(), new ArrayList<BaseFragment>(mPages));
        mPager.setAdapter(mAdapter);
        // Each page change recolours the tabs and rebuilds the bar for the page now shown.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                initActionBar();
            }
        });

        mTabs = new TextView[]{(TextView) findViewById(R.id.tab_files), (TextView) findViewById(R.id.tab_message),
                (TextView) findViewById(R.id.tab_contacts)};
        for (int i = 0; i < mTabs.length; i++) {
            final int position = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab already shown brings its list back to the top.
                    if (mPager.getCurrentItem() == position) {
                        // mPages is read here, not the adapter's list; both hold the same pages
                        // because replaceContent updates the two together.
                        BaseFragment page = mPages.get(position);
                        if (page instanceof HomeBaseFragment) {
                            ((HomeBaseFragment) page).scrollToHeader();
                        } else {
                            page.scrollToTop();
                        }
                    } else {
                        // false switches pages without the scroll animation.
                        mPager.setCurrentItem(position, false);
                    }
                }
            });
        }
        findViewById(R.id.tab_transport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code lets onActivityResult refresh the file page when the transfer
                // list closes.
                startActivityForResult(new Intent().setClassName(MainActivity.this, TRANSPORT_LIST),
                        ConstValues.Request_transport_list);
            }
        });
        // The pager starts at position 0, so the file tab is the first highlighted.
        selectTab(0);

        mUnreadCount = (TextView) findViewById(R.id.unread_count);
        Contact contact = SettingProvider.getContact(this);
        // With no stored contact the count is 0 and the badge stays hidden.
        updateUnreadCount(contact != null ? contact.getUnread_message_count() : 0);
        LocalBroadcastManager.getInstance(this).registerReceiver(mUnreadReceiver,
                new IntentFilter(ConstValues.ACTION_NOTIFY_MESSAGE_NUM_CHANGED));
    }

    @Override
    protected void onDestroy() {
        // Unregistered here so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUnreadReceiver);
        super.onDestroy();
    }

    /**
     * The file page of a category; every switcher gets the spinner listener so its root bar can
     * open the category popup.
     */
    private BaseFragment createFilePage(int category) {
        PageSwitcher pageSwitcher;
        // The downloaded category returns its page directly, without the page tag or spinner
        // listener; its bar and spinner come from initActionBar instead.
        if (category == CATEGORY_PERSIONAL) {
            pageSwitcher = new PersionFolderPageSwitcher();
        } else if (category == CATEGORY_COLLAB) {
            pageSwitcher = new CollabFolderPageSwitcher();
        } else if (category == CATEGORY_MARKED) {
            pageSwitcher = new MarkedFolderPageSwitcher();
        } else if (category == CATEGORY_DOWNLOADED) {
            return new OutLineFragmentPage();
        } else if (category == CATEGORY_TRASH) {
            pageSwitcher = new TrashFolderPageSwitcher();
        } else {
            pageSwitcher = new AllFolderPageSwitcher();
        }
        pageSwitcher.setPageTag(getCategoryName(category));
        pageSwitcher.setSpinnerListener(spinnerListener);
        return pageSwitcher;
    }

    private String getCategoryName(int category) {
        switch (category) {
            case CATEGORY_PERSIONAL:
                return getString(R.string.menu_persional);
            case CATEGORY_COLLAB:
                return getString(R.string.menu_collab);
            case CATEGORY_MARKED:
                return getString(R.string.menu_mark);
            case CATEGORY_DOWNLOADED:
                return getString(R.string.menu_downloaded_files);
            case CATEGORY_TRASH:
                return getString(R.string.menu_trash);
            // The default covers CATEGORY_ALL and any unknown value: 7, for example, gives the
            // all-files name here and an AllFolderPageSwitcher in createFilePage.
            default:
                return getString(R.string.menu_all_filder);
        }
    }

    /**
     * Shows the category in the file tab: its page replaces the current one, the other tabs stay.
     */
    public void replaceContent(int category) {
        mCategory = category;
        // A new page is built on every pick, even when the same category is picked again.
        mPages.set(0, createFilePage(category));
        // The adapter gets its own copy, so later changes to mPages reach it only through another
        // setFragments call.
        mAdapter.setFragments(new ArrayList<BaseFragment>(mPages));
        // Returns to the file tab, where the new page is shown.
        mPager.setCurrentItem(0, false);
        initActionBar();
    }

    /**
     * The category popup under the spinner; the rows are in the order of the CATEGORY_ values.
     */
    private void openTitlePopWindow(View view) {
        // One icon per category, in CATEGORY_ order 0 to 5; the loop length follows this array, so
        // a new category needs an icon here as well.
        int[] icons = new int[]{R.drawable.allfile, R.drawable.file_dir, R.drawable.folder_collab, R.drawable.mark,
                R.drawable.dropdown_offline, R.drawable.delete_pressed};
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < icons.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", getCategoryName(i));
            map.put("icon", icons[i]);
            listItems.add(map);
        }

        View convertView = LayoutInflater.from(this).inflate(R.layout.setting, null);
        ListView listview = (ListView) convertView.findViewById(R.id.settinglist);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                replaceContent(i);
                // The popup is dismissed but mTitleWindow keeps its reference; the next open
                // replaces it.
                mTitleWindow.dismiss();
            }
        });
        // A touch on the content outside the list closes the popup; returning false lets the touch
        // go on to other handlers.
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mTitleWindow != null && mTitleWindow.isShowing()) {
                    mTitleWindow.dismiss();
                    mTitleWindow = null;
                }
                return false;
            }
        });
        // Built focusable (the last argument), so the popup takes input focus while it shows.
        mTitleWindow = new PopupWindow(convertView, (int) getResources().getDimension(R.dimen.popwindow_file_category),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listview.setAdapter(new SimpleAdapter(this, listItems, R.layout.profileitem, new String[]{"icon", "text"},
                new int[]{R.id.icon, R.id.settingtext}));
        mTitleWindow.showAsDropDown(view);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(i == position ? ConstValues.COLOR_TEXT_SELECTED : ConstValues.COLOR_TEXT_NORMAL);
        }
    }

    private void updateUnreadCount(int count) {
        // 150 unread shows "99+"; a count of 0 is written but the badge is hidden on the next
        // line.
        mUnreadCount.setText(count > 99 ? "99+" : String.valueOf(count));
        mUnreadCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The bar of the page on screen: a file switcher builds its own (at the root, the spinner of
     * the category), the downloaded and trash pages get theirs here, and so do the message and
     * contacts tabs.
     */
    @Override
    public boolean initActionBar() {
        // Returns false when called before onCreate has set the pager.
        if (mPager == null) {
            return false;
        }
        int position = mPager.getCurrentItem();
        if (position == 1) {
            ActionBarUtils.initMessagePageActionBar(this, mMessageFragment.getCurrentTitle(), mMessageFragment.getPopMessageType());
        } else if (position == 2) {
            // Before the contacts fragment is attached it cannot build its own bar, so a plain
            // contacts bar is shown.
            if (mContactsFragment.isAdded()) {
                mContactsFragment.updateActionBar();
            } else {
                ActionBarUtils.initContactPageActionBar(this, getString(R.string.Contacts));
            }
        } else if (mCategory == CATEGORY_DOWNLOADED) {
            ActionBarUtils.initOutlineFolderActionBar(this, getCategoryName(mCategory), spinnerListener);
        } else if (mCategory == CATEGORY_TRASH) {
            ActionBarUtils.initTrashFolderActionBar(this, getCategoryName(mCategory), spinnerListener);
        } else {
            PageSwitcher pageSwitcher = getCurrentSwitcher();
            // A switcher that is not attached yet or has no stack gets the root bar with the
            // category spinner.
            if (pageSwitcher != null && pageSwitcher.isAdded() && pageSwitcher.getCurrentStack() != null) {
                pageSwitcher.initActionBar();
            } else {
                ActionBarUtils.initRootFolderActionBar(this, getCategoryName(mCategory), spinnerListener);
            }
        }
        return true;
    }

    /**
     * The file switcher on screen, or null on the downloaded page and the other tabs.
     */
    @Override
    public PageSwitcher getCurrentSwitcher() {
        // Non-null only on the file tab, and only when the file page is a switcher rather than the
        // downloaded page.
        if (mPager != null && mPager.getCurrentItem() == 0 && mPages.get(0) instanceof PageSwitcher) {
            return (PageSwitcher) mPages.get(0);
        }
        return null;
    }

    @Override
    public BaseFragment getFileListFragment() {
        BaseFragment page = mPages.get(0);
        if (page instanceof PageSwitcher) {
            // A switcher answers with its current page while attached, and null before that; the
            // downloaded page answers with itself.
            return page.isAdded() ? ((PageSwitcher) page).getCurrentPage() : null;
        }
        return page;
    }

    @Override
    public BaseFragment getCurrentFragment() {
        // Uses the pager, so it must not be called before onCreate has run.
        return mPages.get(mPager.getCurrentItem());
    }

    @Override
    public String getActivityTag() {
        return MainActivity.class.toString();
    }

    /**
     * Back goes up a folder first; at a root it leaves the app.
     */
    @Override
    public void onBackPressed() {
        PageSwitcher pageSwitcher = getCurrentSwitcher();
        // backClick returns true when the switcher handled back by going up a folder; only
        // otherwise does the activity close.
        if (pageSwitcher != null && pageSwitcher.isAdded() && pageSwitcher.backClick()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uploads and offline copies may have changed while the transfer list was open.
        if (requestCode == ConstValues.Request_transport_list) {
            // The file page is refreshed whichever tab is on screen; the trash page is a switcher
            // too and is refreshed the same way.
            BaseFragment page = mPages.get(0);
            if (page instanceof PageSwitcher && page.isAdded()) {
                ((PageSwitcher) page).notifyRefershpage();
            } else if (page instanceof OutLineFragmentPage) {
                ((OutLineFragmentPage) page).onRefershPage();
            }
        }
    }
}
