/*
 * Runs one queued file upload as a callable: call() marks the item ready, builds an
 * UploadFileTools for the item's path and posts the file to the server's /file/upload endpoint,
 * with the item's parent ID as folder_id. The tool's progress, cancel and fault callbacks write
 * state into the shared LocalcontentItem and push it to UploadQueueManager. On a non-null response
 * the JSON is parsed into an Item and merged into the local item. The local item is then saved
 * through LibraryService and marked upload_success, and call() returns result_ok; any other
 * outcome returns result_exception. cancel() stops the tool and drops the item from the queue.
 */
package com.cybezo.transport.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.orm.LibraryService;
import com.cybezo.transport.upload.UploadFileTools;
import com.cybezo.transport.upload.UploadQueueManager;
import com.cybezo.utils.SettingProvider;

public class UploadFileTask extends BaseTransportTask {
	public static final String TAG = "UploadFileTask";
	protected LocalcontentItem mLocalItem;
	protected UploadFileTools mUploadTools;

	/**
	 * Counts progress callbacks so that only every sixth one updates the item: callbacks 1 to 5
	 * only increment it, and the sixth pushes the item and resets the count to 0.
	 */
	protected int SENDUPDATEFLAG = 0;

	public UploadFileTask(Context context, LocalcontentItem local) {
		super(context);
		mLocalItem = local;
	}

	@Override
	public String getThreadKey() {
		return mLocalItem.getPath();
	}

	@Override
	public boolean cancel() {
		// mUploadTools is null until call() runs, so cancelling before that only removes the item
		// from the queue; false is returned either way.
		if (mUploadTools != null)
			mUploadTools.cancel();
		if (mLocalItem != null)
			UploadQueueManager.remove(mLocalItem);
		return false;
	}

	protected void onSuccessed() {
		synchronized (mLocalItem) {
			mLocalItem.setState(DataTypes.Transport_State.upload_success.name());
			LibraryService.getInstance(mContext).saveLocalFile(mLocalItem);
			UploadQueueManager.updateItem(mContext, mLocalItem);
		}
	}

	protected synchronized void onUploadFault(Exception e) {
		AppDebug.e(TAG, "==============================>>>>>>>> update item onUploadFault " + mLocalItem);
		synchronized (mLocalItem) {
			mLocalItem.setState(DataTypes.Transport_State.upload_fault.name());
			UploadQueueManager.updateItem(mContext, mLocalItem);

			if (e != null)
				UploadQueueManager.onException(mContext, mLocalItem, e);
		}
	}

	@Override
	public LocalcontentItem getLocalItem() {
		return mLocalItem;
	}

	@Override
	public synchronized String call() throws Exception {
		mLocalItem.setState(DataTypes.Transport_State.upload_ready.name());
		UploadQueueManager.updateItem(mContext, mLocalItem);
		mUploadTools = new UploadFileTools(mLocalItem.getPath(), new UploadFileTools.OnUploadUpdateListener() {
			@Override
			public void onUpdate(long totalSize, long uploaded) {
				SENDUPDATEFLAG++;
				if (SENDUPDATEFLAG >= 6) {
					mLocalItem.setState(DataTypes.Transport_State.uploading.name());
					mLocalItem.total = totalSize;
					// currentCount only moves forward, so a smaller byte count from a later
					// callback never lowers the stored progress.
					if (uploaded > mLocalItem.currentCount) {
						mLocalItem.currentCount = uploaded;
					}
					UploadQueueManager.updateItem(mContext, mLocalItem);
					SENDUPDATEFLAG = 0;
				}
			}

			@Override
			public void onCancel() {
				UploadQueueManager.remove(mLocalItem);
			}

			@Override
			public void onFault(Exception e) {
				onUploadFault(e);
			}
		});

		try {
			DataTypes.ServerAddr server = SettingProvider.getCurrentService(mContext);
			String result = mUploadTools.uploadFile(server.getServerAddr() + "/file/upload?folder_id=" + mLocalItem.getParentID(), "file");
			if (result != null) {
				Item item = JSON.parseObject(result, Item.class);
				item.setParentID(mLocalItem.getParentID());
				mLocalItem.updateLocalItem(item);
				onSuccessed();
				return "result_ok";
			}
			// A null result was already reported by the upload tool (fault or cancel).
		} catch (Exception e) {
			onUploadFault(e);
		}

		return "result_exception";
	}
}
