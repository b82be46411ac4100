/*
 * Wires the follow-subjects screen's objects for one fragment and injects a presenter and two
 * adapters into it. A Builder takes a FragmentModule and an AppComponent and adds a default
 * FollowSubjectsModule; build() passes all three to initialize, which chains providers so each
 * factory pulls its inputs from the providers created before it. Everything derived from the
 * fragment is wrapped in DoubleCheck, so one component makes at most one view, presenter, listener
 * pair and adapter pair, and both adapters receive the same presenter. The API client, preferences
 * and asset manager are instead read from the AppComponent on each get(). Call builder(), set both
 * required inputs, call build(), then call inject().
 */
package com.valtevo.lostoncampus.features.follow_subjects.component;

import android.content.res.AssetManager;

import com.valtevo.lostoncampus.Application.network.LostApi;
import com.valtevo.lostoncampus.Application.preferences.AppPreferences;
import com.valtevo.lostoncampus.Application.component.AppComponent;
import com.valtevo.lostoncampus.features.follow_subjects.FollowSubjectsFragment;
import com.valtevo.lostoncampus.features.follow_subjects.FollowSubjectsFragmentInjector;
import com.valtevo.lostoncampus.features.follow_subjects.factory.FollowSubjectsModule;
import com.valtevo.lostoncampus.features.follow_subjects.factory.FollowSubjectsViewFactory;
import com.valtevo.lostoncampus.features.follow_subjects.factory.FragmentModule;
import com.valtevo.lostoncampus.features.follow_subjects.factory.FragmentProvider;
import com.valtevo.lostoncampus.features.follow_subjects.factory.ChipRemoveListenerFactory;
import com.valtevo.lostoncampus.features.follow_subjects.factory.SubjectSelectionListenerFactory;
import com.valtevo.lostoncampus.features.follow_subjects.factory.ChipAdapterFactory;
import com.valtevo.lostoncampus.features.follow_subjects.factory.SubjectsPresenterFactory;
import com.valtevo.lostoncampus.features.follow_subjects.factory.SubjectAdapterFactory;
import com.valtevo.lostoncampus.features.follow_subjects.ui.ChipAdapter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.ChipRemoveListener;
import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsPresenter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.FollowSubjectsView;
import com.valtevo.lostoncampus.features.follow_subjects.ui.SubjectAdapter;
import com.valtevo.lostoncampus.features.follow_subjects.ui.SubjectSelectionListener;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerFollowSubjectsComponent implements FollowSubjectsComponent {
    /**
     * Read through the AppComponent on each get() and not cached here; only the presenter consumes
     * it.
     */
    private Provider<LostApi> apiClientProvider;

    private Provider<AppPreferences> preferencesProvider;

    /**
     * Memoized; yields the fragment held by the FragmentModule, which is null-checked on first
     * use.
     */
    private Provider<FollowSubjectsFragment> fragmentProvider;

    /**
     * Resolves to the fragment object itself, because the module returns the fragment as its view;
     * the presenter and both listeners take it from here.
     */
    private Provider<FollowSubjectsView> viewProvider;

    /**
     * Shared by both adapters and uncached, like the API and preferences providers.
     */
    private Provider<AssetManager> assetManagerProvider;

    /**
     * Memoized, so the fragment and both adapters see a single presenter instance for each
     * component.
     */
    private Provider<FollowSubjectsPresenter> presenterProvider;

    private Provider<ChipRemoveListener> removeListenerProvider;

    private Provider<ChipAdapter> chipAdapterProvider;

    private Provider<SubjectSelectionListener> selectionListenerProvider;

    private Provider<SubjectAdapter> subjectAdapterProvider;

    /**
     * Reachable only through Builder.build(), which has already filled in and null-checked all
     * three arguments.
     */
    private DaggerFollowSubjectsComponent(FragmentModule fragmentModuleParam,
        FollowSubjectsModule followSubjectsModuleParam,
        AppComponent appComponentParam) {
        initialize(fragmentModuleParam, followSubjectsModuleParam, appComponentParam);

    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Only builds providers; no view, presenter or adapter exists until inject() first calls
     * get(), so a problem such as a null fragment surfaces then, not at build time.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final FragmentModule fragmentModuleParam,
        final FollowSubjectsModule followSubjectsModuleParam, final AppComponent appComponentParam) {
        // Order matters here. Each factory captures the provider fields as they are when it is
        // created, so a provider must be assigned before any factory that takes it. For example,
        // viewProvider must be set before presenterProvider. A field still null when
        // captured fails on the first get().
        this.fragmentProvider =
            DoubleCheck.provider(FragmentProvider.create(fragmentModuleParam));
        this.viewProvider = DoubleCheck.provider(
            FollowSubjectsViewFactory.create(followSubjectsModuleParam, fragmentProvider));
        // These two are not wrapped in DoubleCheck, so each get() calls the AppComponent; because
        // the presenter is memoized, that happens once per component.
        this.apiClientProvider = new ApiServiceProvider(appComponentParam);
        this.preferencesProvider = new PreferencesProvider(appComponentParam);
        this.presenterProvider = DoubleCheck.provider(
            SubjectsPresenterFactory.create(followSubjectsModuleParam, viewProvider,
                    apiClientProvider, preferencesProvider));
        this.removeListenerProvider = DoubleCheck.provider(
            ChipRemoveListenerFactory.create(followSubjectsModuleParam, viewProvider));
        // Assigned after the presenter but before either adapter factory, both of which capture
        // it.
        this.assetManagerProvider = new AssetManagerProvider(appComponentParam);
        this.chipAdapterProvider = DoubleCheck.provider(ChipAdapterFactory.create(
                followSubjectsModuleParam, presenterProvider, removeListenerProvider, assetManagerProvider));
        this.selectionListenerProvider = DoubleCheck.provider(
            SubjectSelectionListenerFactory.create(followSubjectsModuleParam, viewProvider));
        this.subjectAdapterProvider = DoubleCheck.provider(
            SubjectAdapterFactory.create(followSubjectsModuleParam, presenterProvider,
                    selectionListenerProvider, assetManagerProvider));
    }

    @Override
    public void inject(FollowSubjectsFragment followSubjectsFragment) {
        // The returned fragment is discarded; the call is made only for its effect on the
        // argument.
        injectFragment(followSubjectsFragment);
    }

    private FollowSubjectsFragment injectFragment(FollowSubjectsFragment instance) {
        // The first get() here builds the view, API client, preferences and presenter; the adapter
        // get() calls below reuse that cached presenter. A second inject() on the same component
        // hands the same presenter and adapters to whatever fragment is passed, even one that
        // differs from the fragment in the FragmentModule.
        FollowSubjectsFragmentInjector.injectPresenter(instance, presenterProvider.get());
        FollowSubjectsFragmentInjector.injectChipAdapter(instance, chipAdapterProvider.get());
        FollowSubjectsFragmentInjector.injectSubjectAdapter(instance, subjectAdapterProvider.get());
        return instance;
    }

    public static final class Builder {
        private FragmentModule fragmentModule;

        private FollowSubjectsModule followSubjectsModule;

        private AppComponent appComponent;

        private Builder() {
        }

        /**
         * Throws IllegalStateException if fragmentModule or appComponent was never set; each call
         * creates a new component with its own fresh providers.
         */
        public FollowSubjectsComponent build() {
            Preconditions.checkBuilderRequirement(fragmentModule, FragmentModule.class);
            // No setter on this Builder assigns followSubjectsModule, so build() always falls back
            // to a new default module.
            if (followSubjectsModule == null) {
                this.followSubjectsModule = new FollowSubjectsModule();
            }
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new DaggerFollowSubjectsComponent(fragmentModule, followSubjectsModule,
                appComponent);
        }

        public Builder fragmentModule(FragmentModule fragmentModule) {
            // Null is rejected here with a NullPointerException, so build() only fails for a
            // setter that was never called.
            this.fragmentModule = Preconditions.checkNotNull(fragmentModule);
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }
    }

    private static class ApiServiceProvider implements Provider<LostApi> {
        private final AppComponent appComponent;

        ApiServiceProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public LostApi get() {
            // A null from the AppComponent becomes a NullPointerException with this message at
            // injection time, not when the component is built.
            return Preconditions.checkNotNull(appComponent.getApiService(),
                "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class PreferencesProvider implements Provider<AppPreferences> {
        private final AppComponent appComponent;

        PreferencesProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public AppPreferences get() {
            return Preconditions.checkNotNull(appComponent.getAppPreferences(),
                "Cannot return null from a non-@Nullable component method");
        }
    }

    private static class AssetManagerProvider implements Provider<AssetManager> {
        private final AppComponent appComponent;

        AssetManagerProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public AssetManager get() {
            return Preconditions.checkNotNull(appComponent.getAssetManager(),
                "Cannot return null from a non-@Nullable component method");
        }
    }
}
