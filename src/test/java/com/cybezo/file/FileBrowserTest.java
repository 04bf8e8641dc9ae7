/*
 * Starts FileBrowserActivity with a hand-built folder Item in "root_item", holding only the seeded
 * folder's server id, its name and the folder type. It then waits until the file list shows
 * exactly that folder's one file.
 */
package com.cybezo.file;

import android.content.Intent;
import android.widget.ListView;

import com.cybezo.R;
import com.cybezo.model.Item;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * FileBrowserActivity browses from the item it is given ("root_item").
 */
public class FileBrowserTest extends FilePagesTestSupport {

    @Test
    public void browsesFromTheRootItem() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        Item root = new Item(server.findItemId("文档"));
        root.setName("文档");
        root.setType("folder");
        Intent intent = new Intent(context, FileBrowserActivity.class).putExtra("root_item", root);
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        waitUntil(() -> {
            // The fragment and its view appear only after the activity sets them up, so each poll
            // allows both to be absent; rowNames then gives an empty list.
            ListView list = browser.getFileListFragment() == null || browser.getFileListFragment().getView() == null ? null
                    : (ListView) browser.getFileListFragment().getView().findViewById(R.id.file_list);
            return Arrays.asList("季度报告.pdf").equals(rowNames(list));
        });
    }
}
