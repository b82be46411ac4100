/*
 * Assigns the given LostApi to a CampusHome's voteRepository field, for use by the injector.
 */
package com.valtevo.lostoncampus.features.campus_home;

import com.valtevo.lostoncampus.Application.network.LostApi;

public final class CampusHomeFields {
  public static void injectVoteRepository(CampusHome instance, LostApi voteRepository) {
    instance.voteRepository = voteRepository;
  }
}
