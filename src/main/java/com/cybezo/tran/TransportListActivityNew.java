/*
 * Shows the upload and offline transfer queues as two tabs over a NoScrollViewPager, with tab taps
 * moving the pager and page changes moving the tab selection. onCreate opens the page whose queue
 * has more tasks and registers four listeners with the static queue managers. Each listener posts
 * a refresh to the UI thread, which relabels the tab with the current count and asks the matching
 * fragment to update its list. onDestroy removes those same listeners. The inner adapter keeps the
 * fragment fields pointing at the instances the pager actually shows.
 */
package com.cybezo.tran;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarUtils;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.tran.fragment.OfflineFragment;
import com.cybezo.tran.fragment.TransportFragment;
import com.cybezo.tran.fragment.UploadFragment;
import com.cybezo.transport.download.DownloadQueueManager;
import com.cybezo.transport.upload.UploadQueueManager;
import com.cybezo.ui.materialtab.MaterialTab;
import com.cybezo.ui.materialtab.MaterialTabHost;
import com.cybezo.ui.materialtab.MaterialTabListener;
import com.cybezo.ui.view.NoScrollViewPager;

import java.util.ArrayList;

public class TransportListActivityNew extends BaseActivity implements MaterialTabListener {


    public static final String TAG = "TransportListActivityNew";
    private NoScrollViewPager pageSwitcher;
    private MaterialTabHost meteriatab;
    private MaterialTab uploadTab, downloadTab;
    /**
     * Created once and returned by the adapter, so each page keeps one fragment instance; after
     * recreation the adapter replaces them with the restored instances.
     */
    private OfflineFragment mDownloadFragment = new OfflineFragment();
    private UploadFragment mUploadFragment = new UploadFragment();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_transport, null);
        setContentView(view);
        pageSwitcher = (NoScrollViewPager) findViewById(R.id.noscrollswitcher);

        pageSwitcher.setAdapter(new TransportFragmentAdapter(getSupportFragmentManager()));
        // The listener reads meteriatab, which is assigned below; it runs only on page changes,
        // and the first setCurrentItem comes after the tabs exist.
        pageSwitcher.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                meteriatab.setSelectedNavigationItem(position);
            }
        });
        meteriatab = (MaterialTabHost) findViewById(R.id.meteriatab);
        // The tabs are added upload first and download second, so tab positions 0 and 1 match the
        // adapter's pages.
        uploadTab = meteriatab.newTab().setText(updateUploadText()).setTabListener(this);
        meteriatab.addTab(uploadTab);
        downloadTab = meteriatab.newTab().setText(updateDownloadText()).setTabListener(this);
        meteriatab.addTab(downloadTab);
        // With 3 downloads and 2 uploads this opens page 1; on a tie, such as 0 and 0, the upload
        // page opens.
        if (DownloadQueueManager.getDownloadTaskNum() > UploadQueueManager.getUploadTaskNum()) {
            pageSwitcher.setCurrentItem(1);
        } else {
            pageSwitcher.setCurrentItem(0);
        }
        // Each registration here is paired with a removal in onDestroy, so the queue managers stop
        // calling back into this activity once it is destroyed.
        UploadQueueManager.addOnQueueAddedListener(mUploadQueueAdded);
        UploadQueueManager.addOnQueueItemRemovedListener(mUploadRemoveListener);
        DownloadQueueManager.addOnQueueAddedListener(mDownloadQueueAdded);
        DownloadQueueManager.addOnQueueItemRemovedListener(mDownloadQueueRemoved);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UploadQueueManager.removeOnQueueAddedListener(mUploadQueueAdded);
        UploadQueueManager.removeOnQueueItemRemovedListener(mUploadRemoveListener);
        DownloadQueueManager.removeOnQueueAddedListener(mDownloadQueueAdded);
        DownloadQueueManager.removeOnQueueItemRemovedListener(mDownloadQueueRemoved);
    }

    /**
     * All four queue listeners post their refresh with runOnUiThread, so tab text and list views
     * are touched on the UI thread whichever thread the queue manager calls from.
     */
    UploadQueueManager.OnQueueAddedListener mUploadQueueAdded = new UploadQueueManager.OnQueueAddedListener() {

        @Override
        public void onNewItemAdded(ArrayList<LocalcontentItem> newTaskList) {
            AppDebug.d(TAG, "====================================================>>>>>>>>>> Upload onNewItemAdded");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onUploadTabRefresh();
                }
            });
        }
    };

    UploadQueueManager.OnQueueItemRemovedListener mUploadRemoveListener = new UploadQueueManager.OnQueueItemRemovedListener() {

        @Override
        public void onItemRemoved(LocalcontentItem removedLocalcontentItem) {
            AppDebug.d(TAG, "====================================================>>>>>>>>>> Upload onItemRemoved");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onUploadTabRefresh();
                }
            });
        }
    };

    DownloadQueueManager.OnQueueAddedListener mDownloadQueueAdded = new DownloadQueueManager.OnQueueAddedListener() {

        @Override
        public void onNewItemAdded(ArrayList<LocalcontentItem> newTaskList) {
            AppDebug.d(TAG, "====================================================>>>>>>>>>> Download onNewItemAdded");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDownloadTabRefresh();
                }
            });
        }
    };

    DownloadQueueManager.OnQueueItemRemovedListener mDownloadQueueRemoved = new DownloadQueueManager.OnQueueItemRemovedListener() {

        @Override
        public void onItemRemoved(LocalcontentItem removedLocalcontentItem) {
            AppDebug.d(TAG, "====================================================>>>>>>>>>> Download onItemRemoved");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDownloadTabRefresh();
                }
            });
        }
    };

    /**
     * Re-reads the upload count into the tab label, then asks the current upload fragment to
     * reload its list.
     */
    public void onUploadTabRefresh() {
        if (uploadTab != null) {
            // setText returns a tab, which is stored back into the field.
            uploadTab = uploadTab.setText(updateUploadText());
        }
        if (mUploadFragment != null) {
            mUploadFragment.updateList();
        }
    }

    public void onDownloadTabRefresh() {
        if (downloadTab != null) {
            // Same as the upload refresh, but uses the download count and the offline fragment.
            downloadTab = downloadTab.setText(updateDownloadText());
        }
        if (mDownloadFragment != null) {
            mDownloadFragment.updateList();
        }
    }

    private String updateUploadText() {
        int num = UploadQueueManager.getUploadTaskNum();
        // For example, 3 tasks give "上传（3）", with full-width parentheses, and 0 tasks give just
        // "上传".
        return "上传" + (num > 0 ? "（" + num + "）" : "");
    }

    private String updateDownloadText() {
        int num = DownloadQueueManager.getDownloadTaskNum();
        return "离线" + (num > 0 ? "（" + num + "）" : "");
    }

    /**
     * Maps page 0 to the upload fragment and page 1 to the offline fragment.
     */
    class TransportFragmentAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;

        public TransportFragmentAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public BaseFragment getItem(int position) {
            // Any position other than 1 returns the upload fragment.
            return position == 1 ? mDownloadFragment : mUploadFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation, super returns the fragment restored by the FragmentManager rather
            // than calling getItem; storing it keeps the refresh calls aimed at the displayed
            // instance.
            Object item = super.instantiateItem(container, position);
            if (position == 1) {
                mDownloadFragment = (OfflineFragment) item;
            } else {
                mUploadFragment = (UploadFragment) item;
            }
            return item;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        /**
         * Does not call super, so a page's fragment is not detached when it leaves the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Repeats the tab label logic from updateUploadText and updateDownloadText; positions
            // other than 0 or 1 return null.
            String title = null;
            switch (position) {
                case 0:
                    int num = UploadQueueManager.getUploadTaskNum();
                    title = "上传" + (num > 0 ? "（" + num + "）" : "");
                    break;
                case 1:
                    int downloadNum = DownloadQueueManager.getDownloadTaskNum();
                    title = "离线" + (downloadNum > 0 ? "（" + downloadNum + "）" : "");
                    break;
            }
            return title;
        }
    }

    public TransportFragment getCurrentFragment() {
        // Rebuilds the tag FragmentPagerAdapter gives its fragments, "android:switcher:" + view id
        // + ":" + item id. The item id equals the position because getItemId is not overridden.
        String tag = "android:switcher:" + R.id.noscrollswitcher + ":" + pageSwitcher.getCurrentItem();
        return (TransportFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public String getActivityTag() {
        // Yields the class's toString, "class com.cybezo.tran.TransportListActivityNew".
        return TransportListActivityNew.class.toString();
    }

    @Override
    public boolean initActionBar() {
        ActionBarUtils.initSimpleActionBar(this, getString(R.string.tranList), true);
        return true;
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // This works because tab positions match page indices.
        pageSwitcher.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }
}
