/*
 * Runs queued offline downloads and uploads on a bounded thread pool that is fed by one polling
 * thread. The add and re-run methods put items into DownloadQueueManager or UploadQueueManager and
 * then call start(), which launches the poller if none is recorded. The poller takes the next
 * item, download queue first, and wraps it in a task. It registers the task's FutureTask with the
 * matching queue manager and hands it to the pool, repeating until both queues are empty or it is
 * interrupted. start(), stop() and the poller's exit share poolThread and threadPool under
 * mPollLock. getInstance() builds the one shared instance, always as FIFO with a single worker
 * thread.
 */
package com.cybezo.transport;

import android.content.Context;

import com.cybezo.baseutils.AppDebug;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.orm.LibraryService;
import com.cybezo.sort.ComparatorLocalItemByDate;
import com.cybezo.transport.download.DownloadQueueManager;
import com.cybezo.transport.task.BaseTransportTask;
import com.cybezo.transport.task.FileOfflineTask;
import com.cybezo.transport.task.UploadFileTask;
import com.cybezo.transport.upload.UploadQueueManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 上传下载管理器
 */
public class TransportManagerNew {
    private static final String TAG = "TransportManagerNew";
    /**
     * Hand-off list between the queue managers and the pool. Only getAsyncTask touches it, and it
     * removes the one task it added, so the list never holds more than one task and FIFO or LIFO
     * picks the same task.
     */
    private LinkedList<BaseTransportTask> mTaskInPool = new LinkedList<BaseTransportTask>();
    /**
     * Shared instance. onApplicationExit() clears it, so the next getInstance() builds a fresh
     * one.
     */
    private static TransportManagerNew mTaskMananger;
    /**
     * Replaced on every getInstance() call; the latest context is the one used to build tasks and
     * update items.
     */
    private Context mContext;

    /**
     * Replaced by restartThreadpool() and set to null by stop(); the poller rebuilds it when it
     * finds it null.
     */
    private ThreadPoolExecutor threadPool;
    /**
     * The current poller, or null when none is recorded. A finishing poller compares this with
     * itself to learn whether it is still the current one.
     */
    private Thread poolThread;
    /**
     * Guards poolThread and threadPool in start(), stop() and the poller's exit. Nothing else is
     * locked while it is held, so callers holding the queue managers' locks cannot deadlock on it.
     */
    private final Object mPollLock = new Object();
    /**
     * 轮询的时间间隔
     */
    private static final int SLEEP_TIME = 500;
    /**
     * 最小线程池
     */
    private static final int MIN_POOL_SIZE = 1;
    /**
     * 最大线程池大小
     */
    private static final int MAX_POOL_SIZE = 10;

    public final static int TYPE_FIFO = 0;

    public final static int TYPE_LIFO = 1;

    private int type;

    private int poolSize;

    private TransportManagerNew(int type, int poolSize) {
        // Any type other than TYPE_FIFO becomes LIFO, and poolSize is clamped into 1..10: for
        // example 0 becomes 1 and 15 becomes 10.
        this.type = type == TYPE_FIFO ? TYPE_FIFO : TYPE_LIFO;
        if (poolSize < MIN_POOL_SIZE) {
            poolSize = MIN_POOL_SIZE;
        }
        if (poolSize > MAX_POOL_SIZE) {
            poolSize = MAX_POOL_SIZE;
        }
        this.poolSize = poolSize;
        // A fixed pool runs at most poolSize tasks at once, and the rest wait in its unbounded
        // queue.
        threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(poolSize);
    }

    /**
     * Synchronized so that two first calls cannot build two instances.
     */
    public static synchronized TransportManagerNew getInstance(Context context) {
        if (mTaskMananger == null) {
            mTaskMananger = new TransportManagerNew(TYPE_FIFO, MIN_POOL_SIZE);
        }
        mTaskMananger.mContext = context;
        return mTaskMananger;
    }

    /**
     * 重启线程池
     */
    protected void restartThreadpool() {
        if (threadPool != null) {
            // shutdown() lets tasks already handed to the old pool finish there while new tasks go
            // to the fresh pool.
            threadPool.shutdown();
        }
        threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(poolSize);
    }

    /**
     * 开启线程池
     */
    public void start() {
        synchronized (mPollLock) {
            // After stop() the pool is null, so this branch is skipped and the poller's first pass
            // rebuilds the pool.
            if (threadPool != null && threadPool.isShutdown()) {
                restartThreadpool();
            }
            // A start() while a poller is recorded does nothing, so repeated add calls never stack
            // pollers.
            if (poolThread == null) {
                poolThread = new Thread(new PoolRunnable());
                poolThread.start();
            }
        }
    }

    public void stop() {
        synchronized (mPollLock) {
            if (poolThread != null)
                poolThread.interrupt();
            // Clearing the field tells the old poller in its finally block that it is no longer
            // current, so it neither stops nor restarts anything.
            poolThread = null;
            if (threadPool != null) {
                // Running tasks are not interrupted by shutdown(); they finish on the old pool.
                threadPool.shutdown();
            }
            threadPool = null;
        }
    }

    private class PoolRunnable implements Runnable {
        @Override
        public void run() {
            AppDebug.d(TAG, "=============================>>>>>> 开始轮询");
            boolean failed = false;
            try {
                // The loop ends as soon as both queues are empty, and finally calls stop() if this
                // is still the current poller. Every add method therefore calls start() again.
                while (!Thread.currentThread().isInterrupted() && ((DownloadQueueManager.getQueueSize() != 0) || (UploadQueueManager.getQueueSize() != 0))) {

                    // Reached after stop() followed by start(), because stop() leaves the pool
                    // null.
                    if (threadPool == null) {
                        restartThreadpool();
                    }
                    //线程池等待队列的大小
                    int runningSize = getQueueSize(threadPool.getQueue());

                    // Only tasks waiting in the pool's queue are counted, not running ones. With
                    // poolSize 1, one task runs and one waits; the next pass sees 1 >= 1 and
                    // sleeps.
                    if (runningSize >= poolSize) {
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (InterruptedException e) {
                            // restore the flag cleared by the catch, so the loop condition ends polling
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }

                    //优先取离线下载任务，其次取上传任务
                    BaseTransportTask task = getAsyncTask();

                    // Both queues can be non-empty while neither manager returns an item; the
                    // poller then waits SLEEP_TIME ms and checks again.
                    if (task == null) {
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        continue;
                    }

                    // The Future goes to its queue manager before the task runs, so a running task
                    // never finds itself without one (taken as canceled) or with its state moved on.
                    // The item's state picks which queue manager receives the Future. Any other
                    // state hands the Future to neither.
                    FutureTask<String> downFuture = new FutureTask<String>(task);
                    LocalcontentItem item = task.getLocalItem();
                    AppDebug.d(TAG, " ==================================>>>>>>>>>>>>>>>>>> " + item.getId() + " state " + item.getState());
                    if (DataTypes.Transport_State.upload_ready.name().equals(item.getState())) {
                        UploadQueueManager.onTaskExecute(item, downFuture);
                        AppDebug.d(TAG, " ==================================>>>>>>>>>>>>>>>>>> " + item.getPath() + " 已添加到上传队列");
                    } else if (DataTypes.Transport_State.download_ready.name().equals(item.getState())) {
                        DownloadQueueManager.onTaskExecute(item, downFuture);
                        AppDebug.d(TAG, " ==================================>>>>>>>>>>>>>>>>>> " + item.getId() + " 已添加到离线队列");
                    }

                    // If execute throws, for example because the pool was shut down, the pool is
                    // rebuilt and the task is handed over once more. A second failure reaches the
                    // outer catch and stops polling.
                    try {
                        threadPool.execute(downFuture);
                    } catch (Exception e) {
                        e.printStackTrace();
                        restartThreadpool();
                        threadPool.execute(downFuture);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A poller that threw does not restart itself in the finally block.
                failed = true;
            } finally {
                synchronized (mPollLock) {
                    // stop() and start() take mPollLock again, which Java monitors allow. An item
                    // added after the loop's last check found start() a no-op because poolThread
                    // was still set, so this restart picks it up.
                    if (poolThread == Thread.currentThread()) {
                        stop();
                        if (!failed && ((DownloadQueueManager.getQueueSize() != 0) || (UploadQueueManager.getQueueSize() != 0))) {
                            start();
                        }
                    }
                }
            }
            AppDebug.i(TAG, "=============================>>>>>> 结束轮询");
        }
    }

    /**
     * Returns null when neither queue manager supplies an item. The list lock keeps two callers
     * from fetching and removing at the same time.
     */
    private BaseTransportTask getAsyncTask() {
        BaseTransportTask task = null;
        synchronized (mTaskInPool) {
            if (mTaskInPool.size() == 0) {
                task = getOfflineTask();
                if (task == null) {
                    task = getUploadTask();
                }
                if (task != null) {
                    mTaskInPool.add(task);
                }
            }
            if (mTaskInPool.size() > 0) {
                if (type == TYPE_FIFO) {
                    task = mTaskInPool.removeFirst();
                } else {
                    task = mTaskInPool.removeLast();
                }
                AppDebug.i(TAG, "remove task: " + task.getThreadKey());
            }
            return task;
        }
    }


    /**
     * check if there is something in the upload queue, if it is, return upload async task , else return null
     *
     * @return UploadFileTask
     */
    private UploadFileTask getUploadTask() {
        LocalcontentItem localItem = UploadQueueManager.getNextUploadQueue();
        UploadFileTask task = null;
        if (localItem != null) {
            task = new UploadFileTask(mContext, localItem);
            // The item is handed to updateItem only once a task has been built for it.
            UploadQueueManager.updateItem(mContext,localItem);
        }
        return task;
    }


    /**
     * 如果当前队列中有待下载的item，则返回任务，否则返回null
     *
     * @return FileOfflineTask
     */
    private FileOfflineTask getOfflineTask() {
        LocalcontentItem localItem = DownloadQueueManager.getNextDownloadQueue();
        FileOfflineTask task = null;
        if (localItem != null) {
            task = new FileOfflineTask(mContext, localItem);
            DownloadQueueManager.updateItem(mContext,localItem);
        }
        return task;
    }

    /**
     * 获取待上传、下载的文件个数
     *
     * @return
     */
    public static int getTransportTaskNum() {
        // Counts from both queue managers are summed, for example 3 uploads and 2 downloads give
        // 5.
        return UploadQueueManager.getUploadTaskNum() + DownloadQueueManager.getDownloadTaskNum();
    }

    /**
     * 获取等待上传、上传出错、正在上传的文件
     *
     * @param context
     * @return
     */
    public static ArrayList<LocalcontentItem> getUploadItems(Context context) {
        ArrayList<LocalcontentItem> items = new ArrayList<LocalcontentItem>();
        List<LocalcontentItem> localItems = LibraryService.getInstance(context).getLocalUploadItems();
        // Stored items are sorted by date first. Queue items that are not already present by
        // equals() are then inserted at index 0 one by one, so a queue of A then B gives B, A,
        // then the stored items.
        Collections.sort(localItems, new ComparatorLocalItemByDate());
        items.addAll(localItems);
        Iterator<LocalcontentItem> temps = UploadQueueManager.getUploadQueue().iterator();
        while (temps.hasNext()) {
            LocalcontentItem t = temps.next();
            if (!items.contains(t)) {
                items.add(0, t);
            }
        }
        return items;
    }

    /**
     * 获取等待下载、下载出错、正在下载的文件
     *
     * @param context
     * @return
     */
    public static ArrayList<LocalcontentItem> getDownloadItems(Context context) {
        ArrayList<LocalcontentItem> items = new ArrayList<LocalcontentItem>();
        // Built the same way as getUploadItems, from stored download items and the download queue.
        List<LocalcontentItem> localItems = LibraryService.getInstance(context).getLocalDownloadItems();
        Collections.sort(localItems, new ComparatorLocalItemByDate());
        items.addAll(localItems);
        Iterator<LocalcontentItem> temps = DownloadQueueManager.getDownloadQueue().iterator();
        while (temps.hasNext()) {
            LocalcontentItem t = temps.next();
            if (!items.contains(t)) {
                items.add(0, t);
            }
        }
        return items;
    }


    /**
     * add the upload file by file path
     *
     * @param path     file path
     * @param parentID: the parentItem ID specified for generating Item in DataTypes, which is a sub file of the parentID Item
     */
    public synchronized void addUploadFileTask(String path, long parentID) {
        LocalcontentItem item = new LocalcontentItem(path, parentID);
        UploadQueueManager.add(mContext, item);
        start();
    }


    /**
     * 批量添加文件上传
     *
     * @param filePaths 文件路径
     * @param parentID parentItem ID
     */
    public void addUploadFileTask(List<String> filePaths, long parentID) {
        // Locks the caller's list so that another thread synchronizing on it cannot change it
        // while it is copied. An empty list queues nothing but still calls start(); a poller that
        // finds both queues empty exits at once.
        synchronized (filePaths) {
            ArrayList<LocalcontentItem> arrays = new ArrayList<LocalcontentItem>();
            for (int i = 0; i < filePaths.size(); i++) {
                LocalcontentItem item = new LocalcontentItem(filePaths.get(i), parentID);
                arrays.add(item);
            }
            if (arrays.size() > 0)
                UploadQueueManager.add(mContext, arrays);
            start();
        }
    }

    /**
     * 添加离线文件
     */
    public synchronized void addFileOfflineTask(Item item) {
        LocalcontentItem localItem = new LocalcontentItem(item);
        // New offline items always enter the queue as download_waitting.
        localItem.setState(DataTypes.Transport_State.download_waitting.name());
        DownloadQueueManager.add(mContext, localItem);
        start();
    }


    /**
     * 重新上传文件
     * 如果item仍在上传队列中，则重置为等待上传状态，否则使用当前item发起重新上传
     *
     * @param localItem
     */
    public void reUploadFile(LocalcontentItem localItem) {
        // An item still queued is reset to upload_waitting with its progress set to 0 and is
        // stored again. Otherwise a new item is built from its path and unboxed parent ID.
        if (UploadQueueManager.hasInQueue(localItem)) {
            localItem.setState(DataTypes.Transport_State.upload_waitting.name());
            localItem.currentCount = 0l;
            UploadQueueManager.updateItem(mContext, localItem);
        } else {
            addUploadFileTask(localItem.getPath(), localItem.getParentID().longValue());
        }
        // The extra start() after the add branch is harmless, since start() only launches a poller
        // when none is recorded.
        start();
    }

    /**
     * 重新离线下载文件
     */
    public void reOfflineFile(LocalcontentItem localItem) {
        if (DownloadQueueManager.hasInQueue(localItem)) {
            localItem.setState(DataTypes.Transport_State.download_waitting.name());
            DownloadQueueManager.updateItem(mContext, localItem);
        } else {
            // The LocalcontentItem is passed as an Item and wrapped into a new LocalcontentItem.
            addFileOfflineTask(localItem);
        }
        start();
    }

    /**
     * 删除上传队列中的item
     *
     * @param id
     * @param path
     */
    public synchronized void removeUploadTask(Long id, String path) {
        UploadQueueManager.remove(id, path);
    }

    /**
     * 删除下载队列中的item
     *
     * @param id
     */
    public synchronized void removeDownloadTask(Long id) {
        // The id is unboxed, so a null id throws a NullPointerException.
        DownloadQueueManager.remove(id.longValue());
    }

    /**
     * 停止所有上传文件
     */
    public synchronized static void cancelAllUploadTask(Context context) {
        // Static synchronized locks the class, not the instance. stop() halts the poller for
        // downloads too; queued downloads resume only when a later add or re-run call runs
        // start().
        UploadQueueManager.cancelAll(context);
        if (mTaskMananger != null) {
            mTaskMananger.stop();
        }
    }


    /**
     * 应用程序即将退出时调用此方法
     */
    public static void onApplicationExit(Context context) {
        if (mTaskMananger != null) {
            mTaskMananger.stop();
        }
        // Cleared after stop(), so the next getInstance() builds a new manager with empty queues.
        mTaskMananger = null;
        UploadQueueManager.clean();
        DownloadQueueManager.clean();
        System.gc();
    }


    private synchronized int getQueueSize(Queue queue) {
        // Returns the size of the executor's waiting queue.
        return queue.size();
    }

}
