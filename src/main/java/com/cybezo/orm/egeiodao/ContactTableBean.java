/*
 * Turns Contact objects into ContentValues rows for the CONTACT table and turns cursor rows back
 * into Contact objects. CybezoDBHelper.createTableSql walks the list from getAllProperties, so
 * that list sets the column positions of the table. toContact relies on those positions when it
 * reads a SELECT * row. toContentValues keys each value by the property's columnName, the same
 * name the CREATE TABLE uses. Each boolean accessor is folded to a number on the way in and
 * compared with 1 on the way out.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.cybezo.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps contacts to and from rows of the CONTACT table. Flags are stored as 0 or 1.
 */
public class ContactTableBean extends BaseTableBean {

    /**
     * Each property's ordinal must equal its index in getAllProperties, because toContact reads by
     * ordinal and that list sets the column order; here the ordinals run 0 to 14 without a gap.
     * Only String properties get a TEXT column, so the Long and Integer ones become INTEGER.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "id");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property login = new Property(2, String.class, "login", false, "LOGIN");
        public final static Property email = new Property(3, String.class, "email", false, "EMAIL");
        public final static Property phone = new Property(4, String.class, "phone", false, "PHONE");
        public final static Property enterpriseId = new Property(5, Long.class, "enterprise_id", false, "ENTERPRISE_ID");
        public final static Property isGroup = new Property(6, Integer.class, "is_group", false, "IS_GROUP");
        public final static Property profilePicKey = new Property(7, String.class, "profile_pic_key", false, "PROFILE_PIC_KEY");
        public final static Property nameFirstLetter = new Property(8, String.class, "name_first_letter", false, "NAME_FIRST_LETTER");
        public final static Property companyName = new Property(9, String.class, "company_name", false, "COMPANY_NAME");
        public final static Property fullNamePinyin = new Property(10, String.class, "full_name_pinyin", false, "FULL_NAME_PINYIN");
        /**
         * is_frequently_used_user.
         */
        public final static Property frequent = new Property(11, Integer.class, "is_frequently_used_user", false, "FREQUENT");
        public final static Property userCount = new Property(12, Integer.class, "user_count", false, "USER_COUNT");
        public final static Property isPhonePublic = new Property(13, Integer.class, "is_phone_public", false, "IS_PHONE_PUBLIC");
        public final static Property isActive = new Property(14, Integer.class, "is_active", false, "IS_ACTIVE");
    }

    /**
     * CybezoDBHelper uses this name both in CREATE TABLE and in the DROP that onUpgrade runs.
     */
    @Override
    public String getTableName() {
        return "CONTACT";
    }

    /**
     * Returns a new list on each call, in ordinal order. The table is only created when it is
     * absent (IF NOT EXISTS), so a column added here reaches an installed database only after
     * DB_VERSION rises and onUpgrade drops and rebuilds every table.
     */
    @Override
    public List<Property> getAllProperties() {
        List<Property> list = new ArrayList<>();
        list.add(Properties.id);
        list.add(Properties.name);
        list.add(Properties.login);
        list.add(Properties.email);
        list.add(Properties.phone);
        list.add(Properties.enterpriseId);
        list.add(Properties.isGroup);
        list.add(Properties.profilePicKey);
        list.add(Properties.nameFirstLetter);
        list.add(Properties.companyName);
        list.add(Properties.fullNamePinyin);
        list.add(Properties.frequent);
        list.add(Properties.userCount);
        list.add(Properties.isPhonePublic);
        list.add(Properties.isActive);
        return list;
    }

    /**
     * Every column gets a value, so an insert with CONFLICT_REPLACE overwrites the whole stored
     * row for this id. For example, a contact whose is_group() is true and
     * is_frequently_used_user() is false yields 1 for isGroup and 0 for frequent.
     */
    public static ContentValues toContentValues(Contact contact) {
        ContentValues values = new ContentValues();
        values.put(Properties.id.columnName, contact.getId());
        values.put(Properties.name.columnName, contact.getName());
        values.put(Properties.login.columnName, contact.getLogin());
        values.put(Properties.email.columnName, contact.getEmail());
        values.put(Properties.phone.columnName, contact.getPhone());
        values.put(Properties.enterpriseId.columnName, contact.getEnterprise_id());
        values.put(Properties.isGroup.columnName, contact.is_group() ? 1 : 0);
        values.put(Properties.profilePicKey.columnName, contact.getProfile_pic_key());
        values.put(Properties.nameFirstLetter.columnName, contact.getName_first_letter());
        values.put(Properties.companyName.columnName, contact.getCompany_name());
        values.put(Properties.fullNamePinyin.columnName, contact.getFull_name_pinyin());
        values.put(Properties.frequent.columnName, contact.is_frequently_used_user() ? 1 : 0);
        values.put(Properties.userCount.columnName, contact.getUser_count());
        values.put(Properties.isPhonePublic.columnName, contact.getIs_phone_public() ? 1 : 0);
        values.put(Properties.isActive.columnName, contact.isIs_active() ? 1 : 0);
        return values;
    }

    /**
     * Reads columns by position, so the cursor must hold every column in ordinal order.
     */
    public static Contact toContact(Cursor cursor) {
        Contact contact = new Contact();
        contact.setId(cursor.getLong(Properties.id.ordinal));
        contact.setName(cursor.getString(Properties.name.ordinal));
        contact.setLogin(cursor.getString(Properties.login.ordinal));
        contact.setEmail(cursor.getString(Properties.email.ordinal));
        contact.setPhone(cursor.getString(Properties.phone.ordinal));
        contact.setEnterprise_id(cursor.getLong(Properties.enterpriseId.ordinal));
        // Only a stored 1 reads as true; any other number, 0 or 2 alike, gives false, so only the
        // values that toContentValues writes round-trip exactly.
        contact.setIs_group(cursor.getInt(Properties.isGroup.ordinal) == 1);
        contact.setProfile_pic_key(cursor.getString(Properties.profilePicKey.ordinal));
        contact.setName_first_letter(cursor.getString(Properties.nameFirstLetter.ordinal));
        contact.setCompany_name(cursor.getString(Properties.companyName.ordinal));
        contact.setFull_name_pinyin(cursor.getString(Properties.fullNamePinyin.ordinal));
        contact.setIs_frequently_used_user(cursor.getInt(Properties.frequent.ordinal) == 1);
        contact.setUser_count(cursor.getInt(Properties.userCount.ordinal));
        contact.setIs_phone_public(cursor.getInt(Properties.isPhonePublic.ordinal) == 1);
        contact.setIs_active(cursor.getInt(Properties.isActive.ordinal) == 1);
        return contact;
    }
}
