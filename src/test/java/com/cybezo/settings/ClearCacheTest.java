/*
 * Checks the clear-cache screen from end to end. It first makes an offline copy of a server item,
 * so the screen opens showing a size other than "0B". Tapping the clean row must then bring the
 * shown size to "0B" and empty the folder two levels above the copy. The size is filled in after
 * the screen is built, so each check polls with waitUntil instead of reading it once.
 */
package com.cybezo.settings;

import com.cybezo.R;
import com.cybezo.model.Item;
import com.cybezo.orm.LibraryService;
import com.cybezo.transport.TransferTestSupport;
import com.cybezo.transport.TransportManagerNew;
import com.cybezo.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * The clear-cache screen measures the cache folders and offline copies and deletes them.
 */
public class ClearCacheTest extends TransferTestSupport {

    @Test
    public void clearingEmptiesTheOfflineCopiesAndShowsZero() throws Exception {
        final Item pdf = serverItem("季度报告.pdf");
        TransportManagerNew.getInstance(context).addFileOfflineTask(pdf);
        // The offline record appears only once the download has finished, so the copy's path is
        // read after the file is on disk.
        waitUntil(() -> LibraryService.getInstance(context).getOfflineContent(pdf.getId()) != null);
        File offlineCopy = new File(FileUtils.getItemOfflinePath(context, pdf));

        final ClearCacheActivity activity = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
        waitUntil(() -> !text(activity, R.id.userinfo_server_space).isEmpty());
        assertNotEquals("0B", text(activity, R.id.userinfo_server_space));

        activity.findViewById(R.id.lin_clean_cache).performClick();
        waitUntil(() -> "0B".equals(text(activity, R.id.userinfo_server_space)));
        // The copy's grandparent folder is the one expected to be emptied. list returns null when
        // that folder no longer exists, and the assertion accepts that as well as an empty array.
        String[] left = offlineCopy.getParentFile().getParentFile().list();
        assertFalse(left != null && left.length > 0);
    }
}
