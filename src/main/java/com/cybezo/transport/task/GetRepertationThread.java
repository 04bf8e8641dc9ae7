/*
 * Runs on its own thread and asks the server for an item's representation, file-scoped or
 * review-scoped, until a final status, then reports through abstract callbacks. run() sleeps a
 * second between non-final answers and stops on generated, failed or not-in-storage status or on a
 * network error. A generated status yields onGeneratedSuccess with the representation's format,
 * any other final status onGenerateFaule.
 */
package com.cybezo.transport.task;

import android.content.Context;

import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.utils.FileUtils;

/**
 * <p/>
 * File一些预览的文件等的下载（如缩略图，预览图）
 */
public abstract class GetRepertationThread extends Thread {
    protected Context context;
    protected Item item;
    /**
     * Set by run() on a final status and by the error callbacks; the loop has no attempt cap, so
     * only these stop it.
     */
    protected boolean hasRepertationed = false;
    protected long mReviewID;

    public GetRepertationThread(Context context, Item item) {
        this(context, item, -1);
    }

    public GetRepertationThread(Context context, Item item, long reviewID) {
        this.item = item;
        this.mReviewID = reviewID;
        this.context = context;
    }

    @Override
    public void run() {
        DataTypes.Representation representation = null;
        // Pictures are requested as image_1024, everything else as pdf.
        String type = "pdf";
        if (FileUtils.isPictureItem(item)) {
            type = "image_1024";
        }
        final LocalcontentItem localItem = new LocalcontentItem(item);
        localItem.setKind(type);
        while (!hasRepertationed) {
            // A negative review id (the two-argument constructor's) uses the plain file
            // request. Otherwise the request is review-scoped.
            if (mReviewID < 0) {
                representation = NetworkManager.getInstance(context).representationfile(item.getId(), item.getFile_version_key(), type, new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException e) {
                        onGenerateFaule(e, item, mReviewID);
                        // The fault is reported here with the original Item; the flag then ends
                        // the loop after this iteration.
                        hasRepertationed = true;
                        return true;
                    }
                });
            } else {
                representation = NetworkManager.getInstance(context).representation(item.getId(), mReviewID, item.getFile_version_key(), type, new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException e) {
                        onGenerateFaule(e, item, mReviewID);
                        hasRepertationed = true;
                        return true;
                    }
                });
            }
            if (representation == null) {
                // no representation yet, ask again right away
            } else if (DataTypes.Repertation_Status.file_not_in_final_storage.name().equals(representation.status) || DataTypes.Repertation_Status.generating_failed.name().equals(representation.status)) {
                hasRepertationed = true;
            } else if (DataTypes.Repertation_Status.generated.name().equals(representation.status)) {
                hasRepertationed = true;
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
        // When the loop ends with a null representation, only the error callback has reported
        // anything.
        if (representation != null) {
            localItem.setFormat(representation.format);
            if (DataTypes.Repertation_Status.generated.name().equals(representation.status)) {
                if (localItem != null) {
                    onGeneratedSuccess(localItem, mReviewID);
                }
            } else {
                // Failed and not-in-storage statuses arrive here with a null exception and the
                // built LocalcontentItem.
                onGenerateFaule(null, localItem, mReviewID);
            }
        }
    }

    /**
     * Builds a new item on each call and picks the kind from the name suffix rather than
     * isPictureItem: "a.jpg" gives image_1024, "a.png" gives pdf.
     */
    public LocalcontentItem getLocalItem() {
        String type = "pdf";
        if (item.getName().endsWith("jpg")) {
            type = "image_1024";
        }
        LocalcontentItem localItem = new LocalcontentItem(item);
        localItem.setKind(type);
        return localItem;
    }


    protected abstract void onGenerateFaule(NetworkException e, Item item, long mReviewID);

    // 获取预览文件成功
    protected abstract void onGeneratedSuccess(LocalcontentItem localcontentItem, long mReviewID);

    /**
     * Returns a fresh representation marked generating_failed.
     */
    private DataTypes.Representation getDefaultReprestation() {
        DataTypes.Representation repretation = new DataTypes.Representation();
        repretation.status = DataTypes.Repertation_Status.generating_failed.name();
        return repretation;
    }

}
