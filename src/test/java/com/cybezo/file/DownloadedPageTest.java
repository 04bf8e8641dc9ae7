/*
 * Checks the downloaded category of the file tab. Each test signs in, waits for the root's four
 * seeded rows, and writes offline records into LibraryService as the offline job would. It then
 * switches the page with replaceContent. The first test expects the one recorded file and its
 * count line. The second records two files, cancels the top row's offline copy through its
 * expanded menu bar and more menu, and checks that the row moving up is not shown with an open
 * bar.
 */
package com.cybezo.file;

import android.view.View;
import android.widget.ListView;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.model.Item;
import com.cybezo.model.LocalcontentItem;
import com.cybezo.orm.LibraryService;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The downloaded category of the main screen's file tab (OutLineFragmentPage).
 */
public class DownloadedPageTest extends FilePagesTestSupport {

    @Test
    public void showsTheFilesKeptOffline() throws Exception {
        MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        // The root's items are read from the local cache below, so this waits for the first load
        // to finish before recording anything.
        waitUntil(() -> rowNames(fileList(main)).size() == 4);
        // What the offline job records once it has downloaded a file of the listed folder.
        for (Item item : LibraryService.getInstance(context).getCacheItems(0)) {
            if ("会议记录.txt".equals(item.getName())) {
                LocalcontentItem local = new LocalcontentItem(item);
                local.setPath(context.getFilesDir() + "/会议记录.txt");
                LibraryService.getInstance(context).inserOfflineContent(local);
            }
        }

        main.replaceContent(MainActivity.CATEGORY_DOWNLOADED);
        waitForRows(main, "会议记录.txt");
        waitUntil(() -> countLine(main).contains("离线文件：0 个文件夹，1 个文件"));
    }

    @Test
    public void cancellingTheOpenRowsOfflineCopyLeavesTheNextRowClosed() throws Exception {
        MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        waitUntil(() -> rowNames(fileList(main)).size() == 4);
        for (String name : new String[]{"季度报告.pdf", "logo.png"}) {
            LocalcontentItem local = new LocalcontentItem(server.findItem(name).toJavaObject(Item.class));
            local.setPath(context.getFilesDir() + "/" + name);
            LibraryService.getInstance(context).inserOfflineContent(local);
        }
        main.replaceContent(MainActivity.CATEGORY_DOWNLOADED);
        waitUntil(() -> rowNames(fileList(main)).size() == 2);
        List<String> names = rowNames(fileList(main));

        // Opening the top row's menu bar sets up the case under test: once that row is gone, the
        // row view now at position 0 must show its bar closed.
        row(main, names.get(0)).findViewById(R.id.item_expand).performClick();
        moreMenu(main, names.get(0), main.getString(R.string.cancel_offline));
        ((ListView) dialog(main, "cancelOffine").getView().findViewById(R.id.dialog_list)).performItemClick(null, 1, 1);

        waitForRows(main, names.get(1));
        assertEquals(View.GONE, fileList(main).getChildAt(0).findViewById(R.id.item_menu_bar).getVisibility());
    }
}
