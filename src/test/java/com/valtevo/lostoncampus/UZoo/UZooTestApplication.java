package com.valtevo.lostoncampus.UZoo;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.valtevo.lostoncampus.Application.TestLocApplication;

/**
 * The app as the other tests start it, with Firebase's session service unbindable: Robolectric would
 * answer its binding with no binder, and the sessions client then crashes once an activity starts.
 */
public class UZooTestApplication extends TestLocApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareComponentUnbindable(
                new ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService"));
        super.onCreate();
    }
}
