package com.cybezo.file;

import android.content.Intent;

import com.cybezo.MainActivity;
import com.cybezo.model.Item;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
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
}
