/*
 * Hosts the member, group and department picker fragments one at a time in a plain activity after
 * signing in. It checks what each page loads, how selection is reported, and how the group page's
 * server-side filter ends in its empty view. The two listener fields are shared by all three
 * pages: the search listener always supplies an empty query and records whether anything is
 * selected, and the selection listener records the latest count. Each test sets the listeners
 * before host() attaches the page, then polls until the asynchronous load fills the list.
 */
package com.cybezo.contacts;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybezo.AppTestSupport;
import com.cybezo.R;
import com.cybezo.contacts.addcontact.fragment.DepartmentListFragment;
import com.cybezo.contacts.addcontact.fragment.GroupListFragment;
import com.cybezo.contacts.addcontact.fragment.MemberListFragment;
import com.cybezo.contacts.addcontact.listener.OnPageItemSelectedStateChangedListener;
import com.cybezo.contacts.addcontact.listener.OnRequestSearchContentListener;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The other version's picker pages (member, group and department tree) in a plain host, loading
 * from the server stand-in. Nothing in this version opens them.
 */
public class PickerPagesTest extends AppTestSupport {
    /**
     * One-element arrays let the anonymous listeners store results that the test methods read
     * afterwards.
     */
    private final int[] picked = new int[1];
    private final boolean[] hasSelection = new boolean[1];
    private final OnRequestSearchContentListener search = new OnRequestSearchContentListener() {
        @Override
        public String getSearchContent() {
            // An empty search text, so the pages load their full lists rather than a filtered
            // subset.
            return "";
        }

        @Override
        public void onSelectStateChanged(boolean selected) {
            hasSelection[0] = selected;
        }
    };
    private final OnPageItemSelectedStateChangedListener selection = new OnPageItemSelectedStateChangedListener() {
        @Override
        public void onItemSelectedStateChanged(int count, boolean state) {
            // Only the count is kept and the state flag is ignored, so picked[0] holds the count
            // from the most recent change.
            picked[0] = count;
        }
    };

    private void host(Fragment page) {
        Intent intent = new Intent(context, ContactsTabTest.Host.class);
        // The host receives an empty "item_typed_id" extra before setup runs.
        intent.putExtra("item_typed_id", "");
        ContactsTabTest.Host host = Robolectric.buildActivity(ContactsTabTest.Host.class, intent).setup().get();
        // commitNow attaches the page synchronously, so getView() is non-null as soon as host()
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(R.id.content, page).commitNow();
    }

    @Test
    public void memberPageListsColleaguesAndSelectAllPicksThem() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        final MemberListFragment page = new MemberListFragment();
        page.setRequestSearchContentListener(search);
        page.setItemSelectedStateChangedListener(selection);
        host(page);
        final ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.listView);
        // The adapter is set and filled asynchronously; waiting for a non-null adapter with at
        // least one group avoids reading a list that is still empty.
        waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);

        // The count line and the select-all box are looked up from the root view, outside the
        // page's own view.
        assertEquals("共6位联系人", ((TextView) page.getView().getRootView().findViewById(R.id.contact_count)).getText().toString());
        // getChildView with a null convert view inflates a fresh row for group 0, child 0, the
        // first colleague in the list.
        View first = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("Alice", ((TextView) first.findViewById(R.id.contact_name)).getText().toString());

        ((CheckBox) page.getView().getRootView().findViewById(R.id.select_all)).setChecked(true);
        // Checking select-all reports all six colleagues through the selection listener, and the
        // page's own contact list holds the same six.
        assertEquals(6, picked[0]);
        assertEquals(6, page.getContacts().size());
    }

    @Test
    public void groupPageSearchesGroupsOnTheServer() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        final GroupListFragment page = new GroupListFragment();
        page.setSearchContentListener(search);
        page.setItemSelectedListener(selection);
        host(page);
        final ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.listView);
        waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("产品小组", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        // performItemClick needs a flat position: getPackedPositionForChild(0, 0) packs group 0
        // and child 0, and getFlatListPosition turns that into the row's index in the expanded
        // list.
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertEquals(1, page.getSelectedGroups().size());
        // Selecting the group also reaches the search listener's onSelectStateChanged with true.
        assertTrue(hasSelection[0]);

        // The filter text matches no group, so the list empties and the page switches to its empty
        // view, which becomes visible only after the search returns.
        page.filter("nothing-like-it");
        final FrameLayout empty = (FrameLayout) page.getView().findViewById(R.id.emptyview);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("当前列表为空", ((TextView) empty.findViewById(R.id.blank_text)).getText().toString());
    }

    @Test
    public void departmentTreeShowsTheEnterpriseAndPicksDepartments() throws Exception {
        signIn("alice@cybezo.test", "alice123");
        final DepartmentListFragment page = new DepartmentListFragment();
        page.setSelectedStateListener(selection);
        host(page);
        final FrameLayout container = (FrameLayout) page.getView().findViewById(R.id.container);
        // The layout's own list stands in the container until the tree replaces it.
        waitUntil(() -> container.getChildAt(0) instanceof FrameLayout && page.getGroupNameView() != null);

        // The company, opened one level: its two departments below it.
        ViewGroup rows = (ViewGroup) ((FrameLayout) container.getChildAt(0)).getChildAt(0);
        assertEquals(3, rows.getChildCount());
        assertEquals("示例科技", ((TextView) page.getGroupNameView()).getText().toString());
        View research = rows.getChildAt(1);
        assertEquals("研发部", ((TextView) research.findViewById(R.id.group_name)).getText().toString());

        // Clicking a department's check box reports a count of one and puts that department first
        // in getSelectedDepartments.
        research.findViewById(R.id.group_check).performClick();
        assertEquals(1, picked[0]);
        assertEquals("研发部", page.getSelectedDepartments().get(0).getName());
        assertTrue(((CheckBox) research.findViewById(R.id.group_check)).isChecked());
    }
}
