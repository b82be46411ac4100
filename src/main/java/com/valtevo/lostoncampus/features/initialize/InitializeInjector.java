package com.valtevo.lostoncampus.features.initialize;

import com.valtevo.lostoncampus.Application.network.LostApi;

public final class InitializeInjector {

    /**
     * Must run before onCreate builds the sync tasks that receive appComponent.
     */
    public static void injectComponent(Initialize activity, LostApi appComponent) {
        activity.appComponent = appComponent;
    }
}
