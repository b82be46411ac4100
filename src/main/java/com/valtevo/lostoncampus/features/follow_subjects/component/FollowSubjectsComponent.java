/*
 * Declares the single entry point that fills a FollowSubjectsFragment's injected fields.
 */
package com.valtevo.lostoncampus.features.follow_subjects.component;

import com.valtevo.lostoncampus.features.follow_subjects.FollowSubjectsFragment;

public interface FollowSubjectsComponent {
    void inject(FollowSubjectsFragment followSubjectsFragment);
}
