/*
 * Shows the chosen contacts as a four-column grid that the user can add to or remove from. The
 * list in mSelectedMember is restored in onCreate, saved in onSaveInstanceState, replaced by the
 * picker result in onActivityResult, and read through getSelectedContact and getUserId.
 * MemberAddAdapter draws the members first. When editable, it adds an add cell, and a
 * delete-toggle cell when the list is not empty. A grid click is routed by its position to the
 * picker, to the toggle, or to the listener. ItemViewHolder fills one cell and, while the toggle
 * is on, shows a remove button on each member that drops that contact.
 */
package com.cybezo.contacts;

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
import com.cybezo.baseutils.ImageLoaderHelper;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.Contact;
import com.cybezo.ui.view.GridViewNoScroller;

import java.util.ArrayList;

public class AddMemberFragment extends BaseFragment{

    public interface OnContactsClickedListener{
        void onContactClick(Contact contact);
    }
	/**
	 * The grid measures itself rather than scrolling, so it can sit inside a scrolling parent.
	 */
	private GridViewNoScroller gridview;
	private ArrayList<Contact> mSelectedMember=new ArrayList<Contact>();
	private boolean isShowDelete;
	/**
	 * Kept in a field because the click handler and the remove buttons call notifyDataSetChanged
	 * on it after changing mSelectedMember.
	 */
	private MemberAddAdapter mAdapter;
	/**
	 * May stay null; clicks on member cells are then ignored.
	 */
	private OnContactsClickedListener mListener;
    private boolean editable=true;
    public void setOnContactsClickedListener(OnContactsClickedListener listener){
        mListener=listener;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Saved state wins over the arguments, so a recreated fragment keeps the edits made before
        // it was recreated rather than falling back to the first list.
        if (savedInstanceState!=null&&savedInstanceState.containsKey("ContactsList")){
            mSelectedMember=(ArrayList<Contact>) savedInstanceState.getSerializable("ContactsList");
        }else if(getArguments()!=null&&getArguments().containsKey("ContactsList")){
            if (mSelectedMember.size()==0)
            mSelectedMember=(ArrayList<Contact>) getArguments().getSerializable("ContactsList");
        }
        if (savedInstanceState!=null&&savedInstanceState.containsKey("isShowDelete")){
            isShowDelete=savedInstanceState.getBoolean("isShowDelete",false);
        }
        if (getArguments()!=null){
            // Defaults to true when the arguments lack "editable", so add and delete cells are
            // shown unless the caller turns them off.
            editable=getArguments().getBoolean("editable",true);
        }

	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate.
		outState.putSerializable("ContactsList", mSelectedMember);
		outState.putBoolean("isShowDelete", isShowDelete);
	}

	protected void onAddIconClicked() {
		CybezoRedirector.gotoAddContact(this, mSelectedMember);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {

		gridview = new GridViewNoScroller(getActivity());

        gridview.setNumColumns(4);
        gridview.setVerticalSpacing((int)getResources().getDimension(R.dimen.add_reviewer_item_span));
        // A fully transparent drawable hides the grid's press highlight.
        gridview.setSelector(new ColorDrawable(0));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow getCount: 0 to size-1 are members, size is the add cell and
				// size+1 is the delete toggle. With 3 members, position 3 opens the picker and 4
				// toggles delete mode. When not editable, only member positions exist.
				if (position == mSelectedMember.size()) {
					 onAddIconClicked();
				} else if (position == mSelectedMember.size() + 1) {
					isShowDelete = !isShowDelete;
					mAdapter.notifyDataSetChanged();
				} else if (mListener != null) {
					mListener.onContactClick(mSelectedMember.get(position));
				}
			}
		});
		mAdapter = new MemberAddAdapter();
		gridview.setAdapter(mAdapter);
		return gridview;
	}

	class MemberAddAdapter extends BaseAdapter {

		@Override
		public int getCount() {
            // when editable, the add icon (and, with members, the remove icon) follows the members
            int count=0;
            // Example: 3 members give 5 cells when editable and 3 when not, and an empty editable
            // list gives the single add cell.
            if (editable){
                if(mSelectedMember.size() == 0){
                    count=1;
                }else {
                    count= mSelectedMember.size() + 2;
                }
            }else {
                count=mSelectedMember.size();
            }
            return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not a Contact, so callers must index mSelectedMember
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.grid_item_member, null);
			ItemViewHolder holder = new ItemViewHolder(view);
			// Uses the same position layout as the click handler. An empty list can only reach
			// here when editable, which leaves the add cell at position 0.
			if (mSelectedMember.size() == 0) {
				holder.setasAddIcon();
			} else {
				if (position == mSelectedMember.size()) {
					holder.setasAddIcon();
				} else {
					if (position == mSelectedMember.size() + 1) {
						holder.setadRemoveIcon();
					} else {
						holder.update(mSelectedMember.get(position));
					}
				}
			}
			// The holder is stored as the tag; the adapter inflates a new view on every call and
			// ignores convertView.
			view.setTag(holder);
			return view;
		}
	}

	@Override
	protected String getFragmentTag() {
		return AddMemberFragment.class.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 4 with non-null data is handled. The list is cleared first and then
		// filled with groups before contacts. If neither extra holds items, the grid shrinks to
		// the add cell.
		if (4 == requestCode && data != null) {
			mSelectedMember.clear();
			if (data.hasExtra("Select_GroupsList")) {
				@SuppressWarnings("unchecked")
				ArrayList<Contact> selectedgroups = (ArrayList<Contact>) data.getSerializableExtra("Select_GroupsList");
				if (selectedgroups != null&&selectedgroups.size()>0) {
					mSelectedMember.addAll(selectedgroups);
				}
			}
			if (data.hasExtra("Select_ContactsList")) {
				@SuppressWarnings("unchecked")
				ArrayList<Contact> selectedContacts = (ArrayList<Contact>) data.getSerializableExtra("Select_ContactsList");
				if (selectedContacts != null&&selectedContacts.size()>0) {
					mSelectedMember.addAll(selectedContacts);
				}
			}

			mAdapter.notifyDataSetChanged();
		}
	}

	public ArrayList<Contact> getSelectedContact() {
		return mSelectedMember;
	}

	/**
	 * Returns the ids in the same order as mSelectedMember, one per member, duplicates included.
	 */
	public ArrayList<Long> getUserId() {
		ArrayList<Long> usersID = new ArrayList<Long>();
		for (int i = 0; i < mSelectedMember.size(); i++) {
			usersID.add(mSelectedMember.get(i).getId());
		}
		return usersID;
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {
		private TextView name;
		private ImageView icon, remove;
		/**
		 * The contact this cell shows, so the remove button drops the right member even though the
		 * listener is attached again on each bind.
		 */
		private Contact mContact;

		public ItemViewHolder(View itemView) {
            super(itemView);
			name = (TextView) itemView.findViewById(R.id.name);
			icon = (ImageView) itemView.findViewById(R.id.icon);
			remove = (ImageView) itemView.findViewById(R.id.remove);
		}

		public void update(final Contact contact) {
			this.mContact = contact;
			if (contact.is_group()) {
				icon.setImageResource(R.drawable.default_group);
			} else {
				icon.setImageResource(R.drawable.contacts_figure_default);
				// The default figure shows until the loader replaces it with the photo for this
				// key and id; groups keep the group icon.
				ImageLoaderHelper.getInstance(getActivity()).loadUserPhotoThumber(icon, contact.getProfile_pic_key(), contact.getId());
			}
			name.setText(contact.getName());
			name.setVisibility(View.VISIBLE);
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// List.remove(Object) drops the first element equal to mContact, then the
					// refresh redraws the grid with the new count.
					mSelectedMember.remove(mContact);
					mAdapter.notifyDataSetChanged();
				}
			});
			if (isShowDelete) {
				remove.setVisibility(View.VISIBLE);
			} else {
				remove.setVisibility(View.GONE);
			}
		}

		public void setasAddIcon() {
			this.mContact = null;
			icon.setImageResource(R.drawable.review_contact_add);
			// INVISIBLE rather than GONE keeps the label's space, so icon cells keep the same
			// height as member cells.
			name.setVisibility(View.INVISIBLE);
			remove.setVisibility(View.GONE);
		}

		public void setadRemoveIcon() {
			this.mContact = null;
			icon.setImageResource(R.drawable.review_contact_remove);
			name.setVisibility(View.INVISIBLE);
			remove.setVisibility(View.GONE);
		}

	}

}
