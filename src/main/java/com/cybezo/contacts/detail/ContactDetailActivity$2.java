/*
 * Handles the action bar save action: with no profile picture key it shares the contact at once
 * without a picture, otherwise it first loads the picture.
 */
package com.cybezo.contacts.detail;

import android.graphics.Bitmap;
import android.view.View;

import com.cybezo.R;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;

class ContactDetailActivity$2 implements View.OnClickListener {
    final ContactDetailActivity activity;

    ContactDetailActivity$2(ContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final String url = this.activity.contact.getProfile_pic_key();
        if (url == null || "".equals(url)) {
            activity.shareContact((Bitmap) null);

        } else {
            // The bitmap is requested as a square of page_item_thumb_size in both dimensions,
            // keyed by the contact id, and the result goes to a callback built from this handler.
            ImageLoaderHelper.getInstance(activity).loadBitmap(url, this.activity.contact.getId(), this.activity.getResources().getDimensionPixelOffset(R.dimen.page_item_thumb_size), this.activity.getResources().getDimensionPixelOffset(R.dimen.page_item_thumb_size), new ContactDetailActivity$2$1(this));
        }

    }
}
