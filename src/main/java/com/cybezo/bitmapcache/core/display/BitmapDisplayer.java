package com.cybezo.bitmapcache.core.display;

import android.graphics.Bitmap;

import com.cybezo.bitmapcache.core.assist.LoadedFrom;
import com.cybezo.bitmapcache.core.imageaware.ImageAware;

/**
 * Shows a decoded bitmap in the target view; loadedFrom says where it came from.
 */
public interface BitmapDisplayer {
	/**
	 * 
	 * @param bitmap
	 *            Bitmap to display
	 * @param imageAware
	 *            {@link ImageAware} which should display image
	 * @param loadedFrom
	 *            {@linkplain LoadedFrom Source} of loaded bitmap
	 */
	void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom);
}
