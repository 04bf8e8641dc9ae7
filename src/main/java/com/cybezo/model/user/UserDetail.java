package com.cybezo.model.user;

import com.cybezo.model.Contact;
import com.cybezo.model.UserInfo;
import com.cybezo.model.department.Department;

import java.util.ArrayList;

/**
 * A user's details: the user info plus the departments the user belongs to and whether the user
 * may be deleted.
 */
public class UserDetail extends UserInfo {

    protected ArrayList<Department> departments;

    protected boolean delete_allowed;

    public ArrayList<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(ArrayList<Department> departments) {
        this.departments = departments;
    }

    public boolean isDelete_allowed() {
        return delete_allowed;
    }

    public void setDelete_allowed(boolean delete_allowed) {
        this.delete_allowed = delete_allowed;
    }

    /**
     * Takes the contact's profile fields over these. A null contact changes nothing.
     */
    public void updateByContact(Contact contact) {
        if (contact == null) {
            return;
        }
        setName(contact.getName());
        setLogin(contact.getLogin());
        setEmail(contact.getEmail());
        setPhone(contact.getPhone());
        setEnterprise_id(contact.getEnterprise_id());
        setProfile_pic_key(contact.getProfile_pic_key());
        setName_first_letter(contact.getName_first_letter());
        setCompany_name(contact.getCompany_name());
        setFull_name_pinyin(contact.getFull_name_pinyin());
        setIs_frequently_used_user(contact.is_frequently_used_user());
        setIs_phone_public(contact.getIs_phone_public());
        setIs_active(contact.isIs_active());
    }
}
