/*
 * Drives the share link settings screen, opened from a plain host screen, and checks two of its
 * rules against the test server's record of the link. One test turns the deadline switch on
 * without choosing a date. The screen must ask for confirmation, and no link may exist until that
 * is accepted, after which the link has no due time. The other test checks that the password
 * dialog stays open and leaves the field unset while the two entries differ, and that equal
 * entries mask the field.
 */
package com.cybezo.share;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Item;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the share link settings: a deadline or password asked for must be given, and the
 * repeated password must match.
 */
public class ShareLinkSettingsTest extends ShareTestSupport {

    /**
     * Sends the share request through CybezoRedirector with the copy label as the channel, and
     * returns the settings activity that the request started. Each call builds a new host screen.
     */
    private ShareLinkSettingActivity openSettings(Item item) {
        BaseActivity host = host();
        CybezoRedirector.sendShare(host, item, host.getString(R.string.copy));
        return followStart(host, ShareLinkSettingActivity.class);
    }

    @Test
    public void aDeadlineTurnedOnButClearedIsAskedAboutBeforeSharing() throws Exception {
        Item item = aliceRootItem("会议记录.txt");
        final ShareLinkSettingActivity settings = openSettings(item);
        settings.findViewById(R.id.tag_switcher).performClick();
        // With the switch on but no date chosen, the date field still shows the unset label.
        assertEquals("未设置", ((android.widget.TextView) settings.findViewById(R.id.datetime)).getText().toString());
        confirm(settings);
        assertEquals(settings.getString(R.string.diedline_notset_continue), popMessage(settings));
        // Nothing has been sent before the pop confirmation is accepted, so the server holds no
        // link for the item yet.
        assertNull(server.shareLinkOf(item.getId()));

        popConfirm(settings);
        waitUntil(settings::isFinishing);
        // Accepting goes ahead without a deadline: a link now exists, but it has no due_time.
        assertNull(server.shareLinkOf(item.getId()).getString("due_time"));
    }

    @Test
    public void thePasswordIsSetOnlyWhenTypedTwiceAlike() throws Exception {
        ShareLinkSettingActivity settings = openSettings(aliceRootItem("会议记录.txt"));
        settings.findViewById(R.id.enable_password).performClick();
        settings.findViewById(R.id.lin_setpassword).performClick();
        idle();
        // The password dialog is a child of the permission panel fragment and is tagged with the
        // setpassword string.
        DialogFragment password = (DialogFragment) settings.getSupportFragmentManager().findFragmentById(R.id.permission_panel)
                .getChildFragmentManager().findFragmentByTag(settings.getString(R.string.setpassword));
        ((EditText) password.getDialog().findViewById(R.id.password)).setText("s3cret");
        ((EditText) password.getDialog().findViewById(R.id.repeat)).setText("s3cre7");
        // The two entries differ by one character, so the toast reports the mismatch and the
        // dialog stays on screen.
        password.getDialog().findViewById(R.id.ok_button).performClick();
        assertEquals("两次输入的密码不一致", lastToast());
        assertTrue(password.getDialog().isShowing());
        assertEquals("未设置", text(settings, R.id.password));

        ((EditText) password.getDialog().findViewById(R.id.repeat)).setText("s3cret");
        // The entries now match, so the dialog accepts them and the field shows the masked value.
        password.getDialog().findViewById(R.id.ok_button).performClick();
        assertEquals("******", text(settings, R.id.password));
    }
}
