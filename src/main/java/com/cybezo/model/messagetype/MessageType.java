package com.cybezo.model.messagetype;

/**
 * Message kinds, stored and sent by name. The order is that of the message centre pages: all,
 * review, sent invitations (collab), comment, share.
 */
public enum MessageType {
    all, review, collab, comment, share_link
}
