package com.cybezo.contacts.addcontact.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.R;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.model.Group;
import com.cybezo.model.User;
import com.cybezo.model.department.Department;

/**
 * Holds one grid cell. user is the member currently bound, or null for the add and remove tiles.
 */
class AddMemberFragment$ItemViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private ImageView iconView;
    User user;
    private ImageView removeView;
    final AddMemberFragment fragment;

    public AddMemberFragment$ItemViewHolder(final AddMemberFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        nameView = (TextView) itemView.findViewById(R.id.name);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        removeView = (ImageView) itemView.findViewById(R.id.remove);
    }

    public void resetToRemove() {
        user = null;
        // Remove tile: the icon alone carries the meaning. The name stays INVISIBLE so it keeps
        // its space, and the per-member cross is hidden.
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
            // Only users that are neither departments nor groups load an avatar, drawn over the
            // default figure set just above.
            ImageLoaderHelper.getInstance(fragment.getActivity()).loadAvatar(iconView, user.getProfile_pic_key(), Long.valueOf(user.getId()));
        }
        nameView.setText(user.getName());
        nameView.setVisibility(View.VISIBLE);
        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the user bound to this holder at click time, matched by equals (first
                // match only), then redraws the whole grid.
                fragment.selectedUsers.remove(AddMemberFragment$ItemViewHolder.this.user);
                fragment.adapter.notifyDataSetChanged();
            }
        });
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
