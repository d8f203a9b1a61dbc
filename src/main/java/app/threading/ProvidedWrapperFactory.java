/*
 * Dagger factory that builds a new MainThreadPoster on every get call, passing it the
 * MainThreadFinder from the injected provider.
 */
package app.threading;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProvidedWrapperFactory implements Factory<Object> {
    
    private final Provider<MainThreadFinder> provider;
    
    public ProvidedWrapperFactory(Provider<MainThreadFinder> provider) {
        this.provider = provider;
    }
    
    @Override
    public Object get() {
        return new MainThreadPoster(provider.get());
    }
}
