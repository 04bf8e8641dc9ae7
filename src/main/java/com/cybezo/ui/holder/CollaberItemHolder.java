/*
 * Binds one collaborator entry, either a user or a group, onto the contact-row views inherited
 * from ContactItemHolder. update chooses the name, picture and arrow by whether the entry is a
 * group, then shows a role label mapped from final_role. setGroupName and setContactName build the
 * name text with suffixes for pending acceptance and for the current user, and grey out those
 * suffixes with a colour span.
 */
package com.cybezo.ui.holder;

import android.content.Context;
import android.view.View;

import com.cybezo.R;
import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.model.DataTypes;
import com.cybezo.model.collabrole.CollaberRole;

public class CollaberItemHolder extends ContactItemHolder {
    /**
     * Last entry passed to update.
     */
    public DataTypes.Collaber mCollaber;

    public CollaberItemHolder(Context context, View convertView) {
        super(context, convertView);
    }

    public void update(DataTypes.Collaber data) {
        mCollaber = data;
        if (!data.isGroup()) {
            // A user with no login gets no name set; an active user shows the name, an inactive
            // one the login.
            if (data.user.getLogin() != null) {
                if (data.user.isIs_active()) {
                    setContactName(data.user.getName(), data.user.isIs_active(), data.current_user, data.accepted);
                } else {
                    setContactName(data.user.getLogin(), data.user.isIs_active(), data.current_user, data.accepted);
                }
            }

            this.updateItemPicture(data.user.getProfile_pic_key(), data.user.getId());
            // User rows show the arrow and groups hide it; both branches set it, because the row
            // is reused.
            if (rightarraw != null) {
                rightarraw.setVisibility(View.VISIBLE);
            }
        } else {
            // The member count goes in brackets, e.g. name "Team" with user_count 5 gives
            // "Team(5人)" before any suffix is added.
            setGroupName(data.user.getName() + "(" + data.user.getUser_count() + "人)", data.current_user, data.accepted);

            if (mImgContact != null) {
                mImgContact.setImageResource(R.drawable.default_group);
            }

            if (rightarraw != null) {
                rightarraw.setVisibility(View.GONE);
            }
        }
        this.setSelected(false);
        // Any role not matched by a case, including ones not listed, falls through to the default
        // label.
        CollaberRole role = CollaberRole.create(data.final_role);
        switch (role) {
            case viewer:
                setLogin("查看者");
                break;
            case previewer:
                setLogin("预览者");
                break;
            case uploader:
                setLogin("上传者");
                break;
            case previewer_uploader:
                setLogin("预览+上传者");
                break;
            case coowner:
                setLogin("共同所有者");
                break;
            case viewer_uploader:
                setLogin("查看+上传者");
                break;
            case owner:
                setLogin("所有者");
                break;
            default:
                setLogin("编辑者");
                break;
        }

    }

    /**
     * Does nothing when the name view is null. The pending suffix is appended before the
     * current-user suffix, e.g. accept false and current_user true on "Team(5人)" give
     * "Team(5人)(尚未接受)(包括我)". The strings passed to setColorSpan must match the appended suffixes
     * exactly for them to be greyed.
     */
    public void setGroupName(String groupname, boolean current_user, boolean accept) {
        StringBuilder str = new StringBuilder(groupname);
        if (name != null) {
            if (!accept) {
                str.append("(尚未接受)");
            }
            if (current_user) {
                str.append("(包括我)");
            }
            name.setText(str.toString());
            name.setVisibility(View.VISIBLE);
            SpannableHelper.setColorSpan(name, new String[]{"(包括我)", "(尚未接受)"}, str.toString(), new int[]{mContext.getResources().getColor(R.color.text_contact_grey), mContext.getResources().getColor(R.color.text_contact_grey)});
            if (is_active != null) {
                is_active.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The parameter is_active shadows the view field, hence this.is_active. The inactive marker is
     * shown only for an accepted but inactive user; pending entries always hide it.
     */
    public void setContactName(String contactname, boolean is_active, boolean current_user, boolean accept) {
        StringBuilder str = new StringBuilder(contactname);
        if (name != null) {
            if (!accept) {
                str.append("(尚未接受)");
                if (this.is_active != null) {
                    this.is_active.setVisibility(View.GONE);
                }
            } else if (!is_active) {
                if (this.is_active != null) {
                    this.is_active.setVisibility(View.VISIBLE);
                }
            } else {
                if (this.is_active != null) {
                    this.is_active.setVisibility(View.GONE);
                }
            }

            if (current_user) {
                str.append("(我)");
            }
            SpannableHelper.setColorSpan(name, new String[]{"(我)", "(尚未接受)"}, str.toString(), new int[]{mContext.getResources().getColor(R.color.text_contact_grey), mContext.getResources().getColor(R.color.text_contact_grey)});
            name.setVisibility(View.VISIBLE);
        }
    }
}
