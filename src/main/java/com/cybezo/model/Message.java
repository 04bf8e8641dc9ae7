package com.cybezo.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * A message of the message centre (/message/get_list). message_content holds the JSON of the
 * type's bundle (CommentBundle, ReviewBundle, ShareItemBundle, CollabItemBundle).
 */
public class Message implements Serializable {
    public Long id;
    public String type;
    public String object_typed_id;
    public int unread_count;
    public boolean include_current_user;
    public long created_at;
    public long modified_at;
    public Long review_owner_id;
    public Contact user;
    public String message_content;

    public static Message createMessage(org.json.JSONObject json) {
        return JSON.parseObject(json.toString(), Message.class);
    }

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getObject_typed_id() {
        return object_typed_id;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public boolean isInclude_current_user() {
        return include_current_user;
    }

    public long getModified_at() {
        return modified_at;
    }

    public <T> T getMessageContent(Class<T> bundleClass) {
        return JSON.parseObject(message_content, bundleClass);
    }

    /**
     * collab_id is boxed and stays null until set, while the primitive ids default to 0.
     */
    public static class CollabItemBundle implements Serializable {
        /**
         * is_department_folder : true
         * user_enterprise_id : 123
         */

        public String collab_type;
        public boolean is_department_folder;
        public long user_enterprise_id;
        public String item_name;
        public String owner_enterprise_name;
        public String invitation_message;
        public long owner_enterprise_id;
        public Long collab_id;
        public String group_name;
        public String sender_name;
    }

    /**
     * id is boxed and stays null until set; is_voice defaults to false.
     */
    public static class CommentBundle implements Serializable {
        /**
         * id : 12345
         * content : ALsdf alkdf aslkf als daf as
         * is_voice : true
         * item_name :  与其他业务参数
         */

        public Long id;
        public String user_full_name;
        public String content;
        public boolean is_voice;
        public String item_name;
    }

    /**
     * review_due_time is held as a String although the sample above shows digits. review_id is
     * primitive and defaults to 0.
     */
    public static class ReviewBundle implements Serializable {


        /**
         * review_id : 12345
         * reviewer_full_name : review 1
         * is_voice : false
         * content : the document looks good
         * review_name : review 1
         * review_due_time : 1234577884
         * is_review_invitation : true
         */

        public long review_id;
        public String reviewer_full_name;
        public boolean is_voice;
        public String content;
        public String review_name;
        public String review_due_time;
        public boolean is_review_invitation;
    }

    /**
     * share_link_id is boxed, so it stays null when never set.
     */
    public static class ShareItemBundle implements Serializable {
        /**
         * description : i want you to check this doc
         * share_link_id : 23343
         * item_name : document A
         */

        public String description;
        public Long share_link_id;
        public String item_name;
        public String sender_full_name;
        public String item_type;
    }
}
