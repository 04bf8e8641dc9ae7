/*
 * Models a contact as a User subclass with company, pinyin name, phone visibility, storage and
 * unread-count fields, exposed through getter/setter pairs that a JSON mapper such as fastjson can
 * bind. Equality uses only the inherited id and is_group values. isPersonal_user derives a
 * personal-account flag from the inherited enterprise_id together with current_user_type.
 */
package com.cybezo.model;

import com.alibaba.fastjson.annotation.JSONField;

public class Contact extends User {
    public String company_name;
    private String full_name_pinyin;
    protected boolean is_frequently_used_user;
    protected int user_count;
    /**
     * Starts as true, so a contact built by any constructor here counts as phone-public until the
     * setter is called with false.
     */
    private boolean is_phone_public = true;
    private int unread_message_count;
    private int trash_period;
    private String space_total;
    private String space_used;
    private String current_user_type;
    private boolean is_active;

    public Contact() {
    }

    public Contact(Long id) {
        this.id = id;
    }

    public Contact(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Builds a contact whose id is 0L and whose name is the argument; nothing else is set, so
     * is_group keeps its inherited default.
     */
    public static Contact atEveryOne(String name) {
        return new Contact(0L, name);
    }

    /**
     * Two contacts are equal when both their is_group flags and their ids agree; name, company and
     * every other field are ignored, and an object that is not a Contact is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Contact && ((Contact) obj).is_group == is_group && id == ((Contact) obj).id;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCurrent_User_Type() {
        return current_user_type;
    }

    public String getFull_name_pinyin() {
        return full_name_pinyin;
    }

    public boolean getIs_phone_public() {
        return is_phone_public;
    }

    /**
     * Falls back to the string "0" when no total was set, so callers always get a non-null value;
     * getSpace_used has no such fallback and can return null.
     */
    public String getSpace_total() {
        return space_total == null ? "0" : space_total;
    }

    public String getSpace_used() {
        return space_used;
    }

    public int getTrash_period() {
        return trash_period;
    }

    public int getUnread_message_count() {
        return unread_message_count;
    }

    public int getUser_count() {
        return user_count;
    }

    public boolean isIs_active() {
        return is_active;
    }

    /**
     * Marked non-serialized so fastjson does not write this derived flag as a property. An
     * enterprise_id of -100 defers to current_user_type, which gives true only for exactly
     * "personal_user"; any positive id gives false; anything else, for example 0 or -5, gives
     * true. Example: enterprise_id 42 returns false whatever current_user_type holds.
     */
    @JSONField(serialize = false)
    public boolean isPersonal_user() {
        if (enterprise_id == -100L) {
            return current_user_type != null && "personal_user".equals(current_user_type);
        } else if (enterprise_id > 0) {
            return false;
        }
        return true;
    }

    public boolean is_frequently_used_user() {
        return is_frequently_used_user;
    }

    @Override
    public boolean is_group() {
        return super.is_group();
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public void setCurrent_User_Type(String current_user_type) {
        this.current_user_type = current_user_type;
    }

    public void setFull_name_pinyin(String full_name_pinyin) {
        this.full_name_pinyin = full_name_pinyin;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public void setIs_frequently_used_user(boolean is_frequently_used_user) {
        this.is_frequently_used_user = is_frequently_used_user;
    }

    @Override
    public void setIs_group(boolean is_group) {
        super.setIs_group(is_group);
    }

    public void setIs_phone_public(boolean is_phone_public) {
        this.is_phone_public = is_phone_public;
    }

    public void setSpace_total(String space_total) {
        this.space_total = space_total;
    }

    public void setSpace_used(String space_used) {
        this.space_used = space_used;
    }

    public void setTrash_period(int trash_period) {
        this.trash_period = trash_period;
    }

    public void setUnread_message_count(int unread_message_count) {
        this.unread_message_count = unread_message_count;
    }

    public void setUser_count(int user_count) {
        this.user_count = user_count;
    }
}
