/*
 * Shows one contact's details: the contact and an optional folder id are read from the launching
 * intent and handed to a ContactDetailFragment placed in R.id.conent. The activity is the
 * fragment's data-loaded listener and switches between the page and loading views. The action bar
 * save action leads to shareContact, which after a delay writes the contact into the system
 * contacts and shows an error toast on failure.
 */
package com.cybezo.contacts.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;

import com.cybezo.R;
import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ToastType;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.Contact;
import com.cybezo.security.lock.LockManager;
import com.cybezo.utils.SettingProvider;

/**
 * 联系人详情界面
 */
public class ContactDetailActivity extends BaseActivity implements ContactDetailFragment$DataLoadedListener {
    public Contact contact;
    protected ContactDetailFragment fragment;
    /**
     * -1 marks that no folder id came with the intent.
     */
    protected long folderId = -1;

    /**
     * The Handler binds to the calling thread's Looper, and the runnable fires 500 ms later with a
     * bitmap that may be null.
     */
    protected void shareContact(final Bitmap bitmap) {
        new Handler().postDelayed(new AddToSystemContactsRunnable(this, bitmap), 500);
    }

    @Override
    public void showContent() {
        // Each view is checked for null because the lookup returns null when the current layout
        // lacks that id.
        if (findViewById(R.id.page) != null) {
            findViewById(R.id.page).setVisibility(View.VISIBLE);
        }
        if (findViewById(R.id.loading) != null) {
            findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataEmpty() {

    }

    @Override
    public void showLoading() {
        if (findViewById(R.id.page) != null) {
            findViewById(R.id.page).setVisibility(View.GONE);
        }
        if (findViewById(R.id.loading) != null) {
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }
    }


    protected void setupLayout() {
        setContentView(R.layout.main_contactlist);
    }

    @Override
    public boolean initActionBar() {
        ActionBarHelperNew.setupWithAction(this, getString(R.string.contact_detail), getString(R.string.save), new ContactDetailActivity$2(this));
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
        contact = (Contact) getIntent().getSerializableExtra("contact");
        // Only overwrites the default when the extra exists, so a missing extra leaves -1.
        if (getIntent().hasExtra("FolderID")) {
            folderId = getIntent().getLongExtra("FolderID", -1);
        }
        if (fragment == null) {
            fragment = new ContactDetailFragment();
            Bundle bunlde = new Bundle();
            bunlde.putSerializable("contact", contact);
            // folderId is boxed to a Long here, so the fragment must read it back as a
            // serializable.
            bunlde.putSerializable("FolderID", folderId);
            fragment.setArguments(bunlde);
            fragment.setDataLoadedListener(this);
        }

        // replace removes any fragment already in the container before adding this one.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.conent, fragment);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class AddToSystemContactsRunnable implements Runnable {

        final Bitmap bitmap;
        final ContactDetailActivity activity;

        AddToSystemContactsRunnable(ContactDetailActivity activity, Bitmap bitmap) {
            this.activity = activity;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Dismisses any open message box and asks LockManager to skip its next lock for this
            // activity class before handing off. It then passes the contact's name, phone, login
            // and the company name from the saved user info.
            MessageBoxFactory.dismiss();
            LockManager.getInstance().skipNextLock(this.activity.getClass());
            if (!ThirdPartyRedirect.addToSystemContacts(this.activity, this.activity.contact.getName(), this.activity.contact.getPhone(), this.activity.contact.getLogin(), SettingProvider.getUserInfo(this.activity).getCompany_name(), null, this.bitmap)) {
                this.activity.showToast(this.activity.getString(R.string.save_failed), ToastType.error);
            }

        }
    }
}
