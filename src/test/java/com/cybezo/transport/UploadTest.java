/*
 * Tests for uploading local files into a folder through TransportManagerNew and for the screens
 * that start an upload. Each test makes a local file, hands its path and a folder id to the app,
 * and polls with waitUntil until the result shows up on the server or in the app's own records.
 * Callback tests register the recorder with UploadProgressListener, which appends to events, and
 * unregister it in finally. The last test replaces the device image store with ImageStore so the
 * picker has exactly one picture to show.
 */
package com.cybezo.transport;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.cybezo.R;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.orm.LibraryService;
import com.cybezo.tran.TransportListActivityNew;
import com.cybezo.transport.upload.OnUploadStateChangedListener;
import com.cybezo.transport.upload.UploadProgressListener;
import com.cybezo.transport.upload.UploadQueueManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploading into a folder through the transfer manager, as the folder's upload menu does.
 */
public class UploadTest extends TransferTestSupport {

    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test. Only the recorder appends to it.
     */
    private final List<String> events = new ArrayList<String>();

    /**
     * Records only start, success (with the item name) and fault. Progress and cancel callbacks
     * are ignored, so the order and counts of entries stay exact.
     */
    private final OnUploadStateChangedListener recorder = new OnUploadStateChangedListener() {
        public void onStart(String path) {
            events.add("start");
        }

        public void onProgressUpdate(String path, long totalSize, long uploaded) {
        }

        public void onUploadItemSuccess(LocalcontentItem item) {
            events.add("success " + item.getName());
        }

        public void onCancel(String path) {
        }

        public void onFault(String path) {
            events.add("fault");
        }
    };

    @Test
    public void uploadedFileIsStoredInTheFolderAndRecordedAsFinished() throws Exception {
        // The non-ASCII name checks that the name reaches the server unchanged as well as the
        // content.
        File file = localFile("周报.txt", "本周完成上传功能");
        TransportManagerNew.getInstance(context).addUploadFileTask(file.getPath(), 101);

        // The upload runs in the background, so the test polls the listing of folder 101 for the
        // test user instead of checking once.
        waitUntil(() -> server.listFolder("alice@cybezo.test", 101).contains("周报.txt"));
        // The stored bytes must match the local file byte for byte.
        assertArrayEquals(bytes(file.getPath()), server.itemContent(server.findItemId("周报.txt")));
        // The local upload record is written separately from the server side, so it is awaited on
        // its own.
        waitUntil(() -> LibraryService.getInstance(context).getLocalUploadItems().size() == 1);
        LocalcontentItem record = LibraryService.getInstance(context).getLocalUploadItems().get(0);
        // The record's id must be the id the server gave the new item, which links local history
        // to the remote file.
        assertEquals(Long.valueOf(server.findItemId("周报.txt")), record.getId());
        assertEquals(DataTypes.Transport_State.upload_success.name(), record.getState());
    }

    @Test
    public void progressBroadcastsReachTheirListeners() throws Exception {
        // The listener is added through a class-level call, so the finally block removes it even
        // when an assertion fails.
        UploadProgressListener.addOnUploadStateChangedListener(recorder);
        try {
            File file = localFile("进度.txt", "progress");
            TransportManagerNew.getInstance(context).addUploadFileTask(file.getPath(), 101);
            waitUntil(() -> events.contains("success 进度.txt"));
            // The start callback must come before success, so it is the first recorded event.
            assertEquals("start", events.get(0));
        } finally {
            UploadProgressListener.removeOnUploadStateChangedListener(recorder);
        }
    }

    @Test
    public void aRefusedUploadIsReportedOnce() throws Exception {
        UploadProgressListener.addOnUploadStateChangedListener(recorder);
        try {
            // a file may not take the name of a folder beside it: the server refuses it
            File file = localFile("图片", "x");
            // This targets folder 0, where the existing folder with that name makes the server
            // refuse the upload.
            TransportManagerNew.getInstance(context).addUploadFileTask(file.getPath(), 0);
            waitUntil(() -> events.contains("fault"));
            // The pause gives any repeated fault callback time to arrive before the count below.
            Thread.sleep(500);
            waitUntil(() -> true);
            assertEquals(1, Collections.frequency(events, "fault"));
            // The refused task stays first in the upload queue, marked upload_fault rather than
            // removed.
            assertEquals(DataTypes.Transport_State.upload_fault.name(), UploadQueueManager.getUploadQueue().get(0).getState());
        } finally {
            UploadProgressListener.removeOnUploadStateChangedListener(recorder);
        }
    }

    @Test
    public void aLargeUploadOverAMeteredNetworkAsksFirst() throws Exception {
        File big = new File(context.getCacheDir(), "视频.mp4");
        RandomAccessFile out = new RandomAccessFile(big, "rw");
        // 11 × 1024 × 1024 = 11,534,336 bytes. setLength sizes the file without writing any
        // content.
        out.setLength(11L * 1024 * 1024);
        out.close();
        TransportListActivityNew activity = Robolectric.buildActivity(TransportListActivityNew.class).setup().get();
        layout(activity);

        ArrayList<String> paths = new ArrayList<String>();
        paths.add(big.getPath());
        // The file goes in through the fragment's upload entry point rather than the manager, so
        // the confirmation step runs.
        activity.getCurrentFragment().uploadFile(101, paths);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // While the dialog is open, nothing may be queued yet.
        assertEquals(0, UploadQueueManager.getQueueSize());
        dialog.findViewById(R.id.cancel_button).performClick();
        // Cancelling the dialog must leave the queue empty.
        assertEquals(0, UploadQueueManager.getQueueSize());
    }

    @Test
    public void picturesPickedFromTheImageStoreAreReturned() throws Exception {
        File picture = localFile("photo.jpg", "jpeg");
        // Registering under MediaStore.AUTHORITY makes image-store queries reach ImageStore, which
        // lists one picture.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ImageStore(picture.getPath()));

        ImageSelectedActivity activity = Robolectric.buildActivity(ImageSelectedActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.id_gridView);
        // The grid fills in asynchronously, so each poll lays the activity out again before
        // counting children.
        waitUntil(() -> {
            layout(activity);
            return grid.getChildCount() == 1;
        });
        grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        activity.actionBar.findViewById(R.id.action_confirm).performClick();

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // The chosen paths come back as a string list extra named SelectedImages.
        assertEquals(picture.getPath(), result.getStringArrayListExtra("SelectedImages").get(0));
    }

    /** The device's image store, holding one picture. */
    static class ImageStore extends ContentProvider {
        /**
         * The file path returned as the DATA column of every query.
         */
        private final String path;

        ImageStore(String path) {
            this.path = path;
        }

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and sort order, and always returns one row: the
         * stored path under MediaStore.Images.Media.DATA.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * None of the write operations or getType do anything. The picker only needs query.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
