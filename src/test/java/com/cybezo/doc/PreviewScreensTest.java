/*
 * Starts the review PDF preview and the shared-picture preview straight from intents carrying the
 * item and their extras, then checks what each screen shows.
 */
package com.cybezo.doc;

import android.content.Intent;
import android.view.View;

import com.cybezo.R;
import com.cybezo.model.Item;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * The review and shared-link previews, which no screen of the program starts yet: opened
 * with their extras, they show the file without the viewers' toolbar.
 */
public class PreviewScreensTest extends ViewerTestSupport {

    @Test
    public void aReviewPreviewShowsThePdfOfTheReviewWithoutTheToolbar() throws Exception {
        signInAlice();
        Item report = named(filesOf("文档"), "季度报告.pdf");
        Intent intent = new Intent(context, ReviewDetailMupdfActivity.class)
                .putExtra("ItemInfo", report).putExtra("review_id", 7L);
        final ReviewDetailMupdfActivity preview = Robolectric.buildActivity(ReviewDetailMupdfActivity.class, intent).setup().get();
        // The core and the reader both appear asynchronously, so the wait covers both before the
        // pages are counted.
        waitUntil(() -> preview.core != null && PdfViewerTest.reader(preview) != null);

        // One page is the report as seeded, since this test uploads nothing over it.
        assertEquals(1, preview.core.countPages());
        assertEquals(View.GONE, preview.findViewById(R.id.linButtons).getVisibility());
    }

    @Test
    public void aSharedPictureAlreadyOpenToTheUserShowsTheToolbar() throws Exception {
        signInAlice();
        Item logo = named(filesOf("图片"), "logo.png");
        Intent intent = new Intent(context, ShareInfoImageBrowser.class)
                .putExtra("ItemInfo", logo).putExtra("has_access_already", true);
        ShareInfoImageBrowser preview = Robolectric.buildActivity(ShareInfoImageBrowser.class, intent).setup().get();

        assertEquals(View.VISIBLE, preview.findViewById(R.id.lowerButtons).getVisibility());
    }
}
