package com.cybezo.bitmapcache.core.process;

import android.graphics.Bitmap;

/**
 * 在Image decoded后，返回Bitmap之前对其进行处理
 * 可能用figure cutting, ...
 *
 */
public interface BitmapProcessor {
	/**
	 * 
	 * @param bitmap
	 *            Original bitmap
	 * @return Processed bitmap
	 */
	Bitmap process(Bitmap bitmap);
}
