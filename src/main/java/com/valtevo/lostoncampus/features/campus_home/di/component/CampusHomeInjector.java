/*
 * Declares one call that supplies a CampusHome's dependencies after it is created.
 */
package com.valtevo.lostoncampus.features.campus_home.di.component;

import com.valtevo.lostoncampus.features.campus_home.CampusHome;

public interface CampusHomeInjector {
  void injectMembers(CampusHome instance);
}
