package com.cybezo.model;

/**
 * One hit of an item search (/item/search): the item, with the matched words of its name and of
 * its text wrapped in <matchedKeywords> tags.
 */
public class SearchItem extends Item {
    /**
     * The name with its matches tagged; null when only the content matched.
     */
    public String highlighted_name;
    /**
     * A snippet of the file's text with its matches tagged; null when the text did not match.
     */
    public String content;
}
