/*
 * After the root's four rows load, switching to the marked category must list only the one seeded
 * marked file, and its count line must report zero folders and one file.
 */
package com.cybezo.file;

import com.cybezo.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The marked category of the main screen's file tab (MarkedFolderPageSwitcher, MarkedFragment).
 */
public class MarkedPageTest extends FilePagesTestSupport {

    @Test
    public void showsTheMarkedItems() throws Exception {
        MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        waitUntil(() -> rowNames(fileList(main)).size() == 4);

        main.replaceContent(MainActivity.CATEGORY_MARKED);
        waitForRows(main, "会议记录.txt");
        waitUntil(() -> countLine(main).contains("收藏：0 个文件夹，1 个文件"));
    }
}
