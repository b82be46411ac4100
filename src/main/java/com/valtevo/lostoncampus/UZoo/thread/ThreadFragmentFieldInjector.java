package com.valtevo.lostoncampus.uzoo.thread;

import com.squareup.picasso.Picasso;

/**
 * Sets ThreadFragment's package-private imageLoader field, which the comment adapter later
 * receives.
 */
public final class ThreadFragmentFieldInjector {
  public static void setImageLoader(ThreadFragment instance, Picasso imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
