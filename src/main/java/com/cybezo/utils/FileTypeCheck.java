package com.cybezo.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a file's type from its first bytes rather than from its name.
 */
public class FileTypeCheck {

    /**
     * True when the file starts like a JPEG, PNG, GIF, BMP or WebP picture.
     */
    public static boolean isImageFile(String path) {
        byte[] head = new byte[12];
        int read;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            read = in.read(head);
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (read >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
            return true;
        }
        if (read >= 8 && (head[0] & 0xff) == 0x89 && startsWith(head, 1, "PNG")) {
            return true;
        }
        if (read >= 6 && (startsWith(head, 0, "GIF87a") || startsWith(head, 0, "GIF89a"))) {
            return true;
        }
        if (read >= 2 && startsWith(head, 0, "BM")) {
            return true;
        }
        return read >= 12 && startsWith(head, 0, "RIFF") && startsWith(head, 8, "WEBP");
    }

    /**
     * The lower-case extension of the file's name; a name without one gets the extension its
     * first bytes tell (jpg, png, gif, bmp, webp), or "" when they tell none.
     */
    public static String getExtension(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            return name.substring(dot + 1).toLowerCase();
        }
        if (!isImageFile(path)) {
            return "";
        }
        byte[] head = new byte[6];
        try {
            InputStream in = new FileInputStream(path);
            try {
                in.read(head);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
        if ((head[0] & 0xff) == 0xff) {
            return "jpg";
        }
        if ((head[0] & 0xff) == 0x89) {
            return "png";
        }
        return startsWith(head, 0, "GIF") ? "gif" : startsWith(head, 0, "BM") ? "bmp" : "webp";
    }

    public static boolean isGif(String extension) {
        return "gif".equals(extension);
    }

    public static boolean isImage(String extension) {
        return "jpg".equals(extension) || "jpeg".equals(extension) || "png".equals(extension)
                || "gif".equals(extension) || "bmp".equals(extension) || "webp".equals(extension);
    }

    private static boolean startsWith(byte[] data, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            if (data[offset + i] != (byte) text.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
