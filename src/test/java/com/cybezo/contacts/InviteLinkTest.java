/*
 * Drives the contacts tab's invite button inside a Robolectric host and waits for the share
 * chooser dialog to attach under the share string's tag. It then checks three things: the invite
 * link stored in settings, the chooser's five entries, and that tapping the copy entry puts that
 * link on the clipboard and shows a toast. Signing in comes first, because the URL the assertions
 * compare against is read from the stored settings after the click.
 */
package com.cybezo.contacts;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cybezo.AppTestSupport;
import com.cybezo.R;
import com.cybezo.dialog.InviteLinkChooserDialog;
import com.cybezo.utils.SettingProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The contacts tab's invite action: the enterprise's invite link in its share chooser.
 */
public class InviteLinkTest extends AppTestSupport {

    @Test
    public void inviteActionOffersTheLinkAndCopyPutsItOnTheClipboard() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        // setup() runs the host through its lifecycle, so its content container exists before the
        // tab fragment is committed into it.
        ContactsTabTest.Host host = Robolectric.buildActivity(ContactsTabTest.Host.class).setup().get();
        final HomeContactsFragment tab = new HomeContactsFragment();
        // commitNow attaches the tab synchronously, so updateActionBar can reach the host's action
        // bar and the invite button is there to click.
        host.getSupportFragmentManager().beginTransaction().add(R.id.content, tab).commitNow();
        tab.updateActionBar();
        host.actionBar.findViewById(R.id.invite).performClick();
        // The chooser appears after the click rather than during it, so the test polls the
        // fragment manager for the share tag instead of reading it at once.
        waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag(host.getString(R.string.share)) != null);
        InviteLinkChooserDialog chooser = (InviteLinkChooserDialog) host.getSupportFragmentManager()
                .findFragmentByTag(host.getString(R.string.share));
        String url = SettingProvider.getInviteLink(context).url;
        assertTrue(url, url.endsWith("/invite/join-demo-tech"));

        // No colleague channel and no title: the chat apps, copy, sms and e-mail.
        assertEquals(View.GONE, chooser.getDialog().findViewById(R.id.grid_share_title).getVisibility());
        GridView grid = (GridView) chooser.getDialog().findViewById(R.id.grid_share_file);
        assertEquals(5, grid.getAdapter().getCount());
        // Position 2 is the copy entry among the five; getView with no recycled view builds that
        // row so its label can be checked before the same position is clicked.
        View copy = grid.getAdapter().getView(2, null, grid);
        assertEquals(host.getString(R.string.copy), ((TextView) copy.findViewById(R.id.shareText)).getText().toString());
        grid.performItemClick(copy, 2, 2);

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item must equal the URL read from settings, so the copied text is the
        // link exactly as stored.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("邀请链接已复制到剪贴板", lastToast());
    }
}
