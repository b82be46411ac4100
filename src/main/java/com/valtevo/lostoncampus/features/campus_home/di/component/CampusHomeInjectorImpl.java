/*
 * Creates an injector from an AppComponent and uses it to fill a CampusHome's vote repository.
 * Callers call builder(), pass the component, then call build(). injectMembers then asks the
 * component for its API service and hands it to CampusHomeFields.
 */
package com.valtevo.lostoncampus.features.campus_home.di.component;

import com.valtevo.lostoncampus.Application.component.AppComponent;
import com.valtevo.lostoncampus.features.campus_home.CampusHome;
import com.valtevo.lostoncampus.features.campus_home.CampusHomeFields;

import dagger.internal.Preconditions;

public final class CampusHomeInjectorImpl implements CampusHomeInjector {
  private final AppComponent component;

  private CampusHomeInjectorImpl(AppComponent component) {
    this.component = component;
  }

  public static CampusHomeInjectorBuilder builder() {
    return new CampusHomeInjectorBuilder();
  }

  @Override
  public void injectMembers(CampusHome instance) {
    injectCampusHome(instance);
  }

  private CampusHome injectCampusHome(CampusHome campusHome) {
    // A null API service from the component throws with this message, so the field is never set to
    // null here.
    CampusHomeFields.injectVoteRepository(campusHome, Preconditions.checkNotNull(component.getApiService(), "Cannot return null from a non-@Nullable component method"));
    return campusHome;
  }

  public static final class CampusHomeInjectorBuilder {
    private AppComponent component;

    private CampusHomeInjectorBuilder() {}

    public CampusHomeInjectorBuilder component(AppComponent component) {
      // A null component is rejected at once, not at build time.
      this.component = Preconditions.checkNotNull(component);
      return this;
    }

    public CampusHomeInjector build() {
      // Throws if component() was never called, so build() never returns an injector without a
      // component.
      Preconditions.checkBuilderRequirement(component, AppComponent.class);
      return new CampusHomeInjectorImpl(component);
    }
  }
}
