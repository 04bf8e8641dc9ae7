/*
 * Checks that tapping a file row starts the viewer for its kind, passing the tapped Item as
 * "ItemInfo" and, for pictures, a list as "ItemLists". The first test opens a picture and a pdf
 * from two seeded folders, going back to the root in between. The second fills the picture folder
 * with 200 more files and checks that the tapped one is among those handed over.
 */
package com.cybezo.file;

import android.content.Intent;

import com.cybezo.MainActivity;
import com.cybezo.model.Item;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A file row hands its file to the viewer of its kind.
 */
public class OpenFileTest extends FilePagesTestSupport {

    @Test
    public void aPictureOpensInTheImageViewerAndAPdfInThePdfViewer() throws Exception {
        MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        waitUntil(() -> rowNames(fileList(main)).size() == 4);
        clickRow(main, "图片");
        waitForRows(main, "logo.png");
        clickRow(main, "logo.png");
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals("com.cybezo.doc.ImageBrowserActivity", viewer.getComponent().getClassName());
        assertEquals("logo.png", ((Item) viewer.getSerializableExtra("ItemInfo")).getName());
        // The folder holds one seeded picture, so the list handed over has just that one entry.
        assertEquals(1, ((ArrayList<?>) viewer.getSerializableExtra("ItemLists")).size());

        main.onBackPressed();
        waitUntil(() -> rowNames(fileList(main)).size() == 4);
        clickRow(main, "文档");
        waitForRows(main, "季度报告.pdf");
        clickRow(main, "季度报告.pdf");
        viewer = shadowOf(main).getNextStartedActivity();
        assertEquals("com.cybezo.doc.MuPDFActivity", viewer.getComponent().getClassName());
        assertEquals("季度报告.pdf", ((Item) viewer.getSerializableExtra("ItemInfo")).getName());
    }

    @Test
    public void aPictureAmongTwoHundredIsAmongThoseTheViewerShows() throws Exception {
        long folder = server.findItemId("图片");
        for (int i = 0; i < 200; i++) {
            // Names are zero-padded to three digits, p000.png to p199.png, so each of the 200 is
            // distinct.
            server.uploadAs("alice@cybezo.test", folder, String.format("p%03d.png", i), new byte[]{1});
        }
        MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        waitUntil(() -> rowNames(fileList(main)).size() == 4);
        clickRow(main, "图片");
        // 201 rows: the 200 uploads plus the seeded logo.png.
        waitUntil(() -> rowNames(fileList(main)).size() == 201);
        // one of the first hundred pictures
        String picture = rowNames(fileList(main)).get(5);
        clickRow(main, picture);
        List<String> shown = new ArrayList<String>();
        for (Object item : (ArrayList<?>) shadowOf(main).getNextStartedActivity().getSerializableExtra("ItemLists")) {
            shown.add(((Item) item).getName());
        }
        assertTrue(shown.contains(picture));
    }
}
