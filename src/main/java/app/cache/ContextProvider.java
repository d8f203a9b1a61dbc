/*
 * Builds a new HttpCacheFactory on each get call, passing it a Context freshly fetched from the
 * injected provider.
 */
package app.cache;

import android.content.Context;
import di.provider.Factory;
import javax.inject.Provider;

public final class ContextProvider implements Factory {

    private final Provider<Context> contextProvider;

    public ContextProvider(final Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public Object get() {
        return new HttpCacheFactory(this.contextProvider.get());
    }
}
