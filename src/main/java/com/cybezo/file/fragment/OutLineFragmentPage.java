/*
 * Shows the locally stored items from LibraryService as a date-sorted, pull-to-refresh list, with
 * a blank page when empty and a file-count header. The first load (onActivityCreated) and each
 * pull-down both call initData. The base fragment's hooks loadNextPage and displayNextPage fetch
 * and render the list. Row actions go through mOperatorHandler, which the adapter receives; its
 * results come back in callback, which edits the adapter and may switch to the blank page.
 */
package com.cybezo.file.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.file.adapter.OutLineAdapter;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.orm.LibraryService;
import com.cybezo.sort.ComparatorLocalItemByDate;
import com.cybezo.utils.FileUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OutLineFragmentPage extends BaseFragment {

    /**
     * Built in onCreate, which runs before onCreateView, so it already exists when onCreateView
     * hands it to the adapter.
     */
    private SimpleItemOperatorHandler mOperatorHandler = null;
    /**
     * Each result first dismisses the loading dialog; the adapter is only changed when successed
     * is true, so a failed action leaves the list untouched.
     */
    private OnIemHandlerCallBack callback = new OnIemHandlerCallBack() {
        @Override
        public void onItemHandled(int actionCode, boolean successed, Item requestItems, Bundle result) {
            AppDebug.d(getTag(), " ================================>>>>>> success actionCode "
                    + actionCode
                    + " isSuccessed "
                    + successed);

            CybezoDialogFactory.dismissLoading();
            // 删除item
            if (ActionManager.ACTION_DELETE == actionCode
                    && successed) {
                ToastManager.showToast(getActivity(), " 删除成功");
                // ListView children are only the rows on screen, so the row view is found at
                // adapter index minus first visible position: item 12 with row 10 at the top is
                // child 2.
                mAdapter.removeItem(file_list.getChildAt(mAdapter.getIndexOfItem(requestItems) - file_list.getFirstVisiblePosition()), (LocalcontentItem) requestItems);

                // 如果没有数据则显示空白页
                if (isEmpty()) {
                    showBlankPage();
                }
            }
            // 取消离线
            else if (ActionManager.CANCEL_OFFLINE == actionCode
                    && successed) {
                ToastManager.showToast(getActivity(), " 取消离线成功");
                // Cancel-offline removes by item only, without passing a row view.
                mAdapter.removeItem((LocalcontentItem) requestItems);
                // 如果没有数据则显示空白页
                if (isEmpty()) {
                    showBlankPage();
                }
            }
            // 标星
            else if (ActionManager.ACTION_MARK == actionCode
                    && successed) {
                // The flag is set on the same item object, then the adapter is asked to redraw it.
                requestItems.setIs_frequently_used_item(true);
                updateItem(requestItems);
            }
            // 取消标星
            else if (ActionManager.ACTION_REMOVEMARK == actionCode
                    && successed) {
                requestItems.setIs_frequently_used_item(false);
                updateItem(requestItems);
            }
        }

        @Override
        public void onItemHandled(int actionCode, boolean successed, Bundle result, Item... requestItems) {
            CybezoDialogFactory.dismissLoading();
        }
    };

    /**
     * Puts a confirmation step in front of delete and filters both actions by their action code
     * before reaching the base handler.
     */
    class OutLineSimpleItemOperatorHandler extends SimpleItemOperatorHandler {

        public OutLineSimpleItemOperatorHandler(
                BaseActivity activity, OnIemHandlerCallBack callBack) {
            super(activity, callBack);
        }

        @Override
        public void OnDeleteClickedListener(final int ActionCode, final Item item, final OnIemHandlerCallBack callBack) {
            // 删除前先弹窗确认
            if (ActionCode == ActionManager.ACTION_DELETE) {
                ((BaseActivity) OutLineFragmentPage.this.getActivity()).showPopDialog(
                        "确定要取消离线该文件吗?",
                        "确定",
                        "取消",
                        new SimplePopDialogCallBack(new Bundle()) {
                            @Override
                            public void OnItemClickListener(int position, String text) {
                                // Only position 1 forwards the delete; any other choice silently
                                // drops the request.
                                if (position == 1) {
                                    // The qualified super is needed because inside the anonymous
                                    // callback a plain super would refer to
                                    // SimplePopDialogCallBack.
                                    OutLineSimpleItemOperatorHandler.super.OnDeleteClickedListener(ActionCode, item, callBack);
                                }
                            }
                        });
            }
        }

        @Override
        public void OnCancelOfflineClickedListener(final int ActionCode, final Item item, final OnIemHandlerCallBack callBack) {
            // Codes other than CANCEL_OFFLINE are ignored rather than passed on.
            if (ActionCode == ActionManager.CANCEL_OFFLINE) {
                super.OnCancelOfflineClickedListener(ActionCode, item, callBack);
            }
        }
    }


    private PtrClassicFrameLayout refresh_layout;
    private ListView file_list;
    private FrameLayout blankPage;
    private View loading;

    private OutLineAdapter mAdapter;
    private TextSwitcher mTVFilecountinfo;

    @Override
    protected String getFragmentTag() {
        return "OfflineTab";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a BaseActivity.
        mOperatorHandler = new OutLineSimpleItemOperatorHandler((BaseActivity) getActivity(), callback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filelist, null);
        loading = view.findViewById(R.id.loading);
        // The spinner stays visible until displayNextPage hides it.
        loading.setVisibility(View.VISIBLE);

        mTVFilecountinfo = (TextSwitcher) view.findViewById(R.id.tv_filecountinfo);
        // A TextSwitcher builds its two TextViews from this factory, so it must be set before the
        // first setText call.
        mTVFilecountinfo.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(getActivity());
                t.setTextAppearance(getActivity(), R.style.Little_FileList_Page_Top_Number_Info);
                return t;
            }
        });
        // This placeholder is overwritten by updateItemCount(0, 0) before the view is returned.
        mTVFilecountinfo.setText("正在刷新文件列表…");

        file_list = (ListView) view.findViewById(R.id.file_list);


        refresh_layout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_layout);

        // A pull-down reloads through initData, the same path as the first load. The pull is only
        // allowed when the list cannot scroll further up.
        refresh_layout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        mAdapter = new OutLineAdapter(getActivity(), mOperatorHandler);

        file_list.setAdapter(mAdapter);

        // 查看文件
        file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pictures open a viewer with every picture in the list, and PDFs open the offline
                // PDF viewer; all other types do nothing on tap.
                LocalcontentItem mItem = mAdapter.getItem(position);
                if (mItem == null) {
                    return;
                }
                if (FileUtils.isPictureItem(mItem)) {
                    CybezoRedirector.gotoFileViewer(getActivity(), mItem, getImageList());
                    return;
                }
                if (FileIconUtils.isPdfItem(mItem)) {
                    CybezoRedirector.gotoOfflinePdfViewer(getActivity(), mItem);
                    return;
                }
            }
        });


        blankPage = (FrameLayout) view.findViewById(R.id.emptyview);
        // The empty-view container is optional; the blank layout fills it and stays hidden until
        // the list turns out empty.
        if (blankPage != null) {
            View blank = LayoutInflater.from(getActivity()).inflate(R.layout.outline_blank_page, null);
            blankPage.addView(blank, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            blankPage.setVisibility(View.GONE);
        }

        updateItemCount(0, 0);
        return view;
    }

    /**
     * Reports not empty before the adapter exists, so callback never shows the blank page without
     * views.
     */
    public boolean isEmpty() {
        if (mAdapter != null) {
            return mAdapter.isEmpty();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    protected Object loadNextPage(Bundle bundle) {

        // The bundle is not read; every item is fetched at once, sorted in place, and a null list
        // is passed through unchanged.
        List<LocalcontentItem> list = LibraryService.getInstance(getActivity()).getOutlineItems();

        if (list != null) {
            Collections.sort(list, new ComparatorLocalItemByDate());
        }
        return list;
    }


    @Override
    protected void displayNextPage(Object object) {
        // 渲染界面
        if (object != null && object instanceof List<?>) {
            List<LocalcontentItem> list = (List<LocalcontentItem>) object;
            mAdapter.replaceSource(list);
            if (list.size() > 0) {
                hideBlankPage();
                updateItemCount(0, list.size());
            } else {
                showBlankPage();
                updateItemCount(0, 0);
            }
        } else {
            updateItemCount(0, 0);
        }
        // Runs on every path so the pull-down header always retracts and the spinner disappears.
        refresh_layout.refreshComplete();
        loading.setVisibility(View.GONE);
    }


    public void updateItem(Item mItem) {
        if (mAdapter != null) {
            mAdapter.update(mItem);
        }
    }

    public void removeItem(Item mItem) {
        if (mAdapter != null) {
            mAdapter.removeItem(mItem);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the base fragment's loader and clears it so no load result arrives after detach.
        if (myTask != null) {
            myTask.destroyLoader();
            myTask = null;
        }
    }

    /**
     * Returns null when there is no adapter; otherwise a new list of the picture items, in adapter
     * order, that the viewer can page through.
     */
    protected ArrayList<Item> getImageList() {
        if (mAdapter != null) {
            ArrayList<Item> list = new ArrayList<Item>();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                LocalcontentItem item = mAdapter.getItem(i);
                if (item != null && FileIconUtils.isPictureItem(item)) {
                    list.add(item);
                }
            }
            return list;
        }
        return null;
    }

    public void onRefershPage() {

        // Skips reloading when the fragment is not attached to an activity.
        if (isAdded() && getActivity() != null) {
            initData();
        }

    }

    public void showBlankPage() {
        if (blankPage != null) {
            blankPage.setVisibility(View.VISIBLE);
        }
        // Ends any refresh as well, because callback can reach this outside a load.
        refresh_layout.refreshComplete();

    }

    public void hideBlankPage() {
        if (blankPage != null) {
            blankPage.setVisibility(View.GONE);
        }
    }


    /**
     * Every call in this class passes 0 folders. The file_count_info string must take the label
     * and the two counts in that order.
     */
    public void updateItemCount(int folderCount, int fileCount) {
        if (mTVFilecountinfo != null) {
            String info = String.format(getResources().getString(
                    R.string.file_count_info), getResources().getString(
                    R.string.menu_downloaded_files), folderCount,
                    fileCount);

            mTVFilecountinfo.setText(info);
            mTVFilecountinfo.setVisibility(View.VISIBLE);
        }
    }

}
