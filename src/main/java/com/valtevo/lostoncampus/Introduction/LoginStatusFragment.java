/*
 * Defines the callbacks through which a login reports success, an unverified account, failure, a
 * lost connection, or whether a password reminder went out.
 */
package com.valtevo.lostoncampus.Introduction;

/**
 * Holds the listener that LoginFragment reports the outcome of a login, and of a password
 * reminder, to. Introduction implements it.
 */
public class LoginStatusFragment {

    public interface LoginStatusListener {
        void onLoginSuccess();

        void onLoginUnverified();

        void onLoginFailed();

        void onConnectionFailed();

        void onPasswordReminder(boolean sent);
    }
}
