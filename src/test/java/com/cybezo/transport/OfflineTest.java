/*
 * Exercises offline copies, saving a picture and downloading a server representation, against the
 * test server. It checks that an offline copy stores the server's bytes and appears in both local
 * lists, and that RemoveOfflineTask undoes all of this. A refused download and a saved picture
 * must each be reported exactly once. A failed copy is queued again when re-added, and stop ends
 * the poller thread that a failed copy leaves running. That thread is found by scanning live stack
 * traces, since the test holds no handle to it.
 */
package com.cybezo.transport;

import android.os.Bundle;

import com.cybezo.baseutils.ActionManager;
import com.cybezo.framework.itemcallback.OnIemHandlerCallBack;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.orm.LibraryService;
import com.cybezo.task.itemmenu.RemoveOfflineTask;
import com.cybezo.tran.TransportListActivityNew;
import com.cybezo.transport.download.DownloadFileTool;
import com.cybezo.transport.download.DownloadQueueManager;
import com.cybezo.utils.FileUtils;
import com.cybezo.utils.SettingProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Offline copies and saving pictures, downloaded from the server's representations.
 */
public class OfflineTest extends TransferTestSupport {

    @Test
    public void takenOfflineFileIsDownloadedRecordedListedAndCancelled() throws Exception {
        final Item pdf = serverItem("季度报告.pdf");
        TransportListActivityNew activity = Robolectric.buildActivity(TransportListActivityNew.class).setup().get();
        // The download action of the item handler takes the file offline.
        new SimpleItemOperatorHandler(activity, null).OnDownloadClickedListener(ActionManager.ACTION_DOWNLOAD, pdf, null);

        waitUntil(() -> LibraryService.getInstance(context).getOfflineContent(pdf.getId()) != null);
        String path = FileUtils.getItemOfflinePath(context, pdf);
        // The stored copy must hold exactly the server's bytes for the item.
        assertArrayEquals(server.itemContent(pdf.getId()), bytes(path));
        assertEquals(pdf.getId(), LibraryService.getInstance(context).getLocalDownloadItems().get(0).getId());
        // The item is the first entry of both the local download list and the outline items.
        assertEquals(pdf.getId(), LibraryService.getInstance(context).getOutlineItems().get(0).getId());

        // Both callback overloads add the success flag to this final list, which the anonymous
        // class below can change but could not reassign.
        final List<Boolean> handled = new ArrayList<Boolean>();
        new RemoveOfflineTask(activity, pdf, new OnIemHandlerCallBack() {
            public void onItemHandled(int code, boolean success, Item data, Bundle bundle) {
                handled.add(success);
            }

            public void onItemHandled(int code, boolean success, Bundle bundle, Item... data) {
                handled.add(success);
            }
        }).start(new Bundle());
        // RemoveOfflineTask reports on its own schedule, so the test waits for the first report.
        // "[true]" then means exactly one report, and a successful one.
        waitUntil(() -> !handled.isEmpty());
        assertEquals("[true]", handled.toString());
        assertNull(LibraryService.getInstance(context).getOfflineContent(pdf.getId()));
        assertFalse(new File(path).exists());
        assertTrue(LibraryService.getInstance(context).getLocalDownloadItems().isEmpty());
    }

    @Test
    public void aPictureIsSavedToTheAlbumAndReportedOnce() throws Exception {
        Item logo = serverItem("logo.png");
        TransportListActivityNew activity = Robolectric.buildActivity(TransportListActivityNew.class).setup().get();
        new SimpleItemOperatorHandler(activity, null).onSaveImageToPhoto(ActionManager.ACTION_SAVEPIC_TO_PHOTO, logo, null);

        waitUntil(() -> "保存到相册成功".equals(lastToast()));
        // The sleep and the waitUntil whose condition is already true leave time for a second
        // report to arrive before the toasts are counted.
        Thread.sleep(300);
        waitUntil(() -> true);
        assertEquals(1, ShadowToast.shownToastCount());
        // The picture is saved under the name logo.jpg, and the saved file must hold the server's
        // bytes unchanged.
        File saved = new File(FileUtils.getCybezoPhotoDir(context), "logo.jpg");
        assertArrayEquals(server.itemContent(logo.getId()), bytes(saved.getPath()));
    }

    @Test
    public void aRefusedDownloadIsReportedOnce() throws Exception {
        final List<String> reports = new ArrayList<String>();
        // The listener records only faults, so the list below holds one entry per fault report.
        DownloadFileTool tool = new DownloadFileTool(new DownloadFileTool.OnDownloadUpdateListener() {
            public void onUpdate(long total, long current) {
            }

            public void onCancel() {
            }

            public void onFault() {
                reports.add("fault");
            }
        });
        // a text file has no pdf representation
        long id = server.findItemId("会议记录.txt");
        // Asks for the pdf representation of a text file. The report is checked right after the
        // call returns, so the fault must already have been reported during downloadFile.
        tool.downloadFile(SettingProvider.getCurrentService(context).getServerAddr()
                + "/file/representation_download/" + id + "?kind=pdf", context.getCacheDir().getPath(), "x.pdf");
        assertEquals("[fault]", reports.toString());
    }

    @Test
    public void aFailedOfflineCopyIsQueuedAgain() throws Exception {
        final Item txt = serverItem("会议记录.txt");
        TransportManagerNew.getInstance(context).addFileOfflineTask(txt);
        waitUntil(() -> DownloadQueueManager.isOfflineFault(txt.getId()));

        // Adding the failed item again moves its state away from download_fault at once. It then
        // fails again and no offline content is recorded.
        TransportManagerNew.getInstance(context).addFileOfflineTask(txt);
        assertNotEquals(DataTypes.Transport_State.download_fault.name(),
                DownloadQueueManager.getOfflineItemById(txt.getId()).getState());
        waitUntil(() -> DownloadQueueManager.isOfflineFault(txt.getId()));
        assertNull(LibraryService.getInstance(context).getOfflineContent(txt.getId()));
    }

    @Test
    public void stopEndsThePollerWaitingOnAFailedCopy() throws Exception {
        final Item txt = serverItem("会议记录.txt");
        TransportManagerNew.getInstance(context).addFileOfflineTask(txt);
        waitUntil(() -> DownloadQueueManager.isOfflineFault(txt.getId()));
        // After the failure, a TransportManagerNew$PoolRunnable frame is still running on some
        // thread.
        assertTrue(pollerRunning());

        TransportManagerNew.getInstance(context).stop();
        waitUntil(() -> !pollerRunning());
    }

    /**
     * Scans the stack of every live thread for a frame of TransportManagerNew's PoolRunnable, and
     * returns true at the first match.
     */
    private static boolean pollerRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().endsWith("TransportManagerNew$PoolRunnable")) {
                    return true;
                }
            }
        }
        return false;
    }
}
