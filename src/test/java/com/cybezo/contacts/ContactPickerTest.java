/*
 * Tests the multi-select contact picker and the @-picker of a file's comments. The picker opens
 * with one contact already chosen; the test taps a second one, filters by search and confirms,
 * then reads the result intent, so picks made before a search must survive it. The @-picker is
 * started from a plain host with a file's typed id and returns the chosen groups in a separate
 * extra.
 */
package com.cybezo.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.cybezo.AppTestSupport;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.model.Contact;
import com.cybezo.network.NetworkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactPickerTest extends AppTestSupport {

    /** Taps the row of the contact with that name, as the user would. */
    private static void tap(AddContactsActivityNew picker, String name) {
        ExpandableListView list = picker.listView;
        for (int g = 0; g < picker.mAdapter.getGroupCount(); g++) {
            for (int c = 0; c < picker.mAdapter.getChildrenCount(g); c++) {
                if (name.equals(((Contact) picker.mAdapter.getChild(g, c)).getName())) {
                    View row = picker.mAdapter.getChildView(g, c, false, null, list);
                    list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void pickerKeepsPicksAcrossSearchAndReturnsUsersAndGroups() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        Contact carol = NetworkManager.getInstance(context).searchContacts("carol", false, false, null).contacts.get(0);
        ArrayList<Contact> picked = new ArrayList<Contact>();
        picked.add(carol);
        final AddContactsActivityNew picker = Robolectric.buildActivity(AddContactsActivityNew.class,
                new Intent(context, AddContactsActivityNew.class).putExtra("ContactsList", picked)).setup().get();
        // The list counts as loaded only once it holds six rows.
        waitUntil(() -> picker.mAdapter.getCount() == 6);

        tap(picker, "Bob");
        ((EditText) picker.findViewById(R.id.search_content)).setText("dave");
        // The search leaves one row, yet the selection still holds two: the contact passed in and
        // the tapped one.
        waitUntil(() -> picker.mAdapter.getCount() == 1);
        assertEquals(2, picker.mAdapter.getSelectedList().size());

        picker.findViewById(R.id.confirm).performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<Contact> users = (ArrayList<Contact>) shadow.getResultIntent().getSerializableExtra("Select_ContactsList");
        assertEquals(2, users.size());
        assertTrue(users.contains(carol));

        // The @-picker of a file's comments lists groups too.
        Activity comments = Robolectric.buildActivity(ContactsTabTest.Host.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("item_typed_id", "file_" + server.findItemId("计划.txt"));
        // The typed id tells the @-picker which file's members and groups to list.
        CybezoRedirector.CollabFolderAtContact(comments, bundle);
        final CollabFolderAtContact at = followStart(comments, CollabFolderAtContact.class);
        waitUntil(() -> at.mAdapter.getCount() > 0);
        tap(at, "产品小组");
        at.findViewById(R.id.confirm).performClick();
        ArrayList<Contact> groups = (ArrayList<Contact>) shadowOf(at).getResultIntent().getSerializableExtra("Select_GroupsList");
        assertEquals("产品小组", groups.get(0).getName());
    }
}
