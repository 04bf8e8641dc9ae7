/*
 * Uploads a second picture into the pictures folder, opens the first one from the main screen's
 * file list, deletes both in the picture viewer, and hands the viewer's result back to the main
 * screen. deleteShownPicture goes through the viewer's more list and the bottom confirmation
 * dialog. It then waits until the viewer shows another picture or finishes, so the two calls
 * delete two different items. After the second deletion the viewer finishes by itself, and its
 * result lists both deleted items.
 */
package com.cybezo.doc;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.dialog.BottomSlidinDialog;
import com.cybezo.file.FilePagesTestSupport;
import com.cybezo.model.Item;
import com.cybezo.utils.SettingProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures deleted in the picture viewer go back to the folder list once each, and the list drops
 * them (the list's request 6).
 */
public class DeleteFromViewerTest extends FilePagesTestSupport {

    @Test
    public void theDeletedPicturesLeaveTheList() throws Exception {
        // The new picture copies the first one's content, so the folder holds two pictures for the
        // viewer to page between.
        server.uploadAs("alice@cybezo.test", server.findItemId("图片"), "logo2.png",
                server.itemContent(server.findItemId("logo.png")));
        final MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        // Marks this first-use guide as already seen before the viewer opens.
        SettingProvider.setGuideBrowserHostory(context, true);
        waitUntil(() -> rowNames(fileList(main)).contains("图片"));
        clickRow(main, "图片");
        waitUntil(() -> rowNames(fileList(main)).size() == 2);
        clickRow(main, "logo.png");
        // Robolectric records the viewer intent instead of launching it, so the test builds the
        // viewer from that intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        final ImageBrowserActivity viewer = Robolectric.buildActivity(ImageBrowserActivity.class, opened).setup().get();

        deleteShownPicture(viewer);
        deleteShownPicture(viewer);
        // Deleting the last remaining picture ends the viewer, so isFinishing turns true without a
        // back press.
        waitUntil(viewer::isFinishing);
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(2, ((ArrayList<?>) result.getSerializableExtra("deleted_items")).size());

        // receiveResult delivers the viewer's result to the main screen as the answer to the
        // intent it started.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, result);
        waitUntil(() -> rowNames(fileList(main)).isEmpty());
        // The deleted item sits in the server's trash rather than being gone outright.
        assertTrue(server.isInTrash(server.findItemId("logo2.png")));
    }

    /** More, then the delete row, then the confirmation's OK. */
    private static void deleteShownPicture(final ImageBrowserActivity viewer) throws Exception {
        // The item shown before deleting, compared by reference at the end to tell that the viewer
        // has moved on.
        final Item shown = viewer.currentItem;
        viewer.findViewById(R.id.More).performClick();
        ListView more = (ListView) viewer.findViewById(R.id.desc);
        // Each row is a map with a "text" entry; the loop clicks the row labelled with the delete
        // text and passes over any row that is not a map.
        for (int i = 0; i < more.getCount(); i++) {
            Object row = more.getItemAtPosition(i);
            if (row instanceof Map && "删除".equals(((Map<?, ?>) row).get("text"))) {
                more.performItemClick(null, i, 0);
            }
        }
        waitUntil(() -> viewer.getSupportFragmentManager().findFragmentByTag("PopDialog") != null);
        BottomSlidinDialog confirm = (BottomSlidinDialog) viewer.getSupportFragmentManager().findFragmentByTag("PopDialog");
        ((ListView) confirm.getDialog().findViewById(R.id.dialog_list)).performItemClick(null, 1, 0);
        // Either condition ends the wait: the first deletion moves the viewer to the remaining
        // picture, and the second finishes it.
        waitUntil(() -> viewer.isFinishing() || viewer.currentItem != shown);
    }
}
