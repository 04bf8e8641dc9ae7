package com.cybezo.baseutils;

import com.cybezo.R;
import com.cybezo.model.DataTypes.FileTypes;
import com.cybezo.model.FileType;
import com.cybezo.model.Item;

/**
 * What kind of item a row shows and the icon that goes with it.
 */
public class FileIconUtils {

    /**
     * A folder by its flags (external collaboration first, then collaboration, then shared), any
     * other item by its name.
     */
    public static FileTypes getFileTypes(Item item) {
        if (item.isFolder()) {
            if (item.isExternalCollabFolder()) {
                return FileTypes.external_collab_folder;
            } else if (item.isCollaberFolder()) {
                return FileTypes.collab_folder;
            } else if (item.checkShared()) {
                return FileTypes.shared_folder;
            }
            return FileTypes.folder;
        }
        return getFileTypes(item.getName());
    }

    /**
     * A file by the extension of its name: the picture formats one by one, the other pictures as
     * img, pdf, and everything else as other.
     */
    public static FileTypes getFileTypes(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String suffix = dot < 0 ? null : name.substring(dot + 1).toLowerCase();
        FileType type = FileType.getFileType(suffix);
        if (type == FileType.img) {
            if ("jpeg".equals(suffix)) return FileTypes.jpeg;
            if ("jpg".equals(suffix)) return FileTypes.jpg;
            if ("png".equals(suffix)) return FileTypes.png;
            if ("bmp".equals(suffix)) return FileTypes.bmp;
            if ("gif".equals(suffix)) return FileTypes.gif;
            return FileTypes.img;
        } else if (type == FileType.pdf) {
            return FileTypes.pdf;
        }
        return FileTypes.other;
    }

    public static int getFileTypeIcon(FileTypes type) {
        switch (type) {
            case folder:
                return R.drawable.file_dir;
            case collab_folder:
                return R.drawable.folder_collab;
            case external_collab_folder:
                return R.drawable.folder_external;
            case shared_folder:
                return R.drawable.file_share_dir;
            case jpeg:
            case jpg:
            case png:
            case bmp:
            case gif:
            case img:
                return R.drawable.file_img;
            case pdf:
                return R.drawable.file_pdf;
            default:
                return R.drawable.file_other;
        }
    }

    public static boolean isPictureItem(Item item) {
        switch (getFileTypes(item)) {
            case jpeg:
            case jpg:
            case png:
            case bmp:
            case gif:
            case img:
                return true;
            default:
                return false;
        }
    }

    public static boolean isPdfItem(Item item) {
        return getFileTypes(item) == FileTypes.pdf;
    }
}
