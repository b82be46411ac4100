/*
 * Pairs each authentication flow with an integer code, read through getCode; three flows share
 * code 7.
 */
package com.valtevo.lostoncampus.Introduction;

public enum AuthFlowType {
    LOGIN_USER(6), LOGIN_FACEBOOK(5), LOGIN_FACEBOOK_NO_EMAIL(7), SIGN_UP_EMAIL(7), LOGIN_USER_UNVERIFIED(7);

    private int code;

    AuthFlowType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
