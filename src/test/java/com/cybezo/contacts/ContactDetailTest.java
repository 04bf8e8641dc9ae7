/*
 * Opens the contact detail screen with a contact found by search and checks the fields taken from
 * that contact. The department line is filled in later by background work, so it is awaited before
 * it is compared.
 */
package com.cybezo.contacts;

import android.content.Intent;

import com.cybezo.AppTestSupport;
import com.cybezo.R;
import com.cybezo.model.Contact;
import com.cybezo.network.NetworkManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ContactDetailTest extends AppTestSupport {

    @Test
    public void detailShowsTheContactsFieldsAndDepartment() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        // The first search hit travels in the intent as the serializable "contact" extra.
        Contact bob = NetworkManager.getInstance(context).searchContacts("bob", false, false, null).contacts.get(0);
        final ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent(context, ContactDetailActivity.class).putExtra("contact", bob)).setup().get();

        assertEquals("Bob", text(detail, R.id.contact_name));
        assertEquals("bob@cybezo.test", text(detail, R.id.contact_email));
        assertEquals("13800000002", text(detail, R.id.contact_phone));
        assertEquals("示例科技", text(detail, R.id.contact_company));
        waitUntil(() -> text(detail, R.id.contact_department).length() > 0);
        assertEquals("示例科技-研发部", text(detail, R.id.contact_department));
    }
}
