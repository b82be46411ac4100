/*
 * Builds a FollowSubjectsPresenter on demand from a module and three input providers. get()
 * resolves the view, API client and preferences providers at call time, in that order, and passes
 * the results to proxyProvidePresenter. That method calls the module's providePresenter and turns
 * a null result into a NullPointerException with the message shown. Nothing is cached here, so
 * each get() makes a new presenter; the component wraps this factory in DoubleCheck to keep
 * exactly one.
 */
package com.valtevo.lostoncampus.features.follow_subjects.factory;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;
import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsPresenter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsView;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SubjectsPresenterFactory implements Provider<FollowSubjectsPresenter> {
    private final FollowSubjectsModule module;

    private final Provider<FollowSubjectsView> viewProvider;

    private final Provider<LostApi> lostApiProvider;

    private final Provider<AppPreferences> preferencesProvider;

    /**
     * Stores providers rather than values, so inputs are created only when get() runs; a null
     * provider passed here fails only at that first get().
     */
    public SubjectsPresenterFactory(FollowSubjectsModule module,
                                    Provider<FollowSubjectsView> viewProvider, Provider<LostApi> lostApiProvider, Provider<AppPreferences> preferencesProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.lostApiProvider = lostApiProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public FollowSubjectsPresenter get() {
        // Each call resolves fresh inputs; with the component's wiring, the view is the memoized
        // fragment and the other two come straight from the AppComponent.
        return proxyProvidePresenter(module, viewProvider.get(), lostApiProvider.get(), preferencesProvider.get());
    }

    public static SubjectsPresenterFactory create(FollowSubjectsModule module,
                                                  Provider<FollowSubjectsView> viewProvider, Provider<LostApi> lostApiProvider, 
                                                  Provider<AppPreferences> preferencesProvider) {
        return new SubjectsPresenterFactory(module, viewProvider, lostApiProvider, preferencesProvider);
    }

    /**
     * Static so it can be called with already resolved inputs, without going through the
     * providers.
     */
    public static FollowSubjectsPresenter proxyProvidePresenter(FollowSubjectsModule instance, FollowSubjectsView view, 
                                                                LostApi lostApi, AppPreferences preferences) {
        return Preconditions.checkNotNull(instance.providePresenter(view, lostApi, preferences), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
