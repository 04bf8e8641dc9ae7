/*
 * Checks contact search on the screen that CybezoRedirector.gotoSearchContact starts. A query with
 * no match ends loading with the blank page shown. A partial name lists the single matching
 * contact, and tapping its row starts ContactDetailActivity with that Contact as the contact
 * extra.
 */
package com.cybezo.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.AppTestSupport;
import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.contacts.ContactDetailActivity;
import com.cybezo.contacts.ContactsTabTest;
import com.cybezo.model.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ContactSearchTest extends AppTestSupport {

    @Test
    public void typedTextFindsContactsShowsBlankPageOnNoMatchAndOpensDetail() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        ContactsTabTest.Host main = Robolectric.buildActivity(ContactsTabTest.Host.class).setup().get();
        // The search screen is reached through the redirector from a contacts host and followed
        // with followStart, so it receives the intent the app itself builds.
        CybezoRedirector.gotoSearchContact(main);
        final SearchActivity search = followStart(main, SearchActivity.class);
        final ListView list = (ListView) search.findViewById(R.id.contactlist);

        ((EditText) search.findViewById(R.id.search_content)).setText("nobody-here");
        waitUntil(() -> search.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.blankpage).getVisibility());

        ((EditText) search.findViewById(R.id.search_content)).setText("car");
        // The wait on a count of 1 comes before the blank-page check, which then shows the blank
        // page hidden again after the earlier empty result.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, search.findViewById(R.id.blankpage).getVisibility());
        // getView builds the row at position 0 directly, so the checks do not depend on the list
        // having laid out its children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Carol", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());

        list.performItemClick(row, 0, 0);
        ContactDetailActivity detail = followStart(search, ContactDetailActivity.class);
        assertEquals("Carol", ((Contact) detail.getIntent().getSerializableExtra("contact")).getName());
    }
}
