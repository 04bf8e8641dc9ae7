package com.cybezo.model.collabrole;

/**
 * A collaborator's role on a folder, as the server names it in final_role.
 */
public enum CollaberRole {
    owner, coowner, editor, viewer, previewer, uploader, previewer_uploader, viewer_uploader;

    /**
     * The role named by the server; an unknown or missing name is an editor.
     */
    public static CollaberRole create(String name) {
        for (CollaberRole role : values()) {
            if (role.name().equals(name)) {
                return role;
            }
        }
        return editor;
    }
}
