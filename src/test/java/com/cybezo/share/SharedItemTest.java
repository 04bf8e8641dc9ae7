/*
 * Covers the screen shown for an item that already has a link. It shows the link and its expiry,
 * copies the link, shares it again through the SMS channel and deletes it. It also changes the
 * access of a collaborators link from the settings screen, and refuses to share an expired link.
 * Shares are set up directly on the test server or through NetworkManager, and the item is then
 * fetched again so that its shared flag is current. Results are read both from the server and from
 * the intents the screens return.
 */
package com.cybezo.share;

import android.content.Intent;
import android.widget.CheckBox;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Item;
import com.cybezo.model.access.Access;
import com.cybezo.network.NetworkManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen of a shared item: its link, sharing it again, its permissions, deleting it.
 */
public class SharedItemTest extends ShareTestSupport {

    /**
     * For an item that is already shared, the share action starts SharePermissionsSetting instead
     * of the chooser. The link text is filled in after loading, so the helper waits until it is
     * present and not empty.
     */
    private SharePermissionsSetting openSharedItem(Item item) throws Exception {
        BaseActivity host = host();
        new SimpleItemOperatorHandler(host, null).OnShareClickedListener(ActionManager.ACTION_SHARED, item, null);
        final SharePermissionsSetting screen = followStart(host, SharePermissionsSetting.class);
        waitUntil(() -> screen.findViewById(R.id.share_linked) != null && !text(screen, R.id.share_linked).isEmpty());
        return screen;
    }

    @Test
    public void showsAndCopiesTheLinkSharesItAgainAndDeletesIt() throws Exception {
        long id = server.findItemId("文档");
        // shareAs's result is passed to shareUrl as the link's unique name to build the URL the
        // screen should show.
        String url = shareUrl(server.shareAs("alice@cybezo.test", id));
        Item item = aliceRootItem("文档");
        assertTrue(item.checkShared());
        final SharePermissionsSetting screen = openSharedItem(item);
        assertEquals(url, text(screen, R.id.share_linked));
        // The link was created without a due time, so the screen shows the never-expires label.
        assertEquals("永不过期", text(screen, R.id.share_endtime));
        screen.findViewById(R.id.lin_shareurl).performClick();
        assertEquals(url, clipboard(screen));

        // On this screen the title-bar confirm reopens the share chooser, from which the SMS
        // channel is picked.
        confirm(screen);
        choose(screen, "短信");
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body ends with the link's URL.
        assertTrue(sms.getStringExtra("sms_body").endsWith(url));

        screen.findViewById(R.id.lin_delete).performClick();
        idle();
        // Deletion is confirmed through the pop dialog. The link is then gone from the server, and
        // the returned item is no longer flagged as shared.
        popConfirm(screen);
        waitUntil(screen::isFinishing);
        assertNull(server.shareLinkOf(id));
        assertFalse(((Item) shadowOf(screen).getResultIntent().getSerializableExtra("ItemInfo")).checkShared());
    }

    @Test
    public void resetsThePermissionsOfALinkForCollaboratorsAsSuch() throws Exception {
        Item item = aliceRootItem("会议记录.txt");
        DataTypes.ShareAction action = new DataTypes.ShareAction();
        action.access = Access.collaborators;
        // The share is created through the network layer with collaborators access, without using
        // the UI.
        NetworkManager.getInstance(context).sendFileShare(item.getId(), action, null);
        final long id = item.getId();
        SharePermissionsSetting screen = openSharedItem(aliceRootItem("会议记录.txt"));

        screen.findViewById(R.id.reset_permission).performClick();
        final ShareLinkSettingActivity settings = followStart(screen, ShareLinkSettingActivity.class);
        // The loading view is hidden once the settings have been read from the server, and the
        // collaborators box is then checked.
        waitUntil(() -> settings.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
        assertTrue(((CheckBox) settings.findViewById(R.id.open_term).findViewById(R.id.group_check)).isChecked());
        assertEquals("collaborators", server.shareLinkOf(id).getString("access"));

        // Tapping open_group changes the access on the server straight away, to company, with no
        // confirmation step.
        settings.findViewById(R.id.open_group).performClick();
        waitUntil(() -> settings.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
        assertEquals("company", server.shareLinkOf(id).getString("access"));
        // Going back returns the changed link in the result intent under the SharedLink key.
        settings.onBackPressed();
        DataTypes.SharedLink link = (DataTypes.SharedLink) shadowOf(settings).getResultIntent().getSerializableExtra("SharedLink");
        assertEquals("company", link.access);
    }

    @Test
    public void anExpiredLinkCannotBeSharedAgainAndSaysSo() throws Exception {
        long id = server.findItemId("图片");
        server.shareAs("alice@cybezo.test", id);
        // The due time is in seconds and set two days in the past: now divided by 1000, minus
        // 172,800.
        server.setShareDueTime(id, System.currentTimeMillis() / 1000 - 2 * 24 * 3600);
        BaseActivity host = host();
        CybezoRedirector.sendShare(host, aliceRootItem("图片"));
        final SharePermissionsSetting screen = followStart(host, SharePermissionsSetting.class);
        // The screen reports the expiry in a dialog fragment tagged "expired".
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("expired") != null);
        assertEquals("当前链接已过期，请更改截止日期或删除后重新分享",
                text(screen.getSupportFragmentManager().findFragmentByTag("expired").getView(), R.id.message));
        // The title-bar confirm is disabled, so the link cannot be shared again.
        assertFalse(screen.actionBar.findViewById(R.id.action_confirm).isEnabled());
        assertEquals("已过期", text(screen, R.id.share_endtime));
    }

    /**
     * Reads the text of the TextView with this id under the given view, such as the expired
     * dialog's view.
     */
    private static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
