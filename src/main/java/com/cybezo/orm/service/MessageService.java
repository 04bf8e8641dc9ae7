/*
 * Stores and reads messages in the MESSAGE table through the query, insert and delete helpers of
 * BaseService, with MessageTableBean converting between rows and Message objects both ways. A
 * single shared instance is created lazily. Both reads copy every row into a list ordered newest
 * first by time and then close the cursor.
 */
package com.cybezo.orm.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cybezo.model.Message;
import com.cybezo.model.messagetype.MessageType;
import com.cybezo.orm.common.ORDER;
import com.cybezo.orm.common.QueryCondition;
import com.cybezo.orm.common.WhereCondition;
import com.cybezo.orm.egeiodao.MessageTableBean;

import java.util.ArrayList;
import java.util.List;

public class MessageService extends BaseService {

    private static MessageService instance = null;

    protected MessageService(Context appContext) {
        super(appContext);
    }

    /**
     * Synchronized so two threads cannot each build an instance. The context of the first caller
     * is the one kept, and later contexts are ignored.
     */
    public synchronized static MessageService getInstance(Context context) {
        if (instance == null) {
            instance = new MessageService(context);
        }
        return instance;
    }


    public ArrayList<Message> getAllMessages() {
        // Sorting Time descending puts the newest message first in the returned list.
        Cursor cursor = queryWithConditions("MESSAGE", new QueryCondition().orderBy(MessageTableBean.Properties.Time, ORDER.DESC));
        ArrayList<Message> messages = new ArrayList<Message>();
        while (cursor.moveToNext()) {
            messages.add(MessageTableBean.fromCursor(cursor));
        }
        cursor.close();
        return messages;
    }

    public boolean insertMessage(Message message) {
        return insert("MESSAGE", MessageTableBean.toContentValues(message));
    }

    /**
     * All messages are converted first and handed to insertAll in a single call, so the boolean
     * comes from that one call for the whole batch.
     */
    public boolean insertMessages(List<Message> messages) {
        final ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (Message message : messages) {
            contentValues.add(MessageTableBean.toContentValues(message));
        }
        return insertAll("MESSAGE", contentValues);
    }

    public boolean deleteByIds(Long... ids) {
        return delete("MESSAGE", new WhereCondition().in(MessageTableBean.Properties.Id.columnName, ids));
    }

    public void clear() {
        dbHelper.clearTable("MESSAGE");
    }

    public ArrayList<Message> getMessagesByType(String type) {
        Cursor cursor = queryWithConditions("MESSAGE",
                new WhereCondition().eq(MessageTableBean.Properties.Type.columnName, type), new QueryCondition().orderBy(MessageTableBean.Properties.Time, ORDER.DESC));
        ArrayList<Message> messages = new ArrayList<Message>();
        while (cursor.moveToNext()) {
            messages.add(MessageTableBean.fromCursor(cursor));
        }
        cursor.close();
        return messages;
    }

    public boolean deleteByType(String type) {
        // A null type or the all type empties the whole table and reports true without checking
        // what was removed. Any other value deletes only rows whose Type column equals the given
        // string.
        if (type == null || MessageType.all.equals(MessageType.valueOf(type))) {
            //delete all
            clear();
            return true;
        } else {
            //delete special type
            return delete("MESSAGE", new WhereCondition().eq(MessageTableBean.Properties.Type.columnName, type));
        }
    }
}
