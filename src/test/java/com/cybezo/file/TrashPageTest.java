/*
 * Moves a seeded file to the trash on the server before the app starts, so the root shows three
 * rows. On the trash page, tapping the row must start no activity, and expanding it must show the
 * trash menu bar instead of the normal one.
 */
package com.cybezo.file;

import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trash category of the main screen's file tab (TrashFolderPageSwitcher, TrashFragment).
 */
public class TrashPageTest extends FilePagesTestSupport {

    @Test
    public void showsTheTrashWithItsOwnRowMenuAndOpensNoRow() throws Exception {
        server.deleteAs("alice@cybezo.test", server.findItemId("会议记录.txt"));
        MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        waitUntil(() -> rowNames(fileList(main)).size() == 3);

        main.replaceContent(MainActivity.CATEGORY_TRASH);
        waitForRows(main, "会议记录.txt");
        clickRow(main, "会议记录.txt");
        assertNull(shadowOf(main).getNextStartedActivity());

        View row = fileList(main).getChildAt(0);
        row.findViewById(R.id.item_expand).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_menu_bar_trash).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_menu_bar).getVisibility());
    }
}
