package com.cybezo.model.item;

import com.cybezo.model.LocalcontentItem;

/**
 * A local entry (offline copy or transfer record) of a file. Its own id is the local row id;
 * file_id and fileitem name the remote file, and index orders the transfer history.
 */
public class LocalItem extends LocalcontentItem {

    private Long index;

    private long file_id;

    private FileItem fileitem;

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public long getFile_id() {
        return file_id;
    }

    public void setFile_id(long file_id) {
        this.file_id = file_id;
    }

    public FileItem getFileitem() {
        return fileitem;
    }

    public void setFileitem(FileItem fileitem) {
        this.fileitem = fileitem;
    }
}
