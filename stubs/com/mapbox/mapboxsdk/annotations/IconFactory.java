// Stand-in for the Mapbox SDK's IconFactory (com.mapbox.mapboxsdk.annotations): marker images from resources.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.BitmapFactory;

public final class IconFactory {

    private final Context context;

    private IconFactory(Context context) {
        this.context = context;
    }

    /**
     * A new factory each call; Mapbox reuses one shared instance.
     */
    public static IconFactory getInstance(Context context) {
        return new IconFactory(context.getApplicationContext());
    }

    public Icon fromResource(int resourceId) {
        return new Icon("icon_" + resourceId, BitmapFactory.decodeResource(context.getResources(), resourceId));
    }
}
