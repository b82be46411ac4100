/*
 * Builds the UZooSubjectAdapter: create() or the constructor stores a UZooSubjectChatModule plus
 * providers for the presenter, Picasso, a CommentClickListener and an AssetManager. get() pulls
 * one value from each and passes them to the static provideAdapter, which delegates to
 * module.provideAdapter and null-checks the result. The static method also serves callers that
 * already hold the four values.
 */
package com.valtevo.lostoncampus.features.uzoo_subject_chat.di.module;

import android.content.res.AssetManager;

import com.squareup.picasso.Picasso;

import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.CommentClickListener;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.SubjectChatPresenter;
import com.valtevo.lostoncampus.features.uzoo_subject_chat.core.UZooSubjectAdapter;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Creates a new adapter and pulls every dependency again on each get(). The component wraps it in
 * DoubleCheck to keep a single adapter.
 */
public final class AdapterProvider implements Provider<UZooSubjectAdapter> {
  /**
   * The module whose provideAdapter builds every adapter; fixed for this provider's lifetime.
   */
  private final UZooSubjectChatModule module;

  private final Provider<SubjectChatPresenter> presenterProvider;

  /**
   * Picasso is the image loading library; this provider is called once per get().
   */
  private final Provider<Picasso> picassoProvider;

  private final Provider<CommentClickListener> clickListenerProvider;

  private final Provider<AssetManager> assetManagerProvider;

  /**
   * Stores providers only; none is called until get().
   */
  public AdapterProvider(
      UZooSubjectChatModule module,
      Provider<SubjectChatPresenter> presenterProvider,
      Provider<Picasso> picassoProvider,
      Provider<CommentClickListener> clickListenerProvider,
      Provider<AssetManager> assetManagerProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
    this.picassoProvider = picassoProvider;
    this.clickListenerProvider = clickListenerProvider;
    this.assetManagerProvider = assetManagerProvider;
  }

  /**
   * Static equivalent of the constructor; each call returns a new, uncached provider.
   */
  public static AdapterProvider create(
      UZooSubjectChatModule module,
      Provider<SubjectChatPresenter> presenterProvider,
      Provider<Picasso> picassoProvider,
      Provider<CommentClickListener> clickListenerProvider,
      Provider<AssetManager> assetManagerProvider) {
    return new AdapterProvider(
        module, presenterProvider, picassoProvider, clickListenerProvider, assetManagerProvider);
  }

  /**
   * A null returned by the module method throws NullPointerException here instead of reaching the
   * fragment.
   */
  public static UZooSubjectAdapter provideAdapter(
      UZooSubjectChatModule instance,
      SubjectChatPresenter presenter,
      Picasso picasso,
      CommentClickListener clickListener,
      AssetManager assetManager) {
    // The four arguments go through unchecked; only the returned adapter must be non-null.
    return Preconditions.checkNotNull(
        instance.provideAdapter(presenter, picasso, clickListener, assetManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public UZooSubjectAdapter get() {
    // Dependencies are fetched in argument order: presenter, Picasso, click listener, asset manager. An
    // exception from an earlier one stops the later ones from being fetched.
    return provideAdapter(
        module,
        presenterProvider.get(),
        picassoProvider.get(),
        clickListenerProvider.get(),
        assetManagerProvider.get());
  }
}
