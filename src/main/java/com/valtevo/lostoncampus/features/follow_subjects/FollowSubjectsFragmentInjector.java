/*
 * Sets the injected fields of FollowSubjectsFragment directly, which is why those fields are
 * package-private. The Dagger component calls these methods during inject in onActivityCreated.
 */
package com.valtevo.lostoncampus.features.follow_subjects;

import com.valtevo.lostoncampus.features.follow_subjects.ui.ChipAdapter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsPresenter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.SubjectAdapter;

public final class FollowSubjectsFragmentInjector {
    /**
     * Each method only assigns its field; nothing checks the argument for null.
     */
    public static void injectPresenter
            (FollowSubjectsFragment target, FollowSubjectsPresenter presenter) {
        target.presenter = presenter;
    }

    public static void injectSubjectAdapter(FollowSubjectsFragment target, SubjectAdapter adapter) {
        target.subjectAdapter = adapter;
    }

    public static void injectChipAdapter(FollowSubjectsFragment target, ChipAdapter adapter) {
        target.chipAdapter = adapter;
    }
}
