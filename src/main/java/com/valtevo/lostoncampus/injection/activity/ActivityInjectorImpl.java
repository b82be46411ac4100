/*
 * Implements ActivityInjector by taking a Picasso instance from an AppComponent and setting it on
 * a ThreadFragment. The component is supplied once through Builder, and build rejects a builder
 * that never received one. The component is then held for every later inject call.
 */
package com.valtevo.lostoncampus.injection.activity;

import com.valtevo.lostoncampus.Application.component.AppComponent;
import com.valtevo.lostoncampus.uzoo.thread.ThreadFragment;
import com.valtevo.lostoncampus.uzoo.thread.ThreadFragmentFieldInjector;

import dagger.internal.Preconditions;

public final class ActivityInjectorImpl implements ActivityInjector {
  private final AppComponent appComponent;

  private ActivityInjectorImpl(AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(ThreadFragment threadFragment) {
    injectThreadFragment(threadFragment);
  }

  /**
   * Sets the fragment's Picasso and returns the same fragment. A null from getPicasso throws
   * instead of being stored.
   */
  private ThreadFragment injectThreadFragment(ThreadFragment threadFragment) {
    ThreadFragmentFieldInjector.setPicasso(threadFragment, Preconditions.checkNotNull(
        appComponent.getPicasso(), "Cannot return null from a non-@Nullable component method"));
    return threadFragment;
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    public ActivityInjector build() {
      // Throws IllegalStateException when appComponent was never called, so an injector can never
      // exist without a component.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new ActivityInjectorImpl(appComponent);
    }

    public Builder appComponent(AppComponent appComponent) {
      // A null component is rejected right here with NullPointerException, before build is
      // reached.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
