package com.valtevo.lostoncampus.Introduction;

/**
 * Holds the listener that LoginFragment reports the outcome of a login to. Introduction
 * implements it.
 */
public class LoginStatusFragment {

    public interface LoginStatusListener {
        void onLoginSuccess();

        void onLoginUnverified();

        void onLoginFailed();

        void onConnectionFailed();
    }
}
