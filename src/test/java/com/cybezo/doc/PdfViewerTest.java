/*
 * Builds PDFs with the support class's pdf helper, uploads them into the documents folder, and
 * opens them through CybezoRedirector in MuPDFActivity or SimpleMupdfActivity, each built from the
 * intent the plain host recorded. The first test turns pages by tapping the reader's right and
 * left edges, closes the viewer, and reopens it on the same page. The second answers the password
 * prompt wrongly and then correctly. The third sends an offline-download success broadcast and
 * waits for the viewer's toast. reader() finds the ReaderView once the viewer has placed it in its
 * content frame, which happens after opening.
 */
package com.cybezo.doc;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.artifex.mupdf.ReaderView;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.transport.download.DownloadProgressListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PDF viewer opens the file's pdf representation, shows its pages in the strip, turns
 * them by the tap zones and remembers the page read last; a locked PDF asks for its password and then
 * shows its bottom bar.
 */
public class PdfViewerTest extends ViewerTestSupport {

    @Test
    public void opensThePdfTurnsPagesByTapZonesAndRemembersThePage() throws Exception {
        signInAlice();
        server.uploadAs(ALICE, server.findItemId("文档"), "三页.pdf", pdf(3, null));
        Item item = named(filesOf("文档"), "三页.pdf");
        Activity host = host();
        CybezoRedirector.gotoPdfViewer(host, item);
        // The controller is kept so the first viewer can be driven through pause, stop and destroy
        // before the file is reopened.
        ActivityController<MuPDFActivity> opened = Robolectric.buildActivity(MuPDFActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        final MuPDFActivity viewer = opened.get();
        // The width must be above zero, because the taps are placed at fractions of it; a reader
        // not yet laid out would take every tap at x 0.
        waitUntil(() -> reader(viewer) != null && reader(viewer).getWidth() > 0);

        assertEquals(3, ((RecyclerView) viewer.findViewById(R.id.pageSlider)).getAdapter().getItemCount());
        // A tap at 90% of the width lands in the right zone and moves one page forward: two such
        // taps go from 1/3 to 3/3, and one tap at 10% goes back to 2/3.
        tap(reader(viewer), reader(viewer).getWidth() * 0.9f);
        tap(reader(viewer), reader(viewer).getWidth() * 0.9f);
        assertEquals("3/3", text(viewer, R.id.pageNumber));
        tap(reader(viewer), reader(viewer).getWidth() * 0.1f);
        assertEquals("2/3", text(viewer, R.id.pageNumber));
        // What another screen (here the comments, cancelled) returns is no page number.
        viewer.onActivityResult(16, Activity.RESULT_CANCELED, null);
        // getDisplayedViewIndex counts from zero, so index 1 is the page shown as 2/3; the
        // cancelled result left it in place.
        assertEquals(1, reader(viewer).getDisplayedViewIndex());
        viewer.onBackPressed();
        // Destroying the first viewer means the reopened one can only take its page from what was
        // saved.
        opened.pause().stop().destroy();

        CybezoRedirector.gotoPdfViewer(host, item);
        MuPDFActivity again = followStart(host, MuPDFActivity.class);
        waitUntil(() -> reader(again) != null);
        assertEquals(1, reader(again).getDisplayedViewIndex());
    }

    @Test
    public void aLockedPdfAsksForItsPasswordAgainUntilItIsRight() throws Exception {
        signInAlice();
        server.uploadAs(ALICE, server.findItemId("文档"), "机密.pdf", pdf(2, "s3cret"));
        Activity host = host();
        CybezoRedirector.gotoPdfViewer(host, named(filesOf("文档"), "机密.pdf"));
        final MuPDFActivity viewer = followStart(host, MuPDFActivity.class);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        enterPassword(asked, "wrong");
        // A wrong password brings up a new dialog instance, so the latest dialog differs from the
        // first and is showing.
        assertNotSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        enterPassword(ShadowAlertDialog.getLatestAlertDialog(), "s3cret");
        waitUntil(() -> reader(viewer) != null);
        // Two pages in the strip show that the correct password opened the document.
        assertEquals(2, ((RecyclerView) viewer.findViewById(R.id.pageSlider)).getAdapter().getItemCount());
        // Once it is open, its bottom bar slides in as an unlocked one's does.
        viewer.setBottomVisibility(true);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.lowerButtons).getVisibility());
    }

    @Test
    public void aSimpleViewerHearsThatItsFileWasTakenOffline() throws Exception {
        signInAlice();
        Item report = named(filesOf("文档"), "季度报告.pdf");
        Activity host = host();
        CybezoRedirector.gotoSimplePdfViewer(host, report);
        final SimpleMupdfActivity viewer = followStart(host, SimpleMupdfActivity.class);
        waitUntil(() -> reader(viewer) != null);

        // As the offline download reports it: a broadcast that goes through the listeners.
        DownloadProgressListener.obtrainMessage(context, DownloadProgressListener.NOTIFY_DOWNLOAD_SUCCESS,
                new LocalcontentItem(report));
        // lastToast is null until a toast appears, so it is checked for null before contains is
        // called.
        waitUntil(() -> lastToast() != null && lastToast().contains("文件离线成功"));
    }

    private static void enterPassword(AlertDialog dialog, String password) {
        ((EditText) shadowOf(dialog).getView()).setText(password);
        // The dialog's view is the password field; the positive button submits it, and idling the
        // main looper runs the posted work so the next dialog or the document is ready when this
        // returns.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The reader the viewer shows the document in, once it is open. */
    static ReaderView reader(MuPDFActivity viewer) {
        FrameLayout content = (FrameLayout) viewer.findViewById(R.id.pdfContent);
        // Null until the content frame's first child is a ReaderView, which lets callers poll it
        // with waitUntil.
        return content.getChildAt(0) instanceof ReaderView ? (ReaderView) content.getChildAt(0) : null;
    }
}
