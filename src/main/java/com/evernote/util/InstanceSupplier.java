/*
 * A Dagger factory singleton whose get hands out a new AuthCookies on every call, never a cached
 * one.
 */
package com.evernote.util;

public final class InstanceSupplier implements dagger.internal.Factory {
  private static final InstanceSupplier INSTANCE = new InstanceSupplier();

  public static InstanceSupplier getInstance() {
    return INSTANCE;
  }

  @Override
  public Object get() {
    return new AuthCookies();
  }
}
