/*
 * Shows one contact's profile from the Serializable "contact" argument. onCreateView fills the
 * fixed fields straight from that object. loadNextPage asks NetworkManager for the user's detail,
 * and displayNextPage writes that detail's department paths into the department field. initData is
 * called last, once every view, including that field, has been found.
 */
package com.cybezo.contacts.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.ImageLoaderHelper;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.network.NetworkManager;

import java.util.ArrayList;

/**
 * The details of the contact in the "contact" argument: picture, name, e-mail, phone (when the
 * contact makes it public) and enterprise at once, then the departments from the user's detail.
 */
public class ContactsDetailFragment extends BaseFragment {
    private Contact contact;
    private TextView department;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        contact = (Contact) getArguments().getSerializable("contact");
        ImageView picture = (ImageView) view.findViewById(R.id.contact_img);
        // The default picture is set before the loader is asked, so the view has an image from the
        // start.
        picture.setImageResource(R.drawable.contacts_figure_default);
        ImageLoaderHelper.getInstance(getActivity()).loadUserPhotoThumber(picture, contact.getProfile_pic_key(), contact.getId());
        ((TextView) view.findViewById(R.id.contact_name)).setText(contact.getName());
        ((TextView) view.findViewById(R.id.contact_email)).setText(contact.getEmail());
        ((TextView) view.findViewById(R.id.contact_phone)).setText(contact.getIs_phone_public() ? contact.getPhone() : null);
        ((TextView) view.findViewById(R.id.contact_company)).setText(contact.getCompany_name());
        department = (TextView) view.findViewById(R.id.contact_department);
        initData();
        return view;
    }

    @Override
    protected Object loadNextPage(Bundle bundle) {
        return NetworkManager.getInstance(getActivity()).getUserDetail(contact.getId(), this);
    }

    /**
     * Each department the contact belongs to, one a line, as its path below the enterprise.
     */
    @Override
    protected void displayNextPage(Object result) {
        DataTypes.UserDetailBundle detail = (DataTypes.UserDetailBundle) result;
        // Any missing piece leaves the department text as it was; department is null until
        // onCreateView has run.
        if (detail == null || detail.user == null || detail.user.getDepartments() == null || department == null) {
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        for (Department item : detail.user.getDepartments()) {
            // Example: a path "A>B>C" is shown as "A-B-C".
            paths.add(item.getPath().replace(">", "-"));
        }
        // Each department path goes on its own line.
        department.setText(TextUtils.join("\n", paths));
    }
}
