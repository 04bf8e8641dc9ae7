/*
 * Opens the main screen signed in and checks the all-files page in several scenarios. These cover
 * the root listing with the folders before the file, its copy in the local cache, and browsing
 * into a folder and back through the switcher's stack. They also cover pull-to-refresh bringing in
 * a new folder, an empty folder's blank view, a folder deleted on the server, and a refresh
 * against an address nothing listens on. Each test first waits for the four root rows, because the
 * list loads asynchronously.
 */
package com.cybezo.file;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.cybezo.MainActivity;
import com.cybezo.R;
import com.cybezo.file.fragment.FileListFragment;
import com.cybezo.file.fragment.PageSwitcher;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.SettingProvider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The all-files page of the main screen (AllFolderPageSwitcher, AllFolderFragment).
 */
public class AllFilesPageTest extends FilePagesTestSupport {

    @Test
    public void showsTheRootFoldersFirstCachesItAndBrowsesIntoAFolderAndBack() throws Exception {
        MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        waitUntil(() -> rowNames(fileList(main)).size() == 4);
        List<String> rows = rowNames(fileList(main));
        // The file comes last, at index 3, after the three folders in any order.
        assertEquals("会议记录.txt", rows.get(3));
        assertTrue(rows.containsAll(java.util.Arrays.asList("文档", "图片", "项目资料")));
        waitUntil(() -> countLine(main).contains("全部文件：3 个文件夹，1 个文件"));
        List<String> cached = new ArrayList<String>();
        // Parent id 0 is the root, as createFolderAs also uses it; every listed row must also be
        // in that cache.
        for (Item item : LibraryService.getInstance(context).getCacheItems(0)) {
            cached.add(item.getName());
        }
        assertTrue(cached.containsAll(rows));

        clickRow(main, "文档");
        waitForRows(main, "季度报告.pdf");
        // The stack holds the root and the opened folder; the back press pops it to one.
        assertEquals(2, main.getCurrentSwitcher().getCurrentStack().size());
        waitUntil(() -> countLine(main).contains("0 个文件夹，1 个文件"));

        main.onBackPressed();
        waitUntil(() -> rowNames(fileList(main)).size() == 4);
        assertEquals(1, main.getCurrentSwitcher().getCurrentStack().size());
    }

    @Test
    public void pullToRefreshShowsNewItemsAndAnEmptyFolderShowsItsBlankPage() throws Exception {
        MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        waitUntil(() -> rowNames(fileList(main)).size() == 4);
        // The folder is created only on the server, so the list shows it only after a refresh.
        server.createFolderAs("alice@cybezo.test", 0, "空文件夹");
        PtrFrameLayout refresh = pullToRefresh(main);
        // Also waiting for the refresh to end keeps the next click from landing while the list is
        // still reloading.
        waitUntil(() -> rowNames(fileList(main)).contains("空文件夹") && !refresh.isRefreshing());

        clickRow(main, "空文件夹");
        waitUntil(() -> main.getFileListFragment().getView().findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
        assertEquals(0, rowNames(fileList(main)).size());
    }

    @Test
    public void aFolderDeletedMeanwhileSaysSoAndGoesBackToTheRoot() throws Exception {
        MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        waitUntil(() -> rowNames(fileList(main)).size() == 4);
        clickRow(main, "文档");
        waitForRows(main, "季度报告.pdf");

        server.deleteAs("alice@cybezo.test", server.findItemId("文档"));
        ((FileListFragment) main.getFileListFragment()).doUpdate(true);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("confirm") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("confirm");
        dialog.getView().findViewById(R.id.ok_button).performClick();

        PageSwitcher switcher = main.getCurrentSwitcher();
        // After OK, the switcher returns to the root (stack size one), and the root lists the
        // remaining three rows.
        waitUntil(() -> switcher.getCurrentStack().size() == 1 && rowNames(fileList(main)).size() == 3);
        assertTrue(!rowNames(fileList(main)).contains("文档"));
    }

    @Test
    public void aFailedRefreshStillEndsThePullToRefresh() throws Exception {
        MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        waitUntil(() -> rowNames(fileList(main)).size() == 4);
        // The server can no longer be reached.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        DataTypes.ServerAddr gone = new DataTypes.ServerAddr();
        gone.prifx = "http";
        gone.host = "127.0.0.1:" + closed.getLocalPort();
        gone.apiVersion = "";
        // With this address set as the service, the next refresh fails.
        SettingProvider.setService(context, gone);

        PtrFrameLayout refresh = pullToRefresh(main);
        waitUntil(() -> !refresh.isRefreshing());
        // The failed refresh ends without clearing the four rows already shown.
        assertEquals(4, rowNames(fileList(main)).size());
    }
}
