/*
 * Handles Firebase Cloud Messaging callbacks. On a new token it stores the token in shared
 * preferences and, when sign-up is recorded as not required, sends it to the server through
 * StudentVipClient, clearing the token-changed flag once that call succeeds. Incoming messages get
 * only the base-class handling.
 */
package com.valtevo.lostoncampus;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valtevo.lostoncampus.model.ApiAction;
import com.valtevo.lostoncampus.model.ApiCallback;
import com.valtevo.lostoncampus.model.StudentVipClient;

import timber.log.Timber;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService  {

    private SharedPreferences prefs;

    @Override
    public void onNewToken(final String token) {
        Timber.d("FCM", "Refreshed token");

        // Assigned here because the success callback runs later and writes to these same
        // preferences.
        prefs = getSharedPreferences(getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);

        Timber.tag("LOC-PUSH").d("Instance ID Token refreshed");

        StudentVipClient client = new StudentVipClient(getApplicationContext(), new ApiCallback() {
            // Only success clears the token-changed flag; onError and onStart leave the
            // preferences as they are.
            @Override
            public void onSuccess(ApiAction action, JSONObject response) {

                // Remove flag
                prefs.edit().putBoolean(getString(R.string.USER_PUSH_TOKEN_CHANGED), false).apply();
            }

            @Override
            public void onError(ApiAction action, String message) {

            }

            @Override
            public void onStart(ApiAction action) {

            }
        });

        // Always save the token most recently provided by FCM
        prefs.edit().putString(getString(R.string.USER_PUSH_TOKEN), token).apply();

        // If the user has a valid account
        if (!prefs.getBoolean(getString(R.string.PREFS_SIGN_UP_REQUIRED), true)) {

            // A missing sign-up flag defaults to true, so registration happens only once sign-up
            // is stored as not required; the token is saved above either way.
            client.registerPushToken(client.loadAccountFromPrefs(), token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        //To-do
        //Need to add functionality for when message is received
    }
}
