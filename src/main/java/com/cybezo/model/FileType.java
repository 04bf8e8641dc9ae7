/*
 * Classifies files by suffix. A static map, filled once when the enum class initializes, sends
 * each known suffix to a FileType constant, and getFileType looks a suffix up there, falling back
 * to unknown. The five folder constants have no suffixes, so getFileType never returns them.
 */
package com.cybezo.model;

import java.util.HashMap;

public enum FileType {
    unknown,
    folder, collab_folder, external_collab_folder, shared_folder,
    department_folder,
    cad,
    ps, ai, video,
    audio,
    word, excel, csv, ppt, visio, pdf, img, rar, html, text,
    ydoc, yxls, project, revit;

    /**
     * Keys are lowercase suffixes without a leading dot, so "pdf" matches but ".pdf" does not;
     * getFileType lowercases its input but strips nothing, so ".pdf" gives unknown.
     */
    private static HashMap<String, FileType> fileTypeWithSuffixes = new HashMap<>();

    static {
        fileTypeWithSuffixes.putAll(addData(word, "doc", "docx", "odt", "rtf", "wps"));
        fileTypeWithSuffixes.putAll(addData(ppt, "ppt", "pptx", "odp", "dps"));
        fileTypeWithSuffixes.putAll(addData(excel, "xls", "xlsx", "ods", "et"));
        fileTypeWithSuffixes.putAll(addData(visio, "vsd", "vsdx", "vsdm", "vdw"));
        fileTypeWithSuffixes.putAll(addData(project, "mpp"));
        fileTypeWithSuffixes.putAll(addData(FileType.ydoc, "ydoc"));
        fileTypeWithSuffixes.putAll(addData(FileType.yxls, "yxls"));
        fileTypeWithSuffixes.putAll(addData(FileType.revit, "rvt", "rfa"));

        fileTypeWithSuffixes.putAll(addData(pdf, "pdf"));

        fileTypeWithSuffixes.putAll(addData(FileType.ps, "psd"));
        fileTypeWithSuffixes.putAll(addData(FileType.ai, "ai"));

        fileTypeWithSuffixes.putAll(addData(FileType.csv, "csv"));
        fileTypeWithSuffixes.putAll(addData(rar, "rar", "zip", "tar", "jar", "7z", "bz2", "gz", "xz", "z", "lzma", "pack"));
        fileTypeWithSuffixes.putAll(addData(text, "tsv", "as", "as3", "asm", "bat", "c", "cc", "cmake", "cpp", "cs", "csh", "css", "cxx", "diff", "erb", "groovy", "h", "haml", "hh", "java", "js", "less", "m", "make", "ml", "mm", "php", "pl", "plist", "properties", "py", "rb", "sass", "scala", "scm", "script", "sh", "sml", "sql", "txt", "vi", "vim", "xml", "xsd", "xsl", "xslt", "yaml", "markdown", "md", "mdown"));
        fileTypeWithSuffixes.putAll(addData(html, "html", "xhtml", "htm"));

        fileTypeWithSuffixes.putAll(addData(video, "3g2", "3gp", "avi", "f4v", "flv", "m2v", "m2ts", "m4v", "mkv", "mov", "mp4", "mpg", "mpeg", "mts", "qt", "wmv", "rmvb", "rm"));
        fileTypeWithSuffixes.putAll(addData(audio, "aac", "aif", "ape", "aifc", "amr", "aiff", "au", "flac", "m4a", "mp3", "ra", "ram", "wav", "wma", "ogg"));

        fileTypeWithSuffixes.putAll(addData(img, "png", "jpg", "jpeg", "jpf", "jp2", "gif", "tif", "tiff", "bmp", "aix", "ico", "ps", "eps", "svg"));
        fileTypeWithSuffixes.putAll(addData(FileType.cad, "dwg", "dwf", "dxf"));
    }

    /**
     * Returns a fresh map from each suffix to the given type; a null varargs array yields an empty
     * map.
     */
    private static HashMap<String, FileType> addData(FileType type, String... suffixes) {
        HashMap<String, FileType> map = new HashMap<>();
        if (suffixes != null)
            for (String suffix : suffixes) {
                map.put(suffix, type);
            }
        return map;
    }

    /**
     * Example: "JPG" is lowercased to "jpg" and returns img, while "xyz" or null returns unknown,
     * so the result is never null.
     */
    public static FileType getFileType(String suffix) {
        if (suffix != null) {
            FileType type = fileTypeWithSuffixes.get(suffix.toLowerCase());
            return type != null ? type : unknown;
        } else
            return unknown;
    }

    /**
     * Case-insensitive and true only for five raster formats, a subset of the img suffixes. For
     * example, "tiff" is img by getFileType yet false here, and null gives false.
     */
    public static boolean isImageDeviceSupport(String subfix) {
        return "jpeg".equalsIgnoreCase(subfix) || "jpg".equalsIgnoreCase(subfix) || "bmp".equalsIgnoreCase(subfix) || "png".equalsIgnoreCase(subfix) || "gif".equalsIgnoreCase(subfix);
    }
}
