/*
 * Sends one local file as a multipart POST and returns the response body, or null after a cancel
 * or failure. uploadFile builds a CustomMultiPartEntity holding a filename text part and the file
 * under the caller's part name, posts it with the network token, and reads the body. The tool is
 * the entity's ProgressListener, so each counted write becomes onUpdate, with the file length as
 * the total. A cancel seen by checkCanceled leads to onCancel and other failures to onFault. A
 * non-network exception that follows a cancel returns null with no callback.
 */
package com.cybezo.transport.upload;

import com.cybezo.baseutils.AppDebug;
import com.cybezo.network.CybezoHttpClient;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class UploadFileTools implements CustomMultiPartEntity.ProgressListener {
	private static final String CHARSET = "UTF-8";
	public static final String TAG = "UploadFileTools";

	public interface OnUploadUpdateListener {
		public void onUpdate(long totalSize, long uploaded);

		public void onCancel();

		public void onFault(Exception e);
	}

	protected OnUploadUpdateListener mListener;
	private String mPath;
	private CustomMultiPartEntity entity;
	private long contentLength = 0l;
	private boolean shouldCancel = true;
	public UploadFileTools(String path, OnUploadUpdateListener listener) {
		mPath = path;
		mListener = listener;
	}

	public String uploadFile(final String urlStr, String filePartName) throws NetworkException {
		BufferedReader reader = null;
		try {
			entity = new CustomMultiPartEntity(mPath, HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(CHARSET), this, new CustomMultiPartEntity.OnCanceledListener() {
				@Override
				public void canceled() {
					// When the entity sees a cancel during a write, the connection for this URL is
					// dropped through CybezoHttpClient.
					CybezoHttpClient.disConnection(urlStr);
				}
			});
			entity.setShouldCancel(shouldCancel);
			File file = new File(mPath);
			contentLength = file.length();
			// The name after the last slash becomes the filename, so /sdcard/a/b.jpg gives b.jpg;
			// a path with no slash is used whole, because lastIndexOf returns -1.
			String filename = mPath.substring(mPath.lastIndexOf("/") + 1);
			entity.addPart("filename", new StringBody(filename, Charset.forName(CHARSET)));
			entity.addPart(filePartName, new FileBody(file, filename, "application/octet-stream", CHARSET));

			HttpResponse response = CybezoHttpClient.sendPost(urlStr, NetworkManager.getToken(), entity);
			// check the HTTP 200 OK
			final int statusCode = response.getStatusLine().getStatusCode();
			if ((statusCode != HttpStatus.SC_OK)) {
				// A non-200 status becomes a NetworkException carrying the response body, which
				// the catch below reports through onFault.
				NetworkException exception = new NetworkException(EntityUtils.toString(response.getEntity(), CHARSET));
				throw exception;
			}

			StringBuilder stringBuilder = new StringBuilder();
			// Lines are joined without separators, so any line breaks in the body are dropped.
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = reader.readLine();
			while (line != null) {
				stringBuilder.append(line);
				line = reader.readLine();
			}
			// only cancelled,the uploadmanager can remove current task
			if (checkCanceled(mPath)) {
				mListener.onCancel();
				return null;
			}
			return stringBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// commen cancel should not post error
			if (!(e instanceof NetworkException) && checkCanceled(mPath))
				return null;
			mListener.onFault(e);
		} finally {
			try {
				AppDebug.d(TAG, "===================>>>>>>>>>>>>>>>>>>> CLOSE READER ");
				// Clearing entity means later cancel() and checkCanceled calls no longer reach
				// this upload's entity; the 200 ms sleep then delays every return, whether the
				// upload succeeded or failed.
				entity = null;
				if (reader != null)
					reader.close();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private boolean checkCanceled(String path) {
		return shouldCancel && (entity != null && entity.checkCanceled() || UploadQueueManager.hasCanceled(path));
	}
	
	public void setShouldCancel(boolean shouldCancel) {
		this.shouldCancel = shouldCancel;
		if (entity != null)
			entity.setShouldCancel(shouldCancel);
	}

	@Override
	public void transferred(long num) {
		mListener.onUpdate(contentLength, num);
	}

	public void cancel() {
		if (entity != null)
			entity.cancel();
	}
}
