/*
 * Read-only view of the application's object graph: callers take preferences, the image loader,
 * the Retrofit API, assets and raw SharedPreferences from it, and AppComponentImpl supplies each
 * of them.
 */
package com.valtevo.lostoncampus.Application.component;

import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.squareup.picasso.Picasso;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;

public interface AppComponent {

    AppPreferences getAppPreferences();

    Picasso getPicasso();

    LostApi getApiService();

    AssetManager getAssetManager();

    SharedPreferences getPreferences();
}
