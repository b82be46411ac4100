/*
 * Static setters that write one dependency each straight into a UZooFragment field.
 * ThreadComponentImpl.injectFields calls all four after null-checking every value, so these
 * methods check nothing themselves and can run in any order.
 */
package com.valtevo.lostoncampus.uzoo.fragment;

import android.content.res.AssetManager;

import com.squareup.picasso.Picasso;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;

public final class FieldInjector {
  public static void setAssetManager(
      UZooFragment instance, AssetManager assetManager) {
    instance.assets = assetManager;
  }

  public static void setLostApi(UZooFragment instance, LostApi lostApi) {
    instance.lostApi = lostApi;
  }

  public static void setPicasso(UZooFragment instance, Picasso picasso) {
    instance.picasso = picasso;
  }

  public static void setAppPreferences(UZooFragment instance, AppPreferences appPreferences) {
    instance.appPreferences = appPreferences;
  }
}
