/*
 * Supplies ChipAdapter instances through javax.inject.Provider: the constructor or create() stores
 * a FollowSubjectsModule and three dependency providers, and get() pulls one value from each and
 * hands them to the static proxyProvideChipAdapter. That method delegates to
 * module.provideChipAdapter and rejects a null result. The static proxy can also be called
 * directly with values already at hand, skipping the providers.
 */
package com.valtevo.lostoncampus.features.follow_subjects.factory;

import android.content.res.AssetManager;

import com.valtevo.lostoncampus.features.follow_subjects.ui.ChipAdapter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.ChipRemoveListener;
import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsPresenter;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds a ChipAdapter from the presenter, remove listener and asset manager. Each get() makes a
 * new adapter and calls every dependency provider again, so sharing depends on the caller wrapping
 * this factory.
 */
public final class ChipAdapterFactory implements Provider<ChipAdapter> {
    /**
     * Holds the provides method; the same module instance serves every get().
     */
    private final FollowSubjectsModule module;

    private final Provider<FollowSubjectsPresenter> presenterProvider;

    private final Provider<ChipRemoveListener> removeListenerProvider;

    private final Provider<AssetManager> assetManagerProvider;

    /**
     * Stores the providers without calling them, so nothing is resolved until get().
     */
    public ChipAdapterFactory(FollowSubjectsModule module,
                                 Provider<FollowSubjectsPresenter> presenterProvider, Provider<ChipRemoveListener> removeListenerProvider, Provider<AssetManager> assetManagerProvider) {
        this.module = module;
        this.presenterProvider = presenterProvider;
        this.removeListenerProvider = removeListenerProvider;
        this.assetManagerProvider = assetManagerProvider;
    }

    /**
     * Any exception from a provider propagates before the module method runs.
     */
    @Override
    public ChipAdapter get() {
        // Arguments are evaluated left to right, so the presenter is resolved before the listener
        // and the asset manager.
        return proxyProvideChipAdapter(module, presenterProvider.get(), removeListenerProvider.get(), assetManagerProvider.get());
    }

    /**
     * Static equivalent of the constructor; returns a new factory on every call, with no caching.
     */
    public static ChipAdapterFactory create(FollowSubjectsModule module,
                                               Provider<FollowSubjectsPresenter> presenterProvider, Provider<ChipRemoveListener> removeListenerProvider, 
                                               Provider<AssetManager> assetManagerProvider) {
        return new ChipAdapterFactory(module, presenterProvider, removeListenerProvider, assetManagerProvider);
    }

    /**
     * Does not check its arguments; only the returned adapter is null-checked.
     */
    public static ChipAdapter proxyProvideChipAdapter(FollowSubjectsModule instance, FollowSubjectsPresenter presenter, 
                                                         ChipRemoveListener removeListener, AssetManager assetManager) {
        // A null from provideChipAdapter becomes NullPointerException here with this message.
        return Preconditions.checkNotNull(instance.provideChipAdapter(presenter, removeListener, assetManager), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
