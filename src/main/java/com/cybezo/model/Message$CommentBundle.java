package com.cybezo.model;

import java.io.Serializable;

/**
 * id is boxed and stays null until set; is_voice defaults to false.
 */
public class Message$CommentBundle implements Serializable {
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
