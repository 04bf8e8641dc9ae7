/*
 * Keeps transfer rows in the LOCAL_HOS table, with columns for index, file id, local path and
 * transport state. Reads select rows by group of states, upload or download. They close the cursor
 * in a finally block, so a row that fails to convert still releases it. getLastIndex gives the
 * largest stored index. The delete methods remove rows by index, by file id, or by file id and
 * path together.
 */
package com.cybezo.orm.service;

import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.LocalItem;
import com.cybezo.orm.common.ORDER;
import com.cybezo.orm.common.QueryCondition;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.LocalHosTableBean;

import java.util.ArrayList;

public class TransmissionListService extends BaseService {

    private static TransmissionListService instance = null;

    protected TransmissionListService(Context appContext) {
        super(appContext);
    }

    public synchronized static TransmissionListService getInstance(Context context) {
        if (instance == null) {
            instance = new TransmissionListService(context);
        }
        return instance;
    }

    public long getLastIndex() {
        // Sorting by Index descending with a limit of one fetches only the row holding the largest
        // index.
        QueryCondition condition = new QueryCondition().orderBy(LocalHosTableBean.Properties.Index, ORDER.DESC).limit(1);
        Cursor cursor = dbHelper.query("LOCAL_HOS", condition);
        try {
            if (cursor.moveToFirst()) {
                LocalItem item = LocalHosTableBean.fromCursor(cursor);
                return item.getIndex();
            }
        } finally {
            cursor.close();
        }
        // An empty table yields 0.
        return 0;
    }

    /**
     * The value is matched against the Index column, not the table's row id.
     */
    public boolean deleteByIndex(long id) {
        return delete("LOCAL_HOS", new WhereCondition().eq(LocalHosTableBean.Properties.Index.columnName, id));
    }

    public boolean insertItem(LocalItem item) {
        return insert("LOCAL_HOS", LocalHosTableBean.toContentValues(item));
    }

    public ArrayList<LocalItem> getDownloadingItems() {
        // Joins the ready, in-progress, success and fault download states with or. Finished and
        // failed downloads are therefore listed alongside active ones.
        WhereCondition downloadingCondition = new WhereCondition().eq(LocalHosTableBean.Properties.State.columnName, DataTypes.Transport_State.download_ready.name())
                .or(new WhereCondition().eq(LocalHosTableBean.Properties.State.columnName, DataTypes.Transport_State.downloading.name()))
                .or(new WhereCondition().eq(LocalHosTableBean.Properties.State.columnName, DataTypes.Transport_State.download_success.name()).or(
                        new WhereCondition().eq(LocalHosTableBean.Properties.State.columnName, DataTypes.Transport_State.download_fault.name()))
                );

        ArrayList<LocalItem> list = new ArrayList<LocalItem>();
        Cursor cursor = queryWithConditions("LOCAL_HOS", downloadingCondition);
        try {
            while (cursor.moveToNext()) {
                list.add(LocalHosTableBean.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;

    }

    public ArrayList<LocalItem> getUploadingItems() {

        // Same four-way state match as getDownloadingItems but for upload states, so completed and
        // failed uploads are included too.
        WhereCondition uploadingCondition = new WhereCondition().eq(LocalHosTableBean.Properties.State.columnName, DataTypes.Transport_State.upload_ready.name())
                .or(new WhereCondition().eq(LocalHosTableBean.Properties.State.columnName, DataTypes.Transport_State.uploading.name()))
                .or(new WhereCondition().eq(LocalHosTableBean.Properties.State.columnName, DataTypes.Transport_State.upload_success.name()).or(
                        new WhereCondition().eq(LocalHosTableBean.Properties.State.columnName, DataTypes.Transport_State.upload_fault.name()))
                );

        ArrayList<LocalItem> list = new ArrayList<LocalItem>();
        Cursor cursor = queryWithConditions("LOCAL_HOS", uploadingCondition);
        try {
            while (cursor.moveToNext()) {
                list.add(LocalHosTableBean.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Empties every row, upload and download alike.
     */
    public void clear() {
        dbHelper.clearTable("LOCAL_HOS");
    }

    /**
     * Removes every transfer record of the remote file.
     */
    public boolean deleteByFileId(long fileId) {
        return delete("LOCAL_HOS", new WhereCondition().eq(LocalHosTableBean.Properties.FileId.columnName, fileId));
    }

    /**
     * Removes the transfer record of the remote file kept at the local path.
     */
    public boolean deleteByFileIdAndPath(long fileId, String path) {
        return delete("LOCAL_HOS", new WhereCondition().eq(LocalHosTableBean.Properties.FileId.columnName, fileId)
                .eq(LocalHosTableBean.Properties.Path.columnName, path));
    }

}
