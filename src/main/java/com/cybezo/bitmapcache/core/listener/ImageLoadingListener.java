package com.cybezo.bitmapcache.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.cybezo.bitmapcache.core.assist.FailReason;

/**根据图片的加载情况调获取图片加载状态；比如允许在加载开始时展示一个加载框，加载成功后隐掉加载框，
 */
public interface ImageLoadingListener {
	/**
	 * Is called on image loading start
	 * 
	 * @param imageUri
	 *            Loading image URI
	 * @param view
	 *            View for image
	 */
	void onLoadingStarted(String imageUri, View view);

	/**
	 * Is called on image loading error
	 * 
	 * @param imageUri
	 *            Image URI
	 * @param view
	 *            View for image
	 * @param failReason
	 *            {@link FailReason FailReason} which holds explanation of
	 *            occurred failure
	 */
	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/**
	 * called on image successfully loaded and displayed
	 * 
	 * @param imageUri
	 *            Loading image URI
	 * @param view
	 *            View for image
	 * @param loadedImage
	 *            Image which will be displayed into image
	 */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * Is called if image loading task was cancelled
	 * 
	 * @param imageUri
	 *            Loading image URI
	 * @param view
	 *            View for image
	 */
	void onLoadingCancelled(String imageUri, View view);
}
