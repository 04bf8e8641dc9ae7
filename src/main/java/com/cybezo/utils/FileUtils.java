package com.cybezo.utils;

import android.content.Context;
import android.os.Environment;

import com.cybezo.baseutils.ConstValues;
import com.cybezo.baseutils.SystemHelper;
import com.cybezo.model.FileType;
import com.cybezo.model.Item;

import java.io.File;
import java.io.IOException;

/**
 * Where the app keeps the files it downloads: an item taken offline lives in its own offline
 * directory, a file downloaded for viewing in its own viewer directory. Both hold the file under
 * getLocalFileName, so each version of an item has its own copy.
 */
public class FileUtils {

    private static final String OFFLINE_DIR = "offline";
    private static final String VIEWER_DIR = "viewer";

    /**
     * The directory of an item's offline copy.
     */
    public static String getLocalFileCacheDir(Context context, long itemId) {
        return getOrCreateDir(new File(context.getFilesDir(), OFFLINE_DIR + "/" + itemId));
    }

    /**
     * The directory of the copy an item's viewer downloaded.
     */
    public static String getFileViewerDir(Context context, long itemId) {
        return getOrCreateDir(new File(context.getCacheDir(), VIEWER_DIR + "/" + itemId));
    }

    private static String getOrCreateDir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The local name of an item's file: its version key and its name.
     */
    public static String getLocalFileName(Item item) {
        return item.getFile_version_key() + "_" + item.getName();
    }

    /**
     * The item's offline copy, or null when there is none.
     */
    public static String getItemOfflinePath(Context context, Item item) {
        return existing(getLocalFileCacheDir(context, item.getId()) + "/" + getLocalFileName(item));
    }

    /**
     * The copy the item's viewer downloaded, or null when there is none.
     */
    public static String getItemCachPath(Context context, Item item) {
        return existing(getFileViewerDir(context, item.getId()) + "/" + getLocalFileName(item));
    }

    /**
     * Any local copy of the item (viewer copy first, then offline copy), or null.
     */
    public static String getItemCache(Context context, Item item) {
        String path = getItemCachPath(context, item);
        return path != null ? path : getItemOfflinePath(context, item);
    }

    /**
     * Where the item's viewer keeps its copy (whether or not it is there yet).
     */
    public static String getItemViewerPath(Context context, Item item) {
        return getFileViewerDir(context, item.getId()) + "/" + getLocalFileName(item);
    }

    /**
     * True when the item has any local copy (viewer or offline).
     */
    public static boolean isItemCached(Context context, Item item) {
        return getItemCache(context, item) != null;
    }

    /**
     * True when the item has an offline copy.
     */
    public static boolean isItemOfflined(Context context, Item item) {
        return getItemOfflinePath(context, item) != null;
    }

    /**
     * A size for people: 512 B, 1.5 KB, 2.25 MB, 1.02 GB; an unknown size reads 0 B.
     */
    public static String formetFileSize(Long size) {
        long bytes = size == null ? 0 : size;
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new java.text.DecimalFormat("#.##").format(value) + " " + units[unit];
    }

    private static String existing(String path) {
        return isExists(path) ? path : null;
    }

    /**
     * The size of what cleanCacheDirDist deletes.
     */
    public static long getCacheDirDistSize(Context context) {
        long size = SystemHelper.getDirSize(new File(context.getFilesDir(), OFFLINE_DIR).getPath())
                + SystemHelper.getDirSize(context.getCacheDir().getPath());
        File externalCache = context.getExternalCacheDir();
        return externalCache != null ? size + SystemHelper.getDirSize(externalCache.getPath()) : size;
    }

    /**
     * Deletes the downloaded files: the cache directories and the offline copies.
     */
    public static void cleanCacheDirDist(Context context) {
        SystemHelper.deleteFile(new File(context.getFilesDir(), OFFLINE_DIR).getPath());
        SystemHelper.deleteFile(context.getCacheDir().getPath());
        File externalCache = context.getExternalCacheDir();
        if (externalCache != null) {
            SystemHelper.deleteFile(externalCache.getPath());
        }
    }

    /**
     * True for an image, whose preview is a picture rather than a PDF.
     */
    public static boolean isPictureItem(Item item) {
        return FileType.getFileType(getExtension(item.getName())) == FileType.img;
    }

    private static String getExtension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public static String getFileNameByPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isExists(String path) {
        return SystemHelper.isFileExists(path);
    }

    public static void copyFile(String source, String target) throws IOException {
        SystemHelper.copyFile(source, target);
    }

    public static void deleteFile(String path) {
        SystemHelper.deleteFile(path);
    }

    /**
     * A file name without its extension: "a.b.jpg" gives "a.b", a name without a dot stays.
     */
    public static String getFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /**
     * The public directory pictures saved from the app go to.
     */
    public static String getCybezoPhotoDir(Context context) {
        return getOrCreateDir(new File(Environment.getExternalStorageDirectory(), ConstValues.CYBEZO_PHOTO));
    }
}
