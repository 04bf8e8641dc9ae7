/*
 * Shows the marked (frequently used) items on top of FileListFragment and handles operations on
 * them. OnGetFolderList picks the bookmark list or a folder's own list by the item id. The request
 * goes through an operator handler that getOperatorEventHandler creates on demand, and every
 * result comes back through the shared callback, which adds, updates or removes rows. While items
 * are selected, a bottom popup offers multi-review and multi-delete. The popup is created in
 * openSelectedMenu and dismissed when the selection empties or the tab changes.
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
import com.cybezo.dialog.ShareChooserDialog;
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

/**
 * 顶部标记的界面
 */
public class MarkedFragment extends FileListFragment{

	/**
	 * Bottom menu for multi-select mode. A new one is built whenever none is showing, and a
	 * showing one is only refreshed through updateState.
	 */
	protected ShowBottomWindow mSelectedMenuPop;
	protected ShareChooserDialog shareDialog;
	
	@Override
	protected String getFragmentTag() {
		return "FrequentlyUsedFolderPage";
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	protected void OnGetFolderList(Item item) {
		// The handler is created on first use, or rebuilt when no longer valid, because this
		// method can run before anything else has asked for it.
		if (mOperatorHandler == null || !mOperatorHandler.isValidate()) {
			mOperatorHandler = getOperatorEventHandler();
		}
		// An id of 0 or less is the marked root, so the bookmark list is requested. A positive id
		// is a folder opened from inside the marked list and is refreshed like any folder. For
		// example, id 0 sends ACTION_GETBOOKMARK_LIST and id 15 sends ACTION_REFERSH_FILE_LIST.
		if(item.getId()<=0)
			mOperatorHandler.OnRefershMarkedPageList(ActionManager.ACTION_GETBOOKMARK_LIST,
					item, callback);
		else
		mOperatorHandler.OnRefershAllFolderPageList(ActionManager.ACTION_REFERSH_FILE_LIST,
				item, callback);
	}
	
	
	/**
	 * The same instance is returned by getOnIemHandlerCallBack and handed to the operator handler
	 * in getOperatorEventHandler, so single-item results from that handler land here.
	 */
	protected OnIemHandlerCallBack callback = new OnIemHandlerCallBack() {
		public void onItemHandled(int actionCode, boolean successed,
				Item requestItems, Bundle result) {
			AppDebug.d("FileListFragment", " ================================>>>>>> success actionCode "+actionCode+" isSuccessed "+successed);
			// UI work stops once the fragment has no live activity. On that path the loading
			// dialog is not dismissed either.
			if(getActivity() == null || getActivity().isFinishing()||isDetached())
				return ;
			CybezoDialogFactory.dismissLoading();
			if (ActionManager.ACTION_DELETE == actionCode && successed) {
				ToastManager.showToast(getActivity(), " 删除成功");
				removeItem(requestItems);
				if(isEmptyPage())
				{
					showBlankPage();
				}
			}
			else if (ActionManager.ACTION_CREATEFOLDER == actionCode && successed) {
				ToastManager.showToast(getActivity(), " 创建文件夹成功");
				// For a new folder, the result bundle carries the created Item under the key
				// "result".
				addNewItem((Item)result.getSerializable("result"));
				hideBlankPage();
			}
			
			//标记收藏 
			else if (ActionManager.ACTION_MARK == actionCode && successed) {
				requestItems.setIs_frequently_used_item(true);
				updateItem(requestItems);
			}
			//取消标记
			else if (ActionManager.ACTION_REMOVEMARK == actionCode && successed) {
				requestItems.setIs_frequently_used_item(false);
				// On the marked root an unmarked item no longer belongs, so it is removed. Inside
				// a folder it stays and only its flag changes.
				if(mDirectorItem.getId() <=0){
					removeItem(requestItems);
				}
				else
				{
					updateItem(requestItems);
				}
				
			}
			//修改文件名
			else if (ActionManager.ACTION_RENAME_DO == actionCode ) {
				// A failed rename shows nothing; only success updates the row.
				if(successed)
				{
					ToastManager.showToast(getActivity(), " 修改文件名成功 ");
					updateItem(requestItems);
				}
			}
			// 刷新列表结果
			else if (ActionManager.ACTION_REFERSH_FILE_LIST == actionCode || ActionManager.ACTION_GETBOOKMARK_LIST ==actionCode) {
				// updateDone runs even when the result or the bundle is null, so a failed refresh
				// still ends the refresh state.
				if(result!=null){
					DataTypes.FolderItemBundle bundle = (DataTypes.FolderItemBundle) result
							.getSerializable("result");
					if(bundle != null&&bundle.items!=null){
						upateFormPageList(bundle.items,true);
						mUpdateLibrary.start(new Bundle());
					}
				}
				updateDone();
			} 

		}

		// Multi-item results arrive here. Code 31 is sent by multi-delete in ShowBottomWindow
		// (multi-review has its own callback). Only a successful 31 removes items, but
		// multi-select mode is left after any result.
		@Override
		public void onItemHandled(int actionCode, boolean successed,
				Bundle result, Item... items) {
			CybezoDialogFactory.dismissLoading();
			if (ActionManager.ACTION_MULT_DELETE == actionCode && successed) {
				ToastManager.showToast(getActivity(), " 删除成功");
				if (items != null) {
					for (int i = 0; i < items.length; i++) {
						removeItem(items[i]);
					}
				}
			}
	        if(getActivity()!=null){
				onMultSelectedClicked(false);
				cleanSelector();
			}
		}

	};
	
	/**
	 * Left empty, so this page never writes list results into the library cache.
	 */
	@Override
	protected void OnUpdateLibraryCache(Item requestItem, ArrayList<Item> items) {
	}
	
	@Override
	protected OnIemHandlerCallBack getOnIemHandlerCallBack() {
		return callback;
	}

	@Override
	protected DataTypes.FolderItemBundle getItemFromLibrary(long itemID, String TitleTag) {
		List<Item> items  ;
		// Both tests must hold: id 0 with the mark menu title reads the frequently used items,
		// while id 0 with any other title reads the cache for id 0. A null list becomes an empty
		// one, so a bundle is always built.
		if(itemID==0&&getResources().getString(R.string.menu_mark).equals(TitleTag))//从menubar那边过来
			items = LibraryService.getInstance(getActivity()).getFrequentlyUsedItem();
		else
			items = LibraryService.getInstance(getActivity()).getCacheItems(itemID) ;
		if (items == null) {
			items = new ArrayList<Item>();
		}
		return createItemBundleByList(items);
	}

	@Override
	public SimpleItemOperatorHandler getOperatorEventHandler() {
		// Same validity test as in OnGetFolderList, so both paths share one handler until it stops
		// being valid.
		if (mOperatorHandler == null || !mOperatorHandler.isValidate()) {
			mOperatorHandler = new MarkedSimpleItemOperatorHandler((BaseActivity) getActivity(), getOnIemHandlerCallBack());
		}
		return mOperatorHandler;
	}
	
	
	@Override
	public View getBlankpageView() {
		return LayoutInflater.from(getActivity()).inflate(R.layout.marked_blank_page, null);
	}
	@Override
	public void onSelectedChange(boolean hasselected,boolean hasfile,boolean hasfolder) {
		// A non-empty selection opens or refreshes the menu. An empty one dismisses it and, when
		// an adapter exists, leaves multi-select mode.
		if (hasselected) {
			openSelectedMenu(hasfile,hasfolder);
		} else {
			if(mSelectedMenuPop != null)
				mSelectedMenuPop.dismiss();
		    if(getAdapter()!=null){
		    	onMultSelectedClicked(false);
		    }
		}}
	public void openSelectedMenu(boolean hasFile,boolean hasFolder) {
		if (mSelectedMenuPop == null || !mSelectedMenuPop.isShowing()) {
			// Each new popup gets a freshly inflated menu layout and a new button holder bound to
			// the current operator handler.
			View popView = mInflater.inflate(R.layout.menu_bottom, null);
			mMeuBarHolder = new BaseButtonHolder(getActivity(), popView,
					getOperatorEventHandler());
			mSelectedMenuPop= new ShowBottomWindow(popView,hasFile,hasFolder);
			mSelectedMenuPop.setFocusable(false);
			mSelectedMenuPop.setAnimationStyle(R.style.PopupAnimation_bottom);
			int y = 0;
			// Above API 20 the popup is lifted by the bottom bar height plus the status bar
			// height, for example 48 + 24 gives y = 72. Older versions use offset 0.
			if(Build.VERSION.SDK_INT > 20)
			{
				y = CybezoApplication.ScreenParams.BottomBarHeight + CybezoApplication.ScreenParams.StatusBarHeight;
			}
			mSelectedMenuPop.showAtLocation(mParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					y);
		} else {
			mSelectedMenuPop.updateState(hasFile,hasFolder);
		}
	
	}
	/**
	 * Only dismisses the popup; selection state is not touched here.
	 */
	@Override
	public void onTabChanged() {
		// 取消多选模式 
		if (mSelectedMenuPop != null) {
			mSelectedMenuPop.dismiss();
		}
	}
	class MarkedSimpleItemOperatorHandler extends SimpleItemOperatorHandler{

		public MarkedSimpleItemOperatorHandler(BaseActivity activity,
				OnIemHandlerCallBack callBack) {
			super(activity, callBack);
		}
		
	
	}
	
	
	/**
	 * Bottom popup with a review button and a delete button whose looks follow the current
	 * selection.
	 */
	class ShowBottomWindow extends PopupWindow{
		
		private View popView;
		/**
		 * Changes only the icon and text colour; the click listener stays active, which is why
		 * onClick checks the same conditions again.
		 */
		private void enableSendReview(View SendReview,boolean enable){
			ImageView img = (ImageView) SendReview.findViewById(R.id.sendreview_img);
			TextView text = (TextView) SendReview.findViewById(R.id.sendreview_text);
			if(!enable)
			{
				if(img!=null)
				img.setImageResource(R.drawable.review_pressed);
				if(text!=null)
				text.setTextColor(ConstValues.COLOR_TEXT_NORMAL);
			}
			else
			{
				if(img!=null)
				img.setImageResource(R.drawable.review_selecter);
				if(text!=null)
				text.setTextColor(ConstValues.COLOR_TEXT_SELECTED);
			}
		}
		
		private void enableDelete(View DeleteView,boolean enable){
			ImageView img = (ImageView) DeleteView.findViewById(R.id.delete_img);
			TextView text = (TextView) DeleteView.findViewById(R.id.delete_text);
			if(!enable)
			{
				if(img!=null)
				img.setImageResource(R.drawable.delete_pressed);
				if(text!=null)
				text.setTextColor(ConstValues.COLOR_TEXT_NORMAL);
			}
			else
			{
				if(img!=null)
				img.setImageResource(R.drawable.delete_normal);
				if(text!=null)
				text.setTextColor(ConstValues.COLOR_TEXT_SELECTED);
			}
		}
		public ShowBottomWindow(View view,boolean hasFile,boolean hasFolder) {
			// Built as focusable, then set not focusable below, so the list under the popup keeps
			// receiving touches.
			super(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			this.popView =view;
			final View SendReview = popView.findViewById(R.id.SendReview);
			final View Delete = popView.findViewById(R.id.Delete);
			SendReview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(getActivity()==null)
						return ;
					List<Item> items = getSelectedList();
					if(items==null||items.size()<=0)
						return ;
					//支持多审阅
					if(PermissionsManager.shouldReview(items)&&!SettingProvider.getContact(getActivity()).isPersonal_user())
					{
						Item[] itemArray = new Item[items.size()];
						// The selection is read a second time; the array passed to toArray is
						// sized from the first read.
						Item[] sendReview = getSelectedList().toArray(itemArray);
						mOperatorHandler.OnMultSendReviewClickedListener(31, getSendReviewCallBack(), sendReview);
						// Leaving multi-select mode and dismissing are posted 100 ms later instead
						// of being done inline.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								onMultSelectedClicked(false);
								dismiss();
							}
						}, 100);
					
					}
					else 
					{
						// A non-personal user whose selection fails shouldReview without
						// containing a folder gets no toast at all.
						if(SettingProvider.getContact(getActivity()).isPersonal_user())
						{
						    ToastManager.showToast(getActivity(), "个人用户无审阅功能");
						} 
						else if(PermissionsManager.hasFolder(items))
						{
							ToastManager.showToast(getActivity(), "审阅仅支持文件");
						}
					}
					
				}
			});
			
			Delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(getActivity()==null)
						return ;
					List<Item> items = getSelectedList();
					if(items==null||items.size()<=0)
						return ;
					// When the selection is not deletable, the tap does nothing.
					if(PermissionsManager.deleteable(items))
					{
						Item[] itemArray = new Item[items.size()];
						Item[] delete = getSelectedList().toArray(itemArray);
						mOperatorHandler.OnMultDeleteListener(ActionManager.ACTION_MULT_DELETE, getOnIemHandlerCallBack(), delete);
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
		
		public void updateState(boolean hasFile,boolean hasFolder)
		{
			View sendReview = popView.findViewById(R.id.SendReview);
			View Delete = popView.findViewById(R.id.Delete);
			List<Item> items = getSelectedList();
			// An empty selection leaves both buttons as they were, but update() still refreshes
			// the popup.
			if(items!=null&&items.size()>0)
			{
				if(PermissionsManager.shouldReview(items)&&!SettingProvider.getContact(getActivity()).isPersonal_user())
			    	enableSendReview(sendReview, true);
				else
					enableSendReview(sendReview, false);
				if(PermissionsManager.deleteable(items))
					enableDelete(Delete,true);
				else
					enableDelete(Delete,false);
			}
			update();
		}
	}

}
