/*
 * Supplies the fragment held by a FragmentModule through the Provider interface and fails with a
 * NullPointerException if that module holds null. get() delegates to the static provideFragment,
 * which reads the module on every call.
 */
package com.valtevo.lostoncampus.features.follow_subjects.factory;

import com.valtevo.lostoncampus.features.follow_subjects.FollowSubjectsFragment;

import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FragmentProvider implements Provider<FollowSubjectsFragment> {
    private final FragmentModule fragmentModule;

    public FragmentProvider(FragmentModule fragmentModule) {
        this.fragmentModule = fragmentModule;
    }

    @Override
    public FollowSubjectsFragment get() {
        return provideFragment(fragmentModule);
    }

    public static FragmentProvider create(FragmentModule fragmentModule) {
        return new FragmentProvider(fragmentModule);
    }

    /**
     * Re-reads the module on each call; caching is left to the DoubleCheck wrapper the component
     * applies.
     */
    public static FollowSubjectsFragment provideFragment(FragmentModule instance) {
        return Preconditions.checkNotNull(instance.getFragment(), 
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
