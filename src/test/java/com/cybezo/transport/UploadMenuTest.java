/*
 * Uploads into an open folder from its upload menu, once with a camera photo and once with files
 * returned by the file picker. A fake image store registered under the MediaStore authority
 * answers the app's queries with the photo's path. ShadowActivity delivers the camera and picker
 * results. The tests then poll the test server's folder, the file list on screen and the app's
 * local upload records until all three agree. The second test opens the transfer list only after
 * both records exist, and expects two finished rows.
 */
package com.cybezo.transport;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.file.FilePagesTestSupport;
import com.cybezo.file.fragment.PageSwitcher;
import com.cybezo.orm.LibraryService;
import com.cybezo.tran.TransportListActivityNew;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploading into a folder from its upload menu: a photo from the camera and a file from the file
 * picker.
 */
public class UploadMenuTest extends FilePagesTestSupport {

    /**
     * Writes the text as UTF-8 to a file of this name in the cache folder, replacing any earlier
     * file, and returns it.
     */
    private File localFile(String name, String content) throws Exception {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * Opens the upload menu, runs the main looper so its dialog fragment is attached, and taps the
     * entry at the given position. Position 1 starts the camera and position 3 starts the file
     * picker in the tests below.
     */
    private static void pickFromMenu(PageSwitcher switcher, int position) {
        switcher.showMenuUpload();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) switcher.getChildFragmentManager().findFragmentByTag("menu");
        ListView list = (ListView) menu.getDialog().findViewById(R.id.menu_list);
        list.performItemClick(null, position, position);
    }

    @Test
    public void aPhotoAndAPickedFileAreUploadedIntoTheOpenFolder() throws Exception {
        final File photo = localFile("IMG_1.jpg", "jpeg data");
        // The fake store answers every query with the photo's path, so the camera result resolves
        // to IMG_1.jpg.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new CameraStore(photo.getPath()));
        final MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        // Alice's root holds four rows before the folder is opened.
        waitUntil(() -> rowNames(fileList(main)).size() == 4);
        clickRow(main, "文档");
        waitForRows(main, "季度报告.pdf");
        PageSwitcher switcher = main.getCurrentSwitcher();
        ShadowActivity shadow = shadowOf(main);

        pickFromMenu(switcher, 1);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera returns no data intent; the app finds the photo through the registered image
        // store.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        File doc = localFile("合同.txt", "合同正文");
        pickFromMenu(switcher, 3);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(doc.getPath());
        // The picker's result lists the chosen paths under "nononsense.intent.PATHS".
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("nononsense.intent.PATHS", paths));

        waitUntil(() -> server.listFolder("alice@cybezo.test", server.findItemId("文档")).contains("合同.txt")
                && server.listFolder("alice@cybezo.test", server.findItemId("文档")).contains("IMG_1.jpg"));
        waitUntil(() -> rowNames(fileList(main)).containsAll(java.util.Arrays.asList("季度报告.pdf", "IMG_1.jpg", "合同.txt")));
        // The folder's existing file plus the two uploads gives exactly three rows, so neither
        // upload is listed twice.
        assertEquals(3, rowNames(fileList(main)).size());
        // both uploads recorded, so none is left to record itself into the next test
        waitUntil(() -> LibraryService.getInstance(context).getLocalUploadItems().size() == 2);
    }

    @Test
    public void filesUploadedIntoAnEmptyFolderShowInItsListAndFinishInTheTransferList() throws Exception {
        // Creates the folder in alice's root (parent 0), so uploads into it start from an empty
        // list.
        server.createFolderAs("alice@cybezo.test", 0, "空文件夹");
        final MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        waitUntil(() -> rowNames(fileList(main)).contains("空文件夹"));
        clickRow(main, "空文件夹");
        // The empty view is visible once the folder has loaded with no items.
        waitUntil(() -> main.getFileListFragment() != null && main.getFileListFragment().getView() != null
                && main.getFileListFragment().getView().findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
        ShadowActivity shadow = shadowOf(main);

        pickFromMenu(main.getCurrentSwitcher(), 3);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(localFile("一.txt", "第一").getPath());
        paths.add(localFile("二.txt", "第二").getPath());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("nononsense.intent.PATHS", paths));

        waitUntil(() -> rowNames(fileList(main)).containsAll(java.util.Arrays.asList("一.txt", "二.txt")));
        waitUntil(() -> server.listFolder("alice@cybezo.test", server.findItemId("空文件夹")).size() == 2);
        // the app's own record of both, which the transfer list reads when it opens
        waitUntil(() -> LibraryService.getInstance(context).getLocalUploadItems().size() == 2);
        // The transfer list is opened only after both upload records exist, since it reads them
        // when it opens.
        TransportListActivityNew transfers = Robolectric.buildActivity(TransportListActivityNew.class).setup().get();
        ListView rows = (ListView) transfers.getCurrentFragment().getView().findViewById(R.id.xListView);
        // Each poll lays the screen out again so the list creates its rows; both rows must show
        // the finished state.
        waitUntil(() -> {
            TransferTestSupport.layout(transfers);
            return rows.getChildCount() == 2
                    && "已完成".equals(((TextView) rows.getChildAt(0).findViewById(R.id.textState)).getText().toString())
                    && "已完成".equals(((TextView) rows.getChildAt(1).findViewById(R.id.textState)).getText().toString());
        });
    }

    /** The device's image store, where the camera app saves the photo at path. */
    static class CameraStore extends ContentProvider {
        /**
         * The photo path returned by every query.
         */
        private final String path;

        CameraStore(String path) {
            this.path = path;
        }

        public boolean onCreate() {
            return true;
        }

        /**
         * Returns the given URI with id 1 appended, the same id as the single row that query
         * returns.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "1");
        }

        /**
         * Every query, whatever its URI, projection or selection, returns one row holding id 1 and
         * the photo path.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{1, path});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
