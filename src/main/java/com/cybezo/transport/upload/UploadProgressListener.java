/*
 * Relays upload events from their senders to in-process listeners through broadcasts.
 * obtrainMessage turns an action and a LocalcontentItem into an Intent. Start, cancel and fault
 * intents carry the path, update intents add totalSize and uploaded, and success intents carry the
 * whole item as a serializable extra. register installs a receiver for the five actions, and
 * onReceive unpacks the extras and calls the matching method on every listener in the static list.
 */
package com.cybezo.transport.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cybezo.model.LocalcontentItem;

import java.util.ArrayList;

public class UploadProgressListener extends BroadcastReceiver {
	/**
	 * Static, so every receiver instance shares it; addOnUploadStateChangedListener skips
	 * duplicates, so a listener added twice is still called once per event.
	 */
	private static ArrayList<OnUploadStateChangedListener> mUploadState = new ArrayList<OnUploadStateChangedListener>();

	public static void addOnUploadStateChangedListener(OnUploadStateChangedListener valueChanged) {
		if (!mUploadState.contains(valueChanged))
			mUploadState.add(valueChanged);
	}

	public static void removeOnUploadStateChangedListener(OnUploadStateChangedListener valueChanged) {
		mUploadState.remove(valueChanged);
	}

	public static final String NOTIFY_UPLOAD_START = "cybezo.upload.start";
	public static final String NOTIFY_UPLOAD_UPDATE = "cybezo.upload.update";
	public static final String NOTIFY_UPLOAD_SUCCESS = "cybezo.upload.success";
	public static final String NOTIFY_UPLOAD_CANCEL = "cybezo.upload.cancel";
	public static final String NOTIFY_UPLOAD_FAULT = "cybezo.upload.fault";
	private static final String PATH = "path";

	/**
	 * Registers one receiver of these actions for the whole app (the listeners above are static),
	 * so the broadcasts sent by the transfers reach them on the main thread.
	 */
	public static void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(NOTIFY_UPLOAD_START);
		filter.addAction(NOTIFY_UPLOAD_UPDATE);
		filter.addAction(NOTIFY_UPLOAD_SUCCESS);
		filter.addAction(NOTIFY_UPLOAD_CANCEL);
		filter.addAction(NOTIFY_UPLOAD_FAULT);
		// From API level 33 a receiver for non-system broadcasts must declare whether it is
		// exported; RECEIVER_NOT_EXPORTED limits it to this app's own broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(new UploadProgressListener(), filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(new UploadProgressListener(), filter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (NOTIFY_UPLOAD_START.equals(action)) {
			for (OnUploadStateChangedListener uploadItem : mUploadState)
				uploadItem.onStart(intent.getStringExtra(PATH));
		} else if (NOTIFY_UPLOAD_UPDATE.equals(action)) {
			// Missing extras default to a totalSize of 1 and an uploaded count of 0.
			for (OnUploadStateChangedListener uploadItem : mUploadState)
				uploadItem.onProgressUpdate(intent.getStringExtra(PATH), intent.getLongExtra("totalSize", 1), intent.getLongExtra("uploaded", 0));
		} else if (NOTIFY_UPLOAD_SUCCESS.equals(action)) {
			for (OnUploadStateChangedListener uploadItem : mUploadState)
				uploadItem.onUploadItemSuccess((LocalcontentItem) intent.getSerializableExtra("LocalContentItem"));
		}
		else if (NOTIFY_UPLOAD_CANCEL.equals(action)) {
			for (OnUploadStateChangedListener uploadItem : mUploadState)
				uploadItem.onCancel(intent.getStringExtra(PATH));
		} else if (NOTIFY_UPLOAD_FAULT.equals(action)) {
			for (OnUploadStateChangedListener uploadItem : mUploadState)
				uploadItem.onFault(intent.getStringExtra(PATH));
		}
	}

	public static void obtrainMessage(Context context, String action, LocalcontentItem temp) {
		// Nothing is sent for a null context, or for an action that is not one of the five
		// constants.
		if (context != null) {
			if (NOTIFY_UPLOAD_START.equals(action) || NOTIFY_UPLOAD_CANCEL.equals(action) || NOTIFY_UPLOAD_FAULT.equals(action)) {
				Intent broad = new Intent(action);
				broad.putExtra(PATH, temp.getPath());
				context.sendBroadcast(broad);
			} else if (NOTIFY_UPLOAD_UPDATE.equals(action)) {
				Intent broad = new Intent(action);
				broad.putExtra(PATH, temp.getPath());
				broad.putExtra("totalSize", temp.total);
				broad.putExtra("uploaded", temp.currentCount);
				context.sendBroadcast(broad);
			} else if (NOTIFY_UPLOAD_SUCCESS.equals(action)) {
				Intent broad = new Intent(action);
				broad.putExtra("LocalContentItem", temp);
				context.sendBroadcast(broad);
			}
		}
	}
}
