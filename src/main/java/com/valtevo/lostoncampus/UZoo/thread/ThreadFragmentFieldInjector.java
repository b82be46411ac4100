package com.valtevo.lostoncampus.uzoo.thread;

import c.h.a.t;

/**
 * Sets ThreadFragment's package-private imageLoader field, which the comment adapter later
 * receives.
 */
public final class ThreadFragmentFieldInjector {
  public static void setImageLoader(ThreadFragment instance, t imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
