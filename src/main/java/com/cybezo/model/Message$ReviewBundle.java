package com.cybezo.model;

import java.io.Serializable;

/**
 * review_due_time is held as a String although the sample above shows digits. review_id is
 * primitive and defaults to 0.
 */
public class Message$ReviewBundle implements Serializable {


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
