/*
 * Shows the trash page as a file list: it asks the operator handler for trashed items and reads
 * cached children from the library service. The shared callback applies the results of refresh,
 * restore and permanent-delete actions to the list, dropping handled items and showing toasts or a
 * tip. The inner handler puts a confirmation dialog before each restore or permanent delete and
 * then hands the chosen action to its base class. A bottom popup, opened while multi-select is on,
 * sends the selected items to the same handler and then leaves multi-select.
 */
package com.cybezo.file.fragment;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cybezo.CybezoApplication;
import com.cybezo.CybezoDialogFactory;
import com.cybezo.R;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.orm.LibraryService;
import com.cybezo.ui.holder.BaseButtonHolder;

import java.util.ArrayList;
import java.util.List;

public class TrashFragment extends FileListFragment {
    /**
     * Bottom menu for multi-select; it is null until the first menu is opened, and it is reused
     * only while it is still showing.
     */
    protected ShowBottomWindow mSelectedMenuPop;

    @Override
    protected String getFragmentTag() {
        return "TrashPage";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void OnGetFolderList(Item item) {
        // The handler is rebuilt here, just as getOperatorEventHandler does, so the trash-list
        // request never goes through a handler that is missing or no longer valid.
        if (mOperatorHandler == null || !mOperatorHandler.isValidate()) {
            mOperatorHandler = getOperatorEventHandler();
        }
        mOperatorHandler.OnRefershTrashPageList(ActionManager.ACTION_GETTRASH_LIST, item, callback);
    }

    /**
     * One callback serves every trash action; getOperatorEventHandler gives it to the handler, so
     * each result comes back through these two overloads.
     */
    protected OnIemHandlerCallBack callback = new OnIemHandlerCallBack() {
        @Override
        public void onItemHandled(int actionCode, boolean isSuccessed, Item requestItems, Bundle result) {

            AppDebug.d(FileListFragment.class.getSimpleName(), " ================================>>>>>> success actionCode " + actionCode + " isSuccessed " + isSuccessed);
            // The page stops when the activity is gone or finishing, or the fragment is detached,
            // because toasts, dialogs and list changes need a live activity. Here the loading
            // dialog is dismissed only after that check passes.
            if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                return;
            }
            CybezoDialogFactory.dismissLoading();
            if (ActionManager.ACTION_DELETE_FROM_TRASH == actionCode && isSuccessed) {
                ToastManager.showToast(getActivity(), "彻底删除 " + requestItems.getName() + "成功");
                removeItem(requestItems);
            } else if (ActionManager.ACTION_RESTORE_FROM_TRASH == actionCode) {//还原文件
                if (isSuccessed) {
                    ToastManager.showToast(getActivity(), "还原" + requestItems.getName() + "成功");
                    removeItem(requestItems);
                } else {
                    ToastManager.showToast(getActivity(), "还原" + requestItems.getName() + "失败");
                }
            } else if (ActionManager.ACTION_RESTORE_FROM_TRASH_TO_ROOTDIR == actionCode) {//文件夹已经被彻底删除
                removeItem(requestItems);
                MessageBoxFactory.createSimpleTips("提示", "确定", "原所在文件夹不存在,文件(夹)已经被还原至根目录")
                        .show(getActivity().getSupportFragmentManager(), "提示");
            } else if (ActionManager.ACTION_REFERSH_FILE_LIST == actionCode || (ActionManager.ACTION_GETTRASH_LIST == actionCode)) {
                // A refresh result carries a DataTypes.FolderItemBundle under the key "result".
                // The list is updated and the library update started only when that bundle and its
                // items are present, while updateDone runs in every case.
                if (result != null) {
                    DataTypes.FolderItemBundle bundle = (DataTypes.FolderItemBundle) result.getSerializable("result");
                    if (bundle != null && bundle.items != null) {
                        upateFormPageList(bundle.items, true);
                        mUpdateLibrary.start(new Bundle());
                    }
                }
                updateDone();
            }

        }

        @Override
        public void onItemHandled(int actionCode, boolean isSuccessed, Bundle result, Item... requestItems) {
            // Unlike the single-item overload, this one dismisses the loading dialog before
            // checking that the activity is still alive.
            CybezoDialogFactory.dismissLoading();
            if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                return;
            }
            if (ActionManager.ACTION_MULT_RESTORE == actionCode && isSuccessed) {//还原文件
                ToastManager.showToast(getActivity(), " 还原成功");
                if (requestItems != null) {
                    for (int i = 0; i < requestItems.length; i++) {
                        removeItem(requestItems[i]);
                    }
                    // After the restored items are removed, the blank trash page is shown if none
                    // are left.
                    if (isEmptyPage()) {
                        showBlankPage();
                    }
                }
            } else if (ActionManager.ACTION_MULT_CLEAN_TRASH == actionCode && isSuccessed) {//彻底删除
                ToastManager.showToast(getActivity(), " 彻底删除成功");
                if (requestItems != null) {
                    for (int i = 0; i < requestItems.length; i++) {
                        removeItem(requestItems[i]);
                    }
                    if (isEmptyPage()) {
                        showBlankPage();
                    }
                }
            } else if (ActionManager.ACTION_RESTORE_FROM_TRASH_TO_ROOTDIR == actionCode) {//文件夹已经被彻底删除
                // Every item in the request is removed, with no success check, before the tip
                // about the root folder is shown.
                for (int i = 0; i < requestItems.length; i++) {
                    removeItem(requestItems[i]);
                }
                MessageBoxFactory.createSimpleTips("提示", "确定", "原所在文件夹不存在,文件(夹)已经被还原至根目录")
                        .show(getActivity().getSupportFragmentManager(), "提示");
            }
        }
    };

    @Override
    protected OnIemHandlerCallBack getOnIemHandlerCallBack() {
        return callback;
    }

    /**
     * Left empty, so the trash page adds no caching step when folders are loaded.
     */
    @Override
    protected void OnUpdateLibraryCache(Item folderItem, ArrayList<Item> folder) {
    }

    @Override
    protected DataTypes.FolderItemBundle getItemFromLibrary(long parentId, String titleStr) {
        List<Item> node = null;
        Resources resources = getResources();
        // The trash root is recognised only when parentId is 0 and the title matches the trash
        // menu string; it then reads all items in the trash. Any other pair reads the cached
        // children of parentId.
        if (parentId == 0 && resources.getString(R.string.menu_trash).equals(titleStr)) { //表示要获取根目录
            node = LibraryService.getInstance(getActivity()).getInTrashItem();
        } else {
            node = LibraryService.getInstance(getActivity()).getCacheItems(parentId);
        }
        // A null result from the library service becomes an empty list, so the bundle is always
        // built from a list.
        if (node == null) {
            node = new ArrayList<>();
        }
        return createItemBundleByList(node);
    }

    @Override
    public View getBlankpageView() {
        // Inflated with no parent view, so it takes no layout params from a container.
        return LayoutInflater.from(getActivity()).inflate(R.layout.trash_blank_page, null);
    }

    @Override
    public SimpleItemOperatorHandler getOperatorEventHandler() {
        // Built lazily and rebuilt whenever the current handler is no longer valid. It always gets
        // this page's callback.
        if (mOperatorHandler == null || !mOperatorHandler.isValidate()) {
            mOperatorHandler = new TrashSimpleItemOperatorHandler((BaseActivity) getActivity(), getOnIemHandlerCallBack());
        }
        return mOperatorHandler;
    }

    /**
     * Puts a confirmation popup in front of each restore and permanent-delete action. Only a
     * choice of index 1 forwards to the base implementation, so any other choice cancels the
     * action.
     */
    class TrashSimpleItemOperatorHandler extends SimpleItemOperatorHandler {

        public TrashSimpleItemOperatorHandler(BaseActivity activity, OnIemHandlerCallBack handlerCallBack) {
            super(activity, handlerCallBack);
        }

        /**
         * Left empty, so nothing is prepared here before a trash action runs.
         */
        @Override
        protected void OnPrepareDoing(int ActionCode, Item item) {

        }

        @Override
        public void OnRestoreClickedListener(final int ActionCode, final Item item, final OnIemHandlerCallBack callBack) {
            ((BaseActivity) getActivity()).showPopDialog(item.isFolder() ? "要还原文件夹吗?" : "要还原文件吗?", "还原", "取消",
                    new SimplePopDialogCallBack(new Bundle()) {
                        @Override
                        public void OnItemClickListener(int index, String TitlileString) {
                            if (index == 1) {
                                // The qualified super call is needed because a plain super inside
                                // the anonymous callback would refer to SimplePopDialogCallBack,
                                // not to the base handler.
                                TrashSimpleItemOperatorHandler.super.OnRestoreClickedListener(ActionCode, item, callBack);
                            }
                        }
                    });
        }

        @Override
        public void OnMultRestoreClickedListener(final int ActionCode, final OnIemHandlerCallBack callBack, final Item... items) {
            ((BaseActivity) getActivity()).showPopDialog("要还原文件吗？", "还原", "取消",
                    new SimplePopDialogCallBack(new Bundle()) {
                        @Override
                        public void OnItemClickListener(int index, String TitlileString) {
                            if (index == 1) {
                                // The same items array captured from the click is passed on
                                // unchanged, so the base handler sees exactly the selection made
                                // at that moment.
                                TrashSimpleItemOperatorHandler.super.OnMultRestoreClickedListener(ActionCode, callBack, items);
                            }
                        }
                    });
        }

        @Override
        public void OnClearTrashClickedListener(final int ActionCode, final Item item, final OnIemHandlerCallBack callBack) {
            ((BaseActivity) getActivity()).showPopDialog(item.isFolder() ? "要彻底删除文件夹吗?" : "要彻底删除文件吗?", "确定", "取消",
                    new SimplePopDialogCallBack(new Bundle()) {
                        @Override
                        public void OnItemClickListener(int index, String TitlileString) {
                            if (index == 1) {
                                // Reached only after the user confirms; the base handler then runs
                                // the permanent delete and reports back to callBack.
                                TrashSimpleItemOperatorHandler.super.OnClearTrashClickedListener(ActionCode, item, callBack);
                            }
                        }
                    });
        }

        @Override
        public void OnMultClearTrashClickedListener(final int ActionCode, final OnIemHandlerCallBack callBack, final Item... items) {
            ((BaseActivity) getActivity()).showPopDialog("要彻底删除文件吗?", "确定", "取消",
                    new SimplePopDialogCallBack(new Bundle()) {
                        @Override
                        public void OnItemClickListener(int index, String TitlileString) {
                            if (index == 1) {
                                // The multi-item permanent delete goes to the base handler only
                                // after confirmation; it reports through callBack with
                                // ACTION_MULT_CLEAN_TRASH.
                                TrashSimpleItemOperatorHandler.super.OnMultClearTrashClickedListener(ActionCode, callBack, items);
                            }
                        }
                    });
        }


    }

    @Override
    public void onSelectedChange(boolean isChangeToMultiState, boolean isSelectedNone, boolean isSelectedFolder) {
        // Turning multi-select on opens the bottom menu or refreshes it. Turning it off dismisses
        // the menu and, if an adapter exists, leaves multi-select on the list.
        if (isChangeToMultiState) {
            openSelectedMenu(isSelectedNone, isSelectedFolder);
        } else {
            if (mSelectedMenuPop != null) {
                mSelectedMenuPop.dismiss();
            }
            if (getAdapter() != null) {
                onMultSelectedClicked(false);
            }
        }
    }

    public void openSelectedMenu(boolean isSelectedNone, boolean isSelectedFolder) {
        // A menu that is already showing is refreshed in place. Otherwise a new layout, button
        // holder and window are created, so each fresh menu gets its own views.
        if (mSelectedMenuPop != null && mSelectedMenuPop.isShowing()) {
            mSelectedMenuPop.updateState(isSelectedNone, isSelectedFolder);
        } else {
            View popView = mInflater.inflate(R.layout.menu_bottom_trash, null);
            // The button holder is wired to the same operator handler that the list uses.
            mMeuBarHolder = new BaseButtonHolder(getActivity(), popView, getOperatorEventHandler());
            mSelectedMenuPop = new ShowBottomWindow(popView, isSelectedNone, isSelectedFolder);
            mSelectedMenuPop.setFocusable(false);
            mSelectedMenuPop.setAnimationStyle(R.style.PopupAnimation_bottom);
            int offsetY = 0; //高度大于20就是5.0，需要增加BottomMenuBarHeight的高度
            // On SDK levels above 20 the popup is raised by the bottom bar height plus the status
            // bar height. For example, heights of 96 and 48 give an offsetY of 144 pixels above
            // the bottom edge; on older levels it sits at 0.
            if (android.os.Build.VERSION.SDK_INT > 20) {
                offsetY = CybezoApplication.ScreenParams.BottomBarHeight + CybezoApplication.ScreenParams.StatusBarHeight;
            }
            mSelectedMenuPop.showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offsetY);
        }
    }

    @Override
    public void onTabChanged() {
        // Switching tabs closes the bottom menu so that it does not stay over another page.
        if (mSelectedMenuPop != null) {
            mSelectedMenuPop.dismiss();
        }
    }

    class ShowBottomWindow extends PopupWindow {

        private View popView;

        public ShowBottomWindow(View contentView, boolean isSelectedNone, boolean isSelectedFolder) {
            // The window is created as focusable but the constructor turns this off again, so
            // touches outside it still reach the list underneath.
            super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popView = contentView;
            View delete = popView.findViewById(R.id.clear_trash);
            View restore = popView.findViewById(R.id.restore);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    // The selection is copied into an array sized to its count; an empty or null
                    // selection does nothing at all.
                    List<Item> temp = getSelectedList();
                    if (temp != null && temp.size() > 0) {
                        Item[] operatorItems = new Item[temp.size()];
                        operatorItems = getSelectedList().toArray(operatorItems);
                        // This only opens the confirmation dialog. The delete runs later through
                        // the callback, if it is confirmed.
                        mOperatorHandler.OnMultClearTrashClickedListener(ActionManager.ACTION_MULT_CLEAN_TRASH, getOnIemHandlerCallBack(), operatorItems);
                        // After 100 ms the page leaves multi-select and closes this menu, while
                        // the confirmation dialog stays open.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onMultSelectedClicked(false);
                                dismiss();
                            }
                        }, 100);

                    }
                }
            });
            restore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() == null) {
                        return;
                    }
                    List<Item> temp = getSelectedList();
                    if (temp != null && temp.size() > 0) {
                        Item[] operatorItems = new Item[temp.size()];
                        operatorItems = getSelectedList().toArray(operatorItems);
                        // Same flow as the delete button, but it uses the restore action code, so
                        // results arrive in the ACTION_MULT_RESTORE branch of the callback.
                        mOperatorHandler.OnMultRestoreClickedListener(ActionManager.ACTION_MULT_RESTORE, getOnIemHandlerCallBack(), operatorItems);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onMultSelectedClicked(false);
                                dismiss();
                            }
                        }, 100);
                    }
                }
            });
            setFocusable(false);
            updateState(isSelectedNone, isSelectedFolder);
        }

        /**
         * Both flags are ignored; the method only calls PopupWindow.update() to refresh the window
         * that is showing.
         */
        public void updateState(boolean isSelectedNone, boolean isSelectedFolder) {
            update();
        }

    }


}
