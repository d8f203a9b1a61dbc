/*
 * Dagger Factory that supplies a new java.util.Random on every get, via one shared factory
 * instance.
 */
package com.evernote.util;

import java.util.Random;

import dagger.internal.Factory;

public final class RandomSupplier implements Factory<Random> {

  private static final RandomSupplier INSTANCE = new RandomSupplier();

  public static RandomSupplier getInstance() {
    return INSTANCE;
  }

  @Override
  public Random get() {
    return new Random();
  }
}
