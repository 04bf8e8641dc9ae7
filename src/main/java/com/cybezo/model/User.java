/*
 * Holds the profile fields that user-like entries share, as protected fields with plain accessors,
 * so subclasses read them directly and other code goes through the getters and setters. No
 * accessor checks or converts its value: a null string or a 0 id is stored and returned exactly as
 * given.
 */
package com.cybezo.model;

import java.io.Serializable;

/**
 * Base of Contact, UserInfo and Department: the fields every user-like entry the server sends
 * shares. fastjson fills them by name.
 */
public class User implements Serializable {
    /**
     * Primitive, so an entry that comes without an id reads as 0, not null.
     */
    protected long id;
    protected String name;
    protected String login;
    protected String email;
    protected String phone;
    /**
     * Also primitive, so a missing enterprise reads as 0.
     */
    protected long enterprise_id;
    /**
     * True for an entry that stands for a group rather than one user, as in Group; false unless
     * set.
     */
    protected boolean is_group;
    protected String profile_pic_key;
    /**
     * Kept separately from name, and setName does not update it, so a caller that renames must set
     * both.
     */
    protected String name_first_letter;
    /**
     * False unless set, so only an explicit true marks a demo user.
     */
    protected boolean is_demo_user;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(long enterprise_id) {
        this.enterprise_id = enterprise_id;
    }

    public boolean is_group() {
        return is_group;
    }

    public void setIs_group(boolean is_group) {
        this.is_group = is_group;
    }

    public String getProfile_pic_key() {
        return profile_pic_key;
    }

    public void setProfile_pic_key(String profile_pic_key) {
        this.profile_pic_key = profile_pic_key;
    }

    public String getName_first_letter() {
        return name_first_letter;
    }

    public void setName_first_letter(String name_first_letter) {
        this.name_first_letter = name_first_letter;
    }

    public boolean isIs_demo_user() {
        return is_demo_user;
    }

    public void setIs_demo_user(boolean is_demo_user) {
        this.is_demo_user = is_demo_user;
    }

}
