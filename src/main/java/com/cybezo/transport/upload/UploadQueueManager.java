/*
 * Keeps one shared, static upload queue of LocalcontentItem objects with their running Futures,
 * and turns each state change into a broadcast intent and listener callbacks. Items enter through
 * add, which puts new ones at the front and resets failed duplicates to waiting. Workers take the
 * oldest waiting item from getNextUploadQueue and record their Future with onTaskExecute. They
 * then report progress through updateItem, which stores the item and broadcasts an action chosen
 * from its state. When no item is left unfinished, the queue, futures and alert flag are cleared
 * together, so a new batch starts empty.
 */
package com.cybezo.transport.upload;

import android.content.Context;
import android.content.Intent;

import com.cybezo.baseutils.AppDebug;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.model.DataTypes.Transport_State;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.transport.TransportManagerNew;
import com.cybezo.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class UploadQueueManager {
    public static final String TAG = "UploadQueueManager";
    /**
     * Add and remove listeners have no duplicates, because registration checks contains first.
     */
    private static ArrayList<UploadQueueManager.OnQueueAddedListener> mNewItemAddedListener;
    private static ArrayList<UploadQueueManager.OnQueueItemRemovedListener> mRemoveItemListener;
    /**
     * New items go in at index 0, so the oldest item is always at the end of the list.
     */
    private static ArrayList<LocalcontentItem> mUploadQueue;
    /**
     * Set once the batch-failure alert or cancelAll has run, so the alert is not shown again until
     * cleanQueue resets it.
     */
    private static boolean hasAllerted;
    /**
     * Maps an item's path to its running task; a path with no entry counts as canceled in
     * hasCanceled.
     */
    static HashMap<String, Future<?>> UploadFuture;

    public static void addOnQueueAddedListener(UploadQueueManager.OnQueueAddedListener listener) {
        if(!mNewItemAddedListener.contains(listener)) {
            mNewItemAddedListener.add(listener);
        }

    }

    public static void removeOnQueueAddedListener(UploadQueueManager.OnQueueAddedListener listener) {
        if(mNewItemAddedListener.contains(listener)) {
            mNewItemAddedListener.remove(listener);
        }

    }

    public static void notifyQueueAdded(LocalcontentItem items) {
        ArrayList<LocalcontentItem> objects = new ArrayList<>();
        objects.add(items);
        notifyQueueAdded(objects);
    }

    public static void notifyQueueAdded(ArrayList<LocalcontentItem> items) {
        // Walking from the last index down lets a listener remove itself during its callback
        // without another listener being skipped.
        for(int i = mNewItemAddedListener.size() - 1; i >= 0; --i) {
            mNewItemAddedListener.get(i).onNewItemAdded(items);
        }

    }

    public static void addOnQueueItemRemovedListener(UploadQueueManager.OnQueueItemRemovedListener listener) {
        if(!mRemoveItemListener.contains(listener)) {
            mRemoveItemListener.add(listener);
        }

    }

    public static void removeOnQueueItemRemovedListener(UploadQueueManager.OnQueueItemRemovedListener listener) {
        if(mRemoveItemListener.contains(listener)) {
            mRemoveItemListener.remove(listener);
        }

    }

    public static void notifyQueueRemoved(LocalcontentItem item) {
        for(int i = mRemoveItemListener.size() - 1; i >= 0; --i) {
            mRemoveItemListener.get(i).onItemRemoved(item);
        }

    }

    /**
     * Scanning from the end returns the oldest waiting item first. Marking it upload_ready inside
     * the class lock means a second caller cannot take the same item.
     */
    public static synchronized LocalcontentItem getNextUploadQueue() {
        for(int i = mUploadQueue.size() - 1; i >= 0; --i) {
            LocalcontentItem item = mUploadQueue.get(i);
            if(Transport_State.upload_waitting.name().equals(item.getState())) {
                item.setState(Transport_State.upload_ready.name());
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the queue list itself, so callers see later changes to it.
     */
    public static ArrayList<LocalcontentItem> getUploadQueue() {
        return mUploadQueue;
    }

    public static synchronized ArrayList<LocalcontentItem> getUploadItemsByParent(long parentID) {
        ArrayList<LocalcontentItem> result = new ArrayList<>();
        Iterator<LocalcontentItem> iterator = mUploadQueue.iterator();

        while(iterator.hasNext()) {
            LocalcontentItem item = iterator.next();
            if(item.getParentID().equals(Long.valueOf(parentID))) {
                result.add(item);
            }
        }

        // Callers get null rather than an empty list when no queued item has this parent.
        if(result.size() <= 0) {
            result = null;
        }

        return result;
    }

    /**
     * Only the path is compared; the first item whose path equals it is returned, or null for an
     * empty queue.
     */
    public static LocalcontentItem getUploadItemByPath(Long parentID, String path) {
        if(mUploadQueue != null && mUploadQueue.size() > 0) {
            FileUtils.getFileNameByPath(path);
            Iterator<LocalcontentItem> iterator = mUploadQueue.iterator();

            LocalcontentItem item;
            do {
                if(!iterator.hasNext()) {
                    return null;
                }

                item = iterator.next();
            } while(!item.getPath().equals(path));

            return item;
        } else {
            return null;
        }
    }

    public static boolean hasInQueue(LocalcontentItem item) {
        return mUploadQueue.contains(item);
    }

    /**
     * True both after remove has dropped the path and for a path whose task was never recorded by
     * onTaskExecute.
     */
    public static boolean hasCanceled(String path) {
        return !UploadFuture.containsKey(path);
    }

    /**
     * Each item not yet successful is marked upload_fault, and updateItem then broadcasts a fault
     * for it. This nests the class lock again, which Java allows because monitors are reentrant.
     */
    public static synchronized void cancelAll(Context context) {
        TransportManagerNew.getInstance(context).stop();
        Iterator<LocalcontentItem> iterator = mUploadQueue.iterator();

        while(iterator.hasNext()) {
            LocalcontentItem item = iterator.next();
            if(!Transport_State.upload_success.name().equals(item.getState())) {
                item.setState(Transport_State.upload_fault.name());
                updateItem(context, item);
            }
        }

        // Stops a later success from also raising the batch-failure alert for items that were
        // canceled here.
        hasAllerted = true;
    }

    /**
     * True as soon as any queued item has this parent id.
     */
    public static boolean shouldUpdateTransportList(long id) {
        Iterator<LocalcontentItem> iterator = mUploadQueue.iterator();

        LocalcontentItem item;
        do {
            if(!iterator.hasNext()) {
                return false;
            }

            item = iterator.next();
        } while(id != item.getParentID().longValue());

        return true;
    }

    /**
     * A second task for the same path replaces the earlier Future in the map.
     */
    public static void onTaskExecute(LocalcontentItem item, Future futre) {
        UploadFuture.put(item.getPath(), futre);
    }

    public static void updateItem(Context context, LocalcontentItem item) {
        if(item != null) {
            // Locks the class, like the synchronized methods.
            synchronized(UploadQueueManager.class) {
                // indexOf finds the item by equals, and set then stores the given instance in that
                // slot. An item that is not queued broadcasts nothing.
                int index = mUploadQueue.indexOf(item);
                if(index >= 0) {
                    synchronized(mUploadQueue) {
                        mUploadQueue.set(index, item);
                    }

                    // upload_waitting and upload_ready both broadcast cybezo.upload.start; every
                    // other state maps to its own action.
                    if(!Transport_State.upload_waitting.name().equals(item.getState()) && !Transport_State.upload_ready.name().equals(item.getState())) {
                        if(Transport_State.uploading.name().equals(item.getState())) {
                            UploadProgressListener.obtrainMessage(context, "cybezo.upload.update", item);
                        } else if(Transport_State.upload_fault.name().equals(item.getState())) {
                            UploadProgressListener.obtrainMessage(context, "cybezo.upload.fault", item);
                        } else if(Transport_State.upload_success.name().equals(item.getState())) {
                            UploadProgressListener.obtrainMessage(context, "cybezo.upload.success", item);
                            // nothing left running but some items failed: alert once
                            if(getUploadTaskNum() != 0 && getUploadingTasknum() == 0 && !hasAllerted) {
                                // With 5 items where 3 succeeded and 2 failed, the last success
                                // leaves getUploadTaskNum at 2 and getUploadingTasknum at 0. The
                                // alert then carries the count 2.
                                onException(context, item, new NetworkException(NetExcep.upload_file_has_error, "" + getUploadTaskNum() + "个文件上传失败，请在原目录或传输列表中查看"));
                                hasAllerted = true;
                            }

                            // the listeners see the finished item still queued (a folder page
                            // reloads once its last upload is done)
                            notifyQueueRemoved(item);

                            // Both counts are zero only when every item succeeded, so the finished
                            // batch is dropped.
                            if(getUploadingTasknum() == 0 && getUploadTaskNum() == 0) {
                                cleanQueue();
                            }
                        }
                    } else {
                        UploadProgressListener.obtrainMessage(context, "cybezo.upload.start", item);
                    }
                }

            }
        }
    }

    /**
     * Gives the task 10 ms to finish on its own. A timeout or task failure is only printed, and
     * cancel(true) then interrupts it if it is still running.
     */
    public static synchronized void remove(Long parentID, String path) {
        Future future = UploadFuture.get(path);
        if(future != null) {
            try {
                future.get(10L, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                System.out.println("超时异常");
            }

            boolean cancelResult = future.cancel(true);
            System.out.println(" =================================>>>>>>　cancel a task result is " + cancelResult);
        }

        // Removing the key makes hasCanceled(path) return true, which running code can check.
        UploadFuture.remove(path);
        LocalcontentItem needRemoved = getUploadItemByPath(parentID, path);
        if(needRemoved != null) {
            remove(needRemoved);
        }

        // If the removed item was the last unfinished one, the whole batch is cleared.
        if(getUploadTaskNum() == 0 && getUploadingTasknum() == 0) {
            cleanQueue();
        }

    }

    public static synchronized void onException(Context context, LocalcontentItem item, Exception exception) {
        // Having no connection, exceeding space, denied access or a missing resource ends every
        // upload, because later items would fail the same way.
        if(!SystemHelper.isConnect(context) || exception instanceof NetworkException && ((NetworkException)exception).getExceptionType() == NetExcep.exceed_user_space_limit || exception instanceof NetworkException && ((NetworkException)exception).getExceptionType() == NetExcep.resource_access_denied || exception instanceof NetworkException && ((NetworkException)exception).getExceptionType() == NetExcep.resource_not_found) {
            TransportManagerNew.getInstance(context);
            TransportManagerNew.cancelAllUploadTask(context);
        }

        // Receivers get both the item and the exception (a Throwable is Serializable) as extras.
        Intent fault = new Intent("cybezo.upload.exception");
        fault.putExtra("LocalContentItem", item);
        fault.putExtra("exception", exception);
        context.sendBroadcast(fault);
        AppDebug.d("UploadQueueManager", " ===============================================>>>>>>>>>>>>> " + exception.toString());
    }

    /**
     * Listeners are told even when the item was not in the queue.
     */
    public static synchronized void remove(LocalcontentItem item) {
        mUploadQueue.remove(item);
        notifyQueueRemoved(item);
    }

    public static synchronized void add(Context context, LocalcontentItem item) {
        ArrayList<LocalcontentItem> items = new ArrayList<>();
        items.add(item);
        add(context, items);
    }

    /**
     * The outer loop runs only once, because the return follows the first pass over the items.
     */
    public static synchronized void add(Context context, ArrayList<LocalcontentItem> items) {
        Iterator<LocalcontentItem> iterator = items.iterator();

        while(true) {
            while(iterator.hasNext()) {
                LocalcontentItem item = iterator.next();
                if(!mUploadQueue.contains(item)) {
                    mUploadQueue.add(0, item);
                } else {
                    // re-queue a previously failed item
                    LocalcontentItem oldItem = getUploadItemByPath(item.getId(), item.getPath());
                    // Only a failed duplicate is revived. A duplicate that is waiting, running or
                    // successful is left as it is.
                    if(oldItem != null && Transport_State.upload_fault.name().equals(oldItem.getState())) {
                        int index = mUploadQueue.indexOf(item);
                        if(index >= 0) {
                            oldItem.setState(Transport_State.upload_waitting.name());
                            oldItem.setPath(item.getPath());
                            oldItem.setParentID(item.getParentID());
                            // Progress is reset so the retry counts from zero. updateItem then
                            // broadcasts cybezo.upload.start for the waiting state.
                            oldItem.currentCount = 0L;
                            updateItem(context, oldItem);
                        }
                    }
                }
            }

            // Listeners receive the whole input list, including duplicates that were not inserted.
            notifyQueueAdded(items);
            return;
        }
    }

    /**
     * Counts every item not yet successful, failed ones included. For a queue of success, fault
     * and uploading items the count is 2.
     */
    public static synchronized int getUploadTaskNum() {
        int count = 0;
        Iterator<LocalcontentItem> iterator = mUploadQueue.iterator();

        while(iterator.hasNext()) {
            if(!Transport_State.upload_success.name().equals(iterator.next().getState())) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Counts only items still waiting, ready or uploading. The same three-item queue gives 1.
     */
    public static synchronized int getUploadingTasknum() {
        int count = 0;
        Iterator<LocalcontentItem> iterator = mUploadQueue.iterator();

        while(iterator.hasNext()) {
            LocalcontentItem item = iterator.next();
            if(!Transport_State.upload_success.name().equals(item.getState()) && !Transport_State.upload_fault.name().equals(item.getState())) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Called only from methods that already hold the class lock.
     */
    private static void cleanQueue() {
        mUploadQueue.clear();
        UploadFuture.clear();
        hasAllerted = false;
    }

    public static int getQueueSize() {
        return mUploadQueue.size();
    }

    /**
     * Unlike cleanQueue, this also drops every registered listener.
     */
    public static synchronized void clean() {
        cleanQueue();
        mRemoveItemListener.clear();
        mNewItemAddedListener.clear();
    }

    static {
        // Runs before any static method, so the collections are never null when the methods read
        // them.
        mNewItemAddedListener = new ArrayList<>();
        mRemoveItemListener = new ArrayList<>();
        mUploadQueue = new ArrayList<>();
        hasAllerted = false;
        UploadFuture = new HashMap<>();
    }

    /**
     * Called with the same list passed to add, in reverse registration order.
     */
    public interface OnQueueAddedListener {
        void onNewItemAdded(ArrayList<LocalcontentItem> items);
    }

    /**
     * Called when an item is removed or has uploaded successfully.
     */
    public interface OnQueueItemRemovedListener {
        void onItemRemoved(LocalcontentItem item);
    }
}
