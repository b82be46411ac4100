package com.valtevo.lostoncampus.features.follow_subjects.factory;

import android.content.res.AssetManager;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;
import com.valtevo.lostoncampus.features.follow_subjects.FollowSubjectsFragment;
import com.valtevo.lostoncampus.features.follow_subjects.ui.ChipAdapter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.ChipRemoveListener;
import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsPresenter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsView;
import com.valtevo.lostoncampus.features.follow_subjects.ui.SubjectAdapter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.SubjectSelectionListener;

/**
 * Has no state, so the component's default instance behaves the same as any other instance.
 */
public class FollowSubjectsModule {

    /**
     * The fragment is its own view, so the view and the chip and selection listeners all end up as
     * the same fragment object.
     */
    public FollowSubjectsView provideView(FollowSubjectsFragment fragment) {
        return fragment;
    }

    /**
     * Each call builds a new presenter. Sharing comes only from the DoubleCheck wrapper in the
     * component.
     */
    public FollowSubjectsPresenter providePresenter(FollowSubjectsView view,
        LostApi lostApi,
        AppPreferences preferences) {
        return new FollowSubjectsPresenter(view, lostApi, preferences);
    }

    // The view itself is expected to handle chip removal.
    public ChipRemoveListener provideRemoveListener(FollowSubjectsView host) {
        // Throws ClassCastException if host does not implement ChipRemoveListener.
        return (ChipRemoveListener) host;
    }

    // The view itself is expected to handle subject selection.
    public SubjectSelectionListener provideSelectionListener(FollowSubjectsView host) {
        // Throws ClassCastException if host does not implement SubjectSelectionListener.
        return (SubjectSelectionListener) host;
    }

    public ChipAdapter provideChipAdapter(FollowSubjectsPresenter presenter,
        ChipRemoveListener removeListener,
        AssetManager assetManager) {
        return new ChipAdapter(presenter, removeListener, assetManager);
    }

    public SubjectAdapter provideSubjectAdapter(FollowSubjectsPresenter presenter,
        SubjectSelectionListener selectionListener,
        AssetManager assetManager) {
        return new SubjectAdapter(presenter, selectionListener, assetManager);
    }
}
