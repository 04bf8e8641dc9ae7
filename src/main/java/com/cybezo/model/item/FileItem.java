/*
 * Adds a file's own state to BaseItem: comment count, thumbnail flags, a deletion flag, the
 * extension and preview categories and a version key. The two thumbnail flags are boxed so they
 * can stay unset, but their getters fold null into false. Callers therefore see true only when a
 * true was actually stored.
 */
package com.cybezo.model.item;

/**
 * File item. The file-only fields are set through JSONItem conversion or the setters.
 */
public class FileItem extends BaseItem {

    protected int comments_count;

    /**
     * Null means never set; the getter reads null as false.
     */
    protected Boolean small_thumbnail_generated;

    protected Boolean median_thumbnail_generated;

    protected boolean is_deleted;

    /**
     * Raw category name; it is not checked against DocumentType, so an unknown name is kept as
     * sent.
     */
    protected String extension_category;

    protected String preview_category;

    protected String file_version_key;

    public int getComments_count() {
        return comments_count;
    }

    public String getExtension_category() {
        return extension_category;
    }

    public String getFile_version_key() {
        return file_version_key;
    }

    /**
     * Unboxes only after a null check, so an unset flag gives false instead of throwing a
     * NullPointerException.
     */
    public boolean getMedian_thumbnail_generated() {
        return median_thumbnail_generated != null && median_thumbnail_generated;
    }

    public String getPreview_category() {
        return preview_category;
    }

    public boolean getSmall_thumbnail_generated() {
        return small_thumbnail_generated != null && small_thumbnail_generated;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public void setExtension_category(String extension_category) {
        this.extension_category = extension_category;
    }

    public void setFile_version_key(String file_version_key) {
        this.file_version_key = file_version_key;
    }

    /**
     * Accepts null, which puts the flag back to unset, and the getter then reads it as false.
     */
    public void setMedian_thumbnail_generated(Boolean median_thumbnail_generated) {
        this.median_thumbnail_generated = median_thumbnail_generated;
    }

    public void setPreview_category(String preview_category) {
        this.preview_category = preview_category;
    }

    public void setSmall_thumbnail_generated(Boolean small_thumbnail_generated) {
        this.small_thumbnail_generated = small_thumbnail_generated;
    }
}
