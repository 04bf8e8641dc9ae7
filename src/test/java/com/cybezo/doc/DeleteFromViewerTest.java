package com.cybezo.doc;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cybezo.R;
import com.cybezo.dialog.BottomSlidinDialog;
import com.cybezo.file.FileBrowserActivity;
import com.cybezo.model.Item;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pictures deleted in the picture viewer go back to the folder list once each, and the list drops
 * them.
 */
public class DeleteFromViewerTest extends ViewerTestSupport {

    @Test
    public void theDeletedPicturesLeaveTheList() throws Exception {
        signInAlice();
        long pictures = server.findItemId("图片");
        server.uploadAs(ALICE, pictures, "logo2.png", server.itemContent(server.findItemId("logo.png")));
        Item root = new Item(pictures);
        root.setName("图片");
        root.setType("folder");
        final FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class,
                new Intent(context, FileBrowserActivity.class).putExtra("root_item", root)).setup().get();
        waitUntil(() -> list(browser) != null && list(browser).getChildCount() == 2);
        ListView rows = list(browser);
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        Intent opened = shadowOf(browser).getNextStartedActivity();
        final ImageBrowserActivity viewer = Robolectric.buildActivity(ImageBrowserActivity.class, opened).setup().get();

        deleteShownPicture(viewer);
        deleteShownPicture(viewer);
        waitUntil(viewer::isFinishing);
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(2, ((ArrayList<?>) result.getSerializableExtra("deleted_items")).size());

        shadowOf(browser).receiveResult(opened, Activity.RESULT_OK, result);
        waitUntil(() -> list(browser).getChildCount() == 0);
        assertTrue(server.isInTrash(server.findItemId("logo2.png")));
    }

    /** More, then the delete row, then the confirmation's OK. */
    private void deleteShownPicture(final ImageBrowserActivity viewer) throws Exception {
        final Item shown = viewer.currentItem;
        ListView more = (ListView) viewer.findViewById(R.id.desc);
        for (int i = 0; i < more.getCount(); i++) {
            Object row = more.getItemAtPosition(i);
            if (row instanceof Map && "删除".equals(((Map<?, ?>) row).get("text"))) {
                more.performItemClick(null, i, 0);
            }
        }
        BottomSlidinDialog confirm = (BottomSlidinDialog) viewer.getSupportFragmentManager().findFragmentByTag("PopDialog");
        ((ListView) confirm.getDialog().findViewById(R.id.dialog_list)).performItemClick(null, 1, 0);
        waitUntil(() -> viewer.isFinishing() || viewer.currentItem != shown);
    }

    private static ListView list(FileBrowserActivity browser) {
        return browser.getFileListFragment() == null || browser.getFileListFragment().getView() == null ? null
                : (ListView) browser.getFileListFragment().getView().findViewById(R.id.file_list);
    }
}
