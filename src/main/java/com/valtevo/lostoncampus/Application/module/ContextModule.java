/*
 * Holds the Context passed in, unchecked, for ContextFactory to return.
 */
package com.valtevo.lostoncampus.Application.module;

import android.content.Context;

public class ContextModule {

    private final Context context;

    public ContextModule(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
