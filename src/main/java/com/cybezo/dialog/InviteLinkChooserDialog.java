/*
 * Share chooser for invite links. It reuses ShareChooserDialog's bottom grid and click handling,
 * but hides the grid title. It also offers five fixed channels with no colleague entry, whatever
 * the user type.
 */
package com.cybezo.dialog;

import android.view.View;

import com.cybezo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InviteLinkChooserDialog extends ShareChooserDialog {
    @Override
    protected View initView() {
        // super.initView builds the grid from initShareChannel, so the override below supplies the
        // items.
        View view = super.initView();
        view.findViewById(R.id.grid_share_title).setVisibility(View.GONE);
        return view;
    }

    @Override
    protected ArrayList<HashMap<String, Object>> initShareChannel() {
        // The keys "ItemImage" and "ItemText" must match the adapter's from-array in
        // ShareChooserDialog.initView. The listener receives the ItemText string of the tapped
        // cell.
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> qq_msg = new HashMap<String, Object>();
        qq_msg.put("ItemImage", R.drawable.icon_qq_msg);
        qq_msg.put("ItemText", getString(R.string.qq_msg));
        lstImageItem.add(qq_msg);

        HashMap<String, Object> qq = new HashMap<String, Object>();
        qq.put("ItemImage", R.drawable.icon_qq);
        qq.put("ItemText", getString(R.string.QQ));
        lstImageItem.add(qq);

        HashMap<String, Object> copy = new HashMap<String, Object>();
        copy.put("ItemImage", R.drawable.icon_copy);
        copy.put("ItemText", getString(R.string.copy));
        lstImageItem.add(copy);

        HashMap<String, Object> sms = new HashMap<String, Object>();
        sms.put("ItemImage", R.drawable.icon_sms);
        sms.put("ItemText", getString(R.string.sms));
        lstImageItem.add(sms);

        HashMap<String, Object> email = new HashMap<String, Object>();
        email.put("ItemImage", R.drawable.icon_email);
        email.put("ItemText", getString(R.string.email));
        lstImageItem.add(email);

        return lstImageItem;
    }
}
