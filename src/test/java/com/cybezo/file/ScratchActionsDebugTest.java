package com.cybezo.file;

import com.cybezo.MainActivity;
import org.junit.Test;

public class ScratchActionsDebugTest extends FilePagesTestSupport {
    @Test
    public void debug() throws Exception {
        MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        waitUntil(() -> rowNames(fileList(main)).size() == 4);
        main.replaceContent(MainActivity.CATEGORY_MARKED);
        for (int k = 0; k < 3; k++) {
            try { waitUntil(() -> false); } catch (AssertionError e) { }
            com.cybezo.file.fragment.PageSwitcher s = main.getCurrentSwitcher();
            System.out.println("DBG sw=" + s + " added=" + (s == null ? null : s.isAdded()) + " view=" + (s == null ? null : s.getView())
               + " page=" + (s == null ? null : s.getCurrentPage()) + " frags=" + main.getSupportFragmentManager().getFragments());
        }
    }
}
