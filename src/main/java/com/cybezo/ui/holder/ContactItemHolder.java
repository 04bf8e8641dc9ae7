package com.cybezo.ui.holder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.ImageLoaderHelper;
import com.cybezo.model.Contact;

/**
 * Row of one contact or group: picture, name, login line, the not-activated mark, the arrow and,
 * in pickers, the check box. Every view is optional in the row layout.
 */
public class ContactItemHolder extends BaseViewHolder {
    public Contact contact;
    protected ImageView mImgContact;
    protected TextView name;
    protected TextView login;
    protected View is_active;
    protected View rightarraw;
    protected CheckBox check;

    public ContactItemHolder(Context context, View convertView) {
        super(context, convertView);
        mImgContact = (ImageView) convertView.findViewById(R.id.contact_img);
        name = (TextView) convertView.findViewById(R.id.contact_name);
        login = (TextView) convertView.findViewById(R.id.login_name);
        is_active = convertView.findViewById(R.id.is_active);
        rightarraw = convertView.findViewById(R.id.rightarraw);
        check = (CheckBox) convertView.findViewById(R.id.group_check);
    }

    @Override
    public void setupView(Bundle savedInstanceState) {
    }

    /**
     * An active user shows the name; one not activated yet shows the login and the mark.
     */
    public void updateContact(Contact contact) {
        this.contact = contact;
        if (name != null) {
            name.setText(contact.isIs_active() ? contact.getName() : contact.getLogin());
        }
        setLogin(contact.getLogin());
        if (is_active != null) {
            is_active.setVisibility(contact.isIs_active() ? View.GONE : View.VISIBLE);
        }
        if (rightarraw != null) {
            rightarraw.setVisibility(View.VISIBLE);
        }
        updateItemPicture(contact.getProfile_pic_key(), contact.getId());
    }

    /**
     * A group shows its name and member count, with the group picture.
     */
    public void updateGroup(Contact group) {
        this.contact = group;
        if (name != null) {
            name.setText(group.getName());
        }
        setLogin(group.getUser_count() + "人");
        if (is_active != null) {
            is_active.setVisibility(View.GONE);
        }
        if (rightarraw != null) {
            rightarraw.setVisibility(View.GONE);
        }
        if (mImgContact != null) {
            mImgContact.setImageResource(R.drawable.default_group);
        }
    }

    public void setLogin(String text) {
        if (login != null) {
            login.setText(text);
            login.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The default figure, replaced by the user's picture once it has loaded.
     */
    public void updateItemPicture(String profilePicKey, long userId) {
        if (mImgContact != null) {
            mImgContact.setImageResource(R.drawable.contacts_figure_default);
            ImageLoaderHelper.getInstance(mContext).loadUserPhotoThumber(mImgContact, profilePicKey, userId);
        }
    }

    /**
     * A tap on the picture (in pickers: the contact's or group's details).
     */
    public void setOnInfoClickListener(View.OnClickListener listener) {
        if (mImgContact != null) {
            mImgContact.setOnClickListener(listener);
            // Without a listener the picture passes its taps on to the row.
            mImgContact.setClickable(listener != null);
        }
    }

    public void setSelected(boolean selected) {
        if (check != null) {
            check.setChecked(selected);
        }
    }

    /**
     * A tap on an entry of a list of T.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }
}
