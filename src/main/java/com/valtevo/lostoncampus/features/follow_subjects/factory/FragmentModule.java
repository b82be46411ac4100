/*
 * Holds the fragment handed to the object graph; null is accepted here but rejected when
 * FragmentProvider first reads it.
 */
package com.valtevo.lostoncampus.features.follow_subjects.factory;

import com.valtevo.lostoncampus.features.follow_subjects.FollowSubjectsFragment;

public class FragmentModule {
    private final FollowSubjectsFragment fragment;

    public FragmentModule(FollowSubjectsFragment fragment) {
        this.fragment = fragment;
    }

    public FollowSubjectsFragment getFragment() {
        return fragment;
    }
}
