package com.cybezo.security.realname;

/**
 * How far a user's real-name verification is, as the server names it
 * (enterprise_admin_user_real_name_identity_status); any other name means it failed.
 */
public enum IdentityStatus {
    in_verification,
    success_to_verify
}
