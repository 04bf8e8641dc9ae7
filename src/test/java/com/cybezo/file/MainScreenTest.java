package com.cybezo.file;

import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.MainActivity;
import com.cybezo.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen around its pages: the unread count on the message tab and the transfer list.
 */
public class MainScreenTest extends FilePagesTestSupport {

    @Test
    public void showsTheUnreadCountAndOpensTheTransferList() throws Exception {
        MainActivity main = openMainScreen("alice@cybezo.test", "alice123");
        final View badge = main.findViewById(R.id.unread_count);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE && "3".equals(text(main, R.id.unread_count)));

        // Lets the message tab's first load (which reports the same count) finish first.
        final long settled = System.currentTimeMillis() + 1500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        CybezoRedirector.actionUnreadCountChange(main, 0);
        waitUntil(() -> badge.getVisibility() == View.GONE);

        main.findViewById(R.id.tab_transport).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.cybezo.tran.TransportListActivityNew", started.intent.getComponent().getClassName());
        assertEquals(com.cybezo.baseutils.ConstValues.Request_transport_list, started.requestCode);
    }
}
