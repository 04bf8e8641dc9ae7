package com.cybezo.contacts.addcontact.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cybezo.R;
import com.cybezo.utils.AppDebug;

class AddMemberFragment$MemberAddAdapter extends BaseAdapter {
    final AddMemberFragment fragment;

    AddMemberFragment$MemberAddAdapter(AddMemberFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // When editable, an empty selection shows only the add tile, and n users show n + 2 cells
        // (users, add, remove). When read-only, just the users are shown.
        return fragment.editable ? (fragment.selectedUsers.size() == 0 ? 1 : fragment.selectedUsers.size() + 2) : fragment.selectedUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view and holder are made on every call; convertView is not reused, so no earlier
        // binding needs clearing.
        View root = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.grid_item_member, null);
        final AddMemberFragment$ItemViewHolder holder = new AddMemberFragment$ItemViewHolder(fragment, root);
        // With an empty selection, position 0 is the single add tile.
        if (fragment.selectedUsers.size() == 0) {
            holder.resetToAdd();
        } else {
            if (position == fragment.selectedUsers.size()) {
                holder.resetToAdd();
            } else if (position == fragment.selectedUsers.size() + 1) {
                holder.resetToRemove();
            } else {
                AppDebug.log(fragment.getFragmentTag(), " =========================>>>>>>>> update " + fragment.selectedUsers.get(position));
                holder.bind(fragment.selectedUsers.get(position));
            }
        }
        root.setTag(holder);
        return root;
    }
}
