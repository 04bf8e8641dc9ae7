/*
 * Shows one contact's details by putting a ContactsDetailFragment into the R.id.conent container.
 * The contact is read from the "contact" intent extra and passed unchanged as the fragment
 * argument under the same key. The action bar shows the contact-detail title, and the home item
 * closes the screen.
 */
package com.cybezo.contacts;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelper;
import com.cybezo.contacts.fragment.ContactsDetailFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;

public class ContactDetailActivity extends BaseActivity {

    protected Contact contact;
    private ContactsDetailFragment mContactDetail;

    /**
     * A subclass can override this to use another layout, but that layout must still contain
     * R.id.conent for the fragment transaction.
     */
    protected void setContentView() {
        this.setContentView(R.layout.main_contactlist);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        contact = (Contact) this.getIntent().getSerializableExtra("contact");
        // The field is private and unset before this point, so a new fragment is built on every
        // onCreate. replace then swaps out any fragment already in the container, including one
        // restored after recreation.
        if (mContactDetail == null) {
            mContactDetail = new ContactsDetailFragment();
            Bundle arg = new Bundle();
            arg.putSerializable("contact", contact);
            mContactDetail.setArguments(arg);
        }
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.conent, mContactDetail);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item finishes the activity instead of going through the parent's menu
                // handling.
                finish();
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public String getActivityTag() {
        return ContactDetailActivity.class.toString();
    }

    @Override
    public boolean initActionBar() {
        ActionBarHelper.initSimpleActionBar(this, getString(R.string.contact_detail),true);
        return true;
    }
}
