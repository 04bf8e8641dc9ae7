/*
 * Declares a file-backed image store keyed by image URI: lookup returns a File, and saving takes
 * either a stream with a copy listener or a Bitmap.
 */
package com.cybezo.bitmapcache.cache.disc;

import android.graphics.Bitmap;

import com.cybezo.bitmapcache.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DiskCache {

	File getDirectory();

	File get(String imageUri);

	boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

	boolean save(String imageUri, Bitmap bitmap) throws IOException;

	boolean remove(String imageUri);

	void close();

	void clear();
}
