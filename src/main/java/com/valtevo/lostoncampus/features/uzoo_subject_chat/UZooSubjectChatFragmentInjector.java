/*
 * Static setters that each write one dependency into a fragment's package-private field: the
 * adapter, Picasso, the presenter or the SharedPreferences. The fields are not private, so this
 * class can assign them from the same package. Until a setter runs, its field stays null.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat;

import android.content.SharedPreferences;

import com.squareup.picasso.Picasso;

import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.SubjectChatPresenter;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.UZooSubjectAdapter;

public final class UZooSubjectChatFragmentInjector {
  public static void setAdapter(UZooSubjectChatFragment instance, UZooSubjectAdapter adapter) {
    instance.adapter = adapter;
  }
  
  public static void setPicasso(UZooSubjectChatFragment instance, Picasso picasso) {
    instance.picasso = picasso;
  }
  
  public static void setPresenter(UZooSubjectChatFragment instance, SubjectChatPresenter presenter) {
    instance.presenter = presenter;
  }
  
  public static void setPrefs(UZooSubjectChatFragment instance, SharedPreferences prefs) {
    instance.prefs = prefs;
  }
}
