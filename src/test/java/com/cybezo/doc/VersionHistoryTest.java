/*
 * Uploads a two-page report over the seeded one so the file has two versions, opens its history
 * through CybezoRedirector, and taps the second row to open the older version in
 * OriginMupdfActivity.
 */
package com.cybezo.doc;

import android.app.Activity;
import android.widget.ListView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.file.OriginVersionActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The version history lists a file's versions, newest first, and opens an older one in the
 * viewer of its kind.
 */
public class VersionHistoryTest extends ViewerTestSupport {

    @Test
    public void listsTheVersionsAndOpensTheOlderOne() throws Exception {
        signInAlice();
        server.uploadAs(ALICE, server.findItemId("文档"), "季度报告.pdf", pdf(2, null));
        Activity host = host();
        CybezoRedirector.gotoFileOriginVersion(host, named(filesOf("文档"), "季度报告.pdf"));
        OriginVersionActivity history = followStart(host, OriginVersionActivity.class);
        final ListView versions = (ListView) history.findViewById(R.id.origin_list);
        // The history loads asynchronously; two rows means both versions have arrived.
        waitUntil(() -> versions.getAdapter().getCount() == 2);

        // Position 1 is the second row, the older version; its single page tells it apart from the
        // two-page upload.
        versions.performItemClick(null, 1, versions.getItemIdAtPosition(1));
        final OriginMupdfActivity older = followStart(history, OriginMupdfActivity.class);
        waitUntil(() -> older.core != null && PdfViewerTest.reader(older) != null);
        assertEquals(1, older.core.countPages());
        assertEquals("季度报告.pdf", text(older, R.id.title));
    }
}
