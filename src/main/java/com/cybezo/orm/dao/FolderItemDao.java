/*
 * Maps FolderItem objects to rows of the FOLDER SQLite table for a greenDAO session built on
 * BaseDao. The ordinals in Properties are the contract shared by every method here: createTable
 * lays out the columns in that order, fillEntity reads the cursor at offset plus ordinal, and
 * bindEntity binds statement parameters at ordinal plus one. The session calls the Object-typed
 * overrides, which cast and hand off to the typed helpers. Several fields are converted in both
 * directions: flags become 0 or 1, and FolderItem's own converter methods turn permissions, tags,
 * lock user and owner into strings and back.
 */
package com.cybezo.orm.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cybezo.model.User;
import com.cybezo.model.item.FolderItem;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class FolderItemDao extends BaseDao {

    /**
     * Table name spliced into the DROP statement in dropTable and handed to the create builder.
     */
    public static final String TABLENAME = "FOLDER";

    /**
     * Column descriptors. The first argument is the ordinal, which must equal the column's
     * position in the table, its read offset in fillEntity and, plus one, its bind index. The last
     * argument is the SQL column name, and only id is marked as the primary key.
     */
    public static class Properties {

        public static final Property id = new Property(0, Long.class, "id", true, "id");
        public static final Property parentFolderId = new Property(1, Long.class, "parent_folder_id", false, "PARENT_ID");
        public static final Property type = new Property(2, String.class, "type", false, "TYPE");
        public static final Property name = new Property(3, String.class, "name", false, "NAME");
        public static final Property size = new Property(4, Long.class, "size", false, "SIZE");
        public static final Property createdAt = new Property(5, Long.class, "created_at", false, "CREATED_AT");
        public static final Property modifiedAt = new Property(6, Long.class, "modified_at", false, "MODIFIED_AT");
        public static final Property permissions = new Property(7, String.class, "permissions", false, "PERMISSIONS");
        public static final Property description = new Property(8, String.class, "description", false, "DESCRIPTION");
        /**
         * Ordinals 9 to 13 hold flags stored as 0 or 1, which FolderItem exposes as booleans.
         */
        public static final Property isFrequentlyUsedItem = new Property(9, Integer.class, "is_frequently_used_item", false, "IS_FREQUENTLY_USED_ITEM");
        public static final Property inTrash = new Property(10, Integer.class, "in_trash", false, "IN_TRASH");
        public static final Property isInvitedCollabFolder = new Property(11, Integer.class, "is_invited_collab_folder", false, "IS_INVITED_COLLAB_FOLDER");
        public static final Property isOwnedCollabFolder = new Property(12, Integer.class, "is_owned_collab_folder", false, "IS_OWNED_COLLAB_FOLDER");
        public static final Property isExternalCollabFolder = new Property(13, Integer.class, "is_external_collab_folder", false, "IS_EXTERNAL_COLLAB_FOLDER");
        public static final Property frequentlyUsedItemId = new Property(14, Integer.class, "frequently_used_item_id", false, "FREQUENTLY_USED_ITEM_ID");
        public static final Property shared = new Property(15, Integer.class, "shared", false, "SHARED");
        public static final Property userId = new Property(16, Long.class, "user_id", false, "USER_ID");
        public static final Property deletedAt = new Property(17, Long.class, "deleted_at", false, "DELETED_AT");
        public static final Property tags = new Property(18, String.class, "tags", false, "TAGS");
        public static final Property lockUser = new Property(19, String.class, "lock_user", false, "LOCKUSER");
        public static final Property folderType = new Property(20, String.class, "folder_type", false, "FOLDERTYPE");
        public static final Property ownedBy = new Property(21, String.class, "owned_by", false, "OWNED_BY");
        /**
         * Filled from the owning User's enterprise id when bindEntity finds an owner; otherwise
         * left NULL.
         */
        public static final Property ownerEnterpriseId = new Property(22, Long.class, "owner_enterprise_id", false, "OWNER_ENTERPRISE_ID");

    }

    public FolderItemDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Copies one cursor row into an existing FolderItem, reading column k at offset + k. Flags are
     * decoded as value > 0, so a stored 1 gives true and 0 gives false. The string columns for
     * permissions, tags, lock user and owner are parsed back by FolderItem's converters, the
     * inverses of the ones bindEntity uses.
     */
    private void fillEntity(Cursor cursor, FolderItem entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setParent_folder_id(cursor.getLong(offset + 1));
        entity.setType(cursor.getString(offset + 2));
        entity.setName(cursor.getString(offset + 3));
        entity.setSize(cursor.getLong(offset + 4));
        entity.setCreated_at(cursor.getLong(offset + 5));
        entity.setModified_at(cursor.getLong(offset + 6));
        // The column holds the string from getPermissionsJson, and parsePermissionsasArray turns
        // it back into the entity's permission form.
        entity.setPermissions(entity.parsePermissionsasArray(cursor.getString(offset + 7)));
        entity.setDescription(cursor.getString(offset + 8));
        entity.setIs_frequently_used_item(cursor.getLong(offset + 9) > 0 ? true : false);
        entity.setIn_trash(cursor.getLong(offset + 10) > 0 ? true : false);
        entity.setIs_invited_collab_folder(cursor.getInt(offset + 11) > 0 ? true : false);
        entity.setIs_owned_collab_folder(cursor.getInt(offset + 12) > 0 ? true : false);
        entity.setIs_external_collab_folder(cursor.getInt(offset + 13) > 0 ? true : false);
        entity.setFrequently_used_item_id(cursor.getInt(offset + 14));
        entity.setShared(cursor.getInt(offset + 15));
        entity.setUser_id(cursor.getLong(offset + 16));
        entity.setDeleted_at(cursor.getLong(offset + 17));
        entity.setTags(entity.convertJsonToTags(cursor.getString(offset + 18)));
        // Lock user and owner are applied through FolderItem methods that parse the stored string
        // themselves, not through plain setters.
        entity.jsonToLockuser(cursor.getString(offset + 19));
        entity.setFolder_type(cursor.getString(offset + 20));
        // The position comes from Properties.ownedBy (ordinal 21), not from a literal, so it
        // follows that descriptor.
        entity.jsonToOwned_by(cursor.getString(offset + Properties.ownedBy.ordinal));
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Passes the descriptors to the builder in ordinal order, the same order fillEntity and
        // bindEntity use for positions; ifNotExists is forwarded to toSql.
        db.execSQL(new BaseDao.CreateSqlBuilder(TABLENAME)
                .addProperty(Properties.id)
                .addProperty(Properties.parentFolderId)
                .addProperty(Properties.type)
                .addProperty(Properties.name)
                .addProperty(Properties.size)
                .addProperty(Properties.createdAt)
                .addProperty(Properties.modifiedAt)
                .addProperty(Properties.permissions)
                .addProperty(Properties.description)
                .addProperty(Properties.isFrequentlyUsedItem)
                .addProperty(Properties.inTrash)
                .addProperty(Properties.isInvitedCollabFolder)
                .addProperty(Properties.isOwnedCollabFolder)
                .addProperty(Properties.isExternalCollabFolder)
                .addProperty(Properties.frequentlyUsedItemId)
                .addProperty(Properties.shared)
                .addProperty(Properties.userId)
                .addProperty(Properties.deletedAt)
                .addProperty(Properties.tags)
                .addProperty(Properties.lockUser)
                .addProperty(Properties.folderType)
                .addProperty(Properties.ownedBy)
                .addProperty(Properties.ownerEnterpriseId)
                .toSql(ifNotExists));

    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Example: ifExists true gives DROP TABLE IF EXISTS 'FOLDER', which succeeds even when the
        // table is absent. With false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * Creates a fresh FolderItem and fills it from the row at offset; readEntity(Cursor, int) uses
     * this.
     */
    protected FolderItem readFolderItem(Cursor cursor, int offset) {
        FolderItem entity = new FolderItem();
        fillEntity(cursor, entity, offset);
        return entity;
    }

    /**
     * Returns the entity's id, or null for a null entity, so callers can ask for a key without
     * checking first.
     */
    protected Long keyOf(FolderItem entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Returns the row id SQLite assigned on insert; reached through updateKeyAfterInsert.
     */
    protected Long assignKey(FolderItem entity, long newKey) {
        return newKey;
    }

    @Override
    protected Object getKey(Object entity) {
        return keyOf((FolderItem) entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object object, long newKey) {
        return assignKey((FolderItem) object, newKey);
    }

    /**
     * Fills an insert or update statement from the entity. Parameter indexes are one-based, so the
     * column with ordinal k binds at k + 1. clearBindings runs first so that, when the statement
     * is reused, a null field ends up as NULL rather than keeping the previous entity's value.
     * Each nullable field is bound only when it is present.
     */
    protected void bindEntity(SQLiteStatement stmt, FolderItem entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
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

        String permissions = entity.getPermissionsJson();
        if (permissions != null) {
            stmt.bindString(8, permissions);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
        // These two flags are always bound as 1 or 0, while the Boolean flags below stay NULL when
        // unset.
        stmt.bindLong(10, entity.getIs_frequently_used_item() ? 1l : 0l);
        stmt.bindLong(11, entity.getIn_trash() ? 1l : 0l);
        Boolean is_invited_collab_folder = entity.getIs_invited_collab_folder();
        if (is_invited_collab_folder != null) {
            stmt.bindLong(12, is_invited_collab_folder ? 1l : 0l);
        }

        Boolean is_owned_collab_folder = entity.getIs_owned_collab_folder();
        if (is_owned_collab_folder != null) {
            stmt.bindLong(13, is_owned_collab_folder ? 1l : 0l);
        }

        Boolean is_external_collab_folder = entity.getIs_external_collab_folder();
        if (is_external_collab_folder != null) {
            stmt.bindLong(14, is_external_collab_folder ? 1l : 0l);
        }

        Integer frequently_used_item_id = entity.getFrequently_used_item_id();
        if (frequently_used_item_id != null) {
            stmt.bindLong(15, frequently_used_item_id);
        }
        Integer shared = entity.getShared();
        if (shared != null) {
            stmt.bindLong(16, shared);
        }

        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(17, user_id);
        }

        Long deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindLong(18, deleted_at);
        }

        // FolderItem serializes tags, lock user and owner; a null result leaves the column NULL.
        String tags = entity.convertTagsToJson();
        if (tags != null) {
            stmt.bindString(19, tags);
        }

        String lockuser = entity.parseLockUser();
        if (lockuser != null) {
            stmt.bindString(20, lockuser);
        }
        String foldertype = entity.getFolder_type();
        if (foldertype != null) {
            stmt.bindString(21, foldertype);
        }
        String owned_by = entity.parseOwned_by();
        if (owned_by != null) {
            // ownedBy has ordinal 21, so it binds at parameter 22.
            stmt.bindString(Properties.ownedBy.ordinal + 1, owned_by);
        }

        // Parameter 23 (ordinal 22) takes the owner's enterprise id and is bound only when an
        // owner User is set.
        User user = entity.getOwned_by();
        if (user != null) {
            stmt.bindLong(Properties.ownerEnterpriseId.ordinal + 1, user.getEnterprise_id());
        }
    }

    /**
     * Entry point for the session: it casts and delegates, so the entity must be a FolderItem.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindEntity(stmt, (FolderItem) entity);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returns true, telling the framework that entities in this table can be updated.
        return true;
    }

    @Override
    protected Object readKey(Cursor cursor, int offset) {
        // Reads the primary key at offset directly; id has ordinal 0, so no ordinal is added.
        return readLongKey(cursor, offset);
    }

    protected Long readLongKey(Cursor cursor, int offset) {
        // A NULL key column yields null rather than 0, so a missing id can be told apart from id
        // 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Object readEntity(Cursor cursor, int offset) {
        // Builds a new FolderItem from the row.
        return readFolderItem(cursor, offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Object entity, int offset) {
        // Refills the FolderItem passed in, overwriting the fields fillEntity sets.
        fillEntity(cursor, (FolderItem) entity, offset);
    }
}
