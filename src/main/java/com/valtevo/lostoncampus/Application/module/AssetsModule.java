/*
 * Returns the AssetManager for the given Context's packaged assets.
 */
package com.valtevo.lostoncampus.Application.module;

import android.content.Context;
import android.content.res.AssetManager;

public class AssetsModule {

    AssetManager provideAssets(Context context) {
        return context.getAssets();
    }
}
