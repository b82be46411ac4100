/*
 * Fills an Initialize instance with the API service held by an AppComponent, through a Builder
 * that must be given that AppComponent before build. Each inject call asks the component for the
 * service again and hands it to InitializeInjector.
 */
package com.valtevo.lostoncampus.features.initialize.component;

import com.valtevo.lostoncampus.Application.component.AppComponent;
import com.valtevo.lostoncampus.features.initialize.Initialize;
import com.valtevo.lostoncampus.features.initialize.InitializeInjector;

import dagger.internal.Preconditions;

public final class InitializeComponentImpl implements InitializeComponent {
  private final AppComponent appComponent;
  
  private InitializeComponentImpl(AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
  }
  
  public static Builder builder() {
    return new Builder();
  }
  
  @Override
  public void inject(Initialize initialize) {
    injectInitialize(initialize);
  }
  
  private Initialize injectInitialize(Initialize instance) {
    // If the component returns null, checkNotNull throws with this message instead of injecting
    // null.
    InitializeInjector.injectApiService(instance, Preconditions.checkNotNull(appComponent.getApiService(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }
  
  public static final class Builder {
    private AppComponent appComponent;
    
    private Builder() {
    }
    
    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
    
    public InitializeComponent build() {
      // Throws when setAppComponent was never called, so no instance can exist without its parent
      // component.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new InitializeComponentImpl(appComponent);
    }
  }
}
