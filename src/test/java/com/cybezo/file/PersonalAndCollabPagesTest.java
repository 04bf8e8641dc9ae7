/*
 * Switches the file tab's category: the personal page must show three rows without 项目资料, and the
 * collaboration page only that folder, whose seeded file appears after opening it.
 */
package com.cybezo.file;

import com.cybezo.MainActivity;

import org.junit.Test;

/**
 * The personal and collaboration categories of the main screen's file tab.
 */
public class PersonalAndCollabPagesTest extends FilePagesTestSupport {

    @Test
    public void personalShowsWhatTheUserCreatedAndCollabTheFoldersOthersShared() throws Exception {
        MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        waitUntil(() -> rowNames(fileList(main)).size() == 4);

        main.replaceContent(MainActivity.CATEGORY_PERSIONAL);
        waitUntil(() -> rowNames(fileList(main)).size() == 3 && !rowNames(fileList(main)).contains("项目资料"));

        main.replaceContent(MainActivity.CATEGORY_COLLAB);
        waitForRows(main, "项目资料");
        clickRow(main, "项目资料");
        waitForRows(main, "计划.txt");
    }
}
