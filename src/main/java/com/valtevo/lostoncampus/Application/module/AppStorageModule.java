/*
 * Supplies the app's storage objects: the private SharedPreferences file named by a string
 * resource, and an AppPreferences built over it with a Context and Gson.
 */
package com.valtevo.lostoncampus.Application.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;
import com.valtevo.lostoncampus.R;

public class AppStorageModule {

    AppPreferences provideAppPreferences(Context context, SharedPreferences preferences, Gson gson) {
        return new AppPreferences(context, preferences, gson);
    }

    SharedPreferences providePreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(
                context.getString(R.string.PREFS_NAME), Context.MODE_PRIVATE);
    }
}
