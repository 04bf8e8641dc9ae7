/*
 * Static helpers that turn a file id, a version key and a Representation_Kind into cache file
 * paths, check which of those files exist, classify items by their preview or extension category,
 * and manage the cache directories. Every name comes from buildCacheFileName, and each lookup
 * joins candidate names to a directory and tests them in a fixed order with
 * SystemHelper.isFileExists, returning the first hit, null or a boolean. Directories are resolved
 * through getConfiguredDir, which uses CybezoConfiguration.storageDir when it is set and the
 * external storage root otherwise. Resolving a directory also creates it when missing.
 */
package com.cybezo.filecache;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.DataTypes.Representation_Kind;
import com.cybezo.model.doctype.DocumentType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.baseutils.SystemHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件缓存结构定义
 *
 * 一级缓存：参见getPrimaryCacheDir()接口
 * 1. 存放图片的预览图
 * 2. 存放PDF
 **
 * 二级缓存：参见getSecondaryCacheDir()接口
 * 1. 存放图片、音频、视频、PDF文件
 */
public class CybezoFileCache {
    /**
     * 获取二级缓存存放位置
     * @return 二级缓存存放位置
     */
    public static String getSecondaryCacheDir() {
        // Each call goes through getConfiguredDir and may create the directory, so even a
        // read-only lookup can touch the disk.
        return getConfiguredDir(CybezoConfiguration.SECONDARY_CACHE_DIR);
    }

    /**
     * 获取一级缓存中的某条缓存文件
     * @param fileId fileID
     * @param versionKey version key
     * @param representation kind
     * @return 具体文件存放位置
     */
    public static String getPrimaryCachedFile(long fileId, String versionKey, Representation_Kind representation) {
        String filePath = null;
        // Only image_2048 uses the "_"-prefixed name here; pdf and the remaining kinds use the
        // plain name. For example, fileId 42, version "v1" and image_2048 give
        // "<primary>/_42_image_2048_v1".
        if (representation == Representation_Kind.image_2048) {
            filePath = getPrimaryCacheDir() +
                    "/" +
                    buildCacheFileName(fileId, versionKey, representation, true);
        } else if (representation == Representation_Kind.pdf) {
            filePath = getPrimaryCacheDir() +
                    "/" +
                    buildCacheFileName(fileId, versionKey, representation, false);
        } else if (representation == Representation_Kind.video || representation == Representation_Kind.audio) {
            // Video and audio are never looked up in the primary cache; the method returns null
            // without checking the disk.
            return null;
        }else {
            filePath = getPrimaryCacheDir() +
                    "/" +
                    buildCacheFileName(fileId, versionKey, representation, false);
        }
        // A path is returned only if the file really exists, so callers can treat a non-null
        // result as readable.
        if (SystemHelper.isFileExists(filePath)) {
            return filePath;
        } else {
            return null;
        }
    }

    /**
     * 获取二级缓存中的某条缓存文件
     * @param fileId fileID
     * @param versionKey version key
     * @param representation kind
     * @return 具体文件存放位置
     */
    public static String getSecondaryCachedFile(long fileId, String versionKey, Representation_Kind representation) {
        String filePath = null;
        if (representation == Representation_Kind.image_2048) {
            filePath = getSecondaryCacheDir() +
                    "/" +
                    buildCacheFileName(fileId, versionKey, representation, true);
        } else if (representation == Representation_Kind.pdf) {
            filePath = getSecondaryCacheDir() +
                    "/" +
                    buildCacheFileName(fileId, versionKey, representation, false);
        } else if (representation == Representation_Kind.image) {
            // Image lookups try image_2048 first and fall back to image_1024. hasLargeImageCache
            // decides whether both names carry the "_" prefix. For example, if only the primary
            // "_42_image_1024_v1" exists, has2048Image is true, so the secondary
            // "_42_image_2048_v1" is tried, then "_42_image_1024_v1".
            boolean has2048Image = hasLargeImageCache(fileId, versionKey, true);
            filePath = getSecondaryCacheDir() +
                    "/" +
                    buildCacheFileName(fileId, versionKey, Representation_Kind.image_2048, has2048Image);
            if (!SystemHelper.isFileExists(filePath)) {
                filePath = getSecondaryCacheDir() +
                        "/" +
                        buildCacheFileName(fileId, versionKey, Representation_Kind.image_1024, has2048Image);
            }
        }else {
            filePath = getSecondaryCacheDir() +
                    "/" +
                    buildCacheFileName(fileId, versionKey, representation, false);
        }
        if (SystemHelper.isFileExists(filePath)) {
            return filePath;
        } else {
            return null;
        }
    }

    /**
     * pdf names ignore is2048 and the kind, giving "42_v1". Other kinds give "_42_image_1024_v1"
     * when is2048 is true and "42_audio_v1" when it is false. A null version becomes the text
     * "null" through string concatenation.
     */
    public static String buildCacheFileName(long fileId, String version, Representation_Kind representation_kind, boolean is2048) {
        if (representation_kind == Representation_Kind.pdf) {
            return String.valueOf(fileId) + "_" + version;
        } else {
            return (is2048 ? "_" : "") + String.valueOf(fileId) + "_" + representation_kind.name() + "_" + version;
        }

    }

    /**
     * 获取存放文件的可用磁盘路径
     * 当前返回path规则如下：
     * 1. data分区大于1000MB时，使用应用内部文件路径
     * 2. 否则使用sd中的Android/data路径
     * 3. 如果该段失败，则返回外部存储根路径
     *
     * @param context context
     * @return 路径
     */
    public static String getAvailableStorageDir(Context context) {
        String path;
        // The threshold is 1024*1024*1000 = 1,048,576,000 bytes, which still fits in an int. It is
        // compared with the total size of the data partition, not its free space.
        if (getDataPartitionSize() > 1024 * 1024 * 1000) {
            path = context.getFilesDir().getPath();
        } else {
            try {
                // The app-specific external files directory is used only when storage is mounted
                // and the directory is non-null. Otherwise, or on any exception, the code falls
                // through to the external storage root.
                if ("mounted".equals(Environment.getExternalStorageState())) {
                    File externalFilesDir = context.getExternalFilesDir(null);
                    if (externalFilesDir != null)
                        return externalFilesDir.getPath();
                }
            } catch (Exception ignore) {
            }
            path = Environment.getExternalStorageDirectory().getPath();
        }
        return path;
    }

    /**
     * 获取一级缓存路径
     *
     * @return 一级缓存路径
     */
    public static String getPrimaryCacheDir() {
        return getConfiguredDir(CybezoConfiguration.PRIMARY_CACHE_DIR);
    }

    /**
     * 获取data所在分区大小
     *
     * @return 分区大小
     */
    private static long getDataPartitionSize() {
        // Total capacity is block size times block count. From API 18 the long getters are used,
        // and before that the int getters. Both are widened into long variables before the
        // multiplication, so the product does not overflow int.
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize;
        long n;
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = statFs.getBlockSizeLong();
            n = statFs.getBlockCountLong();
        } else {
            blockSize = statFs.getBlockSize();
            n = statFs.getBlockCount();
        }
        return blockSize * n;
    }

    /**
     * Checks three secondary-cache image names in order and stops at the first that exists: plain
     * image_1024, prefixed image_1024, then prefixed image_2048.
     */
    public static boolean hasCachedFile(long fileId, String versionKey) {
        String filePath = getSecondaryCacheDir() +
                "/" +
                buildCacheFileName(fileId, versionKey, Representation_Kind.image_1024, false);
        if (SystemHelper.isFileExists(filePath)) {
            return true;
        }

        filePath = getSecondaryCacheDir() +
                "/" +
                buildCacheFileName(fileId, versionKey, Representation_Kind.image_1024, true);
        if (SystemHelper.isFileExists(filePath)) {
            return true;
        }

        filePath = getSecondaryCacheDir() +
                "/" +
                buildCacheFileName(fileId, versionKey, Representation_Kind.image_2048, true);
        if (SystemHelper.isFileExists(filePath)) {
            return true;
        }

        return false;
    }

    /**
     * Checks only the primary image_2048 name, with ignoreCheck choosing between the "_"-prefixed
     * and plain forms. Null items and items that are not FileItem give false.
     */
    public static boolean hasLargeImageCache(BaseItem baseItem, boolean ignoreCheck) {
        if (baseItem != null && baseItem instanceof FileItem) {
            FileItem fileItem = (FileItem) baseItem;
            return hasPrimaryImage2048Cache(fileItem.getId(), fileItem.getFile_version_key(), ignoreCheck);
        }
        return false;
    }

    public static boolean isImageItem(BaseItem baseItem) {
        return baseItem != null && baseItem instanceof FileItem && isImageType(((FileItem) baseItem).getPreview_category(),
                ((FileItem) baseItem).getExtension_category());
    }

    /**
     * Returns false at once when the flag is false. Otherwise it checks four prefixed names in
     * this order and stops at the first hit: primary image_1024, primary image_2048, secondary
     * image_1024, secondary image_2048.
     */
    public static boolean hasLargeImageCache(long fileId, String version, boolean ignoreCache) {
        if (!ignoreCache) {
            return false;
        }
        boolean has1024Large = SystemHelper.isFileExists(getPrimaryCacheDir() +
                "/" +
                buildCacheFileName(fileId, version, Representation_Kind.image_1024, true));
        if (has1024Large) {
            return true;
        }
        boolean has2048Large = SystemHelper.isFileExists(getPrimaryCacheDir() +
                "/" +
                buildCacheFileName(fileId, version, Representation_Kind.image_2048, true));
        if (has2048Large) {
            return true;
        }
        boolean has1024Large2 = SystemHelper.isFileExists(getSecondaryCacheDir() +
                "/" +
                buildCacheFileName(fileId, version, Representation_Kind.image_1024, true));
        if (has1024Large2) {
            return true;
        }
        boolean has2048Large2 = SystemHelper.isFileExists(getSecondaryCacheDir() +
                "/" +
                buildCacheFileName(fileId, version, Representation_Kind.image_2048, true));

        return has2048Large2;
    }

    /**
     * blockLarge selects the "_"-prefixed name, not a different directory.
     */
    public static boolean hasPrimaryImage2048Cache(long fileId, String version, boolean blockLarge) {
        return SystemHelper.isFileExists(getPrimaryCacheDir() +
                "/" +
                buildCacheFileName(fileId, version, Representation_Kind.image_2048, blockLarge));
    }

    public static boolean isDocumentItem(BaseItem baseItem) {
        if (baseItem != null && baseItem instanceof FileItem) {
            FileItem fileItem = (FileItem) baseItem;
            return isDocumentType(fileItem.getPreview_category(), fileItem.getExtension_category());
        }
        return false;
    }

    /**
     * A non-null preview category decides alone, and only an exact "pdf", with no trimming,
     * counts. Only when preview is null is the extension category mapped with
     * DocumentType.valueOf. An unknown name throws, is logged, and leaves docType as other, which
     * gives false. Null for both gives false.
     */
    public static boolean isDocumentType(String preview, String doctype) {
        boolean isDocumentType = false;

        if (preview != null) {
            isDocumentType = "pdf".equals(preview);
        } else {
            DocumentType docType = DocumentType.other;
            if (doctype != null) {
                try {
                    docType = DocumentType.valueOf(doctype);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Exactly document, text, cad and markdown count as documents. Every other
                // DocumentType, including other from a failed valueOf, gives false.
                switch (docType) {
                    case document:
                    case text:
                    case cad:
                    case markdown:
                        isDocumentType = true;
                        break;
                    default:
                        isDocumentType = false;
                        break;
                }
            }
        }
        return isDocumentType;
    }

    public static boolean hasAudioCache(long fileId, String versionKey) {

        return SystemHelper.isFileExists(getSecondaryCacheDir() +
                "/" +
                buildCacheFileName(fileId, versionKey, Representation_Kind.audio, false));

    }
    /**
     * 返回视频的缓存是否存在
     */
    public static boolean hasVideoCache(long fileId, String versionKey) {

        return SystemHelper.isFileExists(getSecondaryCacheDir() +
                "/" +
                buildCacheFileName(fileId, versionKey, Representation_Kind.video, false));

    }

    /**
     * Unlike isDocumentType, the preview is trimmed, so " image " counts. With a null preview,
     * only an extension category that maps to DocumentType.image counts.
     */
    public static boolean isImageType(String preview, String doctype) {
        boolean isImageType = false;

        if (preview != null) {
            isImageType = "image".equals(preview.trim());
        } else {
            DocumentType docType = DocumentType.other;
            if (doctype != null) {
                try {
                    docType = DocumentType.valueOf(doctype);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (docType == DocumentType.image) {
                    isImageType = true;
                }

            }
        }
        return isImageType;
    }

    public static boolean hasThumbnailCache(BaseItem baseItem, boolean ignoreCheck) {
        if (baseItem != null && baseItem instanceof FileItem) {
            FileItem fileItem = (FileItem) baseItem;
            return hasThumbnailCache(fileItem.getId(), fileItem.getFile_version_key(), ignoreCheck);
        }
        return false;
    }

    public static boolean isVideoItem(BaseItem baseItem) {
        if (baseItem != null && baseItem instanceof FileItem) {
            FileItem fileItem = (FileItem) baseItem;
            return isVideoType(fileItem.getPreview_category(), fileItem.getExtension_category());
        }
        return false;
    }

    /**
     * Only the preview category is consulted; doctype plays no part in the result, and a null
     * preview gives false. isAudioType follows the same rule with "audio".
     */
    public static boolean isVideoType(String preview, String doctype) {
        boolean isVideoType = false;

        if (preview != null) {
            isVideoType = "video".equals(preview);
        }
        return isVideoType;
    }

    public static boolean isAudioItem(BaseItem baseItem) {
        return baseItem != null && baseItem instanceof FileItem && isAudioType(((FileItem) baseItem).getPreview_category(),
                ((FileItem) baseItem).getExtension_category());
    }

    /**
     * Thumbnails are the primary-cache image_1024 files. ignoreCheck chooses the "_"-prefixed
     * name.
     */
    public static boolean hasThumbnailCache(long fileId, String version, boolean ignoreCheck) {
        return SystemHelper.isFileExists(getPrimaryCacheDir() +
                "/" +
                buildCacheFileName(fileId, version, Representation_Kind.image_1024, ignoreCheck));
    }

    public static boolean isAudioType(String preview, String doctype) {
        boolean isAudioType = false;

        if (preview != null) {
            isAudioType = "audio".equals(preview);
        }
        return isAudioType;
    }

    /**
     * Resolves to PRIMARY_CACHE_DIR under the app's external cache directory through
     * getOrCreateCacheDir. This can be a different location from getPrimaryCacheDir, which goes
     * through getConfiguredDir.
     */
    public static String getDefaultCacheDir(Context context) {
        return getOrCreateCacheDir(context, CybezoConfiguration.PRIMARY_CACHE_DIR);
    }

    public static void copyFile(Context context, String sourceFile, String targetPath) throws IOException {
        SystemHelper.copyFile(sourceFile, targetPath);
    }

    /**
     * 拷贝解码后的文件内容
     * @param filePassword 文件解密密码
     */
    public static void writeDecryptedFile(Context context, String sourceFile, String targetPath,String filePassword) throws IOException {
        // Cached files are stored unencrypted, so both branches copy the source as it is: a null
        // password through copyFile, otherwise in 1444-byte chunks.
        if (filePassword !=null){
            // The target is opened and truncated before the source, so a missing source still
            // leaves an empty target file. The finally block closes whichever streams were opened.
            FileOutputStream os = new FileOutputStream(targetPath);
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(sourceFile);
                byte[] buff  = new byte[1444];
                int n=0;


                // read returns -1 at end of file. Only the n bytes actually read are written, so
                // the last partial chunk is not padded with stale buffer content.
                while (inputStream != null && (n=inputStream.read(buff)) != -1) {

                    os.write(buff,0,n);
                }
            } finally {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            SystemHelper.copyFile(sourceFile, targetPath);

        }

    }
    /**
     * 获取缓存根目录
     *
     * @return 缓存根目录
     */
    public static String getBaseCacheDir() {
        return getConfiguredDir(CybezoConfiguration.BASE_CACHE_DIR);
    }

    public static String getPreviewCacheDir() {
        // Only builds the path; unlike the other getters, the previewcache subfolder itself is not
        // created here, although resolving the base directory may create that.
        return CybezoFileCache.getBaseCacheDir()
                + "/previewcache";
    }

    /**
     * The primary, preview, original, config and document directories are always deleted. The
     * secondary cache is deleted only when clearConfig is true. Each getter may recreate its
     * directory just before the delete.
     */
    public static void clearCache(boolean clearConfig) {
        SystemHelper.deleteFile(getPrimaryCacheDir());
        SystemHelper.deleteFile(getPreviewCacheDir());
        SystemHelper.deleteFile(getOriginalDir());
        SystemHelper.deleteFile(getConfigDir());
        SystemHelper.deleteFile(getDocumentCacheDir());
        if (clearConfig) {
            SystemHelper.deleteFile(getSecondaryCacheDir());
        }
    }


    /**
     * 获取原始文件保存位置
     *
     * @return 原始文件保存位置
     */
    public static String getOriginalDir() {
        return getConfiguredDir(CybezoConfiguration.ORIGINAL_DIR);
    }

    public static String getDocumentCacheDir() {
        return getConfiguredDir(CybezoConfiguration.DOCUMENT_CACHE_DIR);
    }

    public static String getConfigDir() {
        return getConfiguredDir(CybezoConfiguration.CONFIG_DIR);
    }

    /**
     * 获取临时文件存放的全路径
     *
     * @return 路径
     */
    public static String getTempRootDir() {
        // Goes straight to getOrCreateRootDir, so the temp, thumbnail and temp-cache directories
        // ignore CybezoConfiguration.storageDir and always sit under the external storage root or
        // the bare name.
        return getOrCreateRootDir(CybezoConfiguration.TEMP_DIR);
    }

    public static void clearConfigCache() {
        SystemHelper.deleteFile(getConfigDir());
    }

    public static String getThumbnailDir() {
        return getOrCreateRootDir(CybezoConfiguration.THUMBNAIL_DIR);
    }

    public static String getTempCacheDir() {
        return getOrCreateRootDir(CybezoConfiguration.TEMP_CACHE_DIR);
    }

    /**
     * 获取上下文的缓存文件夹路径
     *
     * @param context context
     * @param folder  文件夹名称
     * @return 缓存路径
     */
    public static String getOrCreateCacheDir(Context context, String folder) {
        // Falls back to the bare folder name, a relative path, when storage is not mounted or the
        // external cache directory is null. If the lookup throws, the bare name is returned
        // without trying to create it. Creation failures are ignored.
        String path;
        try {
            if ("mounted".equals(Environment.getExternalStorageState())) {
                File externalCacheDir = context.getExternalCacheDir();
                path = externalCacheDir != null
                        ? externalCacheDir.getAbsolutePath() + File.separator + folder
                        : folder;
            } else {
                path = folder;
            }
        } catch (Exception ignore) {
            return folder;
        }
        try {
            if (!SystemHelper.isFileExists(path)) {
                SystemHelper.createDir(new File(path));
            }
        } catch (Exception ignore) {
        }
        return path;
    }

    /**
     * 获取指定的磁盘路径
     *
     * @param dir 文件夹名称
     * @return 全路径
     */
    public static String getConfiguredDir(String dir) {
        // When CybezoConfiguration.storageDir is non-null, the directory goes under it; otherwise
        // under the external storage root. A failed creation is only logged, and the path is
        // returned anyway.
        String configuredDir;
        if (CybezoConfiguration.storageDir != null) {
            // The path is assigned inside the File constructor argument, so configuredDir is set
            // whether or not creation succeeds.
            File configuredDirFile = new File(configuredDir = CybezoConfiguration.storageDir + "/" + dir);
            if (!configuredDirFile.exists()) {
                try {
                    SystemHelper.createDir(configuredDirFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else
            configuredDir = getOrCreateRootDir(dir);
        return configuredDir;
    }

    /**
     * 获取指定的磁盘路径
     *
     * @param dir 文件夹名称
     * @return 全路径
     */
    public static String getOrCreateRootDir(String dir) {
        String path = dir;
        // When external storage is not mounted, the bare dir name is used as a relative path and
        // created as such.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath()
                    + "/"
                    + dir;
        }
        if (!SystemHelper.isFileExists(path)) {
            try {
                SystemHelper.createDir(new File(path));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Sums the primary, original, preview and document directories only; the secondary and config
     * directories are not counted. If one size call throws, the total gathered up to that point is
     * returned.
     */
    public static long getCacheSize(Context context) {
        long cacheSize = 0;
        try {
            cacheSize += SystemHelper.getDirSize(getPrimaryCacheDir());
            cacheSize += SystemHelper.getDirSize(getOriginalDir());
            cacheSize += SystemHelper.getDirSize(getPreviewCacheDir());
            cacheSize += SystemHelper.getDirSize(getDocumentCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }


    /**
     * Sets the modification time to now. Returns false when the file is missing or setLastModified
     * fails.
     */
    public static boolean touchFile(String path) {
        File f = new File(path);
        if (f.exists()) {
            return f.setLastModified(System.currentTimeMillis());
        }
        return false;
    }

    /**
     * inJustDecodeBounds reads only the image header into outWidth and outHeight, without
     * allocating pixels. A file counts as valid only if both dimensions are positive.
     */
    public static boolean isValidImageFile(String filePath) {
        if (SystemHelper.isFileExists(filePath)) {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, option);
            if (option.outHeight > 0 && option.outWidth > 0)
                return true;
        }
        return false;
    }

    /**
     * Returns the bare name, not a full path, of the first entry in the temp cache directory whose
     * name starts with prefix. File.list gives no guaranteed order, so with several matches any
     * one may be returned. A null or empty prefix gives null.
     */
    public static String findCacheEntryWithPrefix(String prefix) {
        if (prefix == null || prefix.equals("")) {
            return null;
        }
        File tempCacheDir = new File(CybezoFileCache.getTempCacheDir());
        String foundPath = null;
        if (tempCacheDir.exists() && tempCacheDir.isDirectory()) {
            for (String filePath : tempCacheDir.list()) {
                if (filePath != null && !filePath.equals("")) {
                    if (filePath.startsWith(prefix)) {
                        foundPath = filePath;
                        break;
                    }
                }
            }
        }

        return foundPath;
    }

    public static String getSecondaryCachedPath(BaseItem baseItem) {
        // A null item or one that is not a FileItem gives null. Otherwise isImageItem chooses
        // between the image and non-image lookup.
        return baseItem != null && baseItem instanceof FileItem ? getSecondaryCachedFilePath(baseItem.getId(), ((FileItem)
                baseItem).getFile_version_key(), isImageItem(baseItem)) : null;
    }

    /**
     * Images try plain image_1024, prefixed image_1024, then prefixed image_2048, but only after
     * hasCachedFile confirms one of them exists. Other items try audio, then video, then fall back
     * to the pdf name.
     */
    public static String getSecondaryCachedFilePath(long fileId, String version, boolean isImage) {
        String filePath = null;
        if (isImage) {
            if (hasCachedFile(fileId, version)) {
                filePath = getSecondaryCacheDir() +
                        "/" +
                        buildCacheFileName(fileId, version, Representation_Kind.image_1024, false);
                if (SystemHelper.isFileExists(filePath)) {
                    return filePath;
                }

                filePath = getSecondaryCacheDir() +
                        "/" +
                        buildCacheFileName(fileId, version, Representation_Kind.image_1024, true);
                if (SystemHelper.isFileExists(filePath)) {
                    return filePath;
                }

                // This last image candidate is only built here; it is tested by the final
                // existence check below.
                filePath = getSecondaryCacheDir() +
                        "/" +
                        buildCacheFileName(fileId, version, Representation_Kind.image_2048, true);
            }
        } else if (hasAudioCache(fileId, version)) {
            filePath = getSecondaryCacheDir() +
                    "/" +
                    buildCacheFileName(fileId, version, Representation_Kind.audio, false);
        } else if (hasVideoCache(fileId, version)) {
            filePath = getSecondaryCacheDir() +
                    "/" +
                    buildCacheFileName(fileId, version, Representation_Kind.video, false);
        } else {
            filePath = getSecondaryCacheDir() +
                    "/" +
                    buildCacheFileName(fileId, version, Representation_Kind.pdf, false);
        }
        return SystemHelper.isFileExists(filePath) ? filePath : null;
    }

    public static String getPrimaryCachedPath(BaseItem baseItem) {
        return baseItem != null && baseItem instanceof FileItem ? getPrimaryCachedImagePath(baseItem.getId(),
                ((FileItem) baseItem).getFile_version_key(), isImageItem(baseItem)) : null;
    }

    public static String getPrimaryCachedImagePath(long fileId, String version, boolean isImage) {
        String filePath = null;
        if (isImage) {
            // If any prefixed large image exists in either cache, the primary plain image_1024 is
            // tried, then the prefixed image_1024. Otherwise the plain image_2048 name is used.
            // Non-images use the pdf name.
            if (hasLargeImageCache(fileId, version, true)) {

                {
                    filePath = getPrimaryCacheDir() +
                            "/" +
                            buildCacheFileName(fileId, version, Representation_Kind.image_1024, false);
                }

                if (SystemHelper.isFileExists(filePath)) {
                    return filePath;
                }

                filePath = getPrimaryCacheDir() +
                        "/" +
                        buildCacheFileName(fileId, version, Representation_Kind.image_1024, true);
            } else {
                filePath = getPrimaryCacheDir() +
                        "/" +
                        buildCacheFileName(fileId, version, Representation_Kind.image_2048, false);
            }
        } else {
            filePath = getPrimaryCacheDir() +
                    "/" +
                    buildCacheFileName(fileId, version, Representation_Kind.pdf, false);
        }

        return SystemHelper.isFileExists(filePath) ? filePath : null;
    }

    public static boolean hasCachedPreview(BaseItem baseItem) {
        // isImageItem is passed as the flag, so items that are not images always give false, and
        // images return true if any of the four prefixed large names exists.
        return baseItem instanceof FileItem ? hasLargeImageCache(((FileItem) baseItem).getId(), ((FileItem) baseItem).getFile_version_key(),
                isImageItem(baseItem)) : false;
    }


    /**
     * Returns the input with ".ogg" appended, for example "/cache/42_audio_v1" becomes
     * "/cache/42_audio_v1.ogg".
     */
    public static String appendOggExtension(String fullPath) {
        fullPath.substring(fullPath.lastIndexOf("/") + 1, fullPath.length());
        fullPath = fullPath + ".ogg";

        return fullPath;
    }

}
