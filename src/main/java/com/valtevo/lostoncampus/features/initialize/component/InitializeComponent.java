/*
 * Declares the one injection call that supplies an Initialize instance's dependencies.
 */
package com.valtevo.lostoncampus.features.initialize.component;

import com.valtevo.lostoncampus.features.initialize.Initialize;

public interface InitializeComponent {
    void inject(Initialize initialize);
}
