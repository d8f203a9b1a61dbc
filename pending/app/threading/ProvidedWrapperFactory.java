package app.threading;

import di.provider.Factory;

import javax.inject.Provider;

public final class ProvidedWrapperFactory implements Factory {
    
    private final Provider<PathNodeBase> provider;
    
    public ProvidedWrapperFactory(Provider<PathNodeBase> provider) {
        this.provider = provider;
    }
    
    @Override
    public Object get() {
        // Each call builds a new MainThreadPoster around a freshly obtained provider value.
        return new MainThreadPoster(provider.get());
    }
}
