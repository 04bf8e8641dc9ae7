package com.cybezo.contacts.detail;

import android.graphics.Bitmap;

import com.cybezo.R;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.dialog.MessageBoxFactory;
import com.cybezo.dialog.ToastType;
import com.cybezo.security.lock.LockManager;
import com.cybezo.utils.SettingProvider;

/**
 * Adds the shown contact to the system contacts with the user's company name and the given avatar,
 * which may be null.
 */
class ContactDetailActivity$1 implements Runnable {

    final Bitmap bitmap;
    final ContactDetailActivity activity;

    ContactDetailActivity$1(ContactDetailActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        MessageBoxFactory.dismiss();
        // Tells the lock manager to skip its next lock for this activity class, around the
        // hand-off to the system contacts.
        LockManager.getInstance().skipNextLock(this.activity.getClass());
        if (!ThirdPartyRedirect.addToSystemContacts(this.activity, this.activity.contact.getName(), this.activity.contact.getPhone(), this.activity.contact.getLogin(), SettingProvider.getUserInfo(this.activity).getCompany_name(), null, this.bitmap)) {
            // Only a false return from the helper shows the error toast.
            this.activity.showToast(this.activity.getString(R.string.save_failed), ToastType.error);
        }

    }
}
