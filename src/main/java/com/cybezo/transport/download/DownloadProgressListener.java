/*
 * Carries download state changes as app broadcasts and fans each received broadcast out to a
 * static list of listeners. obtrainMessage() builds an Intent with the item's id, and for progress
 * also the total and downloaded counts, then sends it. register() subscribes one receiver to all
 * seven actions. onReceive() matches the action and calls the same-named callback on every
 * registered listener with the id.
 */
package com.cybezo.transport.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cybezo.model.LocalcontentItem;

import java.util.ArrayList;

public class DownloadProgressListener extends BroadcastReceiver {
	public static final String NOTIFY_DOWNLOAD_START = "cybezo.download.start";

	public static final String NOTIFY_DOWNLOAD_UPDATE = "cybezo.download.update";

	public static final String NOTIFY_DOWNLOAD_SUCCESS = "cybezo.download.success";

	public static final String NOTIFY_DOWNLOAD_CANCEL = "cybezo.download.cancel";

	public static final String NOTIFY_DOWNLOAD_FAULT = "cybezo.download.fault";
	/**
	 * item generated 
	 */
	public static final String NOTIFY_DOWNLOAD_GENERATED = "cybezo.download.generated";
	/**
	 *  item generated fault
	 */
	public static final String NOTIFY_DOWNLOAD_GENERATED_FAULT = "cybezo.download.generatedfault";
	
	
	/**
	 * Extra key for the item id; a missing id is read as 0.
	 */
	private static final String ITEM_ID = "id";

	/**
	 * Static, so every receiver instance shares it. If register() runs twice, each broadcast
	 * reaches every listener twice.
	 */
	private static ArrayList<OnDownloadStateChangedListener> mStateListeners = new ArrayList<OnDownloadStateChangedListener>();

	public static void addOnDownloadStateChangedListener(
			OnDownloadStateChangedListener l) {
		// Duplicates are judged by equals(), so adding the same listener again has no effect.
		if (!mStateListeners.contains(l)) {
			mStateListeners.add(l);
		}
	}

	public static void removeOnDownloadStateChangedListener(
			OnDownloadStateChangedListener l) {
		mStateListeners.remove(l);
	}

	/**
	 * Registers one receiver of these actions for the whole app (the listeners above are static),
	 * so the broadcasts sent by the transfers reach them on the main thread.
	 */
	public static void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(NOTIFY_DOWNLOAD_START);
		filter.addAction(NOTIFY_DOWNLOAD_UPDATE);
		filter.addAction(NOTIFY_DOWNLOAD_SUCCESS);
		filter.addAction(NOTIFY_DOWNLOAD_CANCEL);
		filter.addAction(NOTIFY_DOWNLOAD_FAULT);
		filter.addAction(NOTIFY_DOWNLOAD_GENERATED);
		filter.addAction(NOTIFY_DOWNLOAD_GENERATED_FAULT);
		// The flagged form needs API 33; RECEIVER_NOT_EXPORTED limits delivery to the app's own
		// broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(new DownloadProgressListener(), filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(new DownloadProgressListener(), filter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (NOTIFY_DOWNLOAD_START.equals(action)) {
			long id = intent.getLongExtra(ITEM_ID, 0);
			for (OnDownloadStateChangedListener l : mStateListeners) {
				l.onStart(id);
			}
		} else if(NOTIFY_DOWNLOAD_GENERATED.equals(action)){
			for (OnDownloadStateChangedListener l : mStateListeners) {
				long id = intent.getLongExtra(ITEM_ID, 0);
				l.onGenerated(id);
			}
		}else if(NOTIFY_DOWNLOAD_GENERATED_FAULT.equals(action)){
			long id = intent.getLongExtra(ITEM_ID, 0);
			for (OnDownloadStateChangedListener l : mStateListeners) {
				l.onGeneratedFault(id);
			}
		}
		else if (NOTIFY_DOWNLOAD_UPDATE.equals(action)) {
			long id = intent.getLongExtra(ITEM_ID, 0);
			for (OnDownloadStateChangedListener l : mStateListeners) {
				// A missing total reads as 1 and a missing downloaded count as 0.
				l.onProgressUpdate(id,
						intent.getLongExtra("totalSize", 1), intent
								.getLongExtra("downloaded", 0));
			}
		} else if (NOTIFY_DOWNLOAD_SUCCESS.equals(action)) {
			long id = intent.getLongExtra(ITEM_ID, 0);
			for (OnDownloadStateChangedListener l : mStateListeners) {
				l.onSuccess(id);
			}
		} else if (NOTIFY_DOWNLOAD_CANCEL.equals(action)) {
			long id = intent.getLongExtra(ITEM_ID, 0);
			for (OnDownloadStateChangedListener l : mStateListeners) {
				l.onCancel(id);
			}
		} else if (NOTIFY_DOWNLOAD_FAULT.equals(action)) {
			long id = intent.getLongExtra(ITEM_ID, 0);
			for (OnDownloadStateChangedListener l : mStateListeners) {
				l.onFault(id);
			}
		}

	}

	public static void obtrainMessage(Context context, String action,
			LocalcontentItem item) {
		// Without a context nothing is sent.
		if (context == null) {
			return;
		}
		// These five actions carry only the id. Any other action except UPDATE sends nothing,
		// GENERATED_FAULT among them.
		if (NOTIFY_DOWNLOAD_START.equals(action)||NOTIFY_DOWNLOAD_FAULT.equals(action)||NOTIFY_DOWNLOAD_CANCEL.equals(action)||NOTIFY_DOWNLOAD_SUCCESS.equals(action)||NOTIFY_DOWNLOAD_GENERATED.equals(action)) {
			Intent i = new Intent(action);
			i.putExtra(ITEM_ID, item.getId());
			context.sendBroadcast(i);
		} else if (NOTIFY_DOWNLOAD_UPDATE.equals(action)) {
			Intent i = new Intent(action);
			i.putExtra(ITEM_ID, item.getId());
			// The keys match those read in onReceive(); total and currentCount come straight from
			// the item.
			i.putExtra("totalSize", item.total);
			i.putExtra("downloaded", item.currentCount);
			context.sendBroadcast(i);
		} 
	}
}
