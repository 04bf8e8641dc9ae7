/*
 * Keeps rows of the OFFLINE table, each tied to a file id, and joins each row with its file record
 * from FileFolderService. Reads go through queryItems, which attaches the stored file when one is
 * found. getOfflineItems goes further: it refreshes every entry from one batched file lookup,
 * deletes rows whose file is no longer returned and sorts the rest by date. getCachedItems narrows
 * that refreshed list to images. The delete methods match rows either by FileId or by the table's
 * own Id column.
 */
package com.cybezo.orm.service;

import android.content.Context;
import android.database.Cursor;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.OfflineTableBean;
import com.cybezo.sort.ComparatorLocalItemByDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OfflineService extends BaseService {

    private static OfflineService instance = null;

    protected OfflineService(Context context) {
        super(context);
    }

    public synchronized static OfflineService getInstance(Context appContext) {
        if (instance == null) {
            instance = new OfflineService(appContext);
        }
        return instance;
    }

    /**
     * A null condition reads every row. Each row costs one file lookup, and when none is found the
     * item keeps whatever file item fromCursor gave it.
     */
    private ArrayList<LocalItem> queryItems(WhereCondition whereCondition) {
        ArrayList<LocalItem> list = new ArrayList<LocalItem>();
        Cursor cursor = dbHelper.query("OFFLINE", whereCondition);
        while (cursor.moveToNext()) {
            LocalItem localItem = OfflineTableBean.fromCursor(cursor);
            FileItem fileItem = FileFolderService.getInstance(appContext).getFileById(localItem.getFile_id());
            if (fileItem != null) localItem.setFileitem(fileItem);
            list.add(localItem);
        }
        cursor.close();
        return list;
    }

    private boolean deleteItems(WhereCondition whereCondition) {
        return dbHelper.delete("OFFLINE", whereCondition);
    }

    private ArrayList<LocalItem> queryAllItems() {
        return queryItems((WhereCondition) null);
    }

    public LocalItem getByFileId(long file_id) {
        ArrayList<LocalItem> locals = queryItems(new WhereCondition().eq(OfflineTableBean.Properties.FileId.columnName, file_id));
        // Returns the first matching row, or null when no row stores this file id.
        return locals != null && locals.size() > 0 ? locals.get(0) : null;
    }


    public ArrayList<LocalItem> getOfflineItems() {
        ArrayList<LocalItem> list = new ArrayList<LocalItem>();
        try {
            List<LocalItem> localItems = queryAllItems();
            if (localItems != null) {
                // Keyed by file id, so when two rows hold the same id only the last one read is
                // kept and returned.
                final HashMap<Long, LocalItem> maps = new HashMap<Long, LocalItem>();
                for (LocalItem item : localItems) {
                    maps.put(item.getFileitem().getId(), item);
                }
                Long[] files = new Long[maps.size()];
                final List<FileItem> result = FileFolderService.getInstance(appContext).getFilesByIds(
                        maps.keySet().toArray(files));
                if (result != null && result.size() > 0) {
                    for (FileItem fileItem : result) {
                        long id = fileItem.getId();
                        LocalItem item = maps.get(id);
                        item.setFileitem(fileItem);
                        item.setFile_id(fileItem.getId());
                        item.setName(fileItem.getName());
                        list.add(item);
                        // Removing each found id leaves in the map only the entries the lookup did
                        // not return.
                        maps.remove(id);
                    }
                }
                // entries whose files no longer exist are removed from the table
                if (maps.size() > 0) {
                    ArrayList<Object> ids = new ArrayList<Object>();
                    for (LocalItem item : maps.values()) {
                        ids.add(item.getFile_id());
                    }
                    deleteItems(new WhereCondition().in(OfflineTableBean.Properties.FileId.columnName, ids.toArray()));
                }
            }
            Collections.sort(list, new ComparatorLocalItemByDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean insertItem(LocalItem item) {
        long id = dbHelper.insert("OFFLINE", OfflineTableBean.toContentValues(item));
        // A positive row id counts as success; anything else is reported as false.
        return id > 0;
    }

    public boolean deleteByIds(Long[] ids) {
        // These ids are matched against the FileId column, not the table's Id column;
        // deleteByLocalId covers that one.
        return deleteItems(new WhereCondition().in(OfflineTableBean.Properties.FileId.columnName, ids));
    }

    /**
     * Keeps only the offline items that CybezoFileCache counts as images.
     */
    public ArrayList<LocalItem> getCachedItems() {
        ArrayList<LocalItem> cachedFiles = new ArrayList<LocalItem>();
        // Builds on getOfflineItems, so calling this also prunes rows whose files were not found.
        ArrayList<LocalItem> items = getOfflineItems();
        for (LocalItem file : items) {
            if (CybezoFileCache.isImageItem(file.getFileitem())) {
                cachedFiles.add(file);
            }
        }
        return cachedFiles;
    }

    public boolean deleteByFileId(long id) {
        return deleteItems(new WhereCondition().eq(OfflineTableBean.Properties.FileId.columnName, id));
    }

    public void clear() {
        dbHelper.clearTable("OFFLINE");
    }

    public boolean deleteByLocalId(long id) {
        return deleteItems(new WhereCondition().eq(OfflineTableBean.Properties.Id.columnName, id));
    }
}
