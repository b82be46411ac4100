/*
 * Contract for injecting component-provided dependencies into a thread fragment.
 */
package com.valtevo.lostoncampus.injection.activity;

import com.valtevo.lostoncampus.uzoo.thread.ThreadFragment;

public interface ActivityInjector {
  void inject(ThreadFragment threadFragment);
}
