package com.valtevo.lostoncampus.Application;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The host's part of starting the app under Robolectric, which takes this class (by its name) in place
 * of LocApplication: as Android does before Application.onCreate, it starts the manifest's content
 * providers (FirebaseInitProvider starts the default FirebaseApp). Robolectric leaves them unstarted.
 */
public class TestLocApplication extends LocApplication {

    @Override
    public void onCreate() {
        // Robolectric connects every bound service with a null binder, on which Firebase Sessions'
        // lifecycle messages fail in a background thread; the service stays unbound here instead.
        org.robolectric.Shadows.shadowOf(this).declareComponentUnbindable(
                new android.content.ComponentName(this, "com.google.firebase.sessions.SessionLifecycleService"));
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers != null ? providers : new ProviderInfo[0]) {
                ((ContentProvider) Class.forName(info.name).newInstance()).attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
