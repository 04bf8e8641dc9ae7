package com.cybezo.orm.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.cybezo.model.User;
import com.cybezo.model.item.FolderItem;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps FolderItem to the FOLDER table. Every column position here is the Property ordinal: reads
 * use offset + ordinal, binds use ordinal + 1.
 */
public class FolderItemDao extends BaseDao {

    public static final String TABLENAME = "FOLDER";

    public FolderItemDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Reads columns by fixed position from offset, so the cursor must list the columns in
     * Properties order. Positions 0 through 21 are read; OWNER_ENTERPRISE_ID is only written,
     * taken from owned_by.
     */
    private void fillEntity(Cursor cursor, FolderItem entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setParent_folder_id(cursor.getLong(offset + 1));
        entity.setType(cursor.getString(offset + 2));
        entity.setName(cursor.getString(offset + 3));
        entity.setSize(cursor.getLong(offset + 4));
        entity.setCreated_at(cursor.getLong(offset + 5));
        entity.setModified_at(cursor.getLong(offset + 6));
        entity.setPermissions(entity.parsePermissionsasArray(cursor.getString(offset + 7)));
        entity.setDescription(cursor.getString(offset + 8));
        // Flags are stored as integers, and any value above zero reads as true.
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
        entity.jsonToLockuser(cursor.getString(offset + 19));
        entity.setFolder_type(cursor.getString(offset + 20));
        // ownedBy.ordinal is 21, the same position a literal would give, so this stays in step
        // with the Properties order.
        entity.jsonToOwned_by(cursor.getString(offset + FolderItemDao$Properties.ownedBy.ordinal));
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The order of these properties must match their ordinals. The reads in fillEntity and the
        // bind indexes in bindEntity both assume that order.
        db.execSQL(new BaseDao.CreateSqlBuilder(TABLENAME)
                .addProperty(FolderItemDao$Properties.id)
                .addProperty(FolderItemDao$Properties.parentFolderId)
                .addProperty(FolderItemDao$Properties.type)
                .addProperty(FolderItemDao$Properties.name)
                .addProperty(FolderItemDao$Properties.size)
                .addProperty(FolderItemDao$Properties.createdAt)
                .addProperty(FolderItemDao$Properties.modifiedAt)
                .addProperty(FolderItemDao$Properties.permissions)
                .addProperty(FolderItemDao$Properties.description)
                .addProperty(FolderItemDao$Properties.isFrequentlyUsedItem)
                .addProperty(FolderItemDao$Properties.inTrash)
                .addProperty(FolderItemDao$Properties.isInvitedCollabFolder)
                .addProperty(FolderItemDao$Properties.isOwnedCollabFolder)
                .addProperty(FolderItemDao$Properties.isExternalCollabFolder)
                .addProperty(FolderItemDao$Properties.frequentlyUsedItemId)
                .addProperty(FolderItemDao$Properties.shared)
                .addProperty(FolderItemDao$Properties.userId)
                .addProperty(FolderItemDao$Properties.deletedAt)
                .addProperty(FolderItemDao$Properties.tags)
                .addProperty(FolderItemDao$Properties.lockUser)
                .addProperty(FolderItemDao$Properties.folderType)
                .addProperty(FolderItemDao$Properties.ownedBy)
                .addProperty(FolderItemDao$Properties.ownerEnterpriseId)
                .toSql(ifNotExists));

    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this runs "DROP TABLE IF EXISTS 'FOLDER'". Without it, SQLite fails
        // when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    protected FolderItem readFolderItem(Cursor cursor, int offset) {
        FolderItem entity = new FolderItem();
        fillEntity(cursor, entity, offset);
        return entity;
    }

    protected Long keyOf(FolderItem entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    /**
     * Returns the row id from the insert and leaves the entity's own id unchanged.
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

    protected void bindEntity(SQLiteStatement stmt, FolderItem entity) {
        // Fields that are null are skipped below, so their columns stay NULL. Clearing first keeps
        // a reused statement from carrying values over from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indexes start at 1, so the column with ordinal 0 binds at index 1.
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

        // Permissions are stored as a JSON string, and fillEntity parses them back into an array.
        String permissions = entity.getPermissionsJson();
        if (permissions != null) {
            stmt.bindString(8, permissions);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(9, description);
        }
        // These two flags are always bound as 1 or 0, never NULL.
        stmt.bindLong(10, entity.getIs_frequently_used_item() ? 1l : 0l);
        stmt.bindLong(11, entity.getIn_trash() ? 1l : 0l);
        // The collab-folder flags are nullable. A null flag leaves its column NULL rather than
        // writing 0.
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

        // Tags, lock user and owner are each stored as serialized strings, and fillEntity turns
        // them back into objects.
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
            // ownedBy.ordinal is 21, so this binds at index 22.
            stmt.bindString(FolderItemDao$Properties.ownedBy.ordinal + 1, owned_by);
        }

        // The owner's enterprise id is copied into its own column at index 23 (ordinal 22). If
        // there is no owner, that column stays NULL.
        User user = entity.getOwned_by();
        if (user != null) {
            stmt.bindLong(FolderItemDao$Properties.ownerEnterpriseId.ordinal + 1, user.getEnterprise_id());
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindEntity(stmt, (FolderItem) entity);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected Object readKey(Cursor cursor, int offset) {
        return readLongKey(cursor, offset);
    }

    /**
     * Gives null for a NULL key column, so an empty key is never read as 0.
     */
    protected Long readLongKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected Object readEntity(Cursor cursor, int offset) {
        return readFolderItem(cursor, offset);
    }

    @Override
    protected void readEntity(Cursor cursor, Object entity, int offset) {
        fillEntity(cursor, (FolderItem) entity, offset);
    }
}
