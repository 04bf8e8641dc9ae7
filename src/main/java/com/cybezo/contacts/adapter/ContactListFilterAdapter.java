/*
 * Shows a flat list of contacts with a Filter supplied by the caller. Results come in through
 * replaceSource or appendSource, which change mList and notify the list. getView binds each entry
 * through a ContactItemHolder cached in the row's tag. getFilter only returns the filter given to
 * the constructor; the adapter filters nothing itself.
 */
package com.cybezo.contacts.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.cybezo.R;
import com.cybezo.model.Contact;
import com.cybezo.ui.holder.ContactItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain list of contacts found by its filter, each row bound by a ContactItemHolder.
 */
public class ContactListFilterAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    private Filter mFilter;
    private ArrayList<Contact> mList = new ArrayList<Contact>();

    public ContactListFilterAdapter(Context context, Filter filter) {
        mContext = context;
        mFilter = filter;
    }

    /**
     * Shows the given contacts instead; null shows none.
     */
    public void replaceSource(List<Contact> source) {
        mList.clear();
        appendSource(source);
    }

    /**
     * The new contacts go after those already shown. A null source adds nothing but still
     * notifies, so replaceSource(null) leaves the list empty on screen.
     */
    public void appendSource(List<Contact> source) {
        if (source != null) {
            mList.addAll(source);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a different contact after the source
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is built and stored in the tag only for a fresh row; recycled rows keep theirs
        // and are only rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item_home_contact, null);
            ContactItemHolder holder = new ContactItemHolder(mContext, convertView);
            holder.setupView(new Bundle());
            convertView.setTag(holder);
        }
        Contact contact = mList.get(position);
        ContactItemHolder holder = (ContactItemHolder) convertView.getTag();
        // Group entries are drawn with updateGroup and others with updateContact, both on the same
        // holder type.
        if (contact.is_group()) {
            holder.updateGroup(contact);
        } else {
            holder.updateContact(contact);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
