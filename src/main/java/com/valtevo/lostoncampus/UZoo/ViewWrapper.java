/*
 * The constructor accepts a view but stores nothing from it.
 */
package com.valtevo.lostoncampus.UZoo;

import android.view.View;

public class ViewWrapper {

    public ViewWrapper(View target) {
    }
}
