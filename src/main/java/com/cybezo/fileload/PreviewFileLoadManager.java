/*
 * Turns LoadPreviewRequest objects into local preview files. It answers from cache files when it
 * can. Otherwise it creates the load task that the request's flags select and runs it on a shared
 * executor. Running tasks are kept in tasks, so a repeated request for the same key reuses the
 * running task and only hands it the new listener. The stop listener removes a task once it
 * reports stopped. The cancel methods match tasks by key prefix and file version key, so they rely
 * on keys having LoadPreviewRequest's "prefix:itemId_fileVersionKey_kind" form.
 */
package com.cybezo.fileload;

import android.content.Context;
import android.net.Uri;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.fileload.listener.OnPreviewDownloadUpdateListener;
import com.cybezo.fileload.listener.OnPreviewTaskStoped;
import com.cybezo.fileload.task.BaseFileLoadTask;
import com.cybezo.fileload.task.FilePreviewLoadTask;
import com.cybezo.fileload.task.OriginFilePreviewLoadTask;
import com.cybezo.fileload.task.ReviewFilePreviewLoadTask;
import com.cybezo.fileload.task.ThumbFilePreviewLoadTask;
import com.cybezo.model.DataTypes.Representation_Kind;
import com.cybezo.model.item.FileItem;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.taskpoll.TaskExecuter;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.baseutils.SystemHelper;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件预览管理类。
 */
public class PreviewFileLoadManager {

	public static final String TAG = PreviewFileLoadManager.class
			.getSimpleName();

	/**
	 * Created lazily on the first getInstance call, without synchronization.
	 */
	private static PreviewFileLoadManager instance;
	/**
	 * 上下文对象。
	 */
	private Context context;
	/**
	 * 任务执行者对象。
	 */
	private TaskExecuter taskExecuter;
	/**
	 * 正在提交的任务集合。
	 */
	public ConcurrentHashMap<String, BaseFileLoadTask> tasks = new ConcurrentHashMap<String, BaseFileLoadTask>();

	/**
	 * 获取管理对象实例。
	 */
	public static PreviewFileLoadManager getInstance(Context context) {
		// Only the first call's context is kept, as its application context. Later context
		// arguments are ignored.
		if (instance == null) {
			instance = new PreviewFileLoadManager();
			instance.context = context.getApplicationContext();

			instance.taskExecuter = TaskBuilder.newExecuter(5);
		}

		return instance;
	}

	/**
	 * 停止任务监听器。
	 */
	private OnPreviewTaskStoped stopListener = new OnPreviewTaskStoped() {

		@Override
		public void onTaskStopped(String key) {
			AppDebug.d(TAG, "===================>>>>>> stoped request " + key);
			// Removing the key on stop lets a later request with the same key start a new task
			// instead of joining a finished one.
			tasks.remove(key);
		}
	};

	/**
	 * Returns true when a cached preview was delivered or delivery has started. The primary
	 * preview directory is checked first. Otherwise a secondary cached file is moved into the
	 * primary directory on a new thread, and the listener is called from that thread. Returns
	 * false when neither file exists or when starting the thread throws.
	 */
	private boolean tryLoadFromCache(final LoadPreviewRequest request,
			final OnPreviewDownloadUpdateListener downloadListener) {
		long itemId = request.getItemId();
		String itemName = request.getItemName();
		String fileKey = request.getFileVersionKey();
		Representation_Kind kind = request.kind;

		String cacheFile = CybezoFileCache.getSecondaryCachedFile(itemId,
				fileKey, kind);

		// 优先在预览目录中寻找缓存文件
		String mainDirCache = CybezoFileCache.getPrimaryCachedFile(itemId,
				fileKey, kind);
		if (mainDirCache != null) {
			downloadListener.onPreviewReady(
					itemId,
					PreviewParams.create(Uri.fromFile(new File(mainDirCache)),
							itemName));
			// The primary copy is touched only after the listener has been given it.
			CybezoFileCache.touchFile(mainDirCache);
		}
		// 从原始文件目录中移动文件到预览缓存目录。
		else if (cacheFile != null) {
			String toFile = CybezoFileCache.getPrimaryCacheDir()
					+ File.separator + SystemHelper.getFileName(cacheFile);
			// The destination file is created on the calling thread before the background move
			// begins.
			if (!SystemHelper.isFileExists(toFile)) {
				SystemHelper.createFile(toFile);
			}
			try {
				new Thread(new Runnable() {

					@Override
					public void run() {
						SystemHelper.moveFile(cacheFile, toFile);

						downloadListener.onPreviewReady(itemId, PreviewParams
								.create(Uri.fromFile(new File(toFile)),
										itemName));
					}
				}).start();
			} catch (Exception e) {
				downloadListener.onDownloadFailed(itemId, e);
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Looks only in the preview cache directory, at the name that buildCacheFileName gives with
	 * false. Returns null when that file does not exist.
	 */
	public String getCachedPreviewPath(long itemId, String fileKey,
			Representation_Kind kind) {
		String filePath = CybezoFileCache.getPreviewCacheDir() + File.separator
				+ CybezoFileCache.buildCacheFileName(itemId, fileKey, kind,
						false);
		if (!SystemHelper.isFileExists(filePath)) {
			filePath = null;
		}

		return filePath;
	}

	/**
	 * 取消缩略图预览。
	 */
	public void cancelThumbTasks() {
		// Only tasks whose key starts with "thumb:" and that are ThumbFilePreviewLoadTask are
		// cancelled. Review tasks stored under thumbnail keys keep running.
		for (String key : tasks.keySet()) {

			if (key.startsWith("thumb:")) {
				BaseFileLoadTask task = tasks.get(key);

				if (task instanceof ThumbFilePreviewLoadTask) {
					task.cancel();
				}
			}
		}
	}

	/**
	 * 加载文件。
	 */
	public void loadPreviewFile(LoadPreviewRequest request,
			OnPreviewDownloadUpdateListener downloadListener) {
		// A null request or item returns without calling the listener.
		if (request == null || request.item == null) {
			return;
		}

		String key = request.getCacheKey();
		AppDebug.d(TAG, "===================>>>>>> loadPreviewFile new request "
				+ key);

		// The lookup uses the request's cache key, while new tasks are stored under getTaskKey.
		// Reuse therefore depends on these two strings being equal.
		FilePreviewLoadTask task = (FilePreviewLoadTask) tasks.get(key);
		if (task != null) {
			task.setDownloadListener(downloadListener);
		} else {
			// Thumbnail requests check only the preview cache through getCachedPreviewPath and
			// ignore useCache. A review thumbnail gets a review task even when reviewFileId is 0.
			if (request.thumb && request.kind != null) {
				String path = getCachedPreviewPath(request.getItemId(),
						request.getFileVersionKey(), request.kind);
				if (path != null) {
					downloadListener.onPreviewReady(request.getItemId(),
							PreviewParams.create(Uri.fromFile(new File(path)),
									request.getItemName()));
				} else {
					if (request.review) {
						ReviewFilePreviewLoadTask rpt = new ReviewFilePreviewLoadTask(
								context, request, stopListener,
								downloadListener);
						// The task is registered before it is executed, so a repeat request that
						// arrives while it runs finds it.
						tasks.put(rpt.getTaskKey(), rpt);

						taskExecuter.execute(rpt);
					} else {
						ThumbFilePreviewLoadTask tpt = new ThumbFilePreviewLoadTask(
								context, request, stopListener,
								downloadListener);
						tasks.put(tpt.getTaskKey(), tpt);

						taskExecuter.execute(tpt);
					}
				}
			} else if (!(request.useCache && tryLoadFromCache(request,
					downloadListener))) {
				// Reached when useCache is false or tryLoadFromCache found nothing. A review load
				// needs reviewFileId > 0 and an origin load needs originFileId > 0. For example, a
				// review request with id 0 falls through to a plain FilePreviewLoadTask.
				if (request.review && request.reviewFileId > 0) {
					ReviewFilePreviewLoadTask rpt = new ReviewFilePreviewLoadTask(
							context, request, stopListener, downloadListener);
					tasks.put(rpt.getTaskKey(), rpt);

					taskExecuter.execute(rpt);
				} else if (request.origin && request.originFileId > 0) {
					OriginFilePreviewLoadTask rpt = new OriginFilePreviewLoadTask(
							context, request, stopListener, downloadListener);
					tasks.put(rpt.getTaskKey(), rpt);

					taskExecuter.execute(rpt);
				} else {
					FilePreviewLoadTask lpt = new FilePreviewLoadTask(context,
							request, stopListener, downloadListener);
					tasks.put(lpt.getTaskKey(), lpt);

					taskExecuter.execute(lpt);
				}

			}
		}
	}

	/**
	 * 取消一个预览请求。
	 * 
	 */
	public void cancelPreview(FileItem item) {
		// Cancels only "preview:" tasks whose file version key equals the item's.
		cancelTasksByPrefix(item.getFile_version_key(), "preview:");
	}

	/**
	 * 加载文件。
	 */
	public void loadPreviewFile(FileItem item, long reviewFileId,
			Representation_Kind kind, boolean isThumb,
			OnPreviewDownloadUpdateListener downloadListener) {
		loadPreviewFile(
				LoadPreviewRequest.forReviewKind(item, reviewFileId, kind,
						isThumb), downloadListener);
	}

	/**
	 * 加载文件。
	 */
	public void loadPreviewFile(FileItem item, Representation_Kind kind,
			boolean isThumb, OnPreviewDownloadUpdateListener downloadListener) {
		loadPreviewFile(LoadPreviewRequest.forPreviewKind(item, kind, isThumb),
				downloadListener);
	}

	/***
	 * 以key为查询条件，取消对应的请求。
	 */
	public void cancelTasksByPrefix(String fvk, String prx) {
		// Iterating the ConcurrentHashMap key set is allowed while the stop listener removes
		// entries. Cancelled tasks leave the map only through that listener.
		for (String key : tasks.keySet()) {
			String value = LoadPreviewRequest.parseKeyPart(key, prx);
			if (value != null) {
				if (fvk.equals(value)) {
					BaseFileLoadTask task = tasks.get(key);
					if (task != null) {
						task.cancel();
					}
				}
			}
		}
	}

	/**
	 * 取消所有进行的预览。
	 */
	public void cancelAllTasks() {
		// Cancels every registered task whatever its prefix. Entries are not removed here.
		for (String key : tasks.keySet()) {
			BaseFileLoadTask task = tasks.get(key);
			if (task != null) {
				task.cancel();
			}
		}
	}

	/**
	 * 取消一个审阅对象请求。
	 */
	public void cancelReview(FileItem item) {
		cancelTasksByPrefix(item.getFile_version_key(), "review:");
	}

	/**
	 * 取消一个原始下载请求。
	 */
	public void cancelOrigin(FileItem item) {
		cancelTasksByPrefix(item.getFile_version_key(), "origin:");
	}

	/**
	 * 取消一个缩略图请求。
	 */
	public void cancelThumb(FileItem item) {
		cancelTasksByPrefix(item.getFile_version_key(), "thumb:");
	}

}
