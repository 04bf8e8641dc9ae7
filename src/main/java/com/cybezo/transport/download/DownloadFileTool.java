/*
 * Streams an HTTP response body into a named file inside a directory and reports progress, cancel
 * and fault to an OnDownloadUpdateListener. download() runs downloadFile() and then reports the
 * finished file. downloadFile() first waits while the client reports the same URL as connected and
 * reuses any existing non-empty file. Otherwise it sends the request and copies the body in
 * BUFFER_SIZE chunks. The write position, expected length and cancel flag are instance fields,
 * read and updated by downloadFile() and cancel().
 */
package com.cybezo.transport.download;

import android.content.Context;

import com.cybezo.baseutils.AppDebug;
import com.cybezo.network.CybezoHttpClient;
import com.cybezo.network.NetworkManager;
import com.cybezo.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;

public class DownloadFileTool {

	public static final String TAG = "DownloadFileTool";

	protected String full_local_file_path;

	protected RandomAccessFile fos;

	protected OnDownloadUpdateListener mListener;

	public interface OnDownloadUpdateListener {
		/**
		 * total_length is -1 when the server sends no length.
		 */
		void onUpdate(long total_length, long current_length);

		void onCancel();

		void onFault();

		/**
		 * The file is saved at filePath (download).
		 */
		default void onDownloadFinished(String filePath, boolean fromCache) {
		}
	}

	public DownloadFileTool(OnDownloadUpdateListener listener) {
		this.mListener = listener;
	}

	public DownloadFileTool(Context context, OnDownloadUpdateListener listener) {
		this(listener);
	}

	public void setListener(OnDownloadUpdateListener listener) {
		this.mListener = listener;
	}

	/**
	 * downloadFile, then onFinished with the saved file unless the download was cancelled or
	 * failed.
	 */
	public void download(String url, String saveInDir, String saveAsFilename) {
		String path = downloadFile(url, saveInDir, saveAsFilename);
		File file = new File(path);
		// A reused existing file also reaches onFinished with fromCache false, because
		// downloadFile() returns its path the same way.
		if (!checkCanceled() && file.isFile() && file.length() > 0) {
			onFinished(path, false);
		}
	}

	public void onFinished(String filePath, boolean fromCache) {
		mListener.onDownloadFinished(filePath, fromCache);
	}

	public static final int BUFFER_SIZE = 4096;

	protected byte[] buffer = new byte[BUFFER_SIZE];

	protected long curPosition = 0;

	protected long endPosition;

	protected volatile boolean canceled = false;

	// saveInDir : full dir path
	public String downloadFile(String url, String saveInDir,
			String saveAsFilename) {
		String full_local_file_dir = saveInDir;
		AppDebug.d(TAG, "saved in " + full_local_file_dir);
		File file_dir = new File(full_local_file_dir);
		// mkdirs() returns false when the directory already exists, which is only logged.
		boolean isSuccess = file_dir.mkdirs();
		if (isSuccess)
			AppDebug.d(TAG, String.format("created dir[%s]",
					full_local_file_dir));

		full_local_file_path = String.format("%s/%s", full_local_file_dir,
				saveAsFilename);
		File local_file;
		BufferedInputStream bis = null;
		try {
			// wait until another download of the same url has finished
			while (CybezoHttpClient.isConnected(url)) {
				Thread.sleep(500);
			}
			local_file = new File(full_local_file_path);
			// An existing non-empty file is returned without sending a request.
			if (local_file.exists() && local_file.isFile()
					&& local_file.length() > 0) {
				return full_local_file_path;
			}
		} catch (Exception e) {
			// Any exception while waiting is reported as a cancel; an interrupt restores the
			// thread's flag first.
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			mListener.onCancel();
			return full_local_file_path;
		}
		try {
			HttpResponse res = CybezoHttpClient.sendRequest(url, false,
					NetworkManager.getToken());
			if (res.getStatusLine().getStatusCode() != 200) {
				// the outer catch reports the fault
				throw new Exception();
			}

			local_file = new File(full_local_file_path);

			// A non-empty file was already returned above, so this removes leftovers at the path
			// before writing.
			if (local_file.exists() || !local_file.isFile()) {
				local_file.delete();
			}

			// getContentLength() is -1 when the length is unknown. The stream is then read to its
			// end.
			endPosition = res.getEntity().getContentLength();

			bis = new BufferedInputStream(res.getEntity().getContent());

			try {
				fos = new RandomAccessFile(local_file, "rw");
				// Writing starts at curPosition, which the loop below advances.
				fos.seek(curPosition);

				// With endPosition 10000 and full reads, chunks end at 4096, 8192 and 10000,
				// giving three onUpdate calls.
				while ((endPosition < 0 || curPosition < endPosition) && !checkCanceled()) {
					int len = bis.read(buffer, 0, BUFFER_SIZE);
					if (len == -1) {
						break;
					}
					fos.write(buffer, 0, len);

					curPosition += len;

					mListener.onUpdate(endPosition, curPosition);
				}

			} catch (Exception e) {
				throw e;
			}
			// A cancel seen between chunks deletes the partial file and reports onCancel.
			if (checkCanceled()) {
				onCancelDownload(local_file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppDebug.d(TAG,
					" ========================================>>>>>>>>>> CANCELED EXCEPTION ...");
			// clean downloaded file
			if (full_local_file_path != null)
				FileUtils.deleteFile(full_local_file_path);

			local_file = new File(full_local_file_path);
			if (local_file.exists()) {
				local_file.delete();
			}
			mListener.onFault();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Releasing the URL ends the wait loop of any other download of the same URL.
			CybezoHttpClient.disConnection(url);
		}
		return full_local_file_path;
	}

	public synchronized void cancel() {
		// The volatile flag is read by the copy loop between chunks, so a cancel takes effect
		// after the current read returns.
		canceled = true;
	}

	protected boolean checkCanceled() {
		return canceled;
	}

	protected void onCancelDownload(File file) {
		AppDebug.d(TAG,
				" ========================================>>>>>>>>>> CANCELED DELETED ...");
		if (file.exists()) {
			file.delete();
		}
		mListener.onCancel();
	}
}
