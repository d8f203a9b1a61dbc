/*
 * Shared Dagger factory, reached through getInstance, whose get returns
 * MainThreadFinderImpl.INSTANCE on each call instead of building a new object.
 */
package app.threading;

import dagger.internal.Factory;

public final class SingletonFactory implements Factory<Object> {
    private static final SingletonFactory INSTANCE = new SingletonFactory();
    
    public static SingletonFactory getInstance() {
        return INSTANCE;
    }
    
    @Override
    public Object get() {
        return MainThreadFinderImpl.INSTANCE;
    }
}
