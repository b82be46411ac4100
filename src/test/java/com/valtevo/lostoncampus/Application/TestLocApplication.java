/*
 * Replaces Robolectric's application start with one closer to a device: service binding and
 * content providers are set up first, then the app's own onCreate runs.
 */
package com.valtevo.lostoncampus.Application;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.firebase.sessions.SessionLifecycleService;

import org.robolectric.Robolectric;

/**
 * The host's part of starting the app under Robolectric, which takes this class (by its name) in place
 * of LocApplication: as Android does before Application.onCreate, it starts the manifest's content
 * providers (FirebaseInitProvider starts the default FirebaseApp). Robolectric leaves them unstarted.
 * And a bind to firebase-sessions' SessionLifecycleService reaches that service, as on Android;
 * Robolectric hands out no binder, and the sessions client then fails on a Firebase thread, where
 * Crashlytics ends the process.
 */
public class TestLocApplication extends LocApplication {

    @Override
    public void onCreate() {
        Intent sessions = new Intent(this, SessionLifecycleService.class);
        // Registered before super.onCreate, so any bind made during the app's start already
        // receives the real service's binder.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, SessionLifecycleService.class),
                Robolectric.setupService(SessionLifecycleService.class).onBind(sessions));
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // A manifest with no providers yields null, which is treated as an empty list.
            // attachInfo also runs each provider's onCreate.
            for (ProviderInfo info : providers != null ? providers : new ProviderInfo[0]) {
                ((ContentProvider) Class.forName(info.name).newInstance()).attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // A provider that cannot be found or instantiated stops the app from starting, so a
            // broken setup fails loudly rather than leaving Firebase uninitialised.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
