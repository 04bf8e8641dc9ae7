/*
 * Callbacks for upload start, progress, cancel and fault, each keyed by file path, and for
 * success, which receives the item.
 */
package com.cybezo.transport.upload;

import com.cybezo.model.LocalcontentItem;

public interface OnUploadStateChangedListener {
	public void onStart(String path);
	public void onProgressUpdate(String path, long totalSize, long uploaded);
	public void onUploadItemSuccess(LocalcontentItem item);
	public void onCancel(String path);
	public void onFault(String path);
}
