/*
 * Supplies the SubjectSelectionListener that SubjectAdapterFactory consumes: get() fetches the
 * current FollowSubjectsView and passes it with the module to proxyProvideSelectionListener, which
 * calls module.provideSelectionListener and rejects null. The view provider is asked again on each
 * get(), so the listener follows whatever view that provider returns at the time.
 */
package com.valtevo.lostoncampus.features.follow_subjects.factory;

import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsView;
import com.valtevo.lostoncampus.features.follow_subjects.ui.SubjectSelectionListener;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Exposes the view as SubjectSelectionListener. Each get() casts the current view again, and a
 * view without that interface fails with ClassCastException on the first get().
 */
public final class SubjectSelectionListenerFactory implements Provider<SubjectSelectionListener> {
    /**
     * Shared by every call and fixed at construction.
     */
    private final FollowSubjectsModule module;

    private final Provider<FollowSubjectsView> viewProvider;

    public SubjectSelectionListenerFactory(FollowSubjectsModule module,
                                  Provider<FollowSubjectsView> viewProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
    }

    @Override
    public SubjectSelectionListener get() {
        return proxyProvideSelectionListener(module, viewProvider.get());
    }

    public static SubjectSelectionListenerFactory create(FollowSubjectsModule module,
                                                Provider<FollowSubjectsView> viewProvider) {
        return new SubjectSelectionListenerFactory(module, viewProvider);
    }

    /**
     * Usable with any FollowSubjectsView, without going through viewProvider.
     */
    public static SubjectSelectionListener proxyProvideSelectionListener(FollowSubjectsModule instance, FollowSubjectsView host) {
        // A null result is turned into NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideSelectionListener(host), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
