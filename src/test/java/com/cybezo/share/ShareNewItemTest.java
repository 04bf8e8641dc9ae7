/*
 * Follows an item that is not shared yet through the share chooser, the link settings and the
 * copy-link channel. Each choice made on screen is then checked against the link the test server
 * stored: collaborators-only access, downloads disabled, the password, and the due time. The test
 * finally checks the clipboard and the item returned to the caller. Dialogs are found through the
 * permission panel's child fragment manager, and idle() runs the main looper so that each dialog
 * is attached before it is read.
 */
package com.cybezo.share;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cybezo.R;
import com.cybezo.baseutils.ActionManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.itemcallback.SimpleItemOperatorHandler;
import com.cybezo.model.Item;

import org.joda.time.DateTime;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An item that is not shared yet goes through the chooser and the link settings to the
 * chosen channel.
 */
public class ShareNewItemTest extends ShareTestSupport {

    @Test
    public void sharesAFileWithTheChosenSettingsAndCopiesItsLink() throws Exception {
        Item item = aliceRootItem("会议记录.txt");
        BaseActivity host = host();
        // Sharing an item that is not yet shared opens the chooser on the host screen.
        new SimpleItemOperatorHandler(host, null).OnShareClickedListener(ActionManager.ACTION_SHARED, item, null);
        idle();
        // The chooser lists its channels in this fixed order.
        assertEquals(Arrays.asList("同事", "微信", "QQ", "复制链接", "短信", "邮件"), channels(host));
        choose(host, "复制链接");

        final ShareLinkSettingActivity settings = followStart(host, ShareLinkSettingActivity.class);
        // Per the server checks below, open_term limits access to collaborators and downloadable
        // disables downloads.
        settings.findViewById(R.id.open_term).performClick();
        settings.findViewById(R.id.downloadable).performClick();
        settings.findViewById(R.id.datetime).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.permission_panel).getChildFragmentManager().findFragmentByTag("dataSelected")).getDialog();
        DateTime due = DateTime.now().plusDays(10);
        // DatePickerDialog counts months from zero, while Joda's getMonthOfYear runs from 1 to 12,
        // so the value is reduced by one; a due date in March passes 2.
        picker.updateDate(due.getYear(), due.getMonthOfYear() - 1, due.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(due.toString("yyyy-MM-dd"), ((TextView) settings.findViewById(R.id.datetime)).getText().toString());
        settings.findViewById(R.id.enable_password).performClick();
        settings.findViewById(R.id.lin_setpassword).performClick();
        idle();
        DialogFragment password = (DialogFragment) settings.getSupportFragmentManager().findFragmentById(R.id.permission_panel)
                .getChildFragmentManager().findFragmentByTag(settings.getString(R.string.setpassword));
        ((EditText) password.getDialog().findViewById(R.id.password)).setText("s3cret");
        ((EditText) password.getDialog().findViewById(R.id.repeat)).setText("s3cret");
        password.getDialog().findViewById(R.id.ok_button).performClick();
        confirm(settings);
        waitUntil(settings::isFinishing);

        JSONObject link = server.shareLinkOf(item.getId());
        assertEquals("collaborators", link.getString("access"));
        assertTrue(link.getBooleanValue("disable_download"));
        assertEquals("s3cret", link.getString("password"));
        // The stored due time is the last second of the chosen day. The code takes the start of
        // the next day in the JVM's default zone, converts it to seconds and subtracts one. A
        // start of 1,000,000,000,000 ms gives 999,999,999.
        assertEquals(due.withTimeAtStartOfDay().plusDays(1).getMillis() / 1000 - 1, link.getLongValue("due_time"));
        // The copy-link channel puts the URL built from the link's unique_name on the clipboard.
        assertEquals(shareUrl(link.getString("unique_name")), clipboard(settings));
        // The result intent returns the item, now flagged as shared.
        assertTrue(((Item) shadowOf(settings).getResultIntent().getSerializableExtra("ItemInfo")).checkShared());
    }
}
