/*
 * Contract with one method per item-menu action, such as adding a folder, sharing, deleting,
 * marking, renaming, downloading, restoring from trash, refreshing folder lists and saving an
 * image. Every method has the same shape: an action code that picks the variant of the action, the
 * target item, and an OnIemHandlerCallBack. Implementations report finished work through that
 * callback. SimpleItemOperatorHandler is the shown implementation. It routes each method to a
 * screen, a dialog or a background task.
 */
package com.cybezo.framework.itemcallback;

import com.cybezo.model.Item;

public interface OnItemOperatorListener {

	/**
	 * In SimpleItemOperatorHandler this shows a loading tip and starts a folder-creation task for
	 * the given item.
	 */
	void OnAddFolderClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnSendReviewClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnMenuSendItemCollabClicked(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnSendItemCollabClicked(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnViewerClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	/**
	 * The action code matters here, because SimpleItemOperatorHandler only asks for confirmation
	 * and deletes when the code is ACTION_DELETE.
	 */
	void OnDeleteClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnMarkClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnShareClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnLabelClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnRenameClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnCollabMemberClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnDownloadClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnUploadListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnMoreClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnCopyClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnMsgHosClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnCommentClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);

	void OnRestoreClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnClearTrashClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnHostoryClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnSendCommentClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnSendAudioClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnCancelOfflineClickedListener(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	/**
	 * These five refresh methods each start a page-loading task for their own list in
	 * SimpleItemOperatorHandler, with the callback passed through unchanged.
	 */
	void OnRefershAllFolderPageList(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnRefershPersionFolderPageList(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnRefershCollabFolderPageList(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnRefershMarkedPageList(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnRefershTrashPageList(int ActionCode, Item data, OnIemHandlerCallBack callback);
	
	void OnPropertyIconClicked(int ActionCode, Item data, OnIemHandlerCallBack callback);

    void onSaveImageToPhoto(int ActionCode, Item data, OnIemHandlerCallBack callback);
}
