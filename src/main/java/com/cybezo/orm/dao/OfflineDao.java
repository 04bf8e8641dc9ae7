/*
 * Stores LocalItem records, which pair a file with its local copy, in the OFFLINE table. Each row
 * has a surrogate _id key and the file's id, name and version key, along with the local path,
 * kind, state and format. On reads those three file values go into a new nested FileItem, and on
 * writes they are taken back from that FileItem. Reads go through fillEntity and writes through
 * bindEntity, and both use column positions equal to the Properties ordinals.
 */
package com.cybezo.orm.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class OfflineDao extends BaseDao {
    public static final String TABLENAME = "OFFLINE";

    public static class Properties  {

        /**
         * index is the primary key, held in column _id. The file's own id is an ordinary column,
         * ITEM_ID.
         */
        public static final Property index = new Property(0, Long.class, "index", true, "_id");
        public static final Property itemId = new Property(1, Long.class, "id", false, "ITEM_ID");
        public static final Property name = new Property(2, String.class, "name", false, "NAME");
        public static final Property fileVersionKey = new Property(3, String.class, "file_version_key", false, "FILE_VERSION_KEY");
        public static final Property path = new Property(4, String.class, "path", false, "PATH");
        public static final Property kind = new Property(5, String.class, "kind", false, "KIND");
        public static final Property state = new Property(6, String.class, "state", false, "STATE");
        public static final Property format = new Property(7, String.class, "format", false, "FORMAT");
    }

    public OfflineDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Rebuilds a LocalItem and a new FileItem from one row. The file id is read null-safe: a NULL
     * ITEM_ID leaves the FileItem id null but stores 0L as the LocalItem file id. ITEM_ID 42, for
     * example, gives 42 in both.
     */
    private void fillEntity(Cursor cursor, LocalItem entity, int offset) {
        entity.setIndex(cursor.getLong(offset + 0));
        FileItem fileItem = new FileItem();
        Long id = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        fileItem.setId(id);
        entity.setFile_id(id != null ? id : 0L);
        // The name is copied to both objects, so either one carries it after a read.
        String name = cursor.getString(offset + 2);
        fileItem.setName(name);
        entity.setName(name);
        fileItem.setFile_version_key(cursor.getString(offset + 3));
        entity.setFileitem(fileItem);
        entity.setPath(cursor.getString(offset + 4));
        entity.setKind(cursor.getString(offset + 5));
        entity.setState(cursor.getString(offset + 6));
        entity.setFormat(cursor.getString(offset + 7));
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Columns are added in ordinal order, matching the positions used by fillEntity and
        // bindEntity.
        db.execSQL(new BaseDao.CreateSqlBuilder(TABLENAME)
                .addProperty(Properties.index)
                .addProperty(Properties.itemId)
                .addProperty(Properties.name)
                .addProperty(Properties.fileVersionKey)
                .addProperty(Properties.path)
                .addProperty(Properties.kind)
                .addProperty(Properties.state)
                .addProperty(Properties.format)
                .toSql(ifNotExists));

    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Produces, for example, DROP TABLE IF EXISTS 'OFFLINE' when ifExists is true.
        db.execSQL(new StringBuilder().append("DROP TABLE ")
                .append(ifExists ? "IF EXISTS " : "").append("'")
                .append(TABLENAME).append("'").toString());
    }

    protected LocalItem readLocalItem(Cursor cursor, int offset) {
        LocalItem entity = new LocalItem();
        fillEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Returns the _id key, or null for a null entity.
     */
    public Long keyOf(LocalItem entity) {
        return entity != null ? entity.getIndex() : null;
    }

    protected Long assignKey(LocalItem entity, long newKey) {
        return newKey;
    }

    @Override
    public Object getKey(Object entity) {
        return keyOf((LocalItem) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object object, long newKey) {
        return assignKey((LocalItem) object, newKey);
    }

    /**
     * Requires getFileitem() to be non-null, because id, name and version key are taken from the
     * nested FileItem and not from the LocalItem's own file id and name. Null fields are skipped
     * after clearBindings, so they are written as NULL.
     */
    protected void bindEntity(SQLiteStatement stmt, LocalItem entity) {
        stmt.clearBindings();

        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }

        // Bound from the FileItem, so an item read with a NULL ITEM_ID writes NULL back, not the 0
        // held in its LocalItem file id.
        Long file_id = entity.getFileitem().getId();
        if (file_id != null) {
            stmt.bindLong(2, file_id);
        }

        String name = entity.getFileitem().getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String file_version_key = entity.getFileitem().getFile_version_key();
        if (file_version_key != null) {
            stmt.bindString(4, file_version_key);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }

        String kind = entity.getKind();
        if (kind != null) {
            stmt.bindString(6, kind);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(7, state);
        }

        String format = entity.getFormat();
        if (format != null) {
            stmt.bindString(8, format);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindEntity(stmt, (LocalItem) entity);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readLongKey(cursor, offset);
    }

    /**
     * Returns null for a NULL _id, so a missing key is not read as 0.
     */
    public Long readLongKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Object readEntity(Cursor cursor, int offset) {
        return readLocalItem(cursor, offset);
    }

    /**
     * Refills an existing LocalItem, which gets a new FileItem on every read.
     */
    @Override
    protected void readEntity(Cursor cursor, Object entity, int offset) {
        fillEntity(cursor, (LocalItem) entity, offset);
    }
}
