package com.cybezo.model;

import java.io.Serializable;

/**
 * collab_id is boxed and stays null until set, while the primitive ids default to 0.
 */
public class Message$CollabItemBundle implements Serializable {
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
