/*
 * One contact row with a name, a right arrow and a split mark, inflated from R.layout.user_item.
 * setContact shows the arrow when expanded or the split when collapsed, and hides the split on the
 * latest item.
 */
package com.cybezo.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.model.Contact;

public class UserItemView extends LinearLayout {
    private Contact mUser;
    private ImageView array;
    private TextView contact;
    private TextView split;
    private Context mContext;


    public UserItemView(Context context, Contact user) {
        super(context);
        mUser = user;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.user_item, this);
        contact = (TextView) view.findViewById(R.id.contact_name);
        split = (TextView) view.findViewById(R.id.split);
        array = (ImageView) view.findViewById(R.id.array_right);
        setBackgroundResource(R.drawable.bt_nobgd);
    }

    /**
     * The isLatest check must come after the collapse branch, because it overrides the split
     * visibility set there. The name is taken from the user argument, not from the contact passed
     * to the constructor.
     */
    public void setContact(Contact user, boolean collpse, boolean isLatest) {
        if (collpse) {
            array.setVisibility(View.GONE);
            split.setVisibility(View.VISIBLE);
        } else {
            array.setVisibility(View.VISIBLE);
            split.setVisibility(View.GONE);
        }
        contact.setText(user.getName());
        contact.setVisibility(View.VISIBLE);
        if (isLatest) {
            split.setVisibility(View.GONE);
        }

    }
}
