/*
 * Keeps one process-wide, static download queue of LocalcontentItem objects, the Future of each
 * running task keyed by item id, and two listener lists. Callers queue items with add, which puts
 * new items at the front. getNextDownloadQueue hands out the oldest waiting item and marks it
 * ready, and onTaskExecute records that task's Future. State changes then go through updateItem,
 * which passes a cybezo.download.* message for each state to
 * DownloadProgressListener.obtrainMessage and drops the Future on fault or success. An id with no
 * recorded Future is reported as canceled by hasCanceled, and remove relies on this when it
 * cancels a task and takes its item off the queue.
 */
package com.cybezo.transport.download;

import android.content.Context;

import com.cybezo.baseutils.AppDebug;
import com.cybezo.model.DataTypes;
import com.cybezo.model.LocalcontentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class DownloadQueueManager {
    static final public String TAG = "DownloadQueueManager";
    private static ArrayList<OnQueueAddedListener> mNewItemAddedListener = new ArrayList<OnQueueAddedListener>();
    private static ArrayList<OnQueueItemRemovedListener> mRemoveItemListener = new ArrayList<OnQueueItemRemovedListener>();
    /**
     * Futures of started tasks keyed by item id; because hasCanceled treats a missing key as
     * canceled, entries are removed on fault, success, exception, remove and clean.
     */
    static HashMap<Long, Future<?>> DownloadFuture = new HashMap<Long, Future<?>>();
    private static ArrayList<LocalcontentItem> mDownloadQueue = new ArrayList<LocalcontentItem>();
    /**
     * Counts every updateItem call with a non-null item, whatever its state; a downloading update
     * is only sent once it reaches 6, then it resets, so with six downloading updates in a row
     * only the sixth sends a message.
     */
    protected static int SENDUPDATEFLAG = 0;

    public interface OnQueueAddedListener {
        /**
         * 添加下载任务,是批量添加的
         */
        void onNewItemAdded(ArrayList<LocalcontentItem> items);
    }

    public interface OnQueueItemRemovedListener {
        void onItemRemoved(LocalcontentItem item);
    }

    public static void addOnQueueAddedListener(OnQueueAddedListener listener) {
        // The contains check keeps each listener registered at most once, so it is notified once
        // per event.
        if (!mNewItemAddedListener.contains(listener)) {
            mNewItemAddedListener.add(listener);
        }
    }

    public static void removeOnQueueAddedListener(OnQueueAddedListener listener) {
        if (mNewItemAddedListener.contains(listener)) {
            mNewItemAddedListener.remove(listener);
        }
    }

    /**
     * Receives the whole batch given to add, including duplicates that were not inserted again.
     */
    public static void notifyQueueAdded(ArrayList<LocalcontentItem> items) {
        for (OnQueueAddedListener listener : mNewItemAddedListener) {
            listener.onNewItemAdded(items);
        }
    }

    public static void addOnQueueItemRemovedListener(OnQueueItemRemovedListener listener) {
        if (!mRemoveItemListener.contains(listener)) {
            mRemoveItemListener.add(listener);
        }
    }

    public static void removeOnQueueItemRemovedListener(OnQueueItemRemovedListener listener) {
        if (mRemoveItemListener.contains(listener)) {
            mRemoveItemListener.remove(listener);
        }
    }

    public static void notifyQueueRemoved(LocalcontentItem item) {
        for (OnQueueItemRemovedListener listener : mRemoveItemListener) {
            listener.onItemRemoved(item);
        }
    }

    /**
     * 获取下一个下载任务
     */
    public static LocalcontentItem getNextDownloadQueue() {
        LocalcontentItem item;
        // Scans from the end because add inserts at index 0, so the oldest waiting item is served
        // first; marking it ready before returning keeps the next call from handing out the same
        // item.
        for (int i = mDownloadQueue.size() - 1; i >= 0; i--) {
            item = mDownloadQueue.get(i);
            if (DataTypes.Transport_State.download_waitting.name().equals(item.getState())) {
                item.setState(DataTypes.Transport_State.download_ready.name());
                return item;
            }
        }
        return null;
    }

    public static void onTaskExecute(LocalcontentItem item, Future futre) {
        AppDebug.d(TAG, " ============================================================>>>>>> TASK ADDED" + item.getId());
        // Recording the Future is what makes hasCanceled return false for this id; a task never
        // recorded here is treated as canceled.
        DownloadFuture.put(item.getId(), futre);
    }

    static private void onTaskRemoved(long item_id) {
        AppDebug.d(TAG, " ============================================================>>>>>> TASK REMOVED" + item_id);
        DownloadFuture.remove(item_id);
    }

    public static ArrayList<LocalcontentItem> getDownloadQueue() {
        // Returns the live list rather than a copy, so a caller's changes alter the queue itself.
        return mDownloadQueue;
    }

    public static LocalcontentItem getOfflineItemById(long id) {
        if (mDownloadQueue != null && mDownloadQueue.size() > 0) {
            for (LocalcontentItem item : mDownloadQueue) {
                if (item.getId().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    public static boolean hasInQueue(LocalcontentItem item) {
        return mDownloadQueue.contains(item);
    }

    public static synchronized boolean isInOfflineQueue(long item_id) {
        LocalcontentItem localItem = getOfflineItemById(item_id);
        // True for any queued item that has neither succeeded nor failed, so waiting, ready,
        // downloading and generating items all count.
        return localItem != null && !(DataTypes.Transport_State.download_success.name().equals(localItem.getState()) ||
                DataTypes.Transport_State.download_fault.name().equals(localItem.getState()));

    }

    public static synchronized boolean isOfflineFault(long item_id) {
        LocalcontentItem localItem = getOfflineItemById(item_id);
        return localItem != null && DataTypes.Transport_State.download_fault.name().equals(localItem.getState());

    }

    public static synchronized boolean isOfflining(long item_id) {
        LocalcontentItem localItem = getOfflineItemById(item_id);
        // Downloading, generating and generated all count as in progress; waiting and ready items
        // do not.
        return localItem != null && (DataTypes.Transport_State.downloading.name().equals(localItem.getState())
                || DataTypes.Transport_State.generated.name().equals(localItem.getState())
                || DataTypes.Transport_State.generating.name().equals(localItem.getState()));

    }

    public static synchronized boolean isInWaitting(long item_id) {
        LocalcontentItem localItem = getOfflineItemById(item_id);
        return localItem != null && DataTypes.Transport_State.download_waitting.name().equals(localItem.getState());

    }

    /**
     * 下载任务是否已经被取消
     */
    public static boolean hasCanceled(Long id) {
        // Also true for an id that was never started or has already finished, since only
        // onTaskExecute adds keys.
        return !DownloadFuture.containsKey(id);
    }

    public static synchronized void updateItem(Context context, LocalcontentItem item) {
        if (item != null) {
            // A found item is replaced in place; an item that is not found is not added, but its
            // state message is still sent below.
            int index = mDownloadQueue.indexOf(item);
            if (index >= 0)
            {
                mDownloadQueue.set(index, item);
            }
            SENDUPDATEFLAG++;
            // Each handled state sends one cybezo.download.* message; a state with no branch here,
            // such as download_waitting, sends nothing and only advances the counter.
            if (DataTypes.Transport_State.download_ready.name().equals(item.getState())) {
                DownloadProgressListener.obtrainMessage(context, "cybezo.download.start", item);
            } else if (DataTypes.Transport_State.downloading.name().equals(item.getState())) {
                if (SENDUPDATEFLAG >= 6) {
                    SENDUPDATEFLAG = 0;
                    DownloadProgressListener.obtrainMessage(context, "cybezo.download.update", item);
                }
            } else if (DataTypes.Transport_State.download_fault.name().equals(item.getState())) {
                DownloadProgressListener.obtrainMessage(context, "cybezo.download.fault", item);
                // Dropping the Future makes hasCanceled true for this id.
                onTaskRemoved(item.getId());
            } else if (DataTypes.Transport_State.download_success.name().equals(item.getState())) {
                AppDebug.d(TAG, "======================================>>>>>>>>>> UPDATE SUCCESS " + item.toString());
                DownloadProgressListener.obtrainMessage(context, "cybezo.download.success", item);
                onTaskRemoved(item.getId());
                // Succeeded items stay in the list until none is left pending. For example, with
                // three queued items of which two have already succeeded, the third success leaves
                // a count of 0 and the whole queue is cleared.
                if (getDownloadTaskNum() == 0) {
                    mDownloadQueue.clear();
                }
                // Removal listeners are told about the item after the queue may have been cleared.
                notifyQueueRemoved(item);
            } else if (DataTypes.Transport_State.generated.name().equals(item.getState())) {
                DownloadProgressListener.obtrainMessage(context, "cybezo.download.generated", item);
            }

        }
    }

    public static synchronized void remove(long id) {
        Future future = DownloadFuture.get(id);
        if (future != null) {
            try {
                // Waits up to 10 ms for the task; a timeout or any other failure is only printed,
                // and cancel(true) runs in every case, returning false if the task has already
                // finished.
                future.get(10, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                System.out.println("超时异常");
            }
            boolean cancelResult = future.cancel(true);
            System.out.println(" =================================>>>>>>　cancel a task result is " + cancelResult);
        }
        // The Future entry is removed even when none was found, so hasCanceled reports true for
        // this id from now on.
        onTaskRemoved(id);
        LocalcontentItem needRemoved = getOfflineItemById(id);
        if (needRemoved != null) {
            // The item overload also removes the Future and notifies removal listeners; an id with
            // no queued item produces no notification.
            remove(needRemoved);
        }
    }

    public static synchronized void remove(LocalcontentItem item) {
        mDownloadQueue.remove(item);
        DownloadFuture.remove(item.getId());
        notifyQueueRemoved(item);
    }

    public static void onException(Context context, LocalcontentItem item, Exception exception) {
        AppDebug.d(TAG, " =========================>>>>>>>>　exception " + exception.toString());
        // An exception only forgets the Future; the item stays in the queue with whatever state it
        // had.
        onTaskRemoved(item.getId());
    }

    public static synchronized void add(Context context, LocalcontentItem item) {
        // Wrapping a single item lets added-listeners always receive a list.
        ArrayList<LocalcontentItem> items = new ArrayList<LocalcontentItem>();
        items.add(item);
        add(context, items);
    }

    public static synchronized void add(Context context, ArrayList<LocalcontentItem> items) {
        for (LocalcontentItem item : items) {
            // New items go to the front. A duplicate is not added again and is re-queued only if
            // its state is download_fault, with progress reset to 0.
            if (!mDownloadQueue.contains(item)) {
                mDownloadQueue.add(0, item);
            } else {
                LocalcontentItem oldItem = getOfflineItemById(item.getId());
                if (oldItem != null && DataTypes.Transport_State.download_fault.name().equals(oldItem.getState())) {
                    int index = mDownloadQueue.indexOf(item);
                    if (index >= 0)
                    {
                        // Returning a failed item to waiting with a zero byte count lets
                        // getNextDownloadQueue hand it out again; updateItem sends no message for
                        // this state.
                        oldItem.setState(DataTypes.Transport_State.download_waitting.name());
                        oldItem.currentCount = 0L;
                        updateItem(context, oldItem);
                    }

                }

            }
        }
        notifyQueueAdded(items);
    }


    public static int getDownloadTaskNum() {
        int count = 0;
        for (LocalcontentItem item : mDownloadQueue) {
            // Failed items also count as pending, so a queue holding one failure is never cleared
            // by updateItem.
            if (!DataTypes.Transport_State.download_success.name().equals(item.getState())) {
                count++;
            }
        }
        return count;
    }

    public static int getQueueSize() {
        return mDownloadQueue.size();
    }


    public static void clean()
    {
        // Also drops every Future and listener; running tasks are not canceled here, but
        // hasCanceled reports them as canceled afterwards.
        mDownloadQueue.clear();
        DownloadFuture.clear();
        mRemoveItemListener.clear();
        mNewItemAddedListener.clear();
    }

}
