package com.cybezo.config;

/**
 * Where the app keeps its files, and app-wide flags.
 */
public class CybezoConfiguration {

    /**
     * Folder the cache folders below are created in; null puts them under the external storage
     * root.
     */
    public static String storageDir = null;

    public static final String BASE_CACHE_DIR = "Cybezo/cache";

    public static final String PRIMARY_CACHE_DIR = BASE_CACHE_DIR + "/primary";

    public static final String SECONDARY_CACHE_DIR = "Cybezo/files";

    public static final String ORIGINAL_DIR = BASE_CACHE_DIR + "/original";

    public static final String THUMBNAIL_DIR = BASE_CACHE_DIR + "/thumbnail";

    public static final String TEMP_DIR = "Cybezo/temp";

    public static final String TEMP_CACHE_DIR = TEMP_DIR + "/cache";

    public static final String DOCUMENT_CACHE_DIR = BASE_CACHE_DIR + "/document";

    public static final String CONFIG_DIR = BASE_CACHE_DIR + "/config";

    /**
     * True until the contacts have been loaded from the server.
     */
    public static boolean contactsNeedRefresh = true;
}
