/*
 * Dagger factory that builds a new SharingUriHelper on every get() call from four providers. The
 * field names do not match what they supply: serviceProvider gives the IdGenerator, hostProvider
 * the FileTypeResolver and listenerProvider the ResourceLookup.
 */
package service.factory;

import android.content.Context;

import app.util2.FileTypeResolver;
import app.util2.IdGenerator;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ServiceFactory implements Factory {
	private final Provider<Context> contextProvider;
	private final Provider<IdGenerator> serviceProvider;
	private final Provider<FileTypeResolver> hostProvider;
	private final Provider<ResourceLookup> listenerProvider;

	public ServiceFactory(Provider<Context> contextProvider, Provider<IdGenerator> serviceProvider,
			Provider<FileTypeResolver> hostProvider, Provider<ResourceLookup> listenerProvider) {
		this.contextProvider = contextProvider;
		this.serviceProvider = serviceProvider;
		this.hostProvider = hostProvider;
		this.listenerProvider = listenerProvider;
	}

	@Override
	public Object get() {
		Provider<Context> localProvider1 = this.contextProvider;
		Provider<IdGenerator> localProvider2 = this.serviceProvider;
		Provider<FileTypeResolver> localProvider3 = this.hostProvider;
		Provider<ResourceLookup> localProvider4 = this.listenerProvider;
		// Arguments follow the SharingUriHelper constructor order: Context, IdGenerator,
		// FileTypeResolver, ResourceLookup.
		return new SharingUriHelper(localProvider1.get(), localProvider2.get(),
				localProvider3.get(), localProvider4.get());
	}
}
