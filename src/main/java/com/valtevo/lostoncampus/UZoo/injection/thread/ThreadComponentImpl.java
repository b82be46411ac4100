package com.valtevo.lostoncampus.uzoo.injection.thread;

import com.valtevo.lostoncampus.Application.component.AppComponent;
import com.valtevo.lostoncampus.uzoo.fragment.FieldInjector;
import com.valtevo.lostoncampus.uzoo.fragment.UZooFragment;

import dagger.internal.Preconditions;

/**
 * Holds only the AppComponent; each inject call asks it again for the API, preferences, Picasso
 * and asset manager, so nothing is cached here.
 */
public final class ThreadComponentImpl implements ThreadComponent {
  private final AppComponent appComponent;

  private ThreadComponentImpl(AppComponent appComponent) {

    this.appComponent = appComponent;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(UZooFragment fragment) {
    injectFields(fragment);
  }

  /**
   * Every getter result goes through Preconditions.checkNotNull with the same message before being
   * set; the fragment is returned, but inject ignores it.
   */
  private UZooFragment injectFields(UZooFragment instance) {
    FieldInjector.setLostApi(instance, Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"));
    FieldInjector.setAppPreferences(instance, Preconditions.checkNotNull(appComponent.getAppPreferences(), "Cannot return null from a non-@Nullable component method"));
    FieldInjector.setPicasso(instance, Preconditions.checkNotNull(appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method"));
    FieldInjector.setAssetManager(instance, Preconditions.checkNotNull(appComponent.getAssetManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() { }

    public ThreadComponent build() {
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new ThreadComponentImpl(appComponent);
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
