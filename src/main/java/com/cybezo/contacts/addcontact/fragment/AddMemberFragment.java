/*
 * Shows the members picked so far (contacts, groups and departments) as a four-column grid,
 * followed by an add tile and a delete-mode toggle tile when the fragment is editable. All of this
 * rests on the shared selectedUsers list. onCreate fills it from saved state or arguments,
 * onActivityResult replaces it with the picker's result, and the remove buttons shrink it.
 * MemberAddAdapter maps grid positions onto that list and ItemViewHolder draws each tile. The
 * grid's click handler uses the same position rules to tell a member tap from the add tile or the
 * toggle tile.
 */
package com.cybezo.contacts.addcontact.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.R;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.contacts.addcontact.AddContactsActivityNew;
import com.cybezo.contacts.addcontact.listener.OnAddMemberClickedListener;
import com.cybezo.contacts.addcontact.listener.OnContactsClickedListener;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.model.Group;
import com.cybezo.model.User;
import com.cybezo.model.department.Department;
import com.cybezo.utils.AppDebug;
import com.cybezo.widget.view.GridViewNoScroller;

import java.util.ArrayList;

public class AddMemberFragment extends BaseFragment {
    private OnAddMemberClickedListener addMemberClickedListener;
    OnContactsClickedListener contactsClickedListener;
    /**
     * Single source of truth for the grid: adapter counts, tile binding, click routing and the
     * typed getters all read this list directly, so replacing or mutating it must be followed by
     * adapter.notifyDataSetChanged().
     */
    ArrayList<User> selectedUsers = new ArrayList<User>();
    MemberAddAdapter adapter;
    /**
     * When true, bound member tiles show their remove button; flipped by the toggle tile, saved
     * across recreation and cleared in onStop.
     */
    boolean showDelete;
    /**
     * False hides the add and toggle tiles, so the grid shows members only; read from the
     * "editable" argument, defaulting to true.
     */
    boolean editable = true;

    /**
     * Result is grouped by type rather than in selection order: e.g. [Group g, Contact c] yields
     * [c, g]; users of none of the three types are left out.
     */
    public ArrayList<User> getAllUsers() {
        ArrayList<User> list = new ArrayList<>();
        list.addAll(getContacts());
        list.addAll(getGroups());
        list.addAll(getDepartments());
        return list;
    }


    public void setAddMemberClickedListener(OnAddMemberClickedListener listener) {
        addMemberClickedListener = listener;
    }

    public void setContactsClickedListener(OnContactsClickedListener listener) {
        contactsClickedListener = listener;
    }

    /**
     * Without a listener, the fallback redirect receives only the contacts, so any groups or
     * departments in users are not passed on.
     */
    protected void notifyMembersSelected(ArrayList<Contact> contacts, ArrayList<User> users) {
        if (addMemberClickedListener != null)
            addMemberClickedListener.onAddMemberClicked(contacts, users);
        else {
            CybezoRedirector.toAddContacts(this, contacts);
        }
    }

    public ArrayList<Contact> getContacts() {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        for (User user : selectedUsers) {
            if (user instanceof Contact) {
                contacts.add((Contact) user);
            }
        }
        return contacts;
    }

    public ArrayList<Group> getGroups() {
        ArrayList<Group> groups = new ArrayList<Group>();
        for (User user : selectedUsers) {
            if (user instanceof Group) {
                groups.add((Group) user);
            }
        }
        return groups;
    }

    public ArrayList<Department> getDepartments() {
        ArrayList<Department> departments = new ArrayList<Department>();
        for (User user : selectedUsers) {
            if (user instanceof Department) {
                departments.add((Department) user);
            }
        }
        return departments;
    }

    /**
     * Ids come back in the same order as selectedUsers, each converted with Long.valueOf.
     */
    public ArrayList<Long> getUserIds() {
        ArrayList<Long> uids = new ArrayList<Long>();
        for (int i = 0; i < selectedUsers.size(); i++) {
            uids.add(Long.valueOf(selectedUsers.get(i).getId()));
        }
        return uids;
    }

    @Override
    protected String getFragmentTag() {
        return AddMemberFragment.class.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 4 that carry data replace the selection; the whole list is
        // swapped, not merged.
        if (4 == requestCode) {
            if (data != null) {
                AppDebug.log("qmorgan", "AddMemberFragment--onActivityResult");
                selectedUsers = AddContactsActivityNew.getSelectedUsers(getActivity(), data);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments, so a recreated fragment keeps edits made
        // after it was first opened.
        if (savedInstanceState != null && savedInstanceState.containsKey("already_selected_contact")) {
            selectedUsers = (ArrayList<User>) savedInstanceState.getSerializable("already_selected_contact");
        } else {
            // Arguments seed the list only while it is still empty.
            if (getArguments() != null && getArguments().containsKey("ContactsList") && selectedUsers.size()==0) {
                selectedUsers = (ArrayList<User>) getArguments().getSerializable("ContactsList");
            }
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("isShowDelete")) {
            showDelete = savedInstanceState.getBoolean("isShowDelete",false);
        }
        // Read on every creation because this flag is not part of the saved state.
        if (getArguments() != null) {
            editable = getArguments().getBoolean("editable", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final GridViewNoScroller gridView = new GridViewNoScroller(getActivity());
        gridView.setNumColumns(4);
        gridView.setVerticalSpacing((int) getResources().getDimension(R.dimen.add_reviewer_item_span));
        //设置选择项为透明色
        gridView.setSelector(new ColorDrawable(0));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow MemberAddAdapter.getCount: with 3 members, 0–2 are members, 3
                // is the add tile and 4 is the toggle; with none, position 0 is the add tile.
                if (position == selectedUsers.size()) {
                    ArrayList<Contact> contacts = new ArrayList<>();
                    ArrayList<User> users = new ArrayList<>();

                    // Splits the current selection so the receiver gets contacts separately from
                    // every other kind of member.
                    for (User user : selectedUsers) {
                        if (user instanceof Contact) {
                            contacts.add((Contact) user);
                        } else
                            users.add(user);
                    }
                    notifyMembersSelected(contacts, users);
                } else if (position == selectedUsers.size() + 1) {
                    showDelete = !showDelete;
                    adapter.notifyDataSetChanged();
                } else {
                    // A member tap is forwarded only when a listener is set; otherwise it does
                    // nothing.
                    if(contactsClickedListener!=null)
                    contactsClickedListener.onContactsClicked(selectedUsers.get(position));
                }
            }
        });
        adapter = new MemberAddAdapter(this);
        gridView.setAdapter(adapter);
        return gridView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("already_selected_contact", selectedUsers);
        outState.putBoolean("isShowDelete", showDelete);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen drops delete mode so tiles return without remove buttons; the refresh
        // is skipped once the fragment is detached.
        showDelete = false;
        if(adapter!=null&&isAdded())
            adapter.notifyDataSetChanged();
    }

    class MemberAddAdapter extends BaseAdapter {
        final AddMemberFragment fragment;

        MemberAddAdapter(AddMemberFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            // Editable with n members gives n+2 (members, add, toggle), but 0 members gives 1
            // (just add, since there is nothing to delete); read-only gives exactly n.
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
            // A new item view and holder are created on every call, and convertView is not reused.
            View root = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.grid_item_member, null);
            final ItemViewHolder holder = new ItemViewHolder(fragment, root);
            // With an empty list the only position is 0, which becomes the add tile.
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

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView iconView;
        User user;
        private ImageView removeView;
        final AddMemberFragment fragment;

        public ItemViewHolder(final AddMemberFragment fragment, View itemView) {
            super(itemView);
            this.fragment = fragment;
            nameView = (TextView) itemView.findViewById(R.id.name);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            removeView = (ImageView) itemView.findViewById(R.id.remove);
        }

        public void resetToRemove() {
            user = null;
            iconView.setImageResource(R.drawable.review_contact_remove);
            nameView.setVisibility(View.INVISIBLE);
            removeView.setVisibility(View.GONE);
        }

        public void bind(final User user) {
            this.user = user;
            if (user instanceof Department) {
                iconView.setImageResource(R.drawable.default_department);
            } else if (user instanceof Group) {
                iconView.setImageResource(R.drawable.default_group);
            } else {
                iconView.setImageResource(R.drawable.contacts_figure_default);
                ImageLoaderHelper.getInstance(fragment.getActivity()).loadAvatar(iconView, user.getProfile_pic_key(), Long.valueOf(user.getId()));
            }
            nameView.setText(user.getName());
            nameView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by ArrayList.remove(Object), i.e. the first element equal to the
                    // bound user, then redraws so positions shift down.
                    fragment.selectedUsers.remove(ItemViewHolder.this.user);
                    fragment.adapter.notifyDataSetChanged();
                }
            });
            // Visibility is set on every bind so tiles follow the current delete mode after each
            // notifyDataSetChanged.
            if (fragment.showDelete) {
                removeView.setVisibility(View.VISIBLE);
            } else {
                removeView.setVisibility(View.GONE);
            }
        }

        public void resetToAdd() {
            user = null;
            iconView.setImageResource(R.drawable.review_contact_add);
            nameView.setVisibility(View.INVISIBLE);
            removeView.setVisibility(View.GONE);

        }
    }
}
