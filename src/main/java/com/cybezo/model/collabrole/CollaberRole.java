package com.cybezo.model.collabrole;

/**
 * A collaborator's role on a folder, as the server names it in final_role.
 */
public enum CollaberRole {
    owner, coowner, editor, viewer, previewer, uploader, previewer_uploader, viewer_uploader
}
