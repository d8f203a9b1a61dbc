/*
 * Dagger factory that, on each get(), pulls one instance from each of five injected providers and
 * passes them, in constructor order, to a new WorkspaceDashboardLoader. It keeps no instance of
 * its own, so any scoping is left to the providers.
 */
package com.evernote.ui.workspace.detail;

import com.evernote.client.AccountManager;
import com.evernote.util.AuthCookies;
import com.evernote.util.FeatureAvailabilityChecker;
import app.util2.Clock;
import app.util2.IdGenerator;

public final class WorkspaceDetailAdapterProvider implements dagger.internal.Factory {

	private final javax.inject.Provider<AccountManager> accountManagerProvider;
	private final javax.inject.Provider<AuthCookies> storeProvider;
	private final javax.inject.Provider<Clock> adapterDataProvider;
	private final javax.inject.Provider<IdGenerator> adapterSourceProvider;
	private final javax.inject.Provider<FeatureAvailabilityChecker> utilProvider;

	public WorkspaceDetailAdapterProvider(
			javax.inject.Provider<AccountManager> accountManagerProvider,
			javax.inject.Provider<AuthCookies> storeProvider,
			javax.inject.Provider<Clock> adapterDataProvider,
			javax.inject.Provider<IdGenerator> adapterSourceProvider,
			javax.inject.Provider<FeatureAvailabilityChecker> utilProvider) {
		this.accountManagerProvider = accountManagerProvider;
		this.storeProvider = storeProvider;
		this.adapterDataProvider = adapterDataProvider;
		this.adapterSourceProvider = adapterSourceProvider;
		this.utilProvider = utilProvider;
	}



	/**
	 * Returns Object because the raw Factory interface requires it. The providers are read in the
	 * same order as the loader's parameters, so reordering either side changes which value fills
	 * which argument.
	 */
	@Override
	public Object get() {
		return new WorkspaceDashboardLoader(
				accountManagerProvider.get(),
				storeProvider.get(),
				adapterDataProvider.get(),
				adapterSourceProvider.get(),
				utilProvider.get()
		);
	}
}
