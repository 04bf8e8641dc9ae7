/*
 * Converts Message objects to ContentValues and back from cursor rows, using the Properties holder
 * for column names and ordinals. The key column here is "id" and is always written from the
 * message. Two columns hold text encodings: the sender Contact is written with fastjson and parsed
 * back into a Contact, while the content string is stored and read back unchanged. The boolean
 * flag goes in through ContentValues and is read back by comparing its integer value with 1.
 */
package com.cybezo.orm.egeiodao;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.Contact;
import com.cybezo.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps messages to and from rows of the MESSAGE table. Time is the message's modified_at; the
 * sender is kept as JSON text, the content as the JSON the server sent.
 */
public class MessageTableBean extends BaseTableBean {

    public static class Properties {
        /**
         * Unlike the other beans here, the primary key column is named "id", not "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property ObjectTypedId = new Property(2, String.class, "object_typed_id", false, "OBJECT_TYPED_ID");
        public final static Property UnreadCount = new Property(3, Integer.class, "unread_count", false, "UNREAD_COUNT");
        public final static Property IncludeCurrentUser = new Property(4, Boolean.class, "include_current_user", false, "INCLUDE_CURRENT_USER");
        public final static Property CreatedAt = new Property(5, Long.class, "created_at", false, "CREATED_AT");
        /**
         * The property name and the column differ: the model's modified_at lives in the column
         * TIME, so code must use columnName, not name.
         */
        public final static Property Time = new Property(6, Long.class, "modified_at", false, "TIME");
        public final static Property ReviewOwnerId = new Property(7, Long.class, "review_owner_id", false, "REVIEW_OWNER_ID");
        public final static Property User = new Property(8, String.class, "user", false, "USER");
        public final static Property Content = new Property(9, String.class, "message_content", false, "CONTENT");
    }

    @Override
    public String getTableName() {
        return "MESSAGE";
    }

    @Override
    public List<Property> getAllProperties() {
        List<Property> list = new ArrayList<>();
        list.add(Properties.Id);
        list.add(Properties.Type);
        list.add(Properties.ObjectTypedId);
        list.add(Properties.UnreadCount);
        list.add(Properties.IncludeCurrentUser);
        list.add(Properties.CreatedAt);
        list.add(Properties.Time);
        list.add(Properties.ReviewOwnerId);
        list.add(Properties.User);
        list.add(Properties.Content);
        return list;
    }

    public static ContentValues toContentValues(Message message) {
        ContentValues values = new ContentValues();
        // The id is put unconditionally, so the caller always supplies the row key.
        values.put(Properties.Id.columnName, message.id);
        values.put(Properties.Type.columnName, message.type);
        values.put(Properties.ObjectTypedId.columnName, message.object_typed_id);
        values.put(Properties.UnreadCount.columnName, message.unread_count);
        // SQLite stores a Boolean from ContentValues as the integer 1 or 0, which fromCursor turns
        // back with == 1.
        values.put(Properties.IncludeCurrentUser.columnName, message.include_current_user);
        values.put(Properties.CreatedAt.columnName, message.created_at);
        values.put(Properties.Time.columnName, message.modified_at);
        values.put(Properties.ReviewOwnerId.columnName, message.review_owner_id);
        // Only what fastjson serializes of the Contact reaches the row. Any field it leaves out is
        // gone when the row is read back.
        values.put(Properties.User.columnName, JSON.toJSONString(message.user));
        values.put(Properties.Content.columnName, message.message_content);
        return values;
    }

    public static Message fromCursor(Cursor cursor) {
        Message message = new Message();
        message.id = cursor.getLong(Properties.Id.ordinal);
        message.type = cursor.getString(Properties.Type.ordinal);
        message.object_typed_id = cursor.getString(Properties.ObjectTypedId.ordinal);
        message.unread_count = cursor.getInt(Properties.UnreadCount.ordinal);
        // Any stored value other than 1 reads back as false.
        message.include_current_user = cursor.getInt(Properties.IncludeCurrentUser.ordinal) == 1;
        message.created_at = cursor.getLong(Properties.CreatedAt.ordinal);
        message.modified_at = cursor.getLong(Properties.Time.ordinal);
        // review_owner_id is the one field read with an explicit isNull check, so a missing owner
        // comes back as null rather than from getLong on a NULL column.
        message.review_owner_id = cursor.isNull(Properties.ReviewOwnerId.ordinal) ? null : cursor.getLong(Properties.ReviewOwnerId.ordinal);
        // The JSON text written by toContentValues is parsed back into a new Contact instance.
        message.user = JSON.parseObject(cursor.getString(Properties.User.ordinal), Contact.class);
        message.message_content = cursor.getString(Properties.Content.ordinal);
        return message;
    }
}
