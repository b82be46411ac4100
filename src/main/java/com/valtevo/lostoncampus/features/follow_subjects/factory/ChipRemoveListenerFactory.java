/*
 * Supplies ChipRemoveListener values: get() takes the current FollowSubjectsView from viewProvider
 * and passes it, with the stored module, to the static proxyProvideRemoveListener. That method
 * calls module.provideRemoveListener and null-checks what it returns. create() is a static
 * shortcut for the constructor.
 */
package com.valtevo.lostoncampus.features.follow_subjects.factory;

import com.valtevo.lostoncampus.features.follow_subjects.ui.ChipRemoveListener;
import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsView;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Exposes the view as ChipRemoveListener. Each get() casts the current view again, and a view
 * without that interface fails with ClassCastException on the first get().
 */
public final class ChipRemoveListenerFactory implements Provider<ChipRemoveListener> {
    /**
     * Shared by every get(); neither field's provider is called at construction.
     */
    private final FollowSubjectsModule module;

    private final Provider<FollowSubjectsView> viewProvider;

    public ChipRemoveListenerFactory(FollowSubjectsModule module,
                               Provider<FollowSubjectsView> viewProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
    }

    @Override
    public ChipRemoveListener get() {
        return proxyProvideRemoveListener(module, viewProvider.get());
    }

    public static ChipRemoveListenerFactory create(FollowSubjectsModule module,
                                             Provider<FollowSubjectsView> viewProvider) {
        return new ChipRemoveListenerFactory(module, viewProvider);
    }

    /**
     * Can be called with a view obtained elsewhere, bypassing viewProvider entirely.
     */
    public static ChipRemoveListener proxyProvideRemoveListener(FollowSubjectsModule instance, FollowSubjectsView host) {
        // A null result is turned into NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideRemoveListener(host), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
