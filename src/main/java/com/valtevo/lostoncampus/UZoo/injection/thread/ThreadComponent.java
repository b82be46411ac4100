package com.valtevo.lostoncampus.uzoo.injection.thread;

import com.valtevo.lostoncampus.uzoo.fragment.UZooFragment;

/**
 * Component that injects the dependencies of a {@link UZooFragment}.
 */


public interface ThreadComponent {
    /**
     * Despite the package name, the target here is UZooFragment, not ThreadFragment.
     */
    void inject(UZooFragment fragment);
}
