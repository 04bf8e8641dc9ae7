/*
 * Drives the action bar and the pull-up "more" panel of a file viewer for one Item. Call the
 * constructor (or update) for the context and operator handler first, then initUi to find the
 * views, then bindViews each time the shown item changes. bindViews stores the item in mItem, and
 * every click listener reads mItem, mContext and mOperatorHandler from the fields when it fires,
 * not at bind time. Each action passes the item, an ActionManager code and the handler's callback
 * to the handler, and logs an analytics event. More-list rows are told apart only by their display
 * text, and visible icons and rows follow the item's parsed permissions.
 */
package com.cybezo.doc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.BottomSlidinDialog;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.model.Item;
import com.cybezo.model.permission.Permissions;
import com.cybezo.permissions.PermissionsManager;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;
import com.cybezo.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewerButtonHolder {
    public View Comment;

    /**
     * Inflated on the first updateMoreView and added to the list as a non-selectable header; it
     * stays null until then.
     */
    public View headerView;

    public View More;
    public ListView morelistview;
    public View SendReview;
    public View Share;
    /**
     * Held so that a second Wi-Fi warning dismisses the one already open instead of stacking.
     */
    private BaseMessageBox mWifiDialaog;
    private SimpleAdapter adapter;

    /**
     * Backing data for the SimpleAdapter: each map holds an "icon" drawable id and a "text"
     * string, which match the adapter's from-keys. The list is cleared and refilled in place, so
     * the adapter keeps pointing at this same instance.
     */
    private ArrayList<Map<String, Object>> morelist = new ArrayList<Map<String, Object>>();
    private Item mItem;
    protected Context mContext;
    protected SimpleItemOperatorHandler mOperatorHandler;
    /**
     * Optional; when it is null the save-to-photo row does nothing beyond collapsing the panel.
     */
    protected OnItemSaveToPhoto mItemSaveListener;

    private DragdropLayout dragview;

    public void setOnItemSaveToPhoto(OnItemSaveToPhoto listener) {
        this.mItemSaveListener = listener;
    }

    /**
     * The listeners read these fields at click time, so new values take effect without rebinding.
     * The SimpleAdapter keeps the context it was built with.
     */
    public void update(Context mContext, SimpleItemOperatorHandler handler) {
        this.mContext = mContext;
        this.mOperatorHandler = handler;
    }

    public ViewerButtonHolder(Context mContext, SimpleItemOperatorHandler handler) {
        this.mContext = mContext;
        this.mOperatorHandler = handler;
    }

    /**
     * Must run before bindViews: updateMoreView uses morelistview without a null check, and the
     * click handlers use dragview the same way.
     */
    public void initUi(View popView) {
        SendReview = popView.findViewById(R.id.SendReview);
        SendReview = popView.findViewById(R.id.SendReview);
        Share = popView.findViewById(R.id.Share);
        Comment = popView.findViewById(R.id.Comment);
        More = popView.findViewById(R.id.More);
        dragview = (DragdropLayout) popView.findViewById(R.id.dragview);
        morelistview = (ListView) popView.findViewById(R.id.desc);
    }

    /**
     * A null item still builds a list with the label, mark and property rows; only the header text
     * and permission icons are skipped.
     */
    public void bindViews(Item mItem) {
        this.mItem = mItem;
        Bundle mItemBundle = null;
        if (mItem != null) {
            mItemBundle = new Bundle();
            mItemBundle.putSerializable("single_item", mItem);
        }
        checkShared(mItem);
        updateListener(mItemBundle);
        // Has to come before initMoreListHeader, because on the first bind headerView is only
        // assigned inside updateMoreView.
        updateMoreView();
        initMoreListHeader(headerView);
        if (mItem != null) {
            // Runs after checkShared, so it may replace that icon, for example with the unshare
            // image when sharing isn't permitted.
            initPermissions(mItem.parsePermissions());
        }
    }

    /**
     * Collapses the panel only when it is on screen; otherwise the call does nothing.
     */
    public void dismissDragView() {
        if (dragview != null && dragview.isShown()) {
            dragview.minimize();
        }
    }

    public Item getViewItem() {
        return mItem;
    }

    /**
     * Any shared count above zero selects the shared icon; zero or a negative count shows the
     * plain share icon.
     */
    public void checkShared(Item mItem) {
        if (Share != null && mItem != null) {
            ImageView shareimg = (ImageView) Share.findViewById(R.id.share_img);
            if (shareimg != null) {
                if (mItem.getShared() > 0) {
                    shareimg.setImageResource(R.drawable.viewer_shared);
                } else {
                    shareimg.setImageResource(R.drawable.viewer_share);
                }
            }
        }

    }

    /**
     * Rows are added in a fixed order. A picture item that has preview, download, rename and
     * delete permissions, is not marked and is not offline gives eight rows: history, label, mark,
     * download, save to photo, rename, delete, property. A null item gives three rows: label,
     * mark, property.
     */
    private void updateMoreView() {
        morelist.clear();

        if (mItem != null && PermissionsManager.item_preview(mItem.parsePermissions())) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("text", mContext.getString(R.string.originversion));
            item.put("icon", R.drawable.viewer_history);
            morelist.add(item);
        }

        Map<String, Object> item = new HashMap<String, Object>();
        item.put("text", mContext.getString(R.string.label));
        item.put("icon", R.drawable.viewer_label);
        morelist.add(item);

        item = new HashMap<String, Object>();
        // The row text decides which branch of the click handler runs, so marked items show the
        // cancel text and everything else shows the mark text.
        if (mItem != null && mItem.getIs_frequently_used_item()) {
            item.put("text", mContext.getString(R.string.cancel_marked));
            item.put("icon", R.drawable.viewer_uncollect);
        } else {
            item.put("text", mContext.getString(R.string.marked_folder));
            item.put("icon", R.drawable.viewer_collect);
        }
        morelist.add(item);

        // Only PDF and picture items get this row. Its text switches on the item's offline state,
        // which routes a click to either the cancel-offline dialog or the download path.
        if (mItem != null && PermissionsManager.item_download(mItem.parsePermissions())
                && (FileIconUtils.isPdfItem(mItem) || FileIconUtils.isPictureItem(mItem))) {
            item = new HashMap<>();
            if (FileUtils.isItemOfflined(mContext, mItem)) {
                item.put("text", mContext.getString(R.string.cancel_offline));
            } else {
                item.put("text", mContext.getString(R.string.downloaded_files_tolocal));
            }
            item.put("icon", R.drawable.viewer_download);
            morelist.add(item);
        }

        if (mItem != null && FileIconUtils.isPictureItem(mItem)
                && PermissionsManager.item_download(mItem.parsePermissions())) {
            item = new HashMap<String, Object>();
            item.put("text", mContext.getString(R.string.save_to_photo));
            item.put("icon", R.drawable.savepic);
            morelist.add(item);
        }

        if (mItem != null && PermissionsManager.item_rename(mItem.parsePermissions())) {
            item = new HashMap<String, Object>();
            item.put("text", mContext.getString(R.string.rename));
            item.put("icon", R.drawable.viewer_rename);
            morelist.add(item);
        }

        if (mItem != null && PermissionsManager.item_delete(mItem.parsePermissions())) {
            item = new HashMap<String, Object>();
            item.put("text", mContext.getString(R.string.delete));
            item.put("icon", R.drawable.viewer_delect);
            morelist.add(item);
        }
        item = new HashMap<String, Object>();
        item.put("text", mContext.getString(R.string.file_property));
        item.put("icon", R.drawable.viewer_property);
        morelist.add(item);

        // The header count guard makes sure repeat binds don't stack a second header. Passing
        // false for isSelectable means the header row can't be clicked.
        if (morelistview.getHeaderViewsCount() == 0) {
            headerView = LayoutInflater.from(mContext).inflate(R.layout.simple_file_header, null);
            morelistview.addHeaderView(headerView, null, false);
        }

        // Child 0 is the first visible row, which is the header only while the list is scrolled to
        // the top. This refreshes the header text when it is already on screen.
        if (morelistview.getChildAt(0) != null) {
            View headview = morelistview.getChildAt(0);
            initMoreListHeader(headview);
        }

        // Each bind replaces the listener. ListView wraps the adapter when a header exists, so
        // getItemAtPosition already allows for the header offset.
        morelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> child, View view, int position, long id) {
                Map<String, Object> item = (Map<String, Object>) child.getItemAtPosition(position);
                // Rows are matched by comparing this text with string resources, and the first
                // equal branch wins. Two resources with the same text would always run the earlier
                // branch.
                String text = item.get("text").toString();
                if (mContext.getResources().getString(R.string.downloaded_files_tolocal).equals(text)) {
                    // SystemHelper decides from the item size whether to ask for confirmation
                    // first; otherwise the download starts at once.
                    if (SystemHelper.needPopWIDYDialog(mContext, mItem.getSize())) {
                        showWIFYOnlyDialog(ActionManager.ACTION_DOWNLOAD);
                    } else {
                        mOperatorHandler.OnDownloadClickedListener(ActionManager.ACTION_DOWNLOAD, mItem, mOperatorHandler.getCallBack());
                    }
                    MobclickAgent.onEvent(mContext, "Offline");
                } else if (mContext.getResources().getString(R.string.collabmember).equals(text)) {
                    mOperatorHandler.OnCollabMemberClickedListener(ActionManager.ACTION_COLLAB_MEMBER, mItem, mOperatorHandler.getCallBack());
                    MobclickAgent.onEvent(mContext, "CollabMember");
                    dragview.minimize();
                } else if (mContext.getResources().getString(R.string.rename).equals(text)) {
                    mOperatorHandler.OnRenameClickedListener(ActionManager.ACTION_RENAME, mItem, mOperatorHandler.getCallBack());
                    MobclickAgent.onEvent(mContext, "Rename");
                } else if (mContext.getResources().getString(R.string.delete).equals(text)) {
                    mOperatorHandler.OnDeleteClickedListener(ActionManager.ACTION_DELETE, mItem, mOperatorHandler.getCallBack());
                    MobclickAgent.onEvent(mContext, "Delete");
                } else if (mContext.getResources().getString(R.string.save_to_photo).equals(text)) {
                    if (mItemSaveListener != null) {
                        mItemSaveListener.onSave(mItem);
                    }
                } else if (mContext.getResources().getString(R.string.label).equals(text)) {
                    mOperatorHandler.OnLabelClickedListener(ActionManager.ACTION_LABEL, mItem, mOperatorHandler.getCallBack());
                    MobclickAgent.onEvent(mContext, "Label");
                } else if (mContext.getResources().getString(R.string.cancel_offline).equals(text)) {
                    // Cancelling offline is only requested from the confirm callback; the cancel
                    // button does nothing.
                    BottomSlidinDialog dialog = new BottomSlidinDialog(mContext, "确定要取消离线该文件吗？", "取消", new PopDialogCallBack() {

                        @Override
                        public void OnItemClickListener(int position, String text) {
                            mOperatorHandler.OnCancelOfflineClickedListener(ActionManager.CANCEL_OFFLINE, mItem,
                                    mOperatorHandler.getCallBack());
                            MobclickAgent.onEvent(mContext, "CancelOffline");
                        }

                        @Override
                        public void onCancleClick() {

                        }
                    }, "确定");

                    // The fragment manager comes from a cast, so this branch needs mContext to be
                    // a BaseActivity.
                    dialog.show(((BaseActivity) mContext).getSupportFragmentManager(), "cancelOffine");
                } else if (mContext.getResources().getString(R.string.folder_property).equals(text)
                        || mContext.getResources().getString(R.string.file_property).equals(text)) {
                    mOperatorHandler.OnPropertyIconClicked(ActionManager.ACTION_PROPERTY, mItem, mOperatorHandler.getCallBack());
                    MobclickAgent.onEvent(mContext, "Property");
                } else if (mContext.getResources().getString(R.string.marked_folder).equals(text)
                        || mContext.getResources().getString(R.string.cancel_marked).equals(text)) {
                    if (mItem != null) {
                        // Removal is chosen when the item is flagged as frequently used or has any
                        // id of zero or more. An item with flag false and id 0 therefore still
                        // counts as marked and gets ACTION_REMOVEMARK.
                        if (mItem.getIs_frequently_used_item() || mItem.getFrequently_used_item_id() >= 0) {
                            mOperatorHandler.OnMarkClickedListener(ActionManager.ACTION_REMOVEMARK, mItem,
                                    mOperatorHandler.getCallBack());
                            MobclickAgent.onEvent(mContext, "RemoveMarked");
                        } else {
                            mOperatorHandler.OnMarkClickedListener(ActionManager.ACTION_MARK, mItem,
                                    mOperatorHandler.getCallBack());
                            MobclickAgent.onEvent(mContext, "Marked");
                        }
                    }
                } else if (mContext.getResources().getString(R.string.originversion).equals(text)) {
                    mOperatorHandler.OnHostoryClickedListener(ActionManager.ACTION_HOSTORY, mItem, mOperatorHandler.getCallBack());
                    MobclickAgent.onEvent(mContext, "OriginVersion");
                }
                // Runs after every branch, so the panel collapses even while a dialog or save
                // callback has only just started.
                dragview.minimize();
            }
        });
        // The adapter is built once, because it wraps the same morelist instance. Later rebuilds
        // only need the notifyDataSetChanged call below.
        if (morelistview.getAdapter() == null || adapter == null) {
            adapter = new SimpleAdapter(mContext, morelist, R.layout.viewer_pop_item, new String[]{"icon", "text"}
                    , new int[]{R.id.icon, R.id.settingtext});
            morelistview.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each listener checks permissions when it is clicked, not when it is set, so a later
     * bindViews with new permissions applies without re-registering.
     */
    protected void updateListener(final Bundle bundle) {

        if (Comment != null) {
            Comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Without comment permission the tap is ignored silently; initPermissions dims
                    // the icon to show this.
                    if (mItem != null && PermissionsManager.item_comment(mItem.parsePermissions())) {
                        mOperatorHandler.OnCommentClickedListener(ActionManager.ACTION_COMMENT, mItem, mOperatorHandler.getCallBack());
                        MobclickAgent.onEvent(mContext, "FileCommentList");
                    }
                }
            });
        }

        if (SendReview != null) {
            SendReview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Needs download permission and a non-personal account. A personal account
                    // gets a toast, while a non-personal account without download permission gets
                    // no feedback.
                    if (mItem != null && (PermissionsManager.item_download(mItem.parsePermissions())) && !SettingProvider.getContact(mContext).isPersonal_user()) {
                        mOperatorHandler.OnSendReviewClickedListener(ActionManager.ACTION_SENDREVIEW, mItem, mOperatorHandler.getCallBack());
                        MobclickAgent.onEvent(mContext, "SendReview");
                    } else if (SettingProvider.getContact(mContext).isPersonal_user()) {
                        ToastManager.showToast(mContext, "您的帐号类型为个人帐号，无法使用此功能");
                    }
                }
            });
        }

        if (Share != null) {
            Share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (mItem != null && PermissionsManager.item_share(mItem.parsePermissions())) {
                        mOperatorHandler.OnShareClickedListener(ActionManager.ACTION_SHARED, mItem, mOperatorHandler.getCallBack());
                        MobclickAgent.onEvent(mContext, "Share");
                    }
                }
            });
        }

        if (More != null) {
            More.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dragview.getChildAt(0);
                    // Toggles while the panel is visible or expanded. Otherwise it makes the panel
                    // visible and expands it 100 ms later, which gives the layout a pass before
                    // maximize runs.
                    if (dragview.isShown() || dragview.hasExpand()) {
                        if (dragview.hasExpand()) {
                            dragview.minimize();
                        } else {
                            dragview.maximize();
                        }
                    } else {
                        dragview.setVisibility(View.VISIBLE);
                        dragview.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dragview.maximize();
                            }
                        }, 100);
                    }

                }
            });
        }
    }

    /**
     * The icon states mirror the checks in the click listeners, so a button that looks disabled
     * also ignores taps. Share uses checkShared() here, while checkShared(Item) uses getShared().
     */
    public void initPermissions(Permissions[] permissions) {
        ImageView img;
        if (Share != null) {
            img = (ImageView) Share.findViewById(R.id.share_img);
            if (!PermissionsManager.item_share(permissions)) {
                if (img != null) {
                    img.setImageResource(R.drawable.viewer_unshare);
                }
            } else {
                if (img != null) {
                    if (mItem != null && mItem.checkShared()) {
                        img.setImageResource(R.drawable.viewer_shared);
                    } else {
                        img.setImageResource(R.drawable.viewer_share);
                    }
                }
            }
        }
        if (SendReview != null) {
            img = (ImageView) SendReview.findViewById(R.id.sendreview_img);
            // The greyed review icon covers both cases the click handler rejects: no download
            // permission, or a personal account.
            if (!PermissionsManager.item_download(permissions) || SettingProvider.getContact(mContext).isPersonal_user()) {
                if (img != null) {
                    img.setImageResource(R.drawable.viewer_unpreview_toolbar_review);
                }
            } else {
                if (img != null) {
                    img.setImageResource(R.drawable.viewer_review);
                }
            }
        }
        if (Comment != null) {
            img = (ImageView) Comment.findViewById(R.id.comment_img);
            if (!PermissionsManager.item_comment(permissions)) {
                if (img != null) {
                    // The comment button is dimmed by alpha rather than by a different image; 0.3
                    // marks it as not allowed, and 1 restores full opacity.
                    img.setAlpha(0.3F);
                }
            } else {
                if (img != null) {
                    img.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Returns early with no item, so the header keeps whatever text it last had. A null headview
     * makes a fresh inflated view that isn't attached to anything here.
     */
    protected void initMoreListHeader(View headview) {

        if (mItem == null) {
            return;
        }
        if (headview == null) {
            headview = LayoutInflater.from(mContext).inflate(R.layout.simple_file_header, null);
        }
        TextView name = (TextView) headview.findViewById(R.id.album_name);
        AppDebug.d("initMoreListHeader", "================================>>>>>>>>>> name " + mItem.getName());
        if (name != null) {
            name.setText(mItem.getName());
        }
        TextView album_date = (TextView) headview.findViewById(R.id.album_date);
        if (album_date != null) {
            // The modified time is preferred over the created time. If both are null the text is
            // left unchanged. Output is the formatted size, a comma, then the interval string from
            // Utils.getInterval.
            if (mItem.getModified_at() != null) {
                album_date.setText((FileUtils.formetFileSize(mItem.getSize()) + " , "
                        + Utils.getInterval(mItem.getModified_at())));
            } else if (mItem.getCreated_at() != null) {
                album_date.setText((FileUtils.formetFileSize(mItem.getSize()) + ", " + Utils.getInterval(mItem
                        .getCreated_at())));
            }
        }

    }

    /**
     * Only a BaseActivity context can host the dialog. For any other context no dialog is shown
     * and the download never starts.
     */
    protected void showWIFYOnlyDialog(final int action) {
        if (mWifiDialaog != null) {
            mWifiDialaog.dismiss();
        }
        if (mContext instanceof BaseActivity) {
            mWifiDialaog = MessageBoxFactory.createSimpleTips(mContext.getString(R.string.tips),
                    mContext.getString(R.string.sure), mContext.getString(R.string.cancel),
                    MessageBoxFactory.ALERT_TYPE.INFO, "当前操作可能耗费较多流量，确定继续吗？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Confirming the dialog runs the same download call as the direct
                            // path, using the action passed in.
                            mOperatorHandler.OnDownloadClickedListener(action, mItem, mOperatorHandler.getCallBack());
                            MobclickAgent.onEvent(mContext, "Delete");
                        }
                    });
            mWifiDialaog.show(((BaseActivity) mContext).getSupportFragmentManager(), "wify");
        }
    }

    /**
     * Lets the host carry out saving an image item to the photo library, since this holder only
     * forwards the item.
     */
    public interface OnItemSaveToPhoto {
        void onSave(Item mItem);
    }
}
