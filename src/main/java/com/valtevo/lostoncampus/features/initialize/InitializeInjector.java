package com.valtevo.lostoncampus.features.initialize;

import com.valtevo.lostoncampus.Application.network.LostApi;

public final class InitializeInjector {

    /**
     * Must run before onCreate builds the sync tasks that receive apiService.
     */
    public static void injectApiService(Initialize activity, LostApi apiService) {
        activity.apiService = apiService;
    }
}
