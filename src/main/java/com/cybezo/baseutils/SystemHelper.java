package com.cybezo.baseutils;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cybezo.model.User;
import com.cybezo.utils.SettingProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Device and file helpers.
 */
public class SystemHelper {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The drawable drawn at the given size in pixels.
     */
    public static Drawable zoomDrawable(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new BitmapDrawable(null, bitmap);
    }

    /**
     * True while the activity is the resumed one, i.e. in front of the user.
     */
    public static boolean isTopActivity(Activity activity) {
        return activity instanceof LifecycleOwner
                && ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Files above this size ask before they are downloaded over a mobile network.
     */
    private static final long LARGE_DOWNLOAD_SIZE = 10 * 1024 * 1024;

    /**
     * True when downloading size bytes now should be confirmed first: a large file while the
     * device is connected, but not through Wi-Fi.
     */
    public static boolean needPopWIDYDialog(Context context, Long size) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI
                && size != null && size > LARGE_DOWNLOAD_SIZE;
    }

    public static void HideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * False for a null path (a cache lookup that found no candidate).
     */
    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static void copyFile(String source, String target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * The last part of a path: "/a/b/c.pdf" gives "c.pdf".
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * Creates an empty file (and its missing directories); false when that fails.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        try {
            createDir(file.getParentFile());
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Moves a file, copying it where a rename is not possible.
     */
    public static boolean moveFile(String source, String target) {
        File to = new File(target);
        to.delete();
        if (new File(source).renameTo(to)) {
            return true;
        }
        try {
            copyFile(source, target);
            deleteFile(source);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Creates the directory and its missing parents.
     */
    public static void createDir(File dir) throws IOException {
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
    }

    /**
     * The current time in milliseconds.
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Lets the system gallery know of a picture saved at path.
     */
    public static void insertToPhoto(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * The bytes taken by a file or a directory tree.
     */
    public static long getDirSize(String path) {
        return getDirSize(new File(path));
    }

    private static long getDirSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getDirSize(child);
        }
        return size;
    }

    /**
     * Whether the user is the signed-in user.
     */
    public static boolean isLoginUsered(Context context, User user) {
        User current = SettingProvider.getContact(context);
        return user != null && current != null && user.getId() == current.getId();
    }
}
