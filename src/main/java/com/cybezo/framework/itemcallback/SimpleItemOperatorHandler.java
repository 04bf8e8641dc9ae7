/*
 * Default handler for item-menu actions. Each operation first calls the overridable OnPrepareDoing
 * hook. It then opens a screen through CybezoRedirector, shows a dialog, or starts a background
 * task with the activity, the item and the callback it was given. Long-running tasks usually show
 * a loading tip through CybezoDialogFactory before they start. The activity and callback are set
 * in the constructor or in update(). Operations use the callback passed to them, and the stored
 * one is only returned by getCallBack. Dialog fields are kept so that a repeated click does not
 * open a second copy while one is still visible.
 */
package com.cybezo.framework.itemcallback;

import android.os.Bundle;
import android.view.View;

import com.cybezo.CybezoDialogFactory;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.baseutils.ToastManager;
import com.cybezo.dialog.BaseMessageBox;
import com.cybezo.dialog.FilePropertyDialog;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.RenameDialog;
import com.cybezo.dialog.ShareChooserDialog;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.popwindowcallback.SimplePopDialogCallBack;
import com.cybezo.model.Contact;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.task.itemmenu.CleanTrashTask;
import com.cybezo.task.itemmenu.CreateFolderTask;
import com.cybezo.task.itemmenu.GetCollaberPageFolderTask;
import com.cybezo.task.itemmenu.GetMarkedFolderTask;
import com.cybezo.task.itemmenu.GetPageFolderTask;
import com.cybezo.task.itemmenu.GetPersionalPageFolderTask;
import com.cybezo.task.itemmenu.GetTrashFolderTask;
import com.cybezo.task.itemmenu.ItemMarkTask;
import com.cybezo.task.itemmenu.ItemRemoveTask;
import com.cybezo.task.itemmenu.ItemRenameTask;
import com.cybezo.task.itemmenu.ItemUnMarkTask;
import com.cybezo.task.itemmenu.MultCleanTrashTask;
import com.cybezo.task.itemmenu.MultItemRemoveTask;
import com.cybezo.task.itemmenu.MultRestoreTrashTask;
import com.cybezo.task.itemmenu.RemoveOfflineTask;
import com.cybezo.task.itemmenu.RestoreTrashTask;
import com.cybezo.transport.TransportManagerNew;
import com.cybezo.transport.download.DownloadQueueManager;
import com.cybezo.transport.task.FileSavetoPhoto;
import com.cybezo.utils.SettingProvider;

import java.util.concurrent.FutureTask;

public class SimpleItemOperatorHandler implements OnItemOperatorListener {
	/**
	 * Source of strings, the fragment manager and the UI thread for every dialog and task. Most
	 * operations dereference it, so it must be bound before they run.
	 */
	private BaseActivity mActivity;
	private OnIemHandlerCallBack mCallBack;
	/**
	 * Folder that currently holds the items. OnCommentClickedListener copies its collaboration
	 * flags onto the item being commented.
	 */
	protected Item mDirector;
	/**
	 * Kept as a field so the click listener created with it can dismiss it.
	 */
	protected BaseMessageBox messageBox;
	/**
	 * Kept so update() can register this handler again on a rename dialog that is already showing.
	 */
	private RenameDialog renameDialog;
	private FilePropertyDialog propertyDialog;
	private ShareChooserDialog shareDialog;
	/**
	 * Non-null while a save to the photo album is running. A new save is started only when it is
	 * null.
	 */
	protected FileSavetoPhoto mSaveToPhoto;

    public SimpleItemOperatorHandler(BaseActivity Activity, OnIemHandlerCallBack callback){

        mCallBack = callback;
        mActivity = Activity;
    }

    /**
     * Rebinds the handler to a new activity and callback, and re-attaches this handler to any
     * rename dialog created earlier.
     */
    public void update(BaseActivity Activity,OnIemHandlerCallBack callback){
        mCallBack = callback;
        mActivity = Activity;
        if (renameDialog!=null)
            renameDialog.setOnItemOperatorListener(this);
    }

	public void setDirector(Item director){
		this.mDirector = director;
	}
		
	/**
	 * False until an activity is bound, for example when the handler was built with a null
	 * activity.
	 */
	public boolean isValidate(){
		return mActivity != null;
	}

    public OnIemHandlerCallBack getCallBack(){
        return mCallBack;
    }

	/**
	 * Empty hook that operations call before acting, so subclasses can react to every action in
	 * one place. OnMarkClickedListener calls it only after the marking guide has been seen.
	 */
	protected void OnPrepareDoing(int ActionCode, Item data){
		
	}
	
	/**
	 * Only OnMultDeleteListener calls this hook. The other multi-item methods pass just the first
	 * item to OnPrepareDoing.
	 */
	protected void OnMultPrepareDoing(int ActionCode, Item... data){
		
	}
	
	@Override
	public void OnAddFolderClickedListener(int ActionCode,
			Item data,  OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		CybezoDialogFactory.createTipsDialog(mActivity, "正在创建文件夹...");
		// The task receives the caller's callback and reports the creation result through it.
		new CreateFolderTask(mActivity, data, callback).start(new Bundle());
	}

	@Override
	public void OnSendReviewClickedListener(int ActionCode,
			Item data, final OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		CybezoRedirector.sendReview(mActivity, data);
	}
	
	/**
	 * Needs at least one item, since data[0] throws ArrayIndexOutOfBoundsException on an empty
	 * array. Personal accounts get no action at all.
	 */
	public void OnMultSendReviewClickedListener(int ActionCode,
			final OnIemHandlerCallBack callback, Item... data) {
		OnPrepareDoing(ActionCode,data[0]);
		Contact mContact = SettingProvider.getContact(mActivity);
		if (!mContact.isPersonal_user()) {
			CybezoRedirector.sendReview(mActivity, data);
		}
	}

	@Override
	public void OnViewerClickedListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
	}

	@Override
	public void OnDeleteClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		// Any other action code runs only the hook and deletes nothing.
		if (ActionCode == ActionManager.ACTION_DELETE) {
			mActivity.showPopDialog(getDeleteTips(data),"确定", "取消",  new SimplePopDialogCallBack(new Bundle()){
				@Override
				public void OnItemClickListener(int position,
						String title) {
					// Only position 1 starts the removal. Any other choice leaves the item
					// untouched.
					if (position == 1){
						CybezoDialogFactory.createTipsDialog(mActivity, "正在删除...");
						new ItemRemoveTask(mActivity, data, callback).start(new Bundle());
					}
				}
			});
		}
	}

	public void OnMultDeleteListener(int ActionCode, final OnIemHandlerCallBack callback, final Item... items){
		OnMultPrepareDoing(ActionCode,items);
		if (ActionCode == ActionManager.ACTION_MULT_DELETE) {
			// The confirmation text is built from the first item only, so its folder or file
			// wording follows items[0].
			mActivity.showPopDialog(getDeleteTips(items[0]),"确定", "取消", new SimplePopDialogCallBack(new Bundle()) {
				@Override
				public void OnItemClickListener(int position, String title) {
					if (position == 1){
						CybezoDialogFactory.createTipsDialog(mActivity, "正在删除...");
						new MultItemRemoveTask(mActivity, callback, items).start(new Bundle());
					}
				}
			});
		}
	};

	
	@Override
	public void OnMarkClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback) {
		// The first mark attempt only shows a one-time tip, and the item stays unmarked. Pressing
		// the tip's button records that the guide was seen, so the next attempt actually toggles
		// the mark.
		if (SettingProvider.getGuideMarkeFolder(mActivity)) {
			OnPrepareDoing(ActionCode,data);
			// An item counts as marked if it is flagged as frequently used or has a
			// frequently-used id of 0 or more. An id of 0 therefore unmarks, and a negative id
			// with the flag off marks.
			if (data.getIs_frequently_used_item() || data.getFrequently_used_item_id().intValue() >= 0)
				new ItemUnMarkTask(mActivity, data, callback).start(new Bundle());
			else {
				new ItemMarkTask(mActivity, data, callback).start(new Bundle());
			}
		}else {
			messageBox = MessageBoxFactory.createSimpleTips(mActivity.getString(R.string.tips), mActivity.getString(R.string.know), mActivity.getString(R.string.tips_marked_folder), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					messageBox.dismiss();
					SettingProvider.setGuideMarkeFolder(mActivity,true);
				}
			});
			messageBox.show(mActivity.getSupportFragmentManager(),"maked_tips");
		}
	}

	@Override
	public void OnShareClickedListener(int ActionCode, final Item data, final OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		// Items that are already shared go straight to the share screen, and ACTION_MENU_SHARED
		// selects the menu variant. Otherwise a chooser asks for the share type first.
		if (data.checkShared())
		{
			if (ActionCode == ActionManager.ACTION_MENU_SHARED)
				CybezoRedirector.sendMenuShare(mActivity,data);
			else
				CybezoRedirector.sendShare(mActivity,data);
		}else
		{
			// A new chooser is created only if none exists or the previous one is no longer
			// visible. This prevents stacked choosers on repeated clicks.
			if(shareDialog == null || !shareDialog.isVisible()){
				shareDialog = new ShareChooserDialog();
				Bundle args = new Bundle();
				args.putSerializable("ItemInfo", data);
				shareDialog.setArguments(args);
				shareDialog.setOnChooseItemClickListener(new ShareChooserDialog.OnChooseItemClickListener() {
						
						@Override
						public void onItemClick(String title) {
							// Inside the chooser the menu variant depends on
							// ACTION_MENU_SENDSHARE, and the chosen title is passed on to the
							// redirector.
							if (ActionCode == ActionManager.ACTION_MENU_SENDSHARE)
								CybezoRedirector.sendMenuShare(mActivity,data,title);
							else
								CybezoRedirector.sendShare(mActivity,data,title);
							// Clearing the reference after a choice means the next share click
							// builds a fresh chooser.
							shareDialog = null;
						}
					});
				shareDialog.show(mActivity.getSupportFragmentManager(), mActivity.getString(R.string.share));
			}
		}
	}

	@Override
	public void OnLabelClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		CybezoRedirector.gotoLabelList(mActivity, data);
	}

	@Override
	public void OnRenameClickedListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		// Renaming takes two steps. ACTION_RENAME opens the dialog, and ACTION_RENAME_DO runs the
		// rename task with a loading tip shown.
		if (ActionCode == ActionManager.ACTION_RENAME) {
			showRenameDialog(data);
		}else if (ActionCode == ActionManager.ACTION_RENAME_DO) {
			CybezoDialogFactory.createTipsDialog(mActivity, "正在重命名...");
			new ItemRenameTask(mActivity, data, callback).start(new Bundle());
		}
	}

	@Override
	public void OnCollabMemberClickedListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
	}

	@Override
	public void OnDownloadClickedListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		// There are three cases. An item whose earlier offline download failed is retried. An item
		// already queued only gets a "please wait" toast. Any other item is added as a new offline
		// task.
		if (DownloadQueueManager.isOfflineFault(data.getId())) {
			TransportManagerNew.getInstance(mActivity).reOfflineFile(DownloadQueueManager.getOfflineItemById(data.getId()));
		}else if (DownloadQueueManager.isInOfflineQueue(data.getId())) {
			ToastManager.showToast(mActivity, "文件正在离线中，请稍等...");
		}else {
			TransportManagerNew.getInstance(mActivity).addFileOfflineTask(data);
		}
	}

	@Override
	public void OnUploadListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
	}

	@Override
	public void OnMoreClickedListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
	}

	@Override
	public void OnCopyClickedListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
	}

	@Override
	public void OnMsgHosClickedListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
	}

	@Override
	public void OnCommentClickedListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		// The item is changed in place so the comment screen sees the enclosing folder's
		// collaboration state. Without a director, the item's own flags are used.
		if (mDirector != null) {
			data.setIs_invited_collab_folder(mDirector.getIs_invited_collab_folder());
			data.setIs_owned_collab_folder(mDirector.getIs_owned_collab_folder());
			data.setIs_external_collab_folder(mDirector.getIs_external_collab_folder());
		}
		CybezoRedirector.gotoFileComment(mActivity, data);
	}

	@Override
	public void OnRestoreClickedListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode, data);
		CybezoDialogFactory.createTipsDialog(mActivity, "正在恢复...");
		new RestoreTrashTask(mActivity, data, callback).start(new Bundle());
	}
	
	/**
	 * Needs at least one item, and only data[0] reaches the hook.
	 */
	public void OnMultRestoreClickedListener(int ActionCode, final OnIemHandlerCallBack callback, final Item... data){
		OnPrepareDoing(ActionCode, data[0]);
		CybezoDialogFactory.createTipsDialog(mActivity, "正在恢复...");
		new MultRestoreTrashTask(mActivity, callback, data).start(new Bundle());
	}

	@Override
	public void OnClearTrashClickedListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode, data);
		CybezoDialogFactory.createTipsDialog(mActivity, "正在彻底删除...");
		new CleanTrashTask(mActivity, data, callback).start(new Bundle());
	}
	
	/**
	 * Needs at least one item. All items go to one batch task that deletes them permanently from
	 * the trash.
	 */
	public void OnMultClearTrashClickedListener(int ActionCode, final OnIemHandlerCallBack callback, final Item... data){
		OnPrepareDoing(ActionCode, data[0]);
		CybezoDialogFactory.createTipsDialog(mActivity, "正在彻底删除...");
		new MultCleanTrashTask(mActivity, callback, data).start(new Bundle());
	}

	@Override
	public void OnHostoryClickedListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		CybezoRedirector.gotoFileOriginVersion(mActivity, data);
	}

	@Override
	public void OnSendCommentClickedListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
	}

	@Override
	public void OnSendAudioClickedListener(int ActionCode, Item data,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
	}

	@Override
	public void OnCancelOfflineClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		new RemoveOfflineTask(mActivity, data, callback).start(new Bundle());
	}

	@Override
	public void OnRefershAllFolderPageList(int ActionCode, Item data,OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		new GetPageFolderTask(mActivity, data, callback).start(new Bundle());
	}

	@Override
	public void OnRefershPersionFolderPageList(int ActionCode, Item data,OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		new GetPersionalPageFolderTask(mActivity, data, callback).start(new Bundle());
	}

	@Override
	public void OnRefershCollabFolderPageList(int ActionCode, Item data,OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		new GetCollaberPageFolderTask(mActivity, data, callback).start(new Bundle());
	}

	@Override
	public void OnRefershMarkedPageList(int ActionCode, Item data,OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		new GetMarkedFolderTask(mActivity, data, callback).start(new Bundle());
	}

	@Override
	public void OnRefershTrashPageList(int ActionCode, Item data, OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,data);
		new GetTrashFolderTask(mActivity, data, callback).start(new Bundle());
	}

	@Override
	public void OnPropertyIconClicked(int ActionCode, Item selectedItem, OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,selectedItem);
		// Same visibility guard as the share chooser, so repeated clicks open only one property
		// dialog.
		if(propertyDialog == null || !propertyDialog.isVisible()){
			propertyDialog = new FilePropertyDialog();
			Bundle args = new Bundle();
			args.putSerializable("ItemInfo", selectedItem);
			propertyDialog.setArguments(args);
			propertyDialog.show(mActivity.getSupportFragmentManager(), "property");
		}
	}

	@Override
	public void OnSendItemCollabClicked(int ActionCode, Item selectedItem,
			OnIemHandlerCallBack callback) {
		OnPrepareDoing(ActionCode,selectedItem);
		CybezoRedirector.gotoSendCollabActivity(mActivity, selectedItem);
	}
	
	@Override
	public void OnMenuSendItemCollabClicked(int ActionCode, final Item data,
			OnIemHandlerCallBack callback){
		OnPrepareDoing(ActionCode,data);
		CybezoRedirector.gotoMenuSendCollabActivity(mActivity, data);
	}

    @Override
    public void onSaveImageToPhoto(int ActionCode, Item data,
           OnIemHandlerCallBack callback) {
        OnPrepareDoing(ActionCode,data);
        // Saving is refused while the file is being downloaded for offline use or waits in the
        // queue. No loading tip is shown in that case.
        if(DownloadQueueManager.isOfflining(data.getId()) || DownloadQueueManager.isInWaitting(data.getId())){
            ToastManager.showToast(mActivity,"文件正在离线中...");
            return;
        }
        CybezoDialogFactory.createTipsDialog(mActivity, "正在保存图片到相册");
        // Only one save runs at a time, and the listener below clears the field when the save
        // finishes.
        if (mSaveToPhoto == null) {
            mSaveToPhoto = new FileSavetoPhoto(mActivity, data);
            mSaveToPhoto
                    .setOnSaveToPictureListener(new FileSavetoPhoto.OnSaveToPictureListener() {

                        @Override
                        public void onSuccess(LocalcontentItem localFile) {
                            // Results are posted to the UI thread because the save runs on the
                            // thread started below. Nothing is shown if the activity is gone or
                            // finishing.
                            if (mActivity != null && !mActivity.isFinishing()) {
                                mActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        CybezoDialogFactory.dismissLoading();
                                        ToastManager.showToast(mActivity, "保存到相册成功");
                                    }
                                });
                            }
                            // Cleared even when the activity is gone, so a later request can start
                            // a new save.
                            mSaveToPhoto = null;
                        }

                        @Override
                        public void onFault(LocalcontentItem localFile, Exception e) {
                            if (mActivity != null && !mActivity.isFinishing()) {
                                mActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        CybezoDialogFactory.dismissLoading();
                                        ToastManager.showToast(mActivity, "保存到相册失败");
                                    }
                                });

                            }
                            mSaveToPhoto = null;
                        }
                    });
            // The save object is wrapped in a FutureTask and run on a new thread. Its result is
            // never read, and outcomes arrive only through the listener.
            new Thread(new FutureTask(mSaveToPhoto)).start();
        }
    }
	
	/**
	 * Builds a new dialog on every call with the title and item as arguments, and registers this
	 * handler as its listener so the dialog can call back into it.
	 */
	public void showRenameDialog(Item data){
		renameDialog = new RenameDialog();
		Bundle args = new Bundle();
		String title = mActivity.getString(R.string.rename);
		args.putString("Title_Name", title);
		args.putSerializable("ItemInfo", data);
		renameDialog.setArguments(args);
		renameDialog.setOnItemOperatorListener(this);
		renameDialog.show(mActivity.getSupportFragmentManager(), title);
	}

	/**
	 * Builds the confirmation text from the folder flag of the item and the account's trash
	 * period. For example, a period of 30 appends a note that the file moves to the recycle bin
	 * for 30 days. A period of 0 or a null contact gives only the question.
	 */
	protected String getDeleteTips(Item data){
		StringBuilder sbTips = new StringBuilder();
		Contact mContact = SettingProvider.getContact(mActivity);
		sbTips.append(data.isFolder() ? "确定删除文件夹?" : "确定删除文件?");		
		if(mContact!=null && mContact.getTrash_period()>0){
			sbTips.append(" 删除后文件将被移至回收站（保留"+mContact.getTrash_period()+"天）");
		}
		return sbTips.toString();
	}
	
}
