package com.evernote.util;

public final class InstanceSupplier implements ki.b_2 {
  private static final InstanceSupplier INSTANCE = new InstanceSupplier();

  public static InstanceSupplier getInstance() {
    return INSTANCE;
  }

  @Override
  public Object get() {
    return new AuthCookies();
  }
}
