package com.cybezo.orm;

import android.content.Context;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Contact;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.model.Message;
import com.cybezo.model.Tag;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.JSONItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.model.user.UserDetail;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.FolderItemTableBean;
import com.cybezo.orm.service.ContactService;
import com.cybezo.orm.service.DepartmentService;
import com.cybezo.orm.service.FileFolderService;
import com.cybezo.orm.service.MessageService;
import com.cybezo.orm.service.OfflineService;
import com.cybezo.orm.service.TransmissionListService;
import com.cybezo.orm.service.UserDetailService;
import com.cybezo.sort.BaseItemSort;
import com.cybezo.utils.SettingProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 应用程序通过本类访问数据库
 *
 */
public class LibraryService {
	private static final String TAG = LibraryService.class.getSimpleName();

	private static LibraryService instance;
	private static Context appContext;

	/**
	 * Lazy singleton that keeps only the application context. The context passed on any later call
	 * is ignored.
	 */
	public static LibraryService getInstance(Context context) {
		if (instance == null) {
			instance = new LibraryService();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
		}
		return instance;
	}


	public ArrayList<BaseItem> listFileItems(long parentId, String key) {
		return listFileItemsSorted(parentId, key, null);
	}

	/**
	 * Returns null for a key not listed here. itemSort is applied only for "all".
	 */
	public ArrayList<BaseItem> listFileItemsSorted(long parentId, String key, BaseItemSort itemSort) {
		FileFolderService fileServer = FileFolderService.getInstance(appContext);
		ArrayList<BaseItem> items = null;
		if ("all".equals(key)) {
			items = fileServer.listItems(parentId, itemSort);
		} else if("own".equals(key)){
			items = fileServer.getItemsInFolder(parentId);
		} else if("collab".equals(key)){
			items = fileServer.getFoldersInPath(parentId);
		} else if("trash".equals(key)){
			items = fileServer.getRecentItems();
		} else if("department".equals(key)){
			items =  new ArrayList<>();
			items.addAll(fileServer.getDepartmentFolders(parentId));
		}
		return items;
	}

	public List<LocalItem> getTransmissionList() {
		return TransmissionListService.getInstance(appContext).getDownloadingItems();
	}

	/**
	 * 获取消息
	 * @param messageType
	 * @return 消息列表
	 */
	public List<Message> getMessages(MessageType messageType) {
		// A null type is treated the same as MessageType.all.
		return (messageType == null || messageType == MessageType.all)
				? MessageService.getInstance(appContext).getAllMessages()
				: MessageService.getInstance(appContext)
				.getMessagesByType(messageType.name());
	}

	public void setFileFolderStatus(long fileFolderId,int count){
		FileFolderService.getInstance(appContext).setCommentsCount(fileFolderId,count);
	}

	/**
	 * Store the item List with private and public files or folder.
	 * @param parentId parent folder id
	 * @param key folder type
	 * @param items contents data
	 */
	public void saveItems(long parentId, String key, ArrayList<JSONItem> items) {
		// Failures are printed and swallowed, so the caller gets no signal that saving failed.
		try {
			SettingProvider.loadSettings(appContext);
			// Any other key, including null and "all", goes to saveOtherItems.
			if("own".equals(key)){
				updateItemsInFolder(parentId, items);
			}else if("trash".equals(key)){
				deleteItems(items);
			}else if("collab".equals(key)){
				saveCollabItems(parentId, items);
			} else if("department".equals(key)){
				cacheItems(parentId,items);
			}else{
				saveOtherItems(parentId, items);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveBundles(long folderId, String key, HashMap<Integer,DataTypes.FolderItemBundle> bundles){
		ArrayList<JSONItem> items =new ArrayList<>();
		ArrayList<Integer> indexList=new ArrayList<Integer>();
		// Bundle keys are sorted ascending so items are stored in page order; keys {2,0,1} are
		// read as 0,1,2. Null bundles are skipped.
		indexList.addAll(bundles.keySet());
		// Sort bundles data.
		Collections.sort(indexList);
		for (Integer item:indexList){
			DataTypes.FolderItemBundle bundle = bundles.get(item);
			if(bundle!=null&&bundle.items!=null){
				items.addAll(toJSONItems(bundle.items));
			}
		}
		saveItems(folderId,key,items);
	}

	/**
	 * The bundles of the file pages hold Items; they are stored through JSONItem.
	 */
	private static ArrayList<JSONItem> toJSONItems(ArrayList<Item> items) {
		ArrayList<JSONItem> result = new ArrayList<>();
		for (Item item : items) {
			JSONItem jsonItem = new JSONItem();
			jsonItem.updateItem(item);
			result.add(jsonItem);
		}
		return result;
	}

	public void cacheItems(long parentId,ArrayList<JSONItem> items){
		FileFolderService.getInstance(appContext).replaceItems(parentId,items);
	}

	public void saveFolderBundles(long parentId, HashMap<Integer, DataTypes.FolderItemBundle> bundles,long entId,long ownId){
		ArrayList<FolderItem> items =new ArrayList<>();
		ArrayList<Integer> indexList=new ArrayList<Integer>();
		indexList.addAll(bundles.keySet());
		Collections.sort(indexList);
		for (Integer index:indexList){
			DataTypes.FolderItemBundle bundle = bundles.get(index);
			// Only folders are kept; files inside the bundles are ignored here.
			if(bundle!=null&&bundle.items!=null){
				for (JSONItem item:toJSONItems(bundle.items)){
					if(item.isFolder()){
						FolderItem folderItem = item.convertToFolder();
						items.add(folderItem);
					}
				}
			}
		}
		WhereCondition condition;
		// When entId is above 0 it is matched against the owner-enterprise column; otherwise ownId
		// is matched against that same column.
		if(entId>0){
			condition = new WhereCondition()
					.eq(FolderItemTableBean.Properties.ownerEnterpriseId.columnName,entId);
		}else{
			condition = new WhereCondition()
					.eq(FolderItemTableBean.Properties.ownerEnterpriseId.columnName,ownId);
		}

		condition = condition
				.eq(FolderItemTableBean.Properties.parentFolderId.columnName,parentId);
		// Stored folders under parentId for that owner are deleted before saving, so folders no
		// longer in the bundles do not remain.
		FileFolderService.getInstance(appContext).deleteFolders(condition);
		FileFolderService.getInstance(appContext).saveFolders(items);
	}

	/**
	 * 设置文件在“最近访问”中的显示
	 *
	 * @param itemId
	 * @param isFrequentlyUsed true：显示；false：隐藏（从“最近访问”删除）
	 */
	public void setItemMarked(long itemId, boolean isFrequentlyUsed) {
		FileFolderService.getInstance(appContext).setFileFrequentlyUsed(itemId, isFrequentlyUsed);
	}

	/**
	 * Insert a new message
	 * @param message the message
	 */
	public void saveMessage(Message message){
		try {
			MessageService.getInstance(appContext).insertMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将文件夹或文件存入数据库
	 * @param item file folder item
	 */
	public void saveItem(BaseItem item) {
		try {
			// Anything that is not a FolderItem is cast to FileItem. A failed cast is caught and
			// only printed, like other failures.
			if (item instanceof FolderItem) {
				FileFolderService.getInstance(appContext).saveFolder((FolderItem) item);
			} else {
				FileFolderService.getInstance(appContext).saveFile((FileItem) item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置文件或者文件夹在“最近访问”中的显示,按类型
	 *
	 * @param fileItem
	 * @param isFrequentlyUsed 是否显示
	 *
	 */
	public void setItemMarkedByType(BaseItem fileItem, boolean isFrequentlyUsed) {
		// Folders use the folder frequently-used flag; files use the file one.
		if (fileItem.isFolder()) {
			setItemPinned(fileItem.getId(), isFrequentlyUsed);
		} else {
			setItemMarked(fileItem.getId(), isFrequentlyUsed);
		}
	}

	/**
	 * 将文件存入数据库 ,若存在则更新
	 * @param fileItem file data {@link FileItem}
	 */
	public void saveFile(FileItem fileItem) {
		try {
			FileFolderService.getInstance(appContext).saveFile(fileItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将文件夹存入数据库 ,若存在则更新
	 * @param folderItem folder data {@link FolderItem}
	 */
	public void saveFolder(FolderItem folderItem) {
		try {
			FileFolderService.getInstance(appContext).saveFolder(folderItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将JsonItem存为数据库对应的FileItem或folderItem
	 * @param item {@link JSONItem}
	 */
	public void saveJsonItem(JSONItem item) {
		try {
			if(item.isFolder()){
				saveFolder(item.convertToFolder());
			}else{
				saveFile(item.convertToFile());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 存储用户信息
	 * @param user {@link UserDetail}
	 */
	public synchronized void saveUserDetail(UserDetail user){
		try {
			UserDetailService.getInstance(appContext).insertUser(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除数据后重新存储,用作回收站数据
	 * @param items 数据项
	 */
	public void deleteItems(ArrayList<JSONItem> items) {
		FileFolderService.getInstance(appContext).clearAndSaveItems(items);
	}

	/**
	 * Update the frequently used items.
	 *
	 * @param bundles
	 */
	public void updateFrequentlyUsed(HashMap<Integer, DataTypes.FolderItemBundle> bundles) {
		// Set all items un-marked
		ArrayList<BaseItem> items = getAllItems();
		ArrayList<FolderItem> folders = new ArrayList<>();
		ArrayList<FileItem> files = new ArrayList<>();
		// First pass clears the flag and id on every stored item and writes them back, so
		// afterwards only items present in the bundles are marked.
		for (BaseItem item : items) {
			item.setIs_frequently_used_item(false);
			item.setFrequently_used_item_id(0);
			if (item.isFolder() && item instanceof FolderItem) {
				folders.add((FolderItem) item);
			} else if (item instanceof FileItem) {
				files.add((FileItem) item);
			}
		}
		// Update origin items files
		FileFolderService.getInstance(appContext).saveFiles(files);
		FileFolderService.getInstance(appContext).saveFolders(folders);
		// Bundles data.
		ArrayList<BaseItem> bundleItems = new ArrayList<>();
		ArrayList<Integer> indexList = new ArrayList<>();
		indexList.addAll(bundles.keySet());
		Collections.sort(indexList);
		for (Integer item : indexList) {
			DataTypes.FolderItemBundle bundle = bundles.get(item);
			if (bundle != null && bundle.items != null) {
				for (JSONItem jsonItem : toJSONItems(bundle.items)) {
					bundleItems.add(jsonItem.convertItem());
				}
			}
		}
		//update frequently used files & folders
		for (BaseItem item : bundleItems) {

			// The stored row's parent folder id overrides the bundle item's, so re-saving does not
			// move the item. Items with no stored row keep their own.
			if (item.isFolder() && item instanceof FolderItem) {
				FolderItem originFolderItem = FileFolderService.getInstance(appContext).getFolderById(item.getId());
				if (originFolderItem != null) {
					item.setParent_folder_id(originFolderItem.getParent_folder_id());
				}
				FileFolderService.getInstance(appContext).saveFolder((FolderItem) item);
			} else if (item instanceof FileItem) {
				FileItem originFileItem = FileFolderService.getInstance(appContext).getFileById(item.getId());
				if (originFileItem != null) {
					item.setParent_folder_id(originFileItem.getParent_folder_id());
				}
				FileFolderService.getInstance(appContext).saveFile((FileItem) item);
			}
		}
	}

	/**
	 * Replace messages according to messages type.
	 * @param messageList messages
	 * @param messageType message type all/unread/mentioned/read
	 */
	public synchronized void replaceMessages(List<Message> messageList,String messageType){
		try {
			MessageService.getInstance(appContext).deleteByType(messageType);
			MessageService.getInstance(appContext).insertMessages(messageList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delete items by given items array.
	 * @param items need removed items.
	 */
	public void  removeItemsByType(BaseItem[] items){
		if(items!=null){
			// A null array is a no-op. Each item is deleted by remote id, as a folder or a file
			// according to isFolder.
			for (BaseItem item:items){
				if(item.isFolder()){
					deleteFolder(item.getId());
				}else{
					deleteFile(item.getId());
				}
			}
		}
	}

	/**
	 * 判断指定ID文件是否已缓存（离线）,查询出错时会清除数据库记录的缓存条目
	 * @param fileId file item id
	 * @return success then true
	 */
	public synchronized boolean isOffline(long fileId) {
		OfflineService offlineService = OfflineService.getInstance(appContext);
		try {
			// A failing lookup also deletes that file's offline record, so it reads as not offline
			// afterwards.
			if (offlineService.getByFileId(fileId) != null) {
				return true;
            }
		} catch (Exception e) {
			e.printStackTrace();
			offlineService.deleteByFileId(fileId);
		}
		return false;
	}

	/**
	 * 将条目添加到传输列表
	 * @param item {@link LocalItem} has target file & file bean
	 * @return success then true
	 */
	public synchronized boolean addToTransmissionList(LocalItem item) {
		boolean result=false;
		try {
			// Reports true only when the insert did not throw.
			TransmissionListService.getInstance(appContext).insertItem(item);
			result=true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean deleteOfflineItems(List<Long> itemIds){
		boolean result=false;
		try {
			// A null list throws inside the try and yields false.
			Long[] ids=new Long[itemIds.size()];
			itemIds.toArray(ids);
			result=OfflineService.getInstance(appContext).deleteByIds(ids);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * get local item by file id(not local id)
	 * @param fileId file item id
	 * @return success then return the target,else return null.
	 */
	public LocalItem getOfflineItem(long fileId){
		LocalItem fileObject=null;
		try {
			fileObject=OfflineService.getInstance(appContext).getByFileId(fileId);
			// When a file row exists, its item, id and name are copied onto the offline entry. Any
			// exception returns null.
			if(fileObject!=null){
				FileItem fileItem=FileFolderService.getInstance(appContext)
						.getFileById(fileId);
				if(fileItem!=null){
					fileObject.setFileitem(fileItem);
					fileObject.setFile_id(fileItem.getId());
					fileObject.setName(fileItem.getName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileObject=null;
		}
		return fileObject;
	}

	/**
	 * Get the list of finished item
	 *
	 * @return cached items
	 */
	public List<LocalItem> getFinishedTransmissions() {
		return TransmissionListService.getInstance(appContext).getUploadingItems();
	}

	public List<FileItem> getFilesByCategory(long parentId, String category, BaseItemSort sort) {
			List<FileItem> files = new ArrayList<>();
			// Switching on a null category throws NullPointerException; an unknown category
			// returns an empty list. Only "all" is sorted, and only when sort is given.
			switch (category) {
				case "offline":
					ArrayList<LocalItem> cachedItems = OfflineService.getInstance(appContext).getCachedItems();
					if (cachedItems != null && !cachedItems.isEmpty()) {
						for (LocalItem item : cachedItems) {
							if (item.getFileitem() != null) {
								files.add(item.getFileitem());
							}
						}
					}
					break;
				case "all":
					files = FileFolderService.getInstance(appContext).findFiles(parentId, "image");
					if (sort != null) Collections.sort(files, sort.getComparator());
					break;
				case "marked":
					ArrayList<FileItem> fileItems = FileFolderService.getInstance(appContext).getVisibleFiles();
					if (fileItems != null && !fileItems.isEmpty()) {
						for (FileItem item : fileItems) {
							// "marked" and "own" keep only files present in the local file cache.
							if (CybezoFileCache.getSecondaryCachedPath(item) != null) {
								files.add(item);
							}
						}
					}
					break;
				case "own":
					fileItems = FileFolderService.getInstance(appContext).getUserFiles(parentId);
					if (fileItems != null && !fileItems.isEmpty()) {
						for (FileItem item : fileItems) {
							if (CybezoFileCache.getSecondaryCachedPath(item) != null) {
								files.add(item);
							}
						}
					}
					break;
			}
			return files;
	}

	public void updateItemsInFolder(long parentId, ArrayList<JSONItem> items) {
		FileFolderService.getInstance(appContext).replacePersonalItems(parentId, items);
	}

	public void setItemPinned(long folderId, boolean isFrequentlyUsed){
		FileFolderService.getInstance(appContext).setFolderFrequentlyUsed(folderId,isFrequentlyUsed);
	}

	public void setItemPinnedByType(BaseItem fileItem, boolean isPinToTop){
		// Folders go to setItemArchived and files to setItemHidden, with the same flag.
		if (fileItem.isFolder()) {
			setItemArchived(fileItem.getId(), isPinToTop);
		} else {
			setItemHidden(fileItem.getId(), isPinToTop);
		}
	}

	public void saveJsonItems(ArrayList<JSONItem> items) {

		ArrayList<FolderItem> folders = new ArrayList<>();
		ArrayList<FileItem> files = new ArrayList<>();
		for (JSONItem item : items) {
			// Folders are saved before files, each as one batch.
			if (item.isFolder()) {
				folders.add(item.convertToFolder());
			} else {
				files.add(item.convertToFile());
			}
		}
		//批量更新
		FileFolderService.getInstance(appContext).saveFolders(folders);
		FileFolderService.getInstance(appContext).saveFiles(files);
	}

	/**
	 * @param contacts contacts.
	 */
	public synchronized void saveContacts(List<Contact> contacts){
		try {
			UserDetailService.getInstance(appContext).removeMissingContacts(contacts);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加离线条目信息，需保障当前条目对应的文件类条目已存在
	 * @param item {@link LocalItem} has fileObject bean
	 * @return success then true
	 */
	public boolean updateOfflineItem(LocalItem item){
		boolean result=false;
		try {
			OfflineService offlineService=OfflineService.getInstance(appContext);
			result= offlineService.insertItem(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Get all file and folder items
	 * @return all items
	 */
	public ArrayList<BaseItem> getAllItems() {
		return FileFolderService.getInstance(appContext).getAllItems();
	}

	public void saveCollabItems(long parentId, ArrayList<JSONItem> items) {
		FileFolderService.getInstance(appContext).replaceItems(parentId,items);
	}

	public void setItemHidden(long folderId, boolean isVisible){
		FileFolderService.getInstance(appContext).setFileShared(folderId,isVisible);
	}

	/**
	 * Replaces the stored contacts with the given ones.
	 * @param data contacts data
	 */
	public void replaceContacts(ArrayList<Contact> data){
		// Only the ids being saved are deleted first, so stored contacts missing from data remain.
		Long[] contactIds = new Long[data.size()];
		for (int i = 0; i < data.size(); i++) {
			contactIds[i] = data.get(i).getId();
		}
		//清除旧数据，批量添加新数据
		try {
			ContactService.getInstance(appContext).deleteByIds(contactIds);
			ContactService.getInstance(appContext).saveAll(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean removeOfflineItem(long fileId) {
		boolean result=false;
		try{
			result=OfflineService.getInstance(appContext).deleteByFileId(fileId);
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 重新保存指定ID的离线条目（先清空表中该文件的数据后重新添加）
	 * @param localItem {@link LocalItem}
	 * @return success then true
	 */
	public boolean resaveOfflineItem(LocalItem localItem) {
		boolean result=false;
		try {
			OfflineService offlineService=OfflineService.getInstance(appContext);
			// Existing rows for this file id are removed before the insert.
			offlineService.deleteByFileId(localItem.getFile_id());
			result= offlineService.insertItem(localItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Get current {@link Contact} data.
	 * @return current contacts data.
	 */
	public ArrayList<Contact> getContacts() {
			return ContactService.getInstance(appContext).getAll();
	}

	public void saveOtherItems(long parentId, ArrayList<JSONItem> items) {
		FileFolderService.getInstance(appContext).replaceFolderContents(parentId, items);
	}

	public void setItemArchived(long folderId, boolean isShared){
		FileFolderService.getInstance(appContext).setFolderShared(folderId,isShared);
	}

	/**
	 * 删除指定ID的离线项（根据本地ID，对应于LocalItem中的Id）
	 * @param localId local id
	 * @return success then true
	 */
	public boolean clearOfflineItem(long localId){
		boolean result=false;
		try{
			result=OfflineService.getInstance(appContext).deleteByLocalId(localId);
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据ID获取对应的条目，并优先匹配文件（查询数据库）
	 * @param id item id
	 * @return success then return a {@link BaseItem}
	 */
	public BaseItem getItem(long id) {
		FileFolderService fileFolderService = FileFolderService.getInstance(appContext);
		// The file table is checked first, so an id present in both tables returns the file.
		BaseItem item = fileFolderService.getFileById(id);
		if (item == null) {
			item = fileFolderService.getFolderById(id);
		}
		return item;
	}

	/**
	 * 清除程序所有缓存的数据
	 */
	public void clearAllCaches() {
		FileFolderService.getInstance(appContext).clearAll();
		ContactService.getInstance(appContext).clearTable();
		MessageService.getInstance(appContext).clear();
		TransmissionListService.getInstance(appContext).clear();
		DepartmentService.getInstance(appContext).clearTable();
		OfflineService.getInstance(appContext).clear();
		UserDetailService.getInstance(appContext).clear();
	}

	/**
	 * 删除指定ID的文件，根据Remote id
	 * @param fileId remote id
	 * @return success then true
	 */
	public boolean deleteFile(long fileId){
		return FileFolderService.getInstance(appContext).deleteFile(fileId);
	}

	/**
	 * 删除指定ID的文件夹，根据Remote id
	 * @param folderId remote id
	 * @return  success then true
	 */
	public boolean deleteFolder(long folderId){
		return FileFolderService.getInstance(appContext).deleteFolder(folderId);
	}

	/**
	 * 根据ID获取联系人数据
	 * @param userId query target
	 * @return success then return the contact else return null.
	 */
	public Contact getContact(long userId){
		Contact contact=null;
		try {
			contact=ContactService.getInstance(appContext).findById(userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}

	/**
	 * 删除指定ID的联系人数据
	 * @param contactId contact id
	 * @return success then true
	 */
	public boolean deleteContact(long contactId) {
		// Reports true unless deleteById throws.
		try {
			ContactService.getInstance(appContext).deleteById(contactId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除指定ID的消息数据
	 * @param messageId message id
	 * @return success then true
	 */
	public boolean deleteMessage(long messageId) {
		// Failures return false without printing anything.
		try {
			MessageService.getInstance(appContext).deleteByIds(messageId);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 根据ID获取用户信息
	 * @param userId query target
	 * @return success then return the user detail else return null.
	 */
	public UserDetail getUserDetail(long userId){
		UserDetail userDetail=null;
		try {
			userDetail = UserDetailService.getInstance(appContext).getById(userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(userDetail!=null){
			// Contact data for the same id is merged in. getContact yields null on a miss or an
			// error, and that null is passed through as is.
			userDetail.updateByContact(getContact(userId));
		}
		return userDetail;
	}

	/**
	 * The upload records of the transfer list, each carrying its remote file's id.
	 */
	public List<LocalcontentItem> getLocalUploadItems() {
		return toTransferItems(getFinishedTransmissions());
	}

	/**
	 * The offline (download) records of the transfer list, each carrying its remote file's id.
	 */
	public List<LocalcontentItem> getLocalDownloadItems() {
		return toTransferItems(getTransmissionList());
	}

	private static List<LocalcontentItem> toTransferItems(List<LocalItem> records) {
		List<LocalcontentItem> items = new ArrayList<LocalcontentItem>();
		for (LocalItem record : records) {
			record.setId(record.getFile_id());
			items.add(record);
		}
		return items;
	}

	/**
	 * Adds the item's transfer record.
	 */
	public boolean saveLocalFile(LocalcontentItem item) {
		return addToTransmissionList(item.toLocalItem());
	}

	/**
	 * Replaces the transfer record of the item's file at the item's local path.
	 */
	public boolean updateLocalFile(LocalcontentItem item) {
		TransmissionListService.getInstance(appContext).deleteByFileIdAndPath(item.getId(), item.getPath());
		return saveLocalFile(item);
	}

	/**
	 * Removes every transfer record of the remote file.
	 */
	public boolean removeLocalItemByID(Long fileId) {
		return TransmissionListService.getInstance(appContext).deleteByFileId(fileId);
	}

	/**
	 * Records the item's file as offline (kept locally at the item's path); the file's own record
	 * is stored too, as the downloaded-files page lists offline records with their files.
	 */
	public boolean inserOfflineContent(LocalcontentItem item) {
		insertItem(item);
		return resaveOfflineItem(item.toLocalItem());
	}

	public boolean removeOfflineItemByID(long fileId) {
		return removeOfflineItem(fileId);
	}

	/**
	 * The offline record of the remote file, or null when it is not offline.
	 */
	public LocalcontentItem getOfflineContent(long fileId) {
		return getOfflineItem(fileId);
	}

	/**
	 * The cached children of a folder (0 = the root): folders first, then files.
	 */
	public List<Item> getCacheItems(long folderId) {
		return toItems(listFileItems(folderId, "all"));
	}

	/**
	 * Replaces the cached children of a folder with a fresh listing of it.
	 */
	public void updateItemCache(Long folderId, ArrayList<Item> items) {
		saveItems(folderId, "all", toJSONItems(items));
	}

	/**
	 * The cached children of a folder that the signed-in user created.
	 */
	public List<Item> getPersionalFolder(long folderId) {
		return toItems(listFileItems(folderId, "own"));
	}

	/**
	 * The cached collaboration folders (at the root: the folders others invited the user to).
	 */
	public List<Item> getCollaberFolder(long folderId) {
		return toItems(listFileItems(folderId, "collab"));
	}

	/**
	 * The cached marked (frequently used) folders and files.
	 */
	public List<Item> getFrequentlyUsedItem() {
		return toItems(getAllItems());
	}

	/**
	 * The cached items in the trash.
	 */
	public List<Item> getInTrashItem() {
		return toItems(listFileItems(0, "trash"));
	}

	/**
	 * The files kept offline, as their remote files with the local copy's path and state.
	 */
	public List<LocalcontentItem> getOutlineItems() {
		List<LocalcontentItem> result = new ArrayList<LocalcontentItem>();
		for (LocalItem local : OfflineService.getInstance(appContext).getOfflineItems()) {
			ArrayList<BaseItem> file = new ArrayList<BaseItem>();
			file.add(local.getFileitem());
			LocalcontentItem item = new LocalcontentItem(toItems(file).get(0));
			item.setPath(local.getPath());
			item.setKind(local.getKind());
			item.setState(local.getState());
			item.setFormat(local.getFormat());
			item.setModified_at(local.getModified_at());
			result.add(item);
		}
		return result;
	}

	/**
	 * Stores a new file or folder (under its parentID).
	 */
	public void insertItem(Item item) {
		ArrayList<Item> items = new ArrayList<Item>();
		items.add(item);
		saveJsonItem(toJSONItems(items).get(0));
	}

	/**
	 * Sets or clears the marked flag of the stored file or folder.
	 */
	public void updateItemMarked(Long itemId, boolean isMarked) {
		BaseItem item = getItem(itemId);
		if (item != null) {
			setItemMarkedByType(item, isMarked);
		}
	}

	/**
	 * Sets or clears the shared flag of the stored file or folder.
	 */
	public void updateItemShare(Long itemId, boolean isShared) {
		BaseItem item = getItem(itemId);
		if (item instanceof FolderItem) {
			FileFolderService.getInstance(appContext).setFolderShared(itemId, isShared);
		} else if (item != null) {
			FileFolderService.getInstance(appContext).setFileShared(itemId, isShared);
		}
	}

	/**
	 * Removes the stored file or folder of the id.
	 */
	public void removeItems(long itemId) {
		BaseItem item = getItem(itemId);
		if (item != null) {
			removeItemsByType(new BaseItem[]{item});
		}
	}

	/**
	 * Removes the stored items of the typed ids ("folder_3", "file_9").
	 */
	public void removeItems(String[] typedIds) {
		for (String typedId : typedIds) {
			long id = Long.parseLong(typedId.substring(typedId.indexOf('_') + 1));
			if (typedId.startsWith("folder_")) {
				deleteFolder(id);
			} else {
				deleteFile(id);
			}
		}
	}

	public boolean removeOfflineItemByID(ArrayList<Long> fileIds) {
		return deleteOfflineItems(fileIds);
	}

	/**
	 * The stored files and folders as the pages' items. The store keeps 0 for "not marked".
	 */
	private static ArrayList<Item> toItems(List<? extends BaseItem> baseItems) {
		ArrayList<Item> items = new ArrayList<Item>();
		if (baseItems == null) {
			return items;
		}
		for (BaseItem base : baseItems) {
			Item item = new Item(base.getId());
			item.setParentID(base.getParent_folder_id());
			item.setType(base.getType());
			item.setName(base.getName());
			item.setSize(base.getSize());
			item.setCreated_at(base.getCreated_at());
			item.setModified_at(base.getModified_at());
			item.setPermissions(base.getPermissions());
			item.setDescription(base.getDescription());
			item.setIs_frequently_used_item(base.getIs_frequently_used_item());
			item.setFrequently_used_item_id(base.getIs_frequently_used_item() ? base.getFrequently_used_item_id() : null);
			item.setIn_trash(base.getIn_trash());
			item.setShared(base.getShared());
			item.setUser_id(base.getUser_id());
			item.setDeleted_at(base.getDeleted_at());
			item.setOwned_by(base.getOwned_by());
			if (base.getTags() != null) {
				item.setTags(base.getTags().toArray(new Tag[base.getTags().size()]));
			}
			if (base instanceof FolderItem) {
				FolderItem folder = (FolderItem) base;
				item.setIs_invited_collab_folder(folder.getIs_invited_collab_folder());
				item.setIs_owned_collab_folder(folder.getIs_owned_collab_folder());
				item.setIs_external_collab_folder(folder.getIs_external_collab_folder());
			} else if (base instanceof FileItem) {
				FileItem file = (FileItem) base;
				item.setFile_version_key(file.getFile_version_key());
				item.setSmall_thumbnail_generated(file.getSmall_thumbnail_generated());
				item.setExtension_category(file.getExtension_category());
			}
			items.add(item);
		}
		return items;
	}
}
