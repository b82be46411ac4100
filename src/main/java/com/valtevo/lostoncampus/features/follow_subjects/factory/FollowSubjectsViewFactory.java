/*
 * Turns a FollowSubjectsFragment into the FollowSubjectsView that the listener factories in this
 * package take as input. get() fetches the fragment from fragmentProvider and passes it with the
 * module to proxyProvideView, which delegates to module.provideView and null-checks the result.
 */
package com.valtevo.lostoncampus.features.follow_subjects.factory;

import com.valtevo.lostoncampus.features.follow_subjects.FollowSubjectsFragment;
import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsView;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Exposes the fragment as its FollowSubjectsView. Each get() asks the fragment provider again, so
 * repeated calls return the same object only while that provider is cached.
 */
public final class FollowSubjectsViewFactory implements Provider<FollowSubjectsView> {
    private final FollowSubjectsModule module;

    private final Provider<FollowSubjectsFragment> fragmentProvider;

    public FollowSubjectsViewFactory(FollowSubjectsModule module,
                               Provider<FollowSubjectsFragment> fragmentProvider) {
        this.module = module;
        this.fragmentProvider = fragmentProvider;
    }

    @Override
    public FollowSubjectsView get() {
        // A fragment provider that throws or returns null is not handled here; whatever
        // provideView does with that value decides the outcome.
        return proxyProvideView(module, fragmentProvider.get());
    }

    /**
     * Returns a fresh factory on each call; it holds references only.
     */
    public static FollowSubjectsViewFactory create(FollowSubjectsModule module,
                                             Provider<FollowSubjectsFragment> fragmentProvider) {
        return new FollowSubjectsViewFactory(module, fragmentProvider);
    }

    public static FollowSubjectsView proxyProvideView(FollowSubjectsModule instance, FollowSubjectsFragment fragment) {
        // A null result is turned into NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideView(fragment), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
