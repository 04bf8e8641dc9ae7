package com.cybezo.model;

import java.io.Serializable;

/**
 * One comment: of a file (/file/comments) or of a review (/review/comment_list). A voice comment
 * has is_voice set, its length in seconds in voice_length and no content.
 */
public class Review implements Serializable {
    public long id;
    public Contact user;
    public String content;
    public boolean is_voice;
    public int voice_length;
    public long created_at;
    public String voice_storage_path_ogg;
}
