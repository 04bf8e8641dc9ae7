/*
 * Converts LocalItem objects to ContentValues for writing and rebuilds them from cursor rows, with
 * the Properties holder as the one list of column names and positions. getAllProperties returns
 * the columns in ordinal order. fromCursor reads every column by that ordinal, so it needs a
 * cursor whose columns come in exactly this order, as a full-row query of this table gives.
 * toContentValues writes by column name, so the order of its puts does not matter.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybezo.model.item.LocalItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps transfer records to and from rows of the LOCAL_HOS table. Index is the row key; without
 * one the database assigns the next.
 */
public class LocalHosTableBean extends BaseTableBean {

    /**
     * Each ordinal must equal the property's place in getAllProperties and in a full-row cursor.
     * Adding a column means appending it with the next ordinal and adding it to both converters.
     */
    public static class Properties {
        /**
         * Index is the only primary key here, stored in the column "_id".
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "_id");
        public final static Property FileId = new Property(1, Long.class, "file_id", false, "FILE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property FileVersionKey = new Property(3, String.class, "file_version_key", false, "FILE_VERSION_KEY");
        public final static Property Path = new Property(4, String.class, "path", false, "PATH");
        public final static Property Kind = new Property(5, String.class, "kind", false, "KIND");
        public final static Property State = new Property(6, String.class, "state", false, "STATE");
        public final static Property Format = new Property(7, String.class, "format", false, "FORMAT");
        public final static Property Size = new Property(8, Long.class, "size", false, "SIZE");
        public final static Property ModifiedAt = new Property(9, Long.class, "modified_at", false, "MODIFIED_AT");
    }

    @Override
    public String getTableName() {
        return "LOCAL_HOS";
    }

    @Override
    public List<Property> getAllProperties() {
        List<Property> list = new ArrayList<>();
        list.add(Properties.Index);
        list.add(Properties.FileId);
        list.add(Properties.Name);
        list.add(Properties.FileVersionKey);
        list.add(Properties.Path);
        list.add(Properties.Kind);
        list.add(Properties.State);
        list.add(Properties.Format);
        list.add(Properties.Size);
        list.add(Properties.ModifiedAt);
        return list;
    }

    public static ContentValues toContentValues(LocalItem item) {
        ContentValues values = new ContentValues();
        // When the index is null, _id is left out of the values rather than put as null.
        if (item.getIndex() != null) {
            values.put(Properties.Index.columnName, item.getIndex());
        }
        // The other fields are written as their getters return them. A null boxed value goes in as
        // SQL NULL.
        values.put(Properties.FileId.columnName, item.getFile_id());
        values.put(Properties.Name.columnName, item.getName());
        values.put(Properties.FileVersionKey.columnName, item.getFile_version_key());
        values.put(Properties.Path.columnName, item.getPath());
        values.put(Properties.Kind.columnName, item.getKind());
        values.put(Properties.State.columnName, item.getState());
        values.put(Properties.Format.columnName, item.getFormat());
        values.put(Properties.Size.columnName, item.getSize());
        values.put(Properties.ModifiedAt.columnName, item.getModified_at());
        return values;
    }

    public static LocalItem fromCursor(Cursor cursor) {
        LocalItem item = new LocalItem();
        // Columns are read by fixed position, not by getColumnIndex. A projection that drops or
        // reorders columns would shift every field read below.
        item.setIndex(cursor.getLong(Properties.Index.ordinal));
        item.setFile_id(cursor.getLong(Properties.FileId.ordinal));
        item.setName(cursor.getString(Properties.Name.ordinal));
        item.setFile_version_key(cursor.getString(Properties.FileVersionKey.ordinal));
        item.setPath(cursor.getString(Properties.Path.ordinal));
        item.setKind(cursor.getString(Properties.Kind.ordinal));
        item.setState(cursor.getString(Properties.State.ordinal));
        item.setFormat(cursor.getString(Properties.Format.ordinal));
        // Size sits at ordinal 8, which puts ModifiedAt at 9. OfflineTableBean has no size column,
        // so the same names have different ordinals in the two tables.
        item.setSize(cursor.getLong(Properties.Size.ordinal));
        item.setModified_at(cursor.getLong(Properties.ModifiedAt.ordinal));
        return item;
    }
}
