package com.valtevo.lostoncampus.model;

/**
 * All Api actions
 * Helpful for identifying actions in callbacks
 */

public enum ApiAction {
    /**
     * These constants only label a request in ApiCallback and carry no data. Account and auth
     * requests come first, comment requests after the blank line.
     */
    CREATE_USER,
    GET_TOKEN,
    FACEBOOK,
    SEND_VERIFICATION,
    LOGIN_USER,
    USER_DETAILS,
    UPDATE_USER_DETAILS,
    OAUTH_CHECK,
    OAUTH_CREATE,
    PASSWORD_REMINDER,

    CREATE_COMMENT,
    DELETE_COMMENT,
    CREATE_CHILD_COMMENT,
    VOTE_COMMENT,
    UNVOTE_COMMENT,
    FEEDBACK_COMMENT,
    GET_COMMENT
}
