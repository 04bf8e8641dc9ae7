package com.cybezo.bitmapcache.core.listener;

import android.view.View;

/**用于监听加载进度。比如在Image加载时展示一个进度圈或者水平的进度条*/
public interface ImageLoadingProgressListener {
	/**
	 * @param imageUri
	 *            Loading image URI
	 * @param view
	 *            View for image
	 * @param current
	 *            Downloaded size in bytes
	 * @param total
	 *            Total size in bytes
	 */
	void onProgressUpdate(String imageUri, View view, int current, int total);
}
