package com.cybezo.model;

import java.io.Serializable;

/**
 * share_link_id is boxed, so it stays null when never set.
 */
public class Message$ShareItemBundle implements Serializable {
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
