/*
 * Wires the action buttons of a file or folder view to a SimpleItemOperatorHandler. The
 * constructor looks up each optional button by id. bindViews then stores the item, sets the share
 * icon, installs click listeners and applies the item's permissions. Each listener reads mItem
 * when clicked, checks a PermissionsManager rule on the item's parsed permissions, and passes an
 * ActionManager action code, the item and the handler's callback to the handler, usually logging a
 * MobclickAgent event. The More button builds a bottom menu from the item's type and permissions
 * and dispatches on the text of the chosen entry.
 */
package com.cybezo.ui.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.BottomSlidinDialog;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.framework.popwindowcallback.PopDialogCallBack;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.orm.LibraryService;
import com.cybezo.permissions.PermissionsManager;
import com.cybezo.utils.SettingProvider;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared item field and the button views, and turns button clicks into calls on the
 * operator handler.
 */
public class BaseButtonHolder extends BaseViewHolder {
    /**
     * Receives every action triggered from this holder; the listeners never null-check it, so it
     * must be non-null before any button is clicked.
     */
    protected SimpleItemOperatorHandler mOperatorHandler;

    /**
     * A missing id gives a null view, and every listener block and checkShared tests for null
     * before use, so one holder serves layouts with different button sets.
     */
    public BaseButtonHolder(Context mContext, View rootView, SimpleItemOperatorHandler handler) {
        super(mContext, rootView);
        this.mOperatorHandler = handler;
        AddFolder = rootView.findViewById(R.id.AddFolder);
        SendReview = rootView.findViewById(R.id.SendReview);
        Viewer = rootView.findViewById(R.id.Viewer);
        Delete = rootView.findViewById(R.id.Delete);
        Cooperation = rootView.findViewById(R.id.Cooperation);
        Comment = rootView.findViewById(R.id.Comment);
        Label = rootView.findViewById(R.id.Label);
        Share = rootView.findViewById(R.id.Share);
        Rename = rootView.findViewById(R.id.Rename);
        Upload = rootView.findViewById(R.id.Upload);
        More = rootView.findViewById(R.id.more);
        Copy = rootView.findViewById(R.id.Copy);
        msgHos = rootView.findViewById(R.id.msgHos);
        Comment = rootView.findViewById(R.id.Comment);
        Restore = rootView.findViewById(R.id.restore);
        ClearTrash = rootView.findViewById(R.id.clear_trash);
    }

    /**
     * mItem is assigned first because every listener installed by updateListener reads that field
     * when clicked rather than capturing the item now. The Bundle carries the item under
     * "single_item" and stays null when item is null.
     */
    public void bindViews(Item item) {
        mItem = item;
        Bundle bundle = null;
        if (item != null) {
            bundle = new Bundle();
            bundle.putSerializable("single_item", item);
        }
        checkShared(item);
        updateListener(bundle);
        // Permissions are applied only for a non-null item, since parsePermissions is called on
        // it, and only after the listeners exist.
        if (item != null)
            initPermissions(item.parsePermissions());
    }

    /**
     * Left empty; this holder is configured through bindViews rather than a Bundle.
     */
    @Override
    public void setupView(Bundle bundle) {

    }

    /**
     * A shared count above zero shows the share_already icon, and zero or less shows share_normal;
     * for example getShared() of 2 gives share_already. A null Share view, a null item or a
     * missing share_img child leaves the icon as it was.
     */
    public void checkShared(Item item) {
        if (Share != null && item != null) {
            ImageView shareimg = (ImageView) Share.findViewById(R.id.share_img);
            if (shareimg != null) {
                if (item.getShared() > 0) {
                    shareimg.setImageResource(R.drawable.share_already);
                } else {
                    shareimg.setImageResource(R.drawable.share_normal);
                }
            }
        }
    }

    /**
     * Listeners are re-created on every bind and read the field mItem, so a click always acts on
     * the currently bound item. Permissions are parsed again on each click. A null item or a
     * denied permission makes most clicks do nothing, with no message.
     */
    protected void updateListener(final Bundle bundle) {
        if (AddFolder != null) {
            AddFolder.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 // Adding a folder needs upload permission and goes
                                                 // through OnDownloadClickedListener, so the handler
                                                 // tells it apart only by ACTION_ADDFOLDER.
                                                 if (mItem != null && PermissionsManager.item_upload(mItem.parsePermissions())) {
                                                     mOperatorHandler.OnDownloadClickedListener(ActionManager.ACTION_ADDFOLDER, mItem, mOperatorHandler.getCallBack());
                                                     MobclickAgent.onEvent(mContext, "CreateFolder");
                                                 }
                                             }
                                         }

            );
        }
        if (SendReview != null) {
            SendReview.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Personal accounts are refused with a toast saying
                                                  // the account is personal and cannot use this
                                                  // feature. This happens before any item or
                                                  // permission check; other accounts need download
                                                  // permission.
                                                  if (SettingProvider.getContact(mContext).isPersonal_user()) {
                                                      ToastManager.showToast(mContext, "您的帐号类型为个人帐号，无法使用此功能");
                                                  } else if (mItem != null && PermissionsManager.item_download(mItem.parsePermissions())) {
                                                      mOperatorHandler.OnSendReviewClickedListener(ActionManager.ACTION_SENDREVIEW, mItem, mOperatorHandler.getCallBack());
                                                      MobclickAgent.onEvent(mContext, "SendReview");
                                                  }
                                              }
                                          }

            );
        }
        if (Label != null) {
            Label.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Unlike the other buttons, Label checks neither the
                                             // item nor a permission, so a null mItem is passed to
                                             // the handler as is.
                                             mOperatorHandler.OnLabelClickedListener(ActionManager.ACTION_LABEL, mItem, mOperatorHandler.getCallBack());
                                             MobclickAgent.onEvent(mContext, "Label");
                                         }
                                     }

            );
        }
        if (Viewer != null) {
            Viewer.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Viewing needs preview permission and also goes
                                              // through OnDownloadClickedListener, marked by
                                              // ACTION_VIEWER.
                                              if (mItem != null && PermissionsManager.item_preview(mItem.parsePermissions())) {
                                                  mOperatorHandler.OnDownloadClickedListener(ActionManager.ACTION_VIEWER, mItem, mOperatorHandler.getCallBack());
                                                  MobclickAgent.onEvent(mContext, "Viewer");
                                              }

                                          }
                                      }

            );
        }
        if (Delete != null) {
            Delete.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              if (mItem != null && PermissionsManager.item_delete(mItem.parsePermissions())) {
                                                  // Deletion goes through showDeleteSureDialog so that
                                                  // a subclass can put a confirmation step in between.
                                                  showDeleteSureDialog(Delete);
                                              }
                                          }
                                      }

            );
        }
        if (Cooperation != null) {
            Cooperation.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   // Opens the collaboration screen with no permission
                                                   // check. The cast throws ClassCastException if the
                                                   // holder was built with a Context that is not a
                                                   // BaseActivity.
                                                   CybezoRedirector.gotoSendCollabActivity((BaseActivity) mContext, mItem);
                                               }
                                           }

            );
        }
        if (Comment != null) {
            Comment.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               if (mItem != null && PermissionsManager.item_comment(mItem.parsePermissions())) {
                                                   CybezoRedirector.gotoFileComment((BaseActivity) mContext, mItem);
                                               }
                                           }
                                       }

            );
        }
        // Sharing needs share permission; the icon set by checkShared is refreshed only on the
        // next bind, not after this click.
        if (Share != null) {
            Share.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             if (mItem != null && PermissionsManager.item_share(mItem.parsePermissions())) {
                                                 mOperatorHandler.OnShareClickedListener(ActionManager.ACTION_SHARED, mItem, mOperatorHandler.getCallBack());
                                                 MobclickAgent.onEvent(mContext, "Share");
                                             }
                                         }
                                     }

            );
        }
        if (Restore != null) {
            Restore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restoring from the trash needs restore permission and sends
                    // ACTION_RESTORE_FROM_TRASH.
                    if (mItem != null && PermissionsManager.item_restore(mItem.parsePermissions())) {
                        mOperatorHandler.OnRestoreClickedListener(ActionManager.ACTION_RESTORE_FROM_TRASH, mItem, mOperatorHandler.getCallBack());
                        MobclickAgent.onEvent(mContext, "Restore");
                    }
                }
            });
        }
        if (ClearTrash != null) {
            ClearTrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing from the trash needs the permanent_delete permission rather than
                    // item_delete.
                    if (mItem != null && PermissionsManager.permanent_delete(mItem.parsePermissions())) {
                        mOperatorHandler.OnClearTrashClickedListener(ActionManager.ACTION_DELETE_FROM_TRASH, mItem, mOperatorHandler.getCallBack());
                        MobclickAgent.onEvent(mContext, "DeleteFormTrash");
                    }
                }
            });
        }
        if (Rename != null) {
            Rename.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Renaming needs the edit_properties permission, the
                                              // same rule the More menu uses for its rename entry.
                                              if (mItem != null && PermissionsManager.edit_properties(mItem.parsePermissions())) {
                                                  mOperatorHandler.OnRenameClickedListener(ActionManager.ACTION_RENAME, mItem, mOperatorHandler.getCallBack());
                                                  MobclickAgent.onEvent(mContext, "Rename");
                                              }
                                          }
                                      }

            );
        }
        if (More != null) {
            More.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A null item makes the click do nothing, as with the
                                            // other buttons.
                                            if (mItem == null)
                                                return;
                                            // Entries are added in a fixed order: label, mark or
                                            // unmark, offline toggle, save to photo, delete,
                                            // rename, then property. For example, an unmarked PDF
                                            // file with download, delete and edit permissions and
                                            // no local copy gets label, marked_folder,
                                            // downloaded_files_tolocal, delete, rename and
                                            // file_property.
                                            List<String> list = new ArrayList<String>();
                                            if (!mItem.isFolder()) {
                                                list.add(mContext.getResources().getString(R.string.label));
                                            }
                                            // The item counts as unmarked only when the flag is
                                            // false and the id is negative; a true flag or an id
                                            // of zero or more shows cancel_marked instead. The
                                            // same test is repeated when the entry is picked, so
                                            // the menu text and the action agree.
                                            if (!mItem.getIs_frequently_used_item()&&mItem.getFrequently_used_item_id()<0) {
                                                list.add(mContext.getResources().getString(R.string.marked_folder));
                                            } else {
                                                list.add(mContext.getResources().getString(R.string.cancel_marked));
                                            }
                                            // The offline entry is offered only for non-folder PDF
                                            // or picture items with download permission. Whether
                                            // LibraryService holds offline content for the item id
                                            // decides between cancel and download.
                                            if (!mItem.isFolder() && PermissionsManager.item_download(mItem.parsePermissions()) && (FileIconUtils.isPdfItem(mItem)||FileIconUtils.isPictureItem(mItem))) {
                                                if(LibraryService.getInstance(mContext).getOfflineContent(mItem.getId()) != null)
                                                    list.add(mContext.getResources().getString(R.string.cancel_offline));
                                                else
                                                    list.add(mContext.getResources().getString(R.string.downloaded_files_tolocal));
                                            }
                                            // Save to photo needs a picture item and download
                                            // permission; a picture can therefore show both this
                                            // entry and the offline toggle.
                                            if (FileIconUtils.isPictureItem(mItem)&&PermissionsManager.item_download(mItem.parsePermissions())) {
                                                list.add(mContext.getResources().getString(R.string.save_to_photo));
                                            }
                                            // Delete and rename are hidden for LocalcontentItem
                                            // here, while the standalone Delete and Rename buttons
                                            // check only permissions.
                                            if (PermissionsManager.item_delete(mItem.parsePermissions())&&!(mItem instanceof LocalcontentItem)) {
                                                list.add(mContext.getResources().getString(R.string.delete));
                                            }
                                            if (PermissionsManager.edit_properties(mItem.parsePermissions())&&!(mItem instanceof LocalcontentItem)) {
                                                list.add(mContext.getResources().getString(R.string.rename));
                                            }
                                            // The property entry is always added, so the list
                                            // holds at least two entries, this one and mark or
                                            // unmark.
                                            list.add(mItem.isFolder() ? mContext.getResources().getString(R.string.folder_property) : mContext.getResources().getString(R.string.file_property));
                                            if (list.size() > 0) {
                                                final String[] items = new String[list.size()];
                                                // The title means "more menu" and the cancel button
                                                // "cancel"; the callback is built with an empty
                                                // Bundle.
                                                new BottomSlidinDialog(mContext, "更多菜单", "取消", new SimplePopDialogCallBack(new Bundle()) {
                                                    @Override
                                                    public void OnItemClickListener(int index, String text) {
                                                        // The index is ignored and the choice is found by
                                                        // comparing text with the same resource strings used
                                                        // to build the list. Two resources with equal text
                                                        // would route to whichever branch comes first.
                                                        if(mContext.getResources().getString(R.string.downloaded_files_tolocal).equals(text)){
                                                            // needPopWIDYDialog judges the item size; when it
                                                            // asks for a warning, the download waits for the
                                                            // user to confirm in showWIFYOnlyDialog.
                                                            if(SystemHelper.needPopWIDYDialog(mContext,mItem.getSize()))
                                                                showWIFYOnlyDialog(ActionManager.ACTION_DOWNLOAD);
                                                            else
                                                                mOperatorHandler.OnDownloadClickedListener(ActionManager.ACTION_DOWNLOAD, mItem, mOperatorHandler.getCallBack());
                                                            MobclickAgent.onEvent(mContext, "Offline");
                                                        }else  if(mContext.getResources().getString(R.string.collabmember).equals(text)){
                                                            mOperatorHandler.OnCollabMemberClickedListener(ActionManager.ACTION_COLLAB_MEMBER, mItem, mOperatorHandler.getCallBack());
                                                            MobclickAgent.onEvent(mContext, "CollabMember");
                                                        } else if (mContext.getResources().getString(R.string.rename).equals(text)) {
                                                            mOperatorHandler.OnRenameClickedListener(ActionManager.ACTION_RENAME, mItem, mOperatorHandler.getCallBack());
                                                            MobclickAgent.onEvent(mContext, "Rename");
                                                        } else if (mContext.getResources().getString(R.string.delete).equals(text)) {
                                                            mOperatorHandler.OnDeleteClickedListener(ActionManager.ACTION_DELETE, mItem, mOperatorHandler.getCallBack());
                                                            MobclickAgent.onEvent(mContext, "Delete");
                                                        }else if (mContext.getResources().getString(R.string.label).equals(text)) {
                                                            mOperatorHandler.OnLabelClickedListener(ActionManager.ACTION_LABEL, mItem, mOperatorHandler.getCallBack());
                                                            MobclickAgent.onEvent(mContext, "Label");
                                                        } else if (mContext.getResources().getString(R.string.cancel_offline).equals(text)) {
                                                            // Cancelling offline needs a second bottom sheet
                                                            // asking whether to stop keeping the file offline.
                                                            // Its one item, meaning "confirm", sends
                                                            // CANCEL_OFFLINE, and cancel does nothing.
                                                            BottomSlidinDialog reomveShareBox = new BottomSlidinDialog(mContext, "确定要取消离线该文件吗？", "取消", new PopDialogCallBack() {
                                                                @Override
                                                                public void onCancleClick() {

                                                                }

                                                                @Override
                                                                public void OnItemClickListener(int index, String text) {
                                                                    mOperatorHandler.OnCancelOfflineClickedListener(ActionManager.CANCEL_OFFLINE, mItem, mOperatorHandler.getCallBack());
                                                                    MobclickAgent.onEvent(mContext, "CancelOffline");
                                                                }
                                                            },"确定");
                                                            reomveShareBox.show(((BaseActivity)mContext).getSupportFragmentManager(), "cancelOffine");
                                                        } else if (mContext.getResources().getString(R.string.folder_property).equals(text)||mContext.getResources().getString(R.string.file_property).equals(text)) {
                                                            // Folder and file property share one branch and one
                                                            // action code; only the entry text differs.
                                                            mOperatorHandler.OnPropertyIconClicked(ActionManager.ACTION_PROPERTY,mItem, mOperatorHandler.getCallBack());
                                                            MobclickAgent.onEvent(mContext, "Property");
                                                        } else if(mContext.getResources().getString(R.string.marked_folder).equals(text)||mContext.getResources().getString(R.string.cancel_marked).equals(text)){
                                                            // mItem is read again when the entry is picked, so
                                                            // this test and the marking rule use the item bound
                                                            // at that moment.
                                                            if (mItem != null) {
                                                                if (!mItem.getIs_frequently_used_item() && mItem.getFrequently_used_item_id() < 0) {
                                                                    mOperatorHandler.OnMarkClickedListener(ActionManager.ACTION_MARK, mItem, mOperatorHandler.getCallBack());
                                                                    MobclickAgent.onEvent(mContext, "Marked");
                                                                } else {
                                                                    mOperatorHandler.OnMarkClickedListener(ActionManager.ACTION_REMOVEMARK, mItem, mOperatorHandler.getCallBack());
                                                                    MobclickAgent.onEvent(mContext, "RemoveMarked");
                                                                }
                                                            }
                                                        }else if(mContext.getResources().getString(R.string.save_to_photo).equals(text)){
                                                            // Saving a picture to the photo album uses its own
                                                            // handler method, onSaveImageToPhoto, rather than
                                                            // the download path.
                                                            mOperatorHandler.onSaveImageToPhoto(ActionManager.ACTION_SAVEPIC_TO_PHOTO, mItem, mOperatorHandler.getCallBack());
                                                            MobclickAgent.onEvent(mContext, "SaveToPoto");
                                                        }
                                                    }
                                                }, list.toArray(items)).show(((BaseActivity) mContext).getSupportFragmentManager(), "more");
                                            }
                                        }
                                    }

            );
        }
        if (Copy != null) {
            Copy.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Copying needs both download and upload permission;
                                            // either one missing makes the click do nothing.
                                            if (mItem != null && PermissionsManager.item_download(mItem.parsePermissions()) && PermissionsManager.item_upload(mItem.parsePermissions())) {
                                                mOperatorHandler.OnCopyClickedListener(ActionManager.ACTION_COPY, mItem, mOperatorHandler.getCallBack());
                                                MobclickAgent.onEvent(mContext, "Copy");
                                            }
                                        }
                                    }

            );
        }
        if (msgHos != null) {
            msgHos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message history button needs only preview permission.
                    if (mItem != null && PermissionsManager.item_preview(mItem.parsePermissions())) {
                        mOperatorHandler.OnMsgHosClickedListener(ActionManager.ACTION_MSG_HOS, mItem, mOperatorHandler.getCallBack());
                        MobclickAgent.onEvent(mContext, "msgHos");
                    }
                }
            });

        }
        // Replaces the comment listener set above
        if (Comment != null) {
            // This listener needs preview permission rather than item_comment, and it goes through
            // the handler instead of opening the comment screen directly.
            Comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItem != null && PermissionsManager.item_preview(mItem.parsePermissions())) {
                        mOperatorHandler.OnCommentClickedListener(ActionManager.ACTION_COMMENT, mItem, mOperatorHandler.getCallBack());
                        MobclickAgent.onEvent(mContext, "FileComment");
                    }
                }
            });

        }
        // Hostory is not assigned in this class's constructor, so this block is skipped whenever
        // the field is null.
        if (Hostory != null) {
            Hostory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItem != null && PermissionsManager.item_preview(mItem.parsePermissions())) {
                        mOperatorHandler.OnHostoryClickedListener(ActionManager.ACTION_HOSTORY, mItem, mOperatorHandler.getCallBack());
                        MobclickAgent.onEvent(mContext, "OriginVersion");
                    }
                }
            });
        }
    }

    /**
     * In this class, delete is sent straight to the handler with no confirmation; the view
     * argument lets an override anchor its own dialog.
     */
    protected void showDeleteSureDialog(View view) {
        mOperatorHandler.OnDeleteClickedListener(ActionManager.ACTION_DELETE, mItem, mOperatorHandler.getCallBack());
    }

    /**
     * Kept in a field so that a new warning can dismiss an open one, and so that the Continue
     * listener can dismiss the dialog that owns it.
     */
    protected BaseMessageBox mWifiDialaog;

    /**
     * Shows a warning that the operation may use a lot of mobile data and asks whether to
     * continue. It is shown only when mContext is a BaseActivity; otherwise nothing appears and
     * the action is dropped. Continue dismisses the dialog and then runs the download with the
     * given action code.
     */
    protected void showWIFYOnlyDialog(final int action) {
        if (mWifiDialaog != null)
            mWifiDialaog.dismiss();
        if (mContext instanceof BaseActivity) {
            mWifiDialaog = MessageBoxFactory.createSimpleTips(mContext.getResources().getString(R.string.tips), mContext.getResources().getString(R.string.Continue), mContext.getResources().getString(R.string.cancel), "当前操作可能耗费较多流量，确定继续吗？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWifiDialaog.dismiss();
                    mOperatorHandler.OnDownloadClickedListener(action, mItem, mOperatorHandler.getCallBack());
                    MobclickAgent.onEvent(mContext, "Delete");
                }
            });
            mWifiDialaog.show(((BaseActivity) mContext).getSupportFragmentManager(), "wify");
        }
    }
}
