/*
 * Shows a swipeable pager of image items, one page fragment per item, with a top title bar and a
 * bottom action bar that follow the page on screen. The item list and starting item come from
 * saved state or else from the launching intent, and the start page is found by matching the item
 * id. Each page change updates currentPos and currentItem and rebuilds both bars through
 * makeButtonsView. Bottom-bar actions run through mOperatorHandler and report to callback, which
 * removes deleted items, refreshes favourite and name state and shows toasts. A download listener,
 * registered only between onStart and onStop, reloads or flags the page of the affected item.
 */
package com.cybezo.doc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ShareChooserDialog;
import com.cybezo.doc.img.DefaultImagePageFragment;
import com.cybezo.framework.NoTitleBarBaseActivity;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.Item;
import com.cybezo.showtips.TipsToastMaker;
import com.cybezo.transport.download.DownloadProgressListener;
import com.cybezo.transport.download.SimpleOnDownloadStateChangedListener;
import com.cybezo.utils.DoubleClickManager;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/***
 * 图片浏览容器Activity
 */
public class ImageBrowserActivity extends NoTitleBarBaseActivity {
    /**
     * Top bar view, looked up in initTitleBar and animated in and out by showButtons and
     * hideButtons.
     */
    protected View mTopBarSwitcher;
    /**
     * Item of the page on screen; set by page selection, removeItem and onActivityResult, saved
     * with the instance state, and set to null when the last item is deleted.
     */
    protected Item currentItem;
    protected Handler mHandler;
    private ImageTouchViewPager switcher;
    /**
     * Backing list for the pager: getCount reads its size and getItem reads its entries, so every
     * change must be followed by notifyDataSetChanged.
     */
    protected ArrayList<Item> mImageItemCaches = null;
    /**
     * Index into mImageItemCaches of the page on screen, restored from "current_pos" after
     * recreation.
     */
    private int currentPos = 0;
    private boolean buttonsVisible = true;
    /**
     * Items deleted during this session, handed back to the caller under "deleted_items".
     */
    protected ArrayList<Item> deleteItems = new ArrayList<>();
    protected PopupWindow mTips;
    protected ShareChooserDialog shareDialog;
    /**
     * Guide popups are kept in fields so a repeated check does not stack a second copy while one
     * is showing.
     */
    private PopupWindow guideComment, guideShare, guideReview, guideHostory;
    /**
     * Tap listener shared by every page; each tap flips both bars and then the flag that records
     * which state they are in.
     */
    protected ImagePageFragment.OnTouchImagePageListener pageClickListenernew = new ImagePageFragment.OnTouchImagePageListener() {
        @Override
        public void onTouch() {
            if (buttonsVisible) {
                hideButtons();
            } else {
                showButtons();
            }
            buttonsVisible = !buttonsVisible;

        }
    };

    /**
     * Builds a new ViewerButtonHolder each time it is called, bound to mOperatorHandler, so that
     * handler must already exist; it is created in onCreate before the first call at the end of
     * onCreate.
     */
    protected void initBottomView(Item item) {

        lowerButtons = findViewById(R.id.lowerButtons);
        mBottonHolder = new ViewerButtonHolder(this, mOperatorHandler);
        mBottonHolder.initUi(findViewById(R.id.viewer_frame_panel));
        mBottonHolder.bindViews(item);
        mBottonHolder.initPermissions(item.parsePermissions());
        // Saving to the photo album is delegated to the page fragment showing that item; if the
        // fragment manager does not hold that page, nothing happens.
        mBottonHolder.setOnItemSaveToPhoto(new ViewerButtonHolder.OnItemSaveToPhoto() {
            @Override
            public void onSave(Item item) {
                ImagePageFragment fragment = getFragmentByItem(item.getId());
                if (fragment != null)
                    fragment.savePictureToPhoto();
            }
        });
    }
    private SimpleItemOperatorHandler mOperatorHandler = null;
    protected View lowerButtons;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Created here on the main thread, so posts to it run on the UI thread.
         mHandler = new Handler();
        setContentView(R.layout.image_viewercontainer);

        // Saved state wins over the intent, so after recreation the list already lacks items
        // deleted earlier in this session.
        if (savedInstanceState != null) {
            mImageItemCaches = (ArrayList<Item>) savedInstanceState.getSerializable("ItemLists");
            currentItem = (Item) savedInstanceState.getSerializable("ItemInfo");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("ItemInfo")) {
                currentItem = (Item) bundle.getSerializable("ItemInfo");
            }
            if (bundle.containsKey("ItemLists")) {
                mImageItemCaches = (ArrayList<Item>) bundle.getSerializable("ItemLists");
            }
        }
        // Guarantees at least one entry, so the adapter and getItemPos always have a list to work
        // on.
        loadImageFromGloubCache();
        // Shared items take the default share path; otherwise a chooser dialog opens, unless one
        // is already visible, so repeated taps do not stack dialogs.
        mOperatorHandler = new SimpleItemOperatorHandler(this, callback) {
            @Override
            public void OnShareClickedListener(int ActionCode, final Item viewItem, OnIemHandlerCallBack onIemHandlerCallBack) {
                if (viewItem.checkShared()) {
                    super.OnShareClickedListener(ActionCode, viewItem, onIemHandlerCallBack);
                } else {
                    if (shareDialog == null || !shareDialog.isVisible()) {
                        shareDialog = new ShareChooserDialog();
                        Bundle b = new Bundle();
                        b.putSerializable("ItemInfo", viewItem);
                        shareDialog.setArguments(b);
                        shareDialog.setOnChooseItemClickListener(new ShareChooserDialog.OnChooseItemClickListener() {
                            @Override
                            public void onItemClick(String type) {
                                // The type chosen in the dialog is passed on with the item to
                                // start the share.
                                CybezoRedirector.sendShare(ImageBrowserActivity.this, viewItem, type);
                            }
                        });
                        shareDialog.show(getSupportFragmentManager(), getString(R.string.share));
                    }
                }
            }
        };

        switcher = (ImageTouchViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePageSwitcher(getSupportFragmentManager());
        switcher.setAdapter(mAdapter);
        switcher.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
               // On a new page the position and item are updated first, because makeButtonsView
               // binds the bars to currentItem.
               if (mImageItemCaches != null) {
                    currentPos = position;
                    currentItem= mImageItemCaches.get(position);
                   makeButtonsView(currentItem);
                    // The listener is set again on every page fragment the manager holds, which
                    // also covers fragments the fragment manager restored instead of getItem
                    // creating them.
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    if (fragments != null) {
                        for (Fragment fragment : fragments) {
                            if (fragment == null)
                                continue;
                            if (fragment instanceof ImagePageFragment) {
                                ((ImagePageFragment) fragment).setOnTouchImagePageListener(pageClickListenernew);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // A saved position wins; otherwise the start item's id is searched for, and getItemPos
        // falls back to 0 when it is not found.
        if (savedInstanceState != null && savedInstanceState.containsKey("current_pos")) {
            currentPos = savedInstanceState.getInt("current_pos");
        } else
            currentPos = getItemPos(currentItem.getId());


        switcher.setCurrentItem(currentPos, true);
        // The bars are built here directly because ViewPager does not call onPageSelected when the
        // target is already the current page, as with position 0 on first launch.
        makeButtonsView(currentItem);
        mAdapter.notifyDataSetChanged();
       // lowerButtons was set by initBottomView in the previous call, so showButtons can measure
       // it.
       showButtons();
    }

    /**
     * Linear search by id; for example, an id missing from a three-item list returns 0, opening
     * the first page.
     */
    private int getItemPos(long itemID){
        for(int i=0;i<mImageItemCaches.size();i++){
            Item m=mImageItemCaches.get(i);
            if(m.getId()==itemID){
                return i;
            }
        }
        return 0;
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with removal in onStop, so download callbacks arrive only while
        // the activity is started.
        DownloadProgressListener.addOnDownloadStateChangedListener(downloadStateChangedListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any loading dialog left open by a pending action is dismissed when the activity leaves
        // the screen.
        CybezoDialogFactory.dismissLoading();
        DownloadProgressListener.removeOnDownloadStateChangedListener(downloadStateChangedListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mOperatorHandler != null) {
            // Rebinds the operator handler to this activity and callback each time the activity
            // resumes.
            mOperatorHandler.update(this, callback);
        }

        // Each resume re-selects the remembered page and rebuilds the bars for currentItem.
        if (switcher != null) {
            AppDebug.d("ImageBrowserActivity", " =========================================>>>>>>>>>> setCurrentItem " + currentPos);
            switcher.setCurrentItem(currentPos);
            makeButtonsView(currentItem);
        }
    }

    /**
     * Callers only use this when more than one item is left, so the list stays non-empty; after
     * the refresh the item is read from the pager's current index, which now may point at the item
     * that followed the removed one.
     */
    protected void removeItem(Item it) {
        mImageItemCaches.remove(it);
        deleteItems.add(it);
        mAdapter.notifyDataSetChanged();
        currentItem = mImageItemCaches.get(switcher.getCurrentItem());
        makeButtonsView(currentItem);
    }

    /**
     * Replaces the matching entry, found with indexOf and so by equals, with the renamed item; a
     * list with a single entry is left unchanged.
     */
    protected void updateItem(Item it) {
        if (mImageItemCaches != null) {
            if (mImageItemCaches.size() > 1) {
                int posindex = mImageItemCaches.indexOf(it);
                if (posindex >= 0)
                    mImageItemCaches.set(posindex, it);
            }
        }
    }

    /**
     * Scans the fragments the support fragment manager currently holds; FragmentStatePagerAdapter
     * keeps only pages near the current one, so a distant item yields null.
     */
    public ImagePageFragment getFragmentByItem(Long item_id) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment == null || !(fragment instanceof ImagePageFragment))
                    continue;
                if (item_id.equals(((ImagePageFragment)fragment).getPageItem().getId()))
                    return (ImagePageFragment)fragment;
            }
        }
        return null;
    }
    private ViewerButtonHolder mBottonHolder;
    private FragmentStatePagerAdapter mAdapter;


    /**
     * Dismisses the loading dialog first, then branches on the action code; most branches act only
     * when the action succeeded.
     */
    private OnIemHandlerCallBack callback = new OnIemHandlerCallBack() {
        @Override
        public void onItemHandled(int actionCode, boolean successed, Item viewItem, Bundle bundle) {
            CybezoDialogFactory.dismissLoading();
            if (ActionManager.ACTION_DELETE == actionCode && successed) {
                ToastManager.showToast(ImageBrowserActivity.this, " 删除成功");
                // With two or more items the deleted one is dropped and browsing goes on; when it
                // was the only one, the deleted list is returned as the result and the activity
                // finishes.
                if (mImageItemCaches != null && mImageItemCaches.size() > 1) {
                    removeItem(viewItem);
                } else {
                    currentItem = null;
                    deleteItems.add(viewItem);
                    Intent data = new Intent();
                    Bundle base = new Bundle();
                    base.putSerializable("deleted_items", deleteItems);
                    data.putExtras(base);
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else if (ActionManager.ACTION_MARK == actionCode && successed) {
                // The favourite flag is set on the item and the bar rebound so its button shows
                // the new state.
                viewItem.setIs_frequently_used_item(true);
                mBottonHolder.bindViews(viewItem);
                ToastManager.showToast(ImageBrowserActivity.this, " 添加收藏成功 ");
            } else if (ActionManager.ACTION_REMOVEMARK == actionCode && successed) {
                viewItem.setIs_frequently_used_item(false);
                mBottonHolder.bindViews(viewItem);
                ToastManager.showToast(ImageBrowserActivity.this, " 取消收藏成功 ");
            } else if (ActionManager.ACTION_RENAME_DO == actionCode) {
                if (successed) {
                    ToastManager.showToast(ImageBrowserActivity.this, " 修改文件名成功");
                    // A rename updates the title, currentItem and then the matching list entry, so
                    // the new name survives page changes.
                    title.setText(viewItem.getName());
                    currentItem.setName(viewItem.getName());
                    updateItem(currentItem);
                }
            } else if (ActionManager.ACTION_SAVEPIC_TO_PHOTO == actionCode) {
                // This toast is shown only when successed is set.
                if (successed) {
                    ToastManager.showToast(ImageBrowserActivity.this, "保存到相册成功");
                }
            } else if (ActionManager.ACTION_DOWNLOAD == actionCode || ActionManager.CANCEL_OFFLINE == actionCode) {
                if (successed) {
                    mBottonHolder.bindViews(viewItem);
                    ToastManager.showToast(ImageBrowserActivity.this, " 取消离线成功 ");
                }
            }
        }

        // The overload for several items is left empty here.
        @Override
        public void onItemHandled(int actionCode, boolean successed, Bundle bundle, Item... viewItems) {

        }


    };



    /**
     * Rebuilds both bars for the given item; the title shows its name.
     */
    protected void makeButtonsView(Item item) {
        initBottomView(item);
        initTitleBar(item.getName());
    }

    /**
     * The lower bar slides from its own height below its resting place up to it in 200 ms; a 120
     * px bar starts 120 px low. Visibility and guide tips are handled only when the slide ends.
     */
    protected void showButtons() {
        CybezoAnimationUtils.topBarVisible(mTopBarSwitcher);
        TranslateAnimation an = new TranslateAnimation(0, 0, lowerButtons.getHeight(), 0);
        an.setDuration(200);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lowerButtons.setVisibility(View.VISIBLE);
                checkGuideTipsNeedShow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        lowerButtons.startAnimation(an);
    }

    /**
     * Both bars are hidden and the holder's drag view dismissed so it does not stay on screen
     * alone.
     */
    protected void hideButtons() {
        CybezoAnimationUtils.topBarInVisible(mTopBarSwitcher);
        CybezoAnimationUtils.bottomBarInVisible(lowerButtons);
        if (mBottonHolder != null) {
            mBottonHolder.dismissDragView();
        }

    }

    /**
     * Shows at most one guide per call, in fixed order: file name, comment, share, review, more.
     * Each popup's dismissal stores its flag and calls this again, so the guides appear one after
     * another.
     */
    protected void checkGuideTipsNeedShow() {
        int[] location = new int[2];
        // The file-name tip appears only when the title text is ellipsized, and only once per
        // activity instance because mTips is never reset.
        if (!SettingProvider.getGuideFileNameDialog(this) && Utils.hasEllipsized(title)) {
            if (mTips == null) {
                mTips = TipsToastMaker.makeTips(this, getString(R.string.tips_doubleclick_show_filename), R.drawable.pao);
                mTips.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        SettingProvider.setGuideFileNameDialog(ImageBrowserActivity.this, true);
                        checkGuideTipsNeedShow();
                    }
                });
                mTips.showAsDropDown(title, 0, SystemHelper.dip2px(this, -4.0F));
            }
        } else if (!SettingProvider.getGuideBrowserComment(this)) {
            if (guideComment == null || !guideComment.isShowing()) {
            guideComment = TipsToastMaker.makeTips(this, getString(R.string.tips_browser_comment), R.drawable.pao_bottom);
            guideComment.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    SettingProvider.setGuideBrowserComment(ImageBrowserActivity.this, true);
                    checkGuideTipsNeedShow();
                }
            });
            mBottonHolder.Comment.getLocationOnScreen(location);
            // The tip is placed on screen 10 dp left of and 40 dp above the button's top-left
            // corner, read into location just before.
            guideComment.showAtLocation(mBottonHolder.Comment, 0, location[0] - SystemHelper.dip2px(this, 10), location[1] - SystemHelper.dip2px(this, 40));
            }
        }
        else if (!SettingProvider.getGuideBrowserShare(this)) {
            if (guideShare == null || !guideShare.isShowing()) {
            guideShare = TipsToastMaker.makeTips(this, getString(R.string.tips_browser_share), R.drawable.pao_bottom);
            guideShare.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    SettingProvider.setGuideBrowserShare(ImageBrowserActivity.this, true);
                    checkGuideTipsNeedShow();
                }
            });
            mBottonHolder.Share.getLocationOnScreen(location);
            guideShare.showAtLocation(mBottonHolder.Share, 0, location[0] - SystemHelper.dip2px(this, 10), location[1] - SystemHelper.dip2px(this, 40));
            }
        }
        else if (!SettingProvider.getGuideBrowserReview(this) && !SettingProvider.getContact(this).isPersonal_user()) {
            if (guideReview == null || !guideReview.isShowing()) {
            guideReview = TipsToastMaker.makeTips(this, getString(R.string.tips_browser_review), R.drawable.pao_bottom);
            guideReview.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    SettingProvider.setGuideBrowserReview(ImageBrowserActivity.this, true);
                    checkGuideTipsNeedShow();
                }
            });
            mBottonHolder.SendReview.getLocationOnScreen(location);

            guideReview.showAtLocation(mBottonHolder.SendReview, 0, location[0] - SystemHelper.dip2px(this, 10), location[1] - SystemHelper.dip2px(this, 40));
            }

        }

        else if (!SettingProvider.getGuideBrowserHostory(this) && mBottonHolder != null && mBottonHolder.More != null && mBottonHolder.More.isShown()) {
            if (guideHostory == null || !guideHostory.isShowing()) {
            guideHostory = TipsToastMaker.makeTips(this, getString(R.string.tips_browser_more), R.drawable.pao_bottom);
            guideHostory.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    SettingProvider.setGuideBrowserHostory(ImageBrowserActivity.this, true);
                    checkGuideTipsNeedShow();
                }
            });
            mBottonHolder.More.getLocationOnScreen(location);
            guideHostory.showAtLocation(mBottonHolder.More, 0, location[0] - SystemHelper.dip2px(this, 10), location[1] - SystemHelper.dip2px(this, 40));
            }


        }
    }

    /**
     * Seeds an empty or absent list with currentItem, so a launch without "ItemLists" still shows
     * one page.
     */
    protected void loadImageFromGloubCache() {
        if (mImageItemCaches == null)
            mImageItemCaches = new ArrayList<>();
        if (mImageItemCaches.size() == 0) {
            if (mImageItemCaches == null || mImageItemCaches.size() <= 0) {
                mImageItemCaches.add(currentItem);
            }

        }
    }

    protected TextView title;
    /**
     * Runs on every page change, so the double-click listener is registered again with the new
     * page's file name.
     */
    public void initTitleBar(final String fileName) {
        mTopBarSwitcher = findViewById(R.id.topBar);
        findViewById(R.id.action_confirm).setVisibility(View.GONE);
        findViewById(R.id.Lin_back).setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText(fileName);
        DoubleClickManager.registerDoubleClickListener(title, new DoubleClickManager.OnDoubleClickListener() {
            @Override
            public void OnSingleClick(View view) {

            }

            @Override
            public void OnDoubleClick(View view) {
                // The dialog shows the name captured when the listener was registered.
                BaseMessageBox fileNamebox = MessageBoxFactory.createSimpleTips(getString(R.string.file_name), getString(R.string.ok), fileName);
                fileNamebox.show(getSupportFragmentManager(), "showFileName");
            }
        });
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the result is set before finishing.
                onBackPressed();
            }
        });
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 10 and 11 are handled alike: currentItem is replaced and the bottom bar
        // rebuilt, while the title and list entry stay as they were.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            Item item = (Item) bundle.getSerializable("ItemInfo");
            if (item != null) {
                currentItem=item;
                initBottomView(item);
            }

        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            Item item = (Item) bundle.getSerializable("ItemInfo");
            if (item != null) {
                currentItem=item;
                initBottomView(item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A result is set only once the bottom bar exists; deleted items are added only when there
        // are any.
        if (mBottonHolder != null) {
            Intent data = new Intent();
            Bundle base = new Bundle();
            base.putSerializable("ItemInfo", mBottonHolder.getViewItem());
            if (deleteItems.size() > 0) {
                base.putSerializable("deleted_items", deleteItems);
            }
            data.putExtras(base);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * Page factory hook; subclasses can return another ImagePageFragment.
     */
    protected ImagePageFragment generalImagePage() {
        return new DefaultImagePageFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean resul = false;
        // The menu key shows the bars and consumes the event; other keys get default handling.
        if (event.KEYCODE_MENU == keyCode) {
            showButtons();
            resul = true;
        } else {
            resul = super.onKeyDown(keyCode, event);
        }
        return resul;
    }

    @Override
    public String getActivityTag() {
        return ImageBrowserActivity.class.toString();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // These three values are read back in onCreate.
        outState.putSerializable("ItemLists", mImageItemCaches);
        outState.putSerializable("ItemInfo", currentItem);
        outState.putInt("current_pos", currentPos);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {

            // The home button finishes without setting a result, unlike onBackPressed.
            case android.R.id.home:
                finish();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * One page per list entry, each a fresh fragment from generalImagePage.
     */
    class ImagePageSwitcher extends FragmentStatePagerAdapter {
        public ImagePageSwitcher(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            ImagePageFragment fragment = generalImagePage();
            Bundle args = new Bundle();
            Bundle bundle = ImageBrowserActivity.this.getIntent().getExtras();
            // "LocalContentItem" and "from" are copied from the launch intent into each page's
            // arguments; getInt gives 0 when "from" is absent.
            if (bundle.containsKey("LocalContentItem")) {
                args.putSerializable("LocalContentItem", bundle.getSerializable("LocalContentItem"));
            }
            args.putInt("from", bundle.getInt("from"));
            args.putSerializable("ItemInfo", mImageItemCaches.get(position));
            fragment.setArguments(args);
            // The tap listener is attached at creation; onPageSelected attaches it again to
            // fragments held by the manager.
            fragment.setOnTouchImagePageListener(pageClickListenernew);
            return fragment;


        }

        @Override
        public int getCount() {
            return mImageItemCaches.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate all pages on notifyDataSetChanged, so a
            // removed item disappears and later pages move down one index.
            return PagerAdapter.POSITION_NONE;
        }
    }


    /**
     * Callbacks are ignored once finishing; otherwise the work is posted with runOnUiThread
     * because it touches views.
     */
    protected SimpleOnDownloadStateChangedListener downloadStateChangedListener = new SimpleOnDownloadStateChangedListener() {
        @Override
        public void onSuccess(final long item_id) {
            if (isFinishing())
                return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bar is rebound for the page on screen, and the downloaded item's page
                    // reloads its image if it is held.
                    mBottonHolder.bindViews(mImageItemCaches.get(currentPos));
                    ImagePageFragment fragment = getFragmentByItem(item_id);
                    if (fragment != null)
                        fragment.loadImageItem();
                }
            });

        }

        @Override
        public void onFault(final long item_id) {
            if (isFinishing())
                return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed download is shown on that item's page if it is held.
                    ImagePageFragment fragment = getFragmentByItem(item_id);
                    if (fragment != null)
                        fragment.onGenerationFault();

                }
            });

        }

        @Override
        public void onGeneratedFault(final long item_id) {
            if (isFinishing())
                return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed generation is handled the same way as a failed download.
                    ImagePageFragment fragment = getFragmentByItem(item_id);
                    if (fragment != null)
                        fragment.onGenerationFault();

                }
            });

        }
    };


}
