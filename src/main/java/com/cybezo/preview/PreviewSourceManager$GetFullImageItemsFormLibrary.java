package com.cybezo.preview;

import android.os.Bundle;

import com.cybezo.model.item.FileItem;
import com.cybezo.orm.LibraryService;
import com.cybezo.taskpoll.BaseProcessable;
import com.cybezo.baseutils.AppDebug;
import com.cybezo.utils.SettingProvider;

import java.util.List;

/**
 * Background task that loads a folder's files from the library into the manager's list.
 */
class PreviewSourceManager$GetFullImageItemsFormLibrary
    extends BaseProcessable {
  final PreviewSourceManager manager; 
  
  PreviewSourceManager$GetFullImageItemsFormLibrary(
      PreviewSourceManager manager) {
    this.manager = manager;
  }

  @Override
  protected Object doInBackground(Bundle extras) {
    long folderId = extras.getLong("FolderID");
    String folderType = extras.getString("folder_type");
    // The library query option is applied only for a positive folder id.
    List<FileItem> emptyItems = LibraryService.getInstance(manager.context).getFilesByCategory(
        folderId, folderType, 
        folderId > 0 ? SettingProvider.getLibraryQueryOption(this.manager.context) : null);
    boolean result = false;
    // A null result leaves the current list untouched and yields false. Otherwise the list is
    // replaced in place.
    if (emptyItems != null) {
      manager.items.clear();
      manager.items.addAll(emptyItems);
      result = true;
      AppDebug.d("ImageBrowserActivity", "ImageBrowserActivity -- GetFullImageItemsFormLibrary ivThumbImg");
    }
    return Boolean.valueOf(result);
  }

  @Override
  protected void onPostExecute(Object model) {}
}
