package com.valtevo.lostoncampus.uzoo.injection.thread;

import com.valtevo.lostoncampus.Application.component.AppComponent;
import com.valtevo.lostoncampus.uzoo.fragment.FieldInjector;
import com.valtevo.lostoncampus.uzoo.fragment.UZooFragment;

import d.a.b_2;

/**
 * Holds only the AppComponent; each inject call asks it again for the database, helper, image
 * loader and asset manager, so nothing is cached here.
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
   * Every getter result goes through b_2.c with the same message before being set; the fragment is
   * returned, but inject ignores it.
   */
  private UZooFragment injectFields(UZooFragment instance) {
    FieldInjector.setDatabase(instance, b_2.c(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"));
    FieldInjector.setHelper(instance, b_2.c(appComponent.getRepository(), "Cannot return null from a non-@Nullable component method"));
    FieldInjector.setImageLoader(instance, b_2.c(appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method"));
    FieldInjector.setAssetManager(instance, b_2.c(appComponent.getAssetManager(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() { }

    public ThreadComponent build() {
      b_2.a(appComponent, AppComponent.class);
      return new ThreadComponentImpl(appComponent);
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = b_2.b(appComponent);
      return this;
    }
  }
}
