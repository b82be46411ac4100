/*
 * Supplies the chat feature's objects. The adapter and presenter are newly constructed on every
 * call, while the view and click-listener methods pass the fragment through unchanged. The module
 * stores nothing, so the component's DoubleCheck wrappers decide how often each object is built.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module;

import android.content.res.AssetManager;

import com.squareup.picasso.Picasso;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.UZooSubjectChatFragment;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.CommentClickListener;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.SubjectChatPresenter;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.UZooSubjectAdapter;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.UZooSubjectView;

public class UZooSubjectChatModule {

  /**
   * Each call builds a new adapter; the component calls it only once because its adapter provider
   * is cached.
   */
  public UZooSubjectAdapter provideAdapter(
      SubjectChatPresenter presenter, Picasso picasso, CommentClickListener clickListener, AssetManager assetManager) {
    return new UZooSubjectAdapter(presenter, picasso, clickListener, assetManager);
  }

  public SubjectChatPresenter provideCorePresenter(
      UZooSubjectView uzooView, LostApi appService, AppPreferences preferences) {
    return new SubjectChatPresenter(uzooView, appService, preferences);
  }

  /**
   * The fragment fills both the view and the click-listener roles, so both methods return the
   * same object.
   */
  public UZooSubjectView provideCoreView(UZooSubjectChatFragment fragment) {
    return fragment;
  }

  /**
   * Returns the same object as provideCoreView for the same fragment. The implicit conversion
   * compiles only because the fragment type implements CommentClickListener.
   */
  public CommentClickListener provideClickListener(UZooSubjectChatFragment fragment) {
    return fragment;
  }
}
