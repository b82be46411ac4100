/*
 * Supplies SubjectAdapter instances through javax.inject.Provider, mirroring the chip adapter
 * factory but with a SubjectSelectionListener in place of the remove listener. get() draws one
 * value from each of three providers and hands them, with the stored module, to the static
 * proxyProvideSubjectAdapter. That method calls module.provideSubjectAdapter and rejects a null
 * result. The proxy can be used directly when the values are already at hand.
 */
package com.valtevo.lostoncampus.features.follow_subjects.factory;

import android.content.res.AssetManager;

import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsPresenter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.SubjectAdapter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.SubjectSelectionListener;

import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Builds a SubjectAdapter from the presenter, selection listener and asset manager. Each get()
 * makes a new adapter and calls every dependency provider again, so sharing depends on the caller
 * wrapping this factory.
 */
public final class SubjectAdapterFactory implements Provider<SubjectAdapter> {
    /**
     * One module instance is reused for every adapter built.
     */
    private final FollowSubjectsModule module;

    private final Provider<FollowSubjectsPresenter> presenterProvider;

    private final Provider<SubjectSelectionListener> listenerProvider;

    private final Provider<AssetManager> assetManagerProvider;

    /**
     * Only stores references; no provider is called until get().
     */
    public SubjectAdapterFactory(FollowSubjectsModule module,
                                Provider<FollowSubjectsPresenter> presenterProvider, Provider<SubjectSelectionListener> listenerProvider, Provider<AssetManager> assetManagerProvider) {
        this.module = module;
        this.presenterProvider = presenterProvider;
        this.listenerProvider = listenerProvider;
        this.assetManagerProvider = assetManagerProvider;
    }

    /**
     * If a provider throws, the later ones are not called and the module method is never reached.
     */
    @Override
    public SubjectAdapter get() {
        // Arguments are evaluated left to right, so the presenter is resolved before the listener
        // and the asset manager.
        return proxyProvideSubjectAdapter(module, presenterProvider.get(), listenerProvider.get(), assetManagerProvider.get());
    }

    /**
     * Static equivalent of the constructor, with no caching between calls.
     */
    public static SubjectAdapterFactory create(FollowSubjectsModule module,
                                              Provider<FollowSubjectsPresenter> presenterProvider, Provider<SubjectSelectionListener> listenerProvider, 
                                              Provider<AssetManager> assetManagerProvider) {
        return new SubjectAdapterFactory(module, presenterProvider, listenerProvider, assetManagerProvider);
    }

    /**
     * Arguments are forwarded unchanged; only the result is checked.
     */
    public static SubjectAdapter proxyProvideSubjectAdapter(FollowSubjectsModule instance, FollowSubjectsPresenter presenter, 
                                                           SubjectSelectionListener listener, AssetManager assetManager) {
        // A null from provideSubjectAdapter becomes NullPointerException here with this message.
        return Preconditions.checkNotNull(instance.provideSubjectAdapter(presenter, listener, assetManager), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
