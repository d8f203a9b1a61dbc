package com.evernote.util;

import java.util.Random;

/**
 * Each call to get() returns a new Random.
 */
public final class RandomSupplier implements dagger.internal.Factory {

  private static final RandomSupplier INSTANCE = new RandomSupplier();

  public static RandomSupplier getInstance() {
    return INSTANCE;
  }

  @Override
  public Random get() {
    return new Random();
  }
}
