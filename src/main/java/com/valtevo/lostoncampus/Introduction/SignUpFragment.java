/*
 * Defines one callback that an email step fires when the user moves on to the next step.
 */
package com.valtevo.lostoncampus.Introduction;

/**
 * Holds the listener that the email pages (EmailDetailsFragment and FacebookEmailFragment) report
 * to. Introduction implements it.
 */
public class SignUpFragment {

    public interface SignUpListener {
        void onEmailDetailsNext();
    }
}
