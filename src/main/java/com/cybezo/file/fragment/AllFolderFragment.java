/*
 * Shows the contents of one folder and keeps the list in step with the results of operations run
 * on it. Every operation the page starts, including the folder listing requested through
 * OnGetFolderList, goes through an operator handler that is rebuilt whenever it is missing or
 * invalid. Results return to the single callback field, whose branches insert, update or remove
 * rows and switch the blank page. When multi-select changes, onSelectedChange opens or refreshes a
 * bottom popup with review and delete buttons. The popup hands the selection to the handler as an
 * array, and leaving multi-select or changing tab dismisses it.
 */
package com.cybezo.file.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybezo.CybezoApplication;
import com.cybezo.CybezoDialogFactory;
import com.cybezo.R;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.baseutils.ConstValues;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.orm.LibraryService;
import com.cybezo.permissions.PermissionsManager;
import com.cybezo.ui.holder.BaseButtonHolder;
import com.cybezo.utils.SettingProvider;

import java.util.ArrayList;
import java.util.List;

public class AllFolderFragment extends FileListWithUploadProgressFragment {

    /**
     * Bottom action popup for multi-selection. It is null until the first selection opens it and
     * is kept afterwards, so later selection changes refresh it instead of building another.
     */
    protected ShowBottomWindow mSelectedMenuPop;


    @Override
    protected String getFragmentTag() {
        return "AllFolderPage";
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


    /**
     * Closes the selection popup so it does not stay over another tab.
     */
    @Override
    public void onTabChanged() {
        if (mSelectedMenuPop != null) {
            mSelectedMenuPop.dismiss();
        }
    }


    /**
     * Left empty, so cache updates never change this page's rows.
     */
    @Override
    protected void OnUpdateLibraryCache(Item item, ArrayList<Item> items) {

    }

    /**
     * Shared result handler passed to every operation the page starts, so its branches must cover
     * each action code the page can trigger. Single-item results are dropped once the activity is
     * gone or finishing, or the fragment is detached, because the list and the toasts need a live
     * activity.
     */
    protected OnIemHandlerCallBack callback = new OnIemHandlerCallBack() {
        @Override
        public void onItemHandled(int actionCode, boolean isSuccessed, Item requestItems, Bundle result) {

            AppDebug.d("FileListFragment", " ================================>>>>>> success actionCode " + actionCode + " isSuccessed " + isSuccessed);
            if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                return;
            }
            // The loading dialog is dismissed before any branch runs, so a failed operation clears
            // it too.
            CybezoDialogFactory.dismissLoading();
            //删除
            if (ActionManager.ACTION_DELETE == actionCode && isSuccessed) {
                ToastManager.showToast(getActivity(), " 删除成功");
                removeItem(requestItems);
                // When a delete empties the list, the blank page replaces it.
                if (isEmptyPage()) {
                    showBlankPage();
                }
            } else if (ActionManager.ACTION_CREATEFOLDER == actionCode && isSuccessed) {
                ToastManager.showToast(getActivity(), " 创建文件夹成功");
                // The new folder comes back under the "result" key. Its parent is set to the id of
                // the folder the request was made on before it is inserted.
                Item item = (Item) result.getSerializable("result");
                item.setParentID(requestItems.getId());
                addNewItem(item);
                hideBlankPage();
            }
            //标记
            else if (ActionManager.ACTION_MARK == actionCode && isSuccessed) {
                // Marking and unmarking only flip the frequently-used flag locally after success,
                // then redraw that row.
                requestItems.setIs_frequently_used_item(true);
                updateItem(requestItems);
            }
            //取消标记
            else if (ActionManager.ACTION_REMOVEMARK == actionCode && isSuccessed) {
                requestItems.setIs_frequently_used_item(false);
                updateItem(requestItems);
            }
            //彻底删除
            else if (ActionManager.ACTION_DELETE_FROM_TRASH == actionCode && isSuccessed) {
                // Permanent delete and restore both remove the row, since in either case the item
                // leaves this listing.
                ToastManager.showToast(getActivity(), "彻底删除 " + requestItems.getName() + "成功");
                removeItem(requestItems);
            }
            //恢复
            else if (ActionManager.ACTION_RESTORE_FROM_TRASH == actionCode && isSuccessed) {
                ToastManager.showToast(getActivity(), "恢复" + requestItems.getName() + "成功");
                removeItem(requestItems);
            }
            //改名
            else if (ActionManager.ACTION_RENAME_DO == actionCode) {
                // A failed rename is ignored without a message. On success the passed-back request
                // item is redrawn as it is.
                if (isSuccessed) {
                    ToastManager.showToast(getActivity(), " 修改文件名成功 ");
                    updateItem(requestItems);
                }
            }
            //刷新列表
            else if (ActionManager.ACTION_REFERSH_FILE_LIST == actionCode || ActionManager.ACTION_REFERSH_PERSIONAL_FILE_LIST == actionCode || ActionManager.ACTION_REFERSH_COLLABER_FILE_LIST == actionCode) {
                // A failed listing has no result, but the refresh still ends.
                DataTypes.FolderItemBundle folderItems = result != null ? (DataTypes.FolderItemBundle) result.getSerializable("result") : null;
                if (folderItems != null) {
                    // The bundle is stored even when its item list is null. Only a non-null list
                    // replaces the rows and starts the cache update with an empty Bundle.
                    mFolderItems = folderItems;
                    if (folderItems.items != null) {
                        upateFormPageList(folderItems.items, true);
                        mUpdateLibrary.start(new Bundle());
                    }
                    // The collaboration flags update the header whether or not items came back.
                    updateDirector(folderItems.is_invited_collab_folder, folderItems.is_owned_collab_folder, folderItems.is_external_collab_folder);
                }
                // Called for every refresh outcome, including failure or a null bundle, so the
                // refresh always finishes.
                updateDone();
            }
        }

        @Override
        public void onItemHandled(int actionCode, boolean isSuccessed, Bundle result, Item... requestItems) {
            CybezoDialogFactory.dismissLoading();
            //删除
            if (ActionManager.ACTION_MULT_DELETE == actionCode && isSuccessed) {
                ToastManager.showToast(getActivity(), " 删除成功");
                if (requestItems != null) {
                    for (int i = 0; i < requestItems.length; i++) {
                        removeItem(requestItems[i]);
                    }
                }
            }

            if (getActivity() != null) {
                onMultSelectedClicked(false);
                cleanSelector();
            }
        }
    };

    @Override
    protected void OnGetFolderList(Item item) {
        // Reuses the handler unless it is missing or invalid. The listing result lands in the
        // refresh branch of callback.
        if (mOperatorHandler == null || !mOperatorHandler.isValidate()) {
            mOperatorHandler = getOperatorEventHandler();
        }
        mOperatorHandler.OnRefershAllFolderPageList(ActionManager.ACTION_REFERSH_FILE_LIST, item, callback);
    }

    @Override
    protected OnIemHandlerCallBack getOnIemHandlerCallBack() {
        return callback;
    }

    @Override
    protected DataTypes.FolderItemBundle getItemFromLibrary(long itemID, String TitleTag) {
        // Non-positive ids map to 0 before the cache lookup, so -1 reads the same cache as 0. A
        // null cache result becomes an empty list, so a bundle is always built.
        long id = itemID <= 0 ? 0 : itemID;
        List<Item> list = LibraryService.getInstance(getActivity()).getCacheItems(id);
        if (list == null) {
            list = new ArrayList<Item>();
        }
        return createItemBundleByList(list);
    }


    @Override
    public SimpleItemOperatorHandler getOperatorEventHandler() {
        // A new handler is created only when none exists or the old one reports invalid. It is
        // wired to getOnIemHandlerCallBack so its results reach callback.
        if (mOperatorHandler == null || !mOperatorHandler.isValidate()) {
            mOperatorHandler = new AllFolderSimpleItemOperatorHandler((BaseActivity) getActivity(), getOnIemHandlerCallBack());
        }
        return mOperatorHandler;
    }

    @Override
    public View getBlankpageView() {
        View blankPage = LayoutInflater.from(getActivity()).inflate(R.layout.file_blank_page, null);
        return blankPage;
    }

    @Override
    public void onMultSelectedClicked(boolean isChecked) {
        super.onMultSelectedClicked(isChecked);
        // Leaving multi-select also closes the popup. Entering it leaves the popup to
        // onSelectedChange.
        if (!isChecked && mSelectedMenuPop != null) {
            mSelectedMenuPop.dismiss();
        }
    }


    @Override
    public void onSelectedChange(boolean SelectedDateSet, boolean hasFile, boolean hasFolder) {
        // True opens or refreshes the popup with the file and folder mix. False closes it and, if
        // an adapter exists, leaves multi-select mode.
        if (SelectedDateSet) {
            openSelectedMenu(hasFile, hasFolder);
        } else {
            if (mSelectedMenuPop != null)
                mSelectedMenuPop.dismiss();

            if (getAdapter() != null) {
                onMultSelectedClicked(false);
            }
        }
    }


    public void openSelectedMenu(boolean hasFile, boolean hasFolder) {
        // A visible popup is updated in place. Otherwise a new menu view, button holder and popup
        // are built each time.
        if (mSelectedMenuPop != null && mSelectedMenuPop.isShowing()) {
            mSelectedMenuPop.updateState(hasFile, hasFolder);
        } else {
            View v = mInflater.inflate(R.layout.menu_bottom, null);
            mMeuBarHolder = new BaseButtonHolder(getActivity(), v, getOperatorEventHandler());
            mSelectedMenuPop = new ShowBottomWindow(v, hasFile, hasFolder);
            mSelectedMenuPop.setFocusable(false);
            mSelectedMenuPop.setAnimationStyle(R.style.PopupAnimation_bottom);
            int statusBarHeight = 0;
            // On API level 21 and above, the popup is raised by the bottom bar height plus the
            // status bar height. Below that the offset stays 0.
            if (Build.VERSION.SDK_INT > 20)
                statusBarHeight = CybezoApplication.ScreenParams.BottomBarHeight + CybezoApplication.ScreenParams.StatusBarHeight;
            mSelectedMenuPop.showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, statusBarHeight);
        }
    }

    /**
     * Built focusable through the constructor, then set non-focusable, so the list underneath
     * keeps receiving touches while the popup shows.
     */
    class ShowBottomWindow extends PopupWindow {
        private View popView;

        public ShowBottomWindow(View v, boolean hasFile, boolean hasFolder) {
            super(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            this.popView = v;

            final View SendReview = popView.findViewById(R.id.SendReview);
            View Delete = popView.findViewById(R.id.Delete);

            SendReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null)
                        return;

                    List<Item> list = getSelectedList();
                    if (list == null || list.size() <= 0) {
                        return;
                    }

                    // Review is sent only when PermissionsManager.shouldReview accepts the
                    // selection and the contact is not a personal user. Otherwise a toast explains
                    // why for personal users or selections containing folders, and nothing is
                    // shown in other cases.
                    if (PermissionsManager.shouldReview(list) && !SettingProvider.getContact(getActivity()).isPersonal_user()) {
                        Item[] array = new Item[list.size()];
                        array = getSelectedList().toArray(array);
                        mOperatorHandler.OnMultSendReviewClickedListener(31, getSendReviewCallBack(), array);
                        // After the request is handed to the handler, selection mode ends and the
                        // popup closes 100 ms later through the handler.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onMultSelectedClicked(false);
                                dismiss();
                            }
                        }, 100);
                    } else {


                        if (SettingProvider.getContact(getActivity()).isPersonal_user()) {
                            ToastManager.showToast(getActivity(), "个人用户无审阅功能");
                        } else if (PermissionsManager.hasFolder(list)) {
                            ToastManager.showToast(getActivity(), "审阅仅支持文件");
                        }

                    }

                }
            });

            Delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() == null)
                        return;

                    List<Item> list = getSelectedList();
                    if (list == null || list.size() <= 0) {
                        return;
                    }
                    // Delete does nothing when PermissionsManager.deleteable rejects the
                    // selection. Results return through the multi-item onItemHandled of callback.
                    if (!PermissionsManager.deleteable(list)) {
                        return;
                    } else {
                        Item[] array = new Item[list.size()];
                        array = getSelectedList().toArray(array);
                        mOperatorHandler.OnMultDeleteListener(ActionManager.ACTION_MULT_DELETE, getOnIemHandlerCallBack(), array);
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
            updateState(hasFile, hasFolder);
        }

        /**
         * Looks up both buttons again and recomputes their look from the current selection. With a
         * null or empty selection both keep their previous look, and update() still reapplies the
         * popup state.
         */
        public void updateState(boolean hasFile, boolean hasFolder) {

            final View SendReview = popView.findViewById(R.id.SendReview);
            View Delete = popView.findViewById(R.id.Delete);

            List<Item> list = getSelectedList();


            if (list != null && list.size() > 0) {
                if (PermissionsManager.shouldReview(list) && !SettingProvider.getContact(getActivity()).isPersonal_user()) {
                    enableSendReview(SendReview, true);
                } else {
                    enableSendReview(SendReview, false);
                }

                if (PermissionsManager.deleteable(list)) {
                    enableDelete(Delete, true);
                } else {
                    enableDelete(Delete, false);
                }
            }
            update();
        }

    }


    /**
     * Only the icon and the text colour change here. Clickability is not touched.
     */
    private void enableSendReview(View SendReview, boolean hasSendReview) {
        ImageView img = (ImageView) SendReview.findViewById(R.id.sendreview_img);
        TextView text = (TextView) SendReview.findViewById(R.id.sendreview_text);

        if (!hasSendReview) {
            if (img != null) {
                img.setImageResource(R.drawable.review_pressed);
            }
            if (text != null) {
                text.setTextColor(ConstValues.COLOR_TEXT_NORMAL);
            }
        } else {
            if (img != null) {
                img.setImageResource(R.drawable.review_selecter);
            }
            if (text != null) {
                text.setTextColor(ConstValues.COLOR_TEXT_SELECTED);
            }

        }
    }


    /**
     * Besides the icon and colour, clickability is switched, so a disabled delete button produces
     * no clicks.
     */
    private void enableDelete(View DeleteView, boolean hasDeleteView) {
        ImageView img = (ImageView) DeleteView.findViewById(R.id.delete_img);
        TextView text = (TextView) DeleteView.findViewById(R.id.delete_text);

        if (!hasDeleteView) {
            if (img != null) {
                img.setImageResource(R.drawable.delete_pressed);
            }
            if (text != null) {
                text.setTextColor(ConstValues.COLOR_TEXT_NORMAL);
            }
            DeleteView.setClickable(false);
        } else {
            if (img != null) {
                img.setImageResource(R.drawable.delete_normal);
            }
            if (text != null) {
                text.setTextColor(ConstValues.COLOR_TEXT_SELECTED);
            }
            DeleteView.setClickable(true);
        }
    }


    /**
     * Passes through to SimpleItemOperatorHandler. Its only override calls the parent unchanged.
     */
    class AllFolderSimpleItemOperatorHandler extends SimpleItemOperatorHandler {

        public AllFolderSimpleItemOperatorHandler(BaseActivity activity, OnIemHandlerCallBack callBack) {
            super(activity, callBack);
        }

        @Override
        public void OnMarkClickedListener(int ActionCode, Item item, OnIemHandlerCallBack callBack) {
            super.OnMarkClickedListener(ActionCode, item, callBack);
        }
    }


}
