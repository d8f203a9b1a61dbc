/*
 * Dagger factory that creates a new ResourceRepository on every get() call, using the
 * AccountManager from its single provider.
 */
package service.factory;

import com.evernote.client.AccountManager;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ClientFactory
        implements Factory {

    private final Provider<AccountManager> clientProvider;

    public ClientFactory(Provider<AccountManager> clientProvider)
    {
        this.clientProvider = clientProvider;
    }

    @Override
    public Object get()
    {
        Provider<AccountManager> localProvider = this.clientProvider;
        return new ResourceRepository(localProvider.get());
    }
}
