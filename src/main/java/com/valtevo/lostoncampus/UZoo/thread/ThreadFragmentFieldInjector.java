package com.valtevo.lostoncampus.uzoo.thread;

import com.squareup.picasso.Picasso;

/**
 * Sets ThreadFragment's package-private picasso field, which the comment adapter later
 * receives.
 */
public final class ThreadFragmentFieldInjector {
  public static void setPicasso(ThreadFragment instance, Picasso picasso) {
    instance.picasso = picasso;
  }
}
