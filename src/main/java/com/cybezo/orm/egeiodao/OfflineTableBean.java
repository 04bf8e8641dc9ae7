/*
 * Converts LocalItem offline entries to ContentValues and back, keeping the file's id, name and
 * version key through the nested FileItem. On write those three values come from the file item,
 * not from the LocalItem's own fields. On read, a fresh FileItem is built from those three columns
 * and the same values are copied into the LocalItem's top-level fields, so both views agree.
 * Unlike LocalHosTableBean there is no size column, so ModifiedAt sits at ordinal 8.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps offline entries to and from rows of the OFFLINE table. Id is the local row id; the file id,
 * name and version key come from the entry's file item.
 */
public class OfflineTableBean extends BaseTableBean {

    /**
     * These ordinals must match getAllProperties and the column order of any cursor handed to
     * fromCursor.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileId = new Property(1, Long.class, "file_id", false, "FILE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property FileVersionKey = new Property(3, String.class, "file_version_key", false, "FILE_VERSION_KEY");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property Kind = new Property(5, String.class, "kind", false, "KIND");
        public final static Property State = new Property(6, String.class, "state", false, "STATE");
        public final static Property Format = new Property(7, String.class, "format", false, "FORMAT");
        public final static Property ModifiedAt = new Property(8, Long.class, "modified_at", false, "MODIFIED_AT");
    }

    @Override
    public String getTableName() {
        return "OFFLINE";
    }

    @Override
    public List<Property> getAllProperties() {
        List<Property> list = new ArrayList<>();
        list.add(Properties.Id);
        list.add(Properties.FileId);
        list.add(Properties.Name);
        list.add(Properties.FileVersionKey);
        list.add(Properties.Path);
        list.add(Properties.Kind);
        list.add(Properties.State);
        list.add(Properties.Format);
        list.add(Properties.ModifiedAt);
        return list;
    }

    /**
     * The item must hold its file item. Without a local id the database assigns one.
     */
    public static ContentValues toContentValues(LocalItem item) {
        ContentValues values = new ContentValues();
        // A null local id is left out of the values rather than written as null.
        if (item.getId() != null) {
            values.put(Properties.Id.columnName, item.getId());
        }
        // Only the file item's id, name and version key reach the row. The LocalItem's own
        // file_id, name and file_version_key are ignored here.
        values.put(Properties.FileId.columnName, item.getFileitem().getId());
        values.put(Properties.Name.columnName, item.getFileitem().getName());
        values.put(Properties.FileVersionKey.columnName, item.getFileitem().getFile_version_key());
        values.put(Properties.Path.columnName, item.getPath());
        values.put(Properties.Kind.columnName, item.getKind());
        values.put(Properties.State.columnName, item.getState());
        values.put(Properties.Format.columnName, item.getFormat());
        values.put(Properties.ModifiedAt.columnName, item.getModified_at());
        return values;
    }

    /**
     * The entry gets a file item holding only the file id, name and version key.
     */
    public static LocalItem fromCursor(Cursor cursor) {
        LocalItem item = new LocalItem();
        // The local row id is read from _id at ordinal 0.
        item.setId(cursor.getLong(Properties.Id.ordinal));
        FileItem fileItem = new FileItem();
        fileItem.setId(cursor.getLong(Properties.FileId.ordinal));
        fileItem.setName(cursor.getString(Properties.Name.ordinal));
        fileItem.setFile_version_key(cursor.getString(Properties.FileVersionKey.ordinal));
        item.setFileitem(fileItem);
        // The file item's values are copied into the entry's own fields, so callers reading either
        // get the same id, name and version key.
        item.setFile_id(fileItem.getId());
        item.setName(fileItem.getName());
        item.setFile_version_key(fileItem.getFile_version_key());
        item.setPath(cursor.getString(Properties.Path.ordinal));
        item.setKind(cursor.getString(Properties.Kind.ordinal));
        item.setState(cursor.getString(Properties.State.ordinal));
        item.setFormat(cursor.getString(Properties.Format.ordinal));
        // ModifiedAt is read at ordinal 8, which matches this table but not LocalHosTableBean's
        // layout.
        item.setModified_at(cursor.getLong(Properties.ModifiedAt.ordinal));
        return item;
    }
}
