/*
 * Builds a multipart request body that counts bytes as they are written and stops writing once the
 * upload is cancelled. writeTo wraps the output stream in a CountingOutputStream, which reports
 * the running byte total to the ProgressListener after each write. Before each write it calls
 * checkCanceled, where either cancel() or the path appearing in UploadQueueManager's cancelled set
 * counts, unless setShouldCancel(false) was called. On cancel the stream is closed and
 * OnCanceledListener.canceled() runs in place of the write.
 */
package com.cybezo.transport.upload;

import com.cybezo.baseutils.AppDebug;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultiPartEntity extends MultipartEntity {
	public static final String TAG = "CustomMultiPartEntity";
	public interface OnCanceledListener {
		public void canceled();
	}
	private final ProgressListener listener;
	private final OnCanceledListener mCanceled;
	/**
	 * Only the constructor taking a path sets this; the other constructors leave it null, and null
	 * is what the queue lookup in checkCanceled then receives.
	 */
	private String path;
	public static interface ProgressListener {
		void transferred(long num);
	}

	private boolean canceled;
	private boolean shouldCancel = true;

	public CustomMultiPartEntity(final ProgressListener listener, OnCanceledListener canceled) {
		super();
		this.listener = listener;
		this.mCanceled = canceled;
	}

	public CustomMultiPartEntity(String path, final HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener, OnCanceledListener canceled) {
		super(mode, boundary, charset);
		this.path = path;
		this.listener = listener;
		this.mCanceled = canceled;
	}

	public CustomMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener, OnCanceledListener canceled) {
		super(mode);
		this.listener = listener;
		this.mCanceled = canceled;
	}

	public void cancel() {
		canceled = true;
	}
	
	public void setShouldCancel(boolean shouldCancel) {
		this.shouldCancel = shouldCancel;
	}

	public boolean checkCanceled() {
		return shouldCancel && (canceled || UploadQueueManager.hasCanceled(path));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.entity.mime.MultipartEntity#writeTo(java.io.OutputStream)
	 */
	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	@SuppressWarnings("ucd")
	public class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		public void write(byte[] b, int off, int len) throws IOException {
			if (!checkCanceled()) {
				out.write(b, off, len);
				// transferred is cumulative, so the listener gets the total so far: writes of 4096
				// and then 1000 bytes report 4096 and then 5096.
				this.transferred += len;
				this.listener.transferred(this.transferred);
			} else {
				try {
					AppDebug.d(TAG, "===================>>>>>>>>>>>>>>>>>>> CLOSE WRITER ");
					// Any exception from close() or canceled() is printed and swallowed, so a
					// cancelled write returns without throwing and without writing its bytes.
					close();
					mCanceled.canceled();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		public void write(int b) throws IOException {
			if (!checkCanceled()) {
				out.write(b);
				this.transferred++;
				this.listener.transferred(this.transferred);
			} else {
				try {
					AppDebug.d(TAG, "===================>>>>>>>>>>>>>>>>>>> CLOSE WRITER ");
					close();
					mCanceled.canceled();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
