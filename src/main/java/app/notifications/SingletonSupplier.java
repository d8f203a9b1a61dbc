/*
 * One shared factory whose get builds a new OreoChannelManager on every call.
 */
package app.notifications;

import di.provider.Factory;

public final class SingletonSupplier implements Factory {
  private static final SingletonSupplier INSTANCE = new SingletonSupplier();

  public static SingletonSupplier getInstance() {
    return INSTANCE;
  }

  @Override
  public Object get() {
    return new OreoChannelManager();
  }
}
