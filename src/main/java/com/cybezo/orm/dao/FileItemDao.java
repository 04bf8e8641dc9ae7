/*
 * Maps FileItem objects to rows of the FILE table for greenDAO. Properties lists 24 columns with
 * ordinals 0 to 23, which createTable passes to BaseDao.CreateSqlBuilder so the table columns
 * follow ordinal order; readFields and bindFields address those positions mostly through literal
 * numbers. Booleans are stored as 1 or 0, while permissions, tags, lock user and owner are held as
 * strings produced and parsed by FileItem's own methods. The greenDAO hooks forward to local
 * helpers, and the key is the row id SQLite returns on insert.
 */
package com.cybezo.orm.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cybezo.model.item.FileItem;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * FileItem DAO provides the CRUD functionality for FileItem objects.
 */
public class FileItemDao extends BaseDao<FileItem, Long> {
    /**
     * Table name.
     */
    public static final String TABLENAME = "FILE";

    /**
     * Declaration order differs from ordinal order: fileVersionKey is ordinal 7 though listed
     * after the thumbnail flags at 8 and 9, and it is the ordinal, not the listing, that sets the
     * column position in createTable, readFields and bindFields.
     */
    public static class Properties {
        /**
         * Unlike DepartmentDao, the key column here is named id rather than _id.
         */
        public static final Property id = new Property(0, Long.class, "id", true, "id");
        public static final Property parentFolderId = new Property(1, Long.class, "parent_folder_id", false, "PARENT_ID");
        public static final Property type = new Property(2, String.class, "type", false, "TYPE");
        public static final Property name = new Property(3, String.class, "name", false, "NAME");
        public static final Property size = new Property(4, Long.class, "size", false, "SIZE");
        public static final Property createdAt = new Property(5, Long.class, "created_at", false, "CREATED_AT");
        public static final Property modifiedAt = new Property(6, Long.class, "modified_at", false, "MODIFIED_AT");
        /**
         * Typed String, so the column is created as TEXT, although readFields reads it with
         * getLong and bindFields writes 1 or 0.
         */
        public static final Property smallThumbnailGenerated = new Property(8, String.class, "small_thumbnail_generated", false, "SMALL_THUMBNAIL_GENERATED");
        public static final Property medianThumbnailGenerated = new Property(9, String.class, "median_thumbnail_generated", false, "MEDIAN_THUMBNAIL_GENERATED");
        public static final Property fileVersionKey = new Property(7, String.class, "file_version_key", false, "FILE_VERSION_KEY");
        public static final Property permissions = new Property(10, String.class, "permissions", false, "PERMISSIONS");
        public static final Property description = new Property(11, String.class, "description", false, "DESCRIPTION");
        public static final Property isFrequentlyUsedItem = new Property(12, Integer.class, "is_frequently_used_item", false, "IS_FREQUENTLY_USED_ITEM");
        public static final Property inTrash = new Property(13, Integer.class, "in_trash", false, "IN_TRASH");
        public static final Property frequentlyUsedItemId = new Property(14, Integer.class, "frequently_used_item_id", false, "FREQUENTLY_USED_ITEM_ID");
        public static final Property shared = new Property(15, Integer.class, "shared", false, "SHARED");
        public static final Property extensionCategory = new Property(16, String.class, "extension_category", false, "EXTENSION_CATEGORY");
        public static final Property previewCategory = new Property(17, String.class, "preview_category", false, "PREVIEW_CATEGORY");
        public static final Property userId = new Property(18, Long.class, "user_id", false, "USER_ID");
        public static final Property deletedAt = new Property(19, Long.class, "deleted_at", false, "DELETED_AT");
        public static final Property tags = new Property(20, String.class, "tags", false, "TAGS");
        /**
         * The column name LOCKUSER has no underscore, unlike the Java name lock_user.
         */
        public static final Property lockUser = new Property(21, String.class, "lock_user", false, "LOCKUSER");
        public static final Property commentsCount = new Property(22, Integer.class, "comments_count", false, "COMMENTS_COUNT");
        public static final Property ownedBy = new Property(23, String.class, "owned_by", false, "OWNED_BY");
    }

    public FileItemDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected FileItem readEntity(Cursor cursor, int offset) {
        return createEntity(cursor, offset);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return readKeyAt(cursor, offset);
    }


    @Override
    protected void readEntity(Cursor cursor, FileItem entity, int offset) {
        readFields(cursor, entity, offset);
    }

    protected FileItem createEntity(Cursor cursor, int offset) {
        FileItem entity = new FileItem();
        readFields(cursor, entity, offset);
        return entity;
    }


    /**
     * offset points at the key column, ordinal 0; a NULL key gives null.
     */
    protected Long readKeyAt(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }


    /**
     * Reads columns at fixed positions from offset, matching the ordinals in Properties; only
     * inTrash and ownedBy look their ordinal up, so renumbering a property means updating the
     * literal here too. With offset 0, file_version_key comes from column 7 and the small
     * thumbnail flag from column 8.
     */
    private void readFields(Cursor cursor, FileItem entity, int offset) {
        // No isNull check is made, so a NULL numeric column gives the cursor's value for NULL
        // instead of null, unlike DepartmentDao.
        entity.setId(cursor.getLong(offset));
        entity.setParent_folder_id(cursor.getLong(offset + 1));
        entity.setType(cursor.getString(offset + 2));
        entity.setName(cursor.getString(offset + 3));
        entity.setSize(cursor.getLong(offset + 4));
        entity.setCreated_at(cursor.getLong(offset + 5));
        entity.setModified_at(cursor.getLong(offset + 6));
        entity.setFile_version_key(cursor.getString(offset + 7));
        // Flags stored as 1 or 0 become true when the column value is above 0.
        entity.setSmall_thumbnail_generated(cursor.getLong(offset + 8) > 0);
        entity.setMedian_thumbnail_generated(cursor.getLong(offset + 9) > 0);
        // Permissions, tags, lock user and owned-by are stored as text and turned back into
        // objects by FileItem's own parsers; the last two set the entity directly instead of
        // returning a value.
        entity.setPermissions(entity.parsePermissionsasArray(cursor.getString(offset + 10)));
        entity.setDescription(cursor.getString(offset + 11));
        entity.setIs_frequently_used_item(cursor.getLong(offset + 12) > 0);
        // Uses the ordinal of inTrash, 13, the same column a literal offset + 13 would read.
        entity.setIn_trash(cursor.getInt(offset + Properties.inTrash.ordinal) > 0);
        entity.setFrequently_used_item_id(cursor.getInt(offset + 14));
        entity.setShared(cursor.getInt(offset + 15));
        entity.setExtension_category(cursor.getString(offset + 16));
        entity.setPreview_category(cursor.getString(offset + 17));
        entity.setUser_id(cursor.getLong(offset + 18));
        entity.setDeleted_at(cursor.getLong(offset + 19));
        entity.setTags(entity.convertJsonToTags(cursor.getString(offset + 20)));
        entity.jsonToLockuser(cursor.getString(offset + 21));
        entity.setComments_count(cursor.getInt(offset + 22));
        entity.jsonToOwned_by(cursor.getString(offset + Properties.ownedBy.ordinal));
    }

    protected Long keyOf(FileItem item) {
        return item != null ? item.getId() : null;
    }

    /**
     * The SQLite row id becomes the key, without writing it into the entity.
     */
    protected Long keyAfterInsert(FileItem item, long rowId) {
        // 未知生成key，直接返回rowId
        return rowId;
    }

    @Override
    protected Long getKey(FileItem object) {
        return keyOf(object);
    }

    @Override
    protected Long updateKeyAfterInsert(FileItem object, long rowId) {
        return keyAfterInsert(object, rowId);
    }

    protected void bindFields(SQLiteStatement stmt, FileItem entity) {
        // Clearing first sets every slot to NULL, so a null field below is written as NULL and not
        // left over from the last entity bound to this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Slot numbers are ordinal plus one because SQLite parameters start at 1: id, ordinal
            // 0, goes to slot 1.
            stmt.bindLong(1, id);
        }

        Long parent_folder_id = entity.getParent_folder_id();
        if (parent_folder_id != null) {
            stmt.bindLong(2, parent_folder_id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(5, size);
        }

        Long created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindLong(6, created_at);
        }

        Long modified_at = entity.getModified_at();
        if (modified_at != null) {
            stmt.bindLong(7, modified_at);
        }

        String file_version_key = entity.getFile_version_key();
        if (file_version_key != null) {
            // file_version_key is ordinal 7 and so slot 8, ahead of the two thumbnail flags.
            stmt.bindString(8, file_version_key);
        }

        // The flags are primitives and always bound, true as 1 and false as 0, which readFields
        // turns back with a greater-than-zero test.
        stmt.bindLong(9, entity.getSmall_thumbnail_generated() ? 1 : 0);
        stmt.bindLong(10, entity.getMedian_thumbnail_generated() ? 1 : 0);

        // Permissions are written in the form returned by getPermissionsJson, which readFields
        // parses back with parsePermissionsasArray.
        final String permissionsJson = entity.getPermissionsJson();
        if (permissionsJson != null) {
            stmt.bindString(11, permissionsJson);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(12, description);
        }

        stmt.bindLong(13, entity.getIs_frequently_used_item() ? 1 : 0);

        stmt.bindLong(14, entity.getIn_trash() ? 1 : 0);

        Integer frequently_used_item_id = entity.getFrequently_used_item_id();
        if (frequently_used_item_id != null) {
            stmt.bindLong(15, frequently_used_item_id);
        }

        Integer shared = entity.getShared();
        if (shared != null) {
            stmt.bindLong(16, shared);
        }

        String extension_category = entity.getExtension_category();
        if (extension_category != null) {
            stmt.bindString(17, extension_category);
        }

        String preview_category = entity.getPreview_category();
        if (preview_category != null) {
            stmt.bindString(18, preview_category);
        }

        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(19, user_id);
        }

        Long deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindLong(20, deleted_at);
        }

        // Tags, lock user and owner are serialized by FileItem's own methods; a null result leaves
        // the slot NULL.
        String tags = entity.convertTagsToJson();
        if (tags != null) {
            stmt.bindString(21, tags);
        }

        final String lockJson = entity.parseLockUser();
        if (lockJson != null) {
            stmt.bindString(22, lockJson);
        }

        // The comment count is bound without a null check, so a count of 0 is stored as 0, not
        // NULL.
        stmt.bindLong(23, entity.getComments_count());

        final String ownedBy = entity.parseOwned_by();
        if (ownedBy != null) {
            // ownedBy is ordinal 23, so this binds slot 24, the last column.
            stmt.bindString(Properties.ownedBy.ordinal + 1, ownedBy);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FileItem entity) {
        bindFields(stmt, entity);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Builds the FILE table from FileItemDao.Properties. ifNotExists adds IF NOT EXISTS, so an
     * existing table is left as it is.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The add order here does not matter, since toSql sorts by ordinal; fileVersionKey still
        // becomes the eighth column.
        final String creator = new BaseDao.CreateSqlBuilder(TABLENAME)
                .addProperty(Properties.id)
                .addProperty(Properties.parentFolderId)
                .addProperty(Properties.type)
                .addProperty(Properties.name)
                .addProperty(Properties.size)
                .addProperty(Properties.createdAt)
                .addProperty(Properties.modifiedAt)
                .addProperty(Properties.fileVersionKey)
                .addProperty(Properties.smallThumbnailGenerated)
                .addProperty(Properties.medianThumbnailGenerated)
                .addProperty(Properties.permissions)
                .addProperty(Properties.description)
                .addProperty(Properties.isFrequentlyUsedItem)
                .addProperty(Properties.inTrash)
                .addProperty(Properties.frequentlyUsedItemId)
                .addProperty(Properties.shared)
                .addProperty(Properties.extensionCategory)
                .addProperty(Properties.previewCategory)
                .addProperty(Properties.userId)
                .addProperty(Properties.deletedAt)
                .addProperty(Properties.tags)
                .addProperty(Properties.lockUser)
                .addProperty(Properties.commentsCount)
                .addProperty(Properties.ownedBy)
                .toSql(ifNotExists);
        db.execSQL(creator);
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this gives DROP TABLE IF EXISTS 'FILE'.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }
}
