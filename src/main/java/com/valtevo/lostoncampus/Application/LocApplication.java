/*
 * Application subclass that runs process-wide setup once at startup and keeps the dependency graph
 * that activities reach through getApp. onCreate initializes Realm, turns on Crashlytics
 * collection, plants a NullLogTree for Timber, initializes Mapbox, then builds AppComponentImpl
 * with the application as its context. getComponent returns null until onCreate has run.
 */
package com.valtevo.lostoncampus.Application;

import timber.log.Timber;

import android.app.Activity;
import android.app.Application;

import com.squareup.picasso.Picasso;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.mapboxsdk.Mapbox;
import com.valtevo.lostoncampus.Application.component.AppComponent;
import com.valtevo.lostoncampus.Application.component.AppComponentImpl;
import com.valtevo.lostoncampus.Application.module.ContextModule;
import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.R;
import com.valtevo.lostoncampus.logging.NullLogTree;

import io.realm.Realm;

public class LocApplication extends Application{

    private LostApi apiService;
    private AppComponent component;
    private Picasso picasso;
    private FirebaseAnalytics analytics;

    /**
     * Casts the activity's Application to this type, so it fails with ClassCastException if that
     * application is not a LocApplication.
     */
    public static LocApplication getApp(Activity activity) {
        return (LocApplication) activity.getApplication();
    }

    public AppComponent getComponent() {
        return this.component;
    }

    /**
     * Created lazily on first call; synchronized so concurrent first calls share one instance.
     */
    @SuppressWarnings("ConstantConditions")
    public synchronized FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }

        return analytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // initialize Realm
        Realm.init(getApplicationContext());

        // enable Crashlytics crash reporting
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Planted before the Mapbox step so the Timber.e call below has a tree to go to.
        Timber.plant(new NullLogTree());

        // An IllegalStateException from Mapbox setup is passed to Timber.e and startup continues.
        try {
            Mapbox.getInstance(this, getString(R.string.mapboxToken));
        } catch (IllegalStateException i) {
            Timber.e(i);
        }

        component = AppComponentImpl.builder()
                .contextModule(new ContextModule(this))
                .build();
        apiService = component.getApiService();
        picasso = component.getPicasso();
    }
}
