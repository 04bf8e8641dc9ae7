/*
 * Downloads ogg voice recordings for reviews and review comments into the original-file cache
 * directory. An already present file is reported right away instead. Each download runs on its own
 * thread registered in loadingTasks under a key made of the voice type and the review id. A second
 * request while that thread is registered only replaces the listener. The thread removes its key
 * when the downloader's onFinished runs. Every access to loadingTasks shown here is synchronized
 * on the map itself.
 */
package com.cybezo.fileload;

import android.content.Context;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.Review;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.transport.download.DownloadFileTool;
import com.cybezo.transport.download.DownloadFileTool.OnDownloadUpdateListener;
import com.cybezo.utils.SettingProvider;

import java.util.HashMap;

/**
 * 语音下载管理器。
 */
public class VoiceFileLoadManager {

	/**
	 * 上下文对象。
	 */
	private Context context;
	/**
	 * 加载语音的任务。
	 */
	public HashMap<String, Thread> loadingTasks = new HashMap<String, Thread>();

	/**
	 * Created lazily on the first getInstance call, without synchronization. The first context
	 * passed is the one kept.
	 */
	private static VoiceFileLoadManager instance;

	/**
	 * 获取管理对象实例。
	 */
	public static VoiceFileLoadManager getInstance(Context context) {
		if (instance == null) {
			instance = new VoiceFileLoadManager();
			instance.context = context.getApplicationContext();
		}

		return instance;
	}

	/**
	 * Thread that downloads one review's voice from the comment voice endpoint in ogg format.
	 */
	class ReviewVoiceLoadTask extends Thread {

		private Review review;
		private DownloadFileTool downloader;
		private OnDownloadUpdateListener listener;
		private Context context;

		public ReviewVoiceLoadTask(Context context, Review review,
				OnDownloadUpdateListener downloadListener) {
			super();
			this.listener = downloadListener;
			this.context = context;
			this.review = review;
		}

		/**
		 * Must equal the key loadReviewVoice registers under, or the removal in onFinished would
		 * miss the entry.
		 */
		protected String getTaskKey() {
			return "review_voice_" + review.id;
		}

		/**
		 * The downloader stays null until run creates it. A listener set before then is picked up
		 * when run constructs the downloader.
		 */
		public void setListener(OnDownloadUpdateListener listener) {
			this.listener = listener;
			if (downloader != null)
				downloader.setListener(listener);
		}

		@Override
		public void run() {
			// Saves under the same directory and ogg file name that loadReviewVoice checks, so a
			// finished download is found locally the next time.
			String savePath = CybezoFileCache.getOriginalDir();
			String fileName = CybezoFileCache
					.appendOggExtension(review.voice_storage_path_ogg);
			String url = SettingProvider.getCurrentService(context).getServerAddr()
					+ "/comment/voice_download/" + review.id
					+ "?voice_format=ogg";
			
			downloader = new DownloadFileTool(context, listener) {
				
				@Override
				public void onFinished(String filePath, boolean fromCache) {
					super.onFinished(filePath, fromCache);
					
					// Removed under the map's lock, so a following request for this review starts
					// a fresh download.
					synchronized (loadingTasks) {
						loadingTasks.remove(getTaskKey());
					}
				}
			};

			downloader.download(url, savePath, fileName);
		}
	}
	
	/**
	 * Same flow as ReviewVoiceLoadTask, but it uses the review_comment voice endpoint and the
	 * "review_comment_voice_" key.
	 */
	class ReviewCommentVoiceLoadTask extends Thread {

		private Review review;
		private DownloadFileTool downloader;
		private OnDownloadUpdateListener listener;
		private Context context;

		public ReviewCommentVoiceLoadTask(Context context, Review review,
				OnDownloadUpdateListener downloadListener) {
			super();
			this.listener = downloadListener;
			this.context = context;
			this.review = review;
		}

		protected String getTaskKey() {
			return "review_comment_voice_" + review.id;
		}

		public void setListener(OnDownloadUpdateListener listener) {
			this.listener = listener;
			if (downloader != null)
				downloader.setListener(listener);
		}

		@Override
		public void run() {
			String savePath = CybezoFileCache.getOriginalDir();
			String fileName = CybezoFileCache
					.appendOggExtension(review.voice_storage_path_ogg);
			String url = SettingProvider.getCurrentService(context).getServerAddr()
					+ "/review_comment/voice_download/" + review.id
					+ "?voice_format=ogg";
			
			downloader = new DownloadFileTool(context, listener) {
				
				@Override
				public void onFinished(String filePath, boolean fromCache) {
					super.onFinished(filePath, fromCache);
					
					synchronized (loadingTasks) {
						loadingTasks.remove(getTaskKey());
					}
				}
			};

			downloader.download(url, savePath, fileName);
		}
	}

	/**
	 * 加载语音数据。
	 */
	public void loadReviewVoice(Review review,
			OnDownloadUpdateListener downloadListener) {
		// The local path is built the same way as the task's save path. If the file exists,
		// onDownloadFinished is called synchronously on the caller's thread with fromCache false,
		// and then the file is touched.
		String cacheDir = CybezoFileCache.getOriginalDir();
		String localUri = String.format("%s/%s", cacheDir,
				CybezoFileCache.appendOggExtension(review.voice_storage_path_ogg));
		if (SystemHelper.isFileExists(localUri)) {
			downloadListener.onDownloadFinished(localUri, false);
			CybezoFileCache.touchFile(localUri);
		} else {
			String key = "review_voice_" + review.id;
			// At most one download per key. Later callers replace the listener, also on a
			// download already running.
			synchronized (loadingTasks) {
				// The cast holds because only ReviewVoiceLoadTask objects are put under
				// "review_voice_" keys.
				if (loadingTasks.containsKey(key)) {
					((ReviewVoiceLoadTask) loadingTasks.get(key))
							.setListener(downloadListener);
				} else {
					ReviewVoiceLoadTask task = new ReviewVoiceLoadTask(context,
							review, downloadListener);
					loadingTasks.put(key, task);
					task.start();
				}
			}
		}
	}
	
	/**
	 * 加载语音数据。
	 */
	public void loadReviewCommentVoice(Review review,
			OnDownloadUpdateListener downloadListener) {
		String cacheDir = CybezoFileCache.getOriginalDir();
		String localUri = String.format("%s/%s", cacheDir,
				CybezoFileCache.appendOggExtension(review.voice_storage_path_ogg));
		// Both voice types resolve to the same local file for a given voice_storage_path_ogg, so a
		// file downloaded by either one satisfies both.
		if (SystemHelper.isFileExists(localUri)) {
			downloadListener.onDownloadFinished(localUri, false);
			CybezoFileCache.touchFile(localUri);
		} else {
			// This key differs from the review voice key, so both downloads for the same review id
			// can be registered at once.
			String key = "review_comment_voice_" + review.id;
			synchronized (loadingTasks) {
				if (loadingTasks.containsKey(key)) {
					((ReviewCommentVoiceLoadTask) loadingTasks.get(key))
							.setListener(downloadListener);
				} else {
					ReviewCommentVoiceLoadTask task = new ReviewCommentVoiceLoadTask(context,
							review, downloadListener);
					loadingTasks.put(key, task);
					task.start();
				}
			}
		}
	}
}
