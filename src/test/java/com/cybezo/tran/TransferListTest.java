/*
 * Drives TransportListActivityNew against the real upload and offline queues. Tab labels carry a
 * count while tasks are pending or failed, and rows show each task's state. A failed upload is
 * retried by tapping it, a finished row is removed through its swipe menu, and a failed offline
 * row is cancelled with its button. Rows exist only after layout, so every read goes through
 * list(), which lays the screen out first. The screen is built in each test, and helpers must not
 * be called before that.
 */
package com.cybezo.tran;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.model.Item;
import com.cybezo.orm.LibraryService;
import com.cybezo.transport.TransferTestSupport;
import com.cybezo.transport.TransportManagerNew;
import com.cybezo.transport.download.DownloadQueueManager;
import com.cybezo.ui.materialtab.MaterialTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The transfer list: its tabs and rows follow the upload and offline queues.
 */
public class TransferListTest extends TransferTestSupport {

    /**
     * The screen under test; each test sets it before using the helpers below.
     */
    private TransportListActivityNew activity;

    /**
     * Lays the screen out before each read, because a ListView creates its child rows only during
     * layout. Returns the list of the tab that is currently shown.
     */
    private ListView list() {
        layout(activity);
        return (ListView) activity.getCurrentFragment().getView().findViewById(R.id.xListView);
    }

    /**
     * Returns null when the list has no rows yet, so waitUntil conditions can poll before the
     * first row appears.
     */
    private String rowText(int id) {
        View row = list().getChildAt(0);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    private String tab(int position) {
        return ((TextView) ((MaterialTabHost) activity.findViewById(R.id.meteriatab)).getChildAt(position)).getText().toString();
    }

    private void swipeLeft(View row) {
        ListView list = list();
        // Touches use the row's vertical middle so they stay inside the row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 400, moves to 300 and then 100, and lifts at 100: a 300-pixel drag to the left
        // over 30 ms, which opens the row's swipe menu.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y, 0));
    }

    @Test
    public void aFailedUploadRetriesOnTapAndTheFinishedRowIsSwipedAway() throws Exception {
        activity = Robolectric.buildActivity(TransportListActivityNew.class).setup().get();
        assertEquals("上传", tab(0));

        // the file is not there yet, so its upload fails
        File file = new File(context.getCacheDir(), "预算.txt");
        // The file does not exist yet, so the upload into folder 101 fails and the tab label gains
        // a count of one.
        TransportManagerNew.getInstance(context).addUploadFileTask(file.getPath(), 101);
        waitUntil(() -> "上传失败".equals(rowText(R.id.textState)));
        assertEquals("上传（1）", tab(0));

        localFile("预算.txt", "预算草案");
        // With the file now written, tapping the failed row retries the upload.
        list().performItemClick(list().getChildAt(0), 0, 0);
        // the row and the tab's count follow the finished upload on their own broadcasts
        waitUntil(() -> server.listFolder("alice@cybezo.test", 101).contains("预算.txt") && "已完成".equals(rowText(R.id.textState))
                && "上传".equals(tab(0)));

        swipeLeft(list().getChildAt(0));
        // The row's second child is the swipe menu, and the menu's first child is the action that
        // removes the row.
        View menu = ((ViewGroup) list().getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu).getChildAt(0).performClick();
        waitUntil(() -> list().getAdapter().getCount() == 0);
        // Removing the row also deletes the app's stored record of the upload.
        assertTrue(LibraryService.getInstance(context).getLocalUploadItems().isEmpty());
    }

    @Test
    public void aRecreatedListStillFollowsTheUploadQueue() throws Exception {
        // recreate destroys and rebuilds the activity, so this checks that the new instance still
        // receives the queue's updates.
        activity = Robolectric.buildActivity(TransportListActivityNew.class).setup().recreate().get();
        File file = new File(context.getCacheDir(), "预算.txt");
        TransportManagerNew.getInstance(context).addUploadFileTask(file.getPath(), 101);
        waitUntil(() -> "上传失败".equals(rowText(R.id.textState)));
    }

    @Test
    public void aFailedOfflineRowIsCancelledWithoutConfirmation() throws Exception {
        final Item txt = serverItem("会议记录.txt");
        TransportManagerNew.getInstance(context).addFileOfflineTask(txt);
        // The offline task has already failed before the screen opens, so the list starts with it
        // and the offline tab shows a count of one.
        waitUntil(() -> DownloadQueueManager.isOfflineFault(txt.getId()));

        activity = Robolectric.buildActivity(TransportListActivityNew.class).setup().get();
        assertEquals("离线（1）", tab(1));
        ((MaterialTabHost) activity.findViewById(R.id.meteriatab)).getChildAt(1).performClick();
        waitUntil(() -> "离线失败，点击重试".equals(rowText(R.id.itemDesc)));

        // The cancel button removes the failed row with no confirmation dialog, and the task
        // leaves the offline queue.
        list().getChildAt(0).findViewById(R.id.cancelButton).performClick();
        waitUntil(() -> list().getAdapter().getCount() == 0);
        assertNull(DownloadQueueManager.getOfflineItemById(txt.getId()));
    }
}
