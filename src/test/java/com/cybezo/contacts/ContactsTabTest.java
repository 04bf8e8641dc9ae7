/*
 * Hosts the contacts tab fragment in a bare activity and checks the loaded list, the department
 * header, a row click, the invite link and the embedded search. Loading is awaited until both the
 * adapter and the local contacts cache hold five entries, so the list and the cache agree before
 * anything is read.
 */
package com.cybezo.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.AppTestSupport;
import com.cybezo.R;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.SettingProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * The contacts tab (HomeContactsFragment) in a plain host, as the main screen hosts it.
 */
public class ContactsTabTest extends AppTestSupport {

    /**
     * A BaseActivity subclass is used because the test needs its actionBar, and its only view is a
     * frame given R.id.content for the fragment to fill.
     */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.content);
            setContentView(frame);
        }
    }

    @Test
    public void tabListsColleaguesByLetterWithDepartmentsOpensDetailAndFetchesInviteLink() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        final HomeContactsFragment tab = new HomeContactsFragment();
        // commitNow attaches the fragment synchronously, so its views exist before the waiting
        // starts.
        host.getSupportFragmentManager().beginTransaction().add(R.id.content, tab).commitNow();
        waitUntil(() -> tab.listAdapter != null && tab.listAdapter.getCount() == 5
                && LibraryService.getInstance(context).getContacts().size() == 5);

        // Alice herself is left out; Bob, Carol, Dave and the two demo users, under their letters.
        assertEquals("共5位联系人", ((TextView) tab.footerView.findViewById(R.id.contact_count)).getText().toString());
        // Group 0 is the first letter, and child 0 under it is the first contact filed under that
        // letter.
        assertEquals("B", tab.listAdapter.getGroupString(0));
        View bobRow = tab.listAdapter.getChildView(0, 0, false, null, tab.expandableList);
        assertEquals("Bob", ((TextView) bobRow.findViewById(R.id.contact_name)).getText().toString());
        // Alice may see departments: the header shows her enterprise.
        ListView departments = (ListView) tab.headerView.findViewById(R.id.department_list);
        View company = departments.getAdapter().getView(0, null, departments);
        assertEquals("示例科技", ((TextView) company.findViewById(R.id.depart_name)).getText().toString());

        // The click goes through the flat position of group 0, child 0, as a tap on that row
        // would.
        int flat = tab.expandableList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        tab.expandableList.performItemClick(bobRow, flat, 0);
        ContactDetailActivity detail = followStart(host, ContactDetailActivity.class);
        assertEquals("Bob", ((Contact) detail.getIntent().getSerializableExtra("contact")).getName());

        // This puts the tab's buttons into the host's action bar, so they exist before they are
        // clicked.
        tab.updateActionBar();
        host.actionBar.findViewById(R.id.invite).performClick();
        // The invite link is fetched in the background and stored in settings with the server's
        // unique name.
        waitUntil(() -> SettingProvider.getInviteLink(context) != null);
        assertEquals("join-demo-tech", SettingProvider.getInviteLink(context).unique_name);

        // The search icon embeds the contact search over the list.
        host.actionBar.findViewById(R.id.action_search).performClick();
        // The search fragment is added through the tab's child manager; running pending
        // transactions makes its view exist before it is looked up.
        tab.getChildFragmentManager().executePendingTransactions();
        ((EditText) host.actionBar.findViewById(R.id.search_content)).setText("car");
        final ListView found = (ListView) tab.getSearchFragment().getView().findViewById(R.id.contactlist);
        // Typing "car" must narrow the search results to exactly one contact.
        waitUntil(() -> found.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, tab.rootView.findViewById(R.id.home_contact_search).getVisibility());
    }
}
