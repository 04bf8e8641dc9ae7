/*
 * Caches file and folder records in the FILE and FOLDER tables, converting rows with
 * FileItemTableBean and FolderItemTableBean. Reads build WhereCondition filters, many of which
 * exclude rows with inTrash = 1 and order by modifiedAt descending, then query through queryFiles
 * or queryFolders. The replace methods first delete the rows a listing reads, scoped by parent
 * folder and, at the root, by the stored user or enterprise from SettingProvider. They then insert
 * the fresh items through saveItems. Every save path holds the shared static lock while it writes;
 * deletes and reads do not take it.
 */
package com.cybezo.orm.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.UserInfo;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.orm.common.Condition;
import com.cybezo.orm.common.ORDER;
import com.cybezo.orm.common.QueryCondition;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.FileItemTableBean;
import com.cybezo.orm.egeiodao.FolderItemTableBean;
import com.cybezo.sort.BaseItemSort;
import com.cybezo.utils.SettingProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileFolderService extends BaseService
{

    /**
     * Public, so callers can build extra instances beside the singleton, and each one builds its
     * own helper.
     */
    public FileFolderService(Context context)
    {
        super(context);
    }

    public static FileFolderService instance;

    /**
     * Static, so the writes of every FileFolderService object, not only the singleton, serialise
     * on this one monitor.
     */
    private static final byte[] lock = new byte[]{};

    /**
     * Later calls ignore their context and return the first instance.
     */
    public static synchronized FileFolderService getInstance(Context context)
    {
        if (instance == null)
            instance = new FileFolderService(context);
        return instance;
    }


    /**
     * moveToNext on a fresh cursor lands on the first row. With no match the result is null, and
     * only the first of several matches is read.
     */
    public FolderItem getFolderById(Long id)
    {
        Cursor cursor = dbHelper
                .query("FOLDER", new WhereCondition().eq(FolderItemTableBean.Properties.id.columnName, id));
        FolderItem folderItem = cursor.moveToNext() ? FolderItemTableBean.toFolderItem(cursor) : null;
        cursor.close();
        return folderItem;
    }

    /**
     * Folders come before files. Both halves select rows with isFrequentlyUsedItem = 1 that are
     * not in the trash.
     */
    public ArrayList<BaseItem> getAllItems()
    {
        ArrayList<BaseItem> result = new ArrayList<BaseItem>();
        result.addAll(getSharedFolders());
        result.addAll(getVisibleFiles());
        return result;
    }

    /**
     * Below a non-root folder only the parent filter applies, so trashed children are included and
     * no order is set.
     */
    public ArrayList<BaseItem> findFolders(long folderId, long enterpriseId, long userId)
    {
        ArrayList<BaseItem> result = new ArrayList<>();
        WhereCondition condition = new WhereCondition()
                .eq(FolderItemTableBean.Properties.parentFolderId.columnName, folderId);
        // Root (0) also requires type "folder". It filters by enterpriseId when enterpriseId is
        // positive, otherwise by userId.
        if (folderId == 0)
        {
            condition = condition.eq(FolderItemTableBean.Properties.type.columnName, "folder")//folder类型
                    .and(enterpriseId > 0 ? new WhereCondition().eq(FolderItemTableBean.Properties.ownerEnterpriseId.columnName, enterpriseId) : //企业用户
                            new WhereCondition().eq(FolderItemTableBean.Properties.userId.columnName, userId));//个人用户
        }
        // Queries through the shared instance rather than this object, so the result comes from
        // the singleton's helper.
        ArrayList<FolderItem> userFolders = FileFolderService.getInstance(appContext)
                .queryFolders(condition);
        if (userFolders != null)
        {
            result.addAll(userFolders);
        }
        return result;
    }

    /**
     * Folders always precede files. The comparator replaces the query's modifiedAt DESC ordering
     * within each group. A null sort keeps that order.
     */
    public ArrayList<BaseItem> listItems(final long folderId, BaseItemSort sort)
    {
        // Both lists arrive ordered by modifiedAt descending. Collections.sort is stable, so items
        // the comparator ranks as equal keep that order.
        ArrayList<FolderItem> folders = listFolders(folderId);
        ArrayList<FileItem> files = getFilesOfFolder(folderId);
        if (sort != null)
        {
            if (folders != null)
            {
                Collections.sort(folders, sort.getComparator());
            }
            if (files != null)
            {
                Collections.sort(files, sort.getComparator());
            }
        }
        ArrayList<BaseItem> result = new ArrayList<>();
        if (folders != null)
            result.addAll(folders);
        if (files != null)
            result.addAll(files);
        return result;
    }

    /**
     * Each condition is passed to the helper as given, so filters and ordering combine in one
     * query. Each row becomes a FileItem in cursor order, and the cursor is closed after the loop.
     */
    public ArrayList<FileItem> queryFiles(Condition... conditions)
    {
        ArrayList<FileItem> data = new ArrayList<FileItem>();
        Cursor fileCursor = dbHelper.query("FILE",
                conditions);
        while (fileCursor.moveToNext())
        {
            data.add(FileItemTableBean.toFileItem(fileCursor));
        }
        fileCursor.close();
        return data;
    }

    /**
     * Example: findFiles(5, "pdf") returns the files in folder 5 whose name or extensionCategory
     * equals "pdf".
     */
    public List<FileItem> findFiles(long folderId, String keyWord)
    {
        return searchFiles(new WhereCondition().eq(FileItemTableBean.Properties.parentFolderId.columnName, folderId), keyWord);
    }

    /**
     * Keeps rows of condition whose name or extension category matches keyWord through eq.
     */
    public List<FileItem> searchFiles(WhereCondition condition, String keyWord)
    {
        return queryFiles(condition.and(
                new WhereCondition().eq(FileItemTableBean.Properties.name.columnName, keyWord)
                        .or(new WhereCondition().eq(FileItemTableBean.Properties.extensionCategory.columnName, keyWord))));
    }


    /**
     * Uses an in condition on the id column; ids with no row are simply absent from the result.
     */
    public List<FileItem> getFilesByIds(Long... ids)
    {
        return queryFiles(new WhereCondition().in(FileItemTableBean.Properties.id.columnName, ids));
    }

    /**
     * Read, change, write: the stored row is loaded, its comment count set, and the item inserted
     * again through saveFile under the lock. An unknown id changes nothing.
     */
    public void setCommentsCount(long id, int count)
    {
        FileItem item = getFileById(id);
        if (item != null)
        {
            item.setComments_count(count);
            saveFile(item);
        }
    }

    /**
     * Clears only the folder rows under id whose folderType is department_main or
     * department_common. Files under id and other folders remain when the new items are inserted.
     */
    public void replaceDepartmentItems(long id, ArrayList<JSONItem> items)
    {
        deleteFolders(new WhereCondition().eq(FolderItemTableBean.Properties.parentFolderId.columnName, id)
                .and(new WhereCondition().eq(FolderItemTableBean.Properties.folderType.columnName, FolderItem.FOLDER_TYPE.department_main.name())
                        .or(new WhereCondition().eq(FolderItemTableBean.Properties.folderType.columnName, FolderItem.FOLDER_TYPE.department_common.name()))));
        saveItems(items);
    }

    /**
     * Keeps two fields in step: isAdd true sets the flag to true and frequently_used_item_id to 1,
     * while false sets them to false and 0. An unknown id changes nothing.
     */
    public void setFileFrequentlyUsed(long id, boolean isAdd)
    {
        FileItem item = getFileById(id);
        if (item != null)
        {
            item.setIs_frequently_used_item(isAdd);
            item.setFrequently_used_item_id(isAdd ? 1 : 0);
            saveFile(item);
        }
    }

    /**
     * Writes the whole item as one FILE row while holding the lock.
     */
    public void saveFile(FileItem file)
    {
        synchronized (lock)
        {
            dbHelper.insert("FILE",
                    FileItemTableBean.toContentValues(file));
        }
    }


    public void saveFolder(FolderItem folder)
    {
        synchronized (lock)
        {
            dbHelper.insert("FOLDER",
                    FolderItemTableBean.toContentValues(folder));
        }
    }

    /**
     * Splits the mixed list by isFolder into one FOLDER batch and one FILE batch, then writes
     * folders before files while holding the lock, so no other save in this class interleaves.
     */
    public void saveItems(ArrayList<JSONItem> items)
    {
        synchronized (lock)
        {
            ArrayList<ContentValues> folderContentList = new ArrayList<ContentValues>();
            ArrayList<ContentValues> fileContentList = new ArrayList<ContentValues>();
            for (int i = 0; i < items.size(); i++)
            {
                JSONItem item = items.get(i);
                if (item.isFolder())
                {
                    folderContentList.add(FolderItemTableBean.toContentValues(item));
                }
                else
                {
                    fileContentList.add(FileItemTableBean.toContentValues(item));
                }
            }
            dbHelper.insertAll("FOLDER", folderContentList);
            dbHelper.insertAll("FILE", fileContentList);
        }
    }

    public boolean deleteFolder(long id)
    {
        return deleteFolders(new WhereCondition().eq(FolderItemTableBean.Properties.id.columnName, id));
    }

    /**
     * Does not take the lock, so a delete can run while another thread holds it for a save.
     */
    public boolean deleteFolders(WhereCondition condition)
    {
        return dbHelper.delete("FOLDER", condition);
    }

    public FileItem getFileById(Long id)
    {
        Cursor cursor = dbHelper
                .query("FILE", new WhereCondition().eq(FileItemTableBean.Properties.id.columnName, id));
        // Same first-row-or-null lookup as getFolderById, on the FILE table.
        FileItem folderItem = cursor.moveToNext() ? FileItemTableBean.toFileItem(cursor) : null;
        cursor.close();
        return folderItem;
    }

    /**
     * Selects files whose isFrequentlyUsedItem column is 1, through an in condition with a single
     * value, and whose inTrash is not 1.
     */
    public ArrayList<FileItem> getVisibleFiles()
    {

        return queryFiles(new WhereCondition().in(FileItemTableBean.Properties.isFrequentlyUsedItem.columnName, 1).notEq(FileItemTableBean.Properties.inTrash.columnName, 1));
    }

    /**
     * Mirror of queryFiles for the FOLDER table: the conditions are passed through unchanged and
     * the cursor is closed after reading.
     */
    public ArrayList<FolderItem> queryFolders(com.cybezo.orm.common.Condition... conditions)
    {
        ArrayList<FolderItem> data = new ArrayList<FolderItem>();
        Cursor cursor = dbHelper.query("FOLDER",
                conditions);
        while (cursor.moveToNext())
        {
            data.add(FolderItemTableBean.toFolderItem(cursor));
        }
        cursor.close();
        return data;
    }

    /**
     * Requires stored user info, since getId is called on it directly. Only the non-trashed
     * folders and files under folderId owned by that user are deleted; trashed rows and other
     * users' rows remain alongside the newly saved items.
     */
    public void replacePersonalItems(long folderId, ArrayList<JSONItem> items)
    {
        long userId = SettingProvider.getUserInfo(appContext).getId();
        deleteFolders(new WhereCondition().eq(FolderItemTableBean.Properties.parentFolderId.columnName, folderId)
                .notEq(FolderItemTableBean.Properties.inTrash.columnName, 1).eq(FolderItemTableBean.Properties.userId.columnName, userId));
        deleteFiles(new WhereCondition().eq(FileItemTableBean.Properties.parentFolderId.columnName, folderId)
                .notEq(FileItemTableBean.Properties.inTrash.columnName, 1).eq(FileItemTableBean.Properties.userId.columnName, userId));
        saveItems(items);
    }

    /**
     * Same two-field update as setFileFrequentlyUsed, applied to the folder row and written back
     * with saveFolder.
     */
    public void setFolderFrequentlyUsed(long id, boolean isAdd)
    {
        FolderItem item = getFolderById(id);
        if (item != null)
        {
            item.setIs_frequently_used_item(isAdd);
            item.setFrequently_used_item_id(isAdd ? 1 : 0);
            saveFolder(item);
        }
    }

    /**
     * Converts all the files, then writes them with one insertAll under the lock.
     */
    public void saveFiles(ArrayList<FileItem> files)
    {
        synchronized (lock)
        {
            ArrayList<ContentValues> fileContentList = new ArrayList<ContentValues>();
            for (FileItem fileItem : files)
            {
                fileContentList.add(FileItemTableBean.toContentValues(fileItem));
            }
            dbHelper.insertAll("FILE", fileContentList);
        }
    }

    public boolean deleteFile(long id)
    {
        return deleteFiles(new WhereCondition().eq(FileItemTableBean.Properties.id.columnName, id));
    }

    public boolean deleteFiles(WhereCondition condition)
    {
        return dbHelper.delete("FILE", condition);
    }

    /**
     * Same selection as getVisibleFiles, on the FOLDER table: isFrequentlyUsedItem = 1 and not in
     * the trash, with no ordering.
     */
    public ArrayList<FolderItem> getSharedFolders()
    {

        return queryFolders(new WhereCondition().in(FolderItemTableBean.Properties.isFrequentlyUsedItem.columnName, 1).notEq(FolderItemTableBean.Properties.inTrash.columnName, 1));
    }

    public ArrayList<FileItem> getFilesOfFolder(long folderId)
    {
        // Excludes deleted rows, with the newest modifiedAt first.
        return queryFiles(new WhereCondition().eq(FileItemTableBean.Properties.parentFolderId.columnName, folderId)
                .notEq(FileItemTableBean.Properties.inTrash.columnName, 1), new QueryCondition().orderBy(FileItemTableBean.Properties.modifiedAt, ORDER.DESC));
    }

    /**
     * The root case deletes the folders getFoldersInPath(0) reads, without limiting them to parent
     * 0: invited collaboration folders of type folder, owned by someone else in the user's
     * enterprise, excluding both department types. Files are never deleted here, and getUserInfo
     * must return a user.
     */
    public void replaceItems(long folderId, ArrayList<JSONItem> items)
    {
        UserInfo userInfo = SettingProvider.getUserInfo(appContext);
        if (folderId == 0)
        {
            long userId = userInfo.getId();
            long enterpriseId = userInfo.getEnterprise_id();
            WhereCondition whereCondition = new WhereCondition()
                    .eq(FolderItemTableBean.Properties.isInvitedCollabFolder.columnName, "1")
                    .eq(FolderItemTableBean.Properties.type.columnName, "folder")
                    .notEq(FolderItemTableBean.Properties.userId.columnName, userId)
                    .eq(FolderItemTableBean.Properties.ownerEnterpriseId.columnName, enterpriseId)
                    .notEq(FolderItemTableBean.Properties.folderType.columnName, FolderItem.FOLDER_TYPE.department_common.name())
                    .notEq(FolderItemTableBean.Properties.folderType.columnName, FolderItem.FOLDER_TYPE.department_main.name());
            FileFolderService.getInstance(appContext).deleteFolders(whereCondition);
        }
        else
        {
            // Otherwise it removes the folder rows whose parent is folderId.
            WhereCondition whereCondition = new WhereCondition().eq(FolderItemTableBean.Properties.parentFolderId.columnName, folderId);
            FileFolderService.getInstance(appContext).deleteFolders(whereCondition);
        }

        saveItems(items);
    }

    /**
     * Stores shared as 1 or 0. An unknown id changes nothing.
     */
    public void setFileShared(long id, boolean isAdd)
    {
        FileItem item = getFileById(id);
        if (item != null)
        {
            item.setShared(isAdd ? 1 : 0);
            saveFile(item);
        }
    }

    /**
     * Replaces the trash: every file and folder with inTrash = 1, which are the rows
     * getRecentItems returns, is deleted before the items are saved.
     */
    public void clearAndSaveItems(ArrayList<JSONItem> items)
    {
        deleteFiles(new WhereCondition().in(FileItemTableBean.Properties.inTrash.columnName, 1));
        deleteFolders(new WhereCondition().in(FolderItemTableBean.Properties.inTrash.columnName, 1));
        saveItems(items);
    }

    public void setFolderShared(long id, boolean isAdd)
    {
        FolderItem item = getFolderById(id);
        if (item != null)
        {
            item.setShared(isAdd ? 1 : 0);
            saveFolder(item);
        }
    }

    public void saveFolders(ArrayList<FolderItem> folders)
    {
        synchronized (lock)
        {
            ArrayList<ContentValues> fileContentList = new ArrayList<ContentValues>();
            for (FolderItem folder : folders)
            {
                fileContentList.add(FolderItemTableBean.toContentValues(folder));
            }
            dbHelper.insertAll("FOLDER", fileContentList);
        }
    }


    /**
     * Selects trashed rows: folders with inTrash = 1, then files with inTrash = 1, each group with
     * the newest deletedAt first.
     */
    public ArrayList<BaseItem> getRecentItems()
    {
        ArrayList<BaseItem> result = new ArrayList<BaseItem>();
        result.addAll(queryFolders(new WhereCondition().in(FolderItemTableBean.Properties.inTrash.columnName, 1), new QueryCondition().orderBy(FolderItemTableBean.Properties.deletedAt, ORDER.DESC)));
        result.addAll(queryFiles(new WhereCondition().in(FileItemTableBean.Properties.inTrash.columnName, 1), new QueryCondition().orderBy(FileItemTableBean.Properties.deletedAt, ORDER.DESC)));
        return result;
    }

    /**
     * For folderId 0 or below, the listing is scoped to the current account: personal users by
     * userId, others by ownerEnterpriseId. With no stored user info the scope is skipped, and
     * every non-trashed folder with that parent is returned.
     */
    public ArrayList<FolderItem> listFolders(long folderId)
    {

        WhereCondition condition = new WhereCondition().eq(FolderItemTableBean.Properties.parentFolderId.columnName, folderId).notEq(FolderItemTableBean.Properties.inTrash.columnName, 1);
        if (folderId <= 0)
        {
            UserInfo userInfo = SettingProvider.getUserInfo(appContext);
            if (userInfo != null)
            {
                long enterpriseId = userInfo.getEnterprise_id();
                long userId = userInfo.getId();
                if (userInfo.isPersonal_user())
                {
                    condition.eq(FolderItemTableBean.Properties.userId.columnName, userId);
                }
                else
                {
                    condition.eq(FolderItemTableBean.Properties.ownerEnterpriseId.columnName, enterpriseId);
                }
            }
        }
        return queryFolders(condition, new QueryCondition().orderBy(FolderItemTableBean.Properties.modifiedAt, ORDER.DESC));
    }

    /**
     * Deletes what listItems(parentId) reads before saving: the non-trashed folders under
     * parentId, scoped at the root like listFolders, and every file under parentId, trashed or
     * not. The root case calls methods on userInfo directly, so it needs a stored user.
     */
    public void replaceFolderContents(long parentId, ArrayList<JSONItem> items)
    {
        if (parentId <= 0)
        {
            WhereCondition whereCondition = new WhereCondition().eq(FolderItemTableBean.Properties.parentFolderId.columnName, parentId).notEq(FolderItemTableBean.Properties.inTrash.columnName, 1);
            UserInfo userInfo = SettingProvider.getUserInfo(appContext);
            long enterpriseId = userInfo.getEnterprise_id();
            long userId = userInfo.getId();
            if (userInfo.isPersonal_user())
            {
                whereCondition.eq(FolderItemTableBean.Properties.userId.columnName, userId);
            }
            else
            {
                whereCondition.eq(FolderItemTableBean.Properties.ownerEnterpriseId.columnName, enterpriseId);
            }
            deleteFolders(whereCondition);
        }
        else
        {
            deleteFolders(new WhereCondition().eq(FolderItemTableBean.Properties.parentFolderId.columnName, parentId).notEq(FolderItemTableBean.Properties.inTrash.columnName, 1));
        }
        deleteFiles(new WhereCondition().eq(FileItemTableBean.Properties.parentFolderId.columnName, parentId));
        saveItems(items);
    }

    /**
     * Empties FOLDER and then FILE through clearTable, without taking the save lock.
     */
    public void clearAll()
    {
        dbHelper.clearTable("FOLDER");
        dbHelper.clearTable("FILE");
    }

    /**
     * Returns only the current user's non-trashed folders and then files under folderId, each
     * group with the newest modifiedAt first.
     */
    public ArrayList<BaseItem> getItemsInFolder(long folderId)
    {
        ArrayList<BaseItem> result = new ArrayList<BaseItem>();
        result.addAll(getUserFolders(folderId));
        result.addAll(getUserFiles(folderId));
        return result;
    }

    public ArrayList<FolderItem> getUserFolders(long folderId)
    {
        long userId = SettingProvider.getUserInfo(appContext).getId();
        return queryFolders(new WhereCondition().eq(FolderItemTableBean.Properties.parentFolderId.columnName, folderId)
                .notEq(FolderItemTableBean.Properties.inTrash.columnName, 1).eq(FolderItemTableBean.Properties.userId.columnName, userId), new QueryCondition().orderBy(FolderItemTableBean.Properties.modifiedAt, ORDER.DESC));
    }

    public ArrayList<FileItem> getUserFiles(long folderId)
    {
        long userId = SettingProvider.getUserInfo(appContext).getId();
        return queryFiles(new WhereCondition().eq(FileItemTableBean.Properties.parentFolderId.columnName, folderId)
                .notEq(FileItemTableBean.Properties.inTrash.columnName, 1).eq(FileItemTableBean.Properties.userId.columnName, userId), new QueryCondition().orderBy(FileItemTableBean.Properties.modifiedAt, ORDER.DESC));
    }

    /**
     * The OR of the two department types is attached with and, so the parent and trash filters
     * apply to both types.
     */
    public ArrayList<FolderItem> getDepartmentFolders(long folderId)
    {
        WhereCondition departmentCondition = new WhereCondition().eq(FolderItemTableBean.Properties.folderType.columnName, FolderItem.FOLDER_TYPE.department_main.name());
        departmentCondition = departmentCondition.or(new WhereCondition().eq(FolderItemTableBean.Properties.folderType.columnName, FolderItem.FOLDER_TYPE.department_common.name()));
        return queryFolders(new WhereCondition().eq(FolderItemTableBean.Properties.parentFolderId.columnName, folderId)
                .notEq(FolderItemTableBean.Properties.inTrash.columnName, 1).and(departmentCondition), new QueryCondition().orderBy(FolderItemTableBean.Properties.modifiedAt, ORDER.DESC));
    }

    /**
     * At the root, keeps invited collaboration folders of type folder that belong to the user's
     * enterprise but not to the user, leaving out both department types. Any other folderId lists
     * all its child folders, trashed ones included, with the newest modifiedAt first.
     */
    public ArrayList<BaseItem> getFoldersInPath(long folderId)
    {
        ArrayList<BaseItem> result = new ArrayList<>();
        WhereCondition condition = new WhereCondition()
                .eq(FolderItemTableBean.Properties.parentFolderId.columnName, folderId);
        if (folderId == 0)
        {
            UserInfo userInfo = SettingProvider.getUserInfo(appContext);
            long userId = userInfo.getId();
            long enterpriseId = userInfo.getEnterprise_id();
            condition = condition.eq(FolderItemTableBean.Properties.isInvitedCollabFolder.columnName, "1")
                    .eq(FolderItemTableBean.Properties.type.columnName, "folder")
                    .notEq(FolderItemTableBean.Properties.userId.columnName, userId)
                    .eq(FolderItemTableBean.Properties.ownerEnterpriseId.columnName, enterpriseId)
                    .notEq(FolderItemTableBean.Properties.folderType.columnName, FolderItem.FOLDER_TYPE.department_common.name())
                    .notEq(FolderItemTableBean.Properties.folderType.columnName, FolderItem.FOLDER_TYPE.department_main.name());
        }
        QueryCondition queryCondition = new QueryCondition().orderBy(FolderItemTableBean.Properties.modifiedAt, ORDER.DESC);
        ArrayList<FolderItem> userFolders = FileFolderService.getInstance(appContext)
                .queryFolders(condition, queryCondition);
        if (userFolders != null)
        {
            result.addAll(userFolders);
        }
        return result;
    }

}
