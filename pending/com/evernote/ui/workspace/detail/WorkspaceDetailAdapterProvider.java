package com.evernote.ui.workspace.detail;

import com.evernote.client.AccountManager;
import com.evernote.util.AuthCookies;
import com.evernote.util.FeatureAvailabilityChecker;
import app.util2.Clock;
import app.util2.IdGenerator;

/**
 * Factory that builds a new WorkspaceDashboardLoader on every get(), pulling each dependency from
 * its provider at that moment rather than caching one instance.
 */
public final class WorkspaceDetailAdapterProvider implements ki.b_2 {

	private final gj.a_2<AccountManager> accountManagerProvider;
	private final gj.a_2<AuthCookies> storeProvider;
	private final gj.a_2<Clock> adapterDataProvider;
	private final gj.a_2<IdGenerator> adapterSourceProvider;
	private final gj.a_2<FeatureAvailabilityChecker> utilProvider;

	public WorkspaceDetailAdapterProvider(
			gj.a_2<AccountManager> accountManagerProvider,
			gj.a_2<AuthCookies> storeProvider,
			gj.a_2<Clock> adapterDataProvider,
			gj.a_2<IdGenerator> adapterSourceProvider,
			gj.a_2<FeatureAvailabilityChecker> utilProvider) {
		this.accountManagerProvider = accountManagerProvider;
		this.storeProvider = storeProvider;
		this.adapterDataProvider = adapterDataProvider;
		this.adapterSourceProvider = adapterSourceProvider;
		this.utilProvider = utilProvider;
	}



	@Override
	public Object get() {
		// Argument order must match the WorkspaceDashboardLoader constructor; field names do not
		// describe the types, so go by the generic type of each provider.
		return new WorkspaceDashboardLoader(
				accountManagerProvider.get(),
				storeProvider.get(),
				adapterDataProvider.get(),
				adapterSourceProvider.get(),
				utilProvider.get()
		);
	}
}
