/*
 * Dagger factory that builds a new WorkspaceDetailViewModel on every get() from five injected
 * providers, one of which supplies a plain String. Nothing is cached here, so each call yields a
 * distinct view model.
 */
package com.evernote.ui.workspace.detail;

import com.evernote.client.Account;
import com.evernote.client.SyncEventBus;
import com.evernote.database.dao.WorkspaceRepository;
import app.notebooks.NotebookManager;

public final class WorkspaceDetailViewModelProvider implements dagger.internal.Factory {

	private final javax.inject.Provider<WorkspaceRepository> databaseDaoProvider;
	private final javax.inject.Provider<Account> accountProvider;
	private final javax.inject.Provider<SyncEventBus> contextProvider;
	/**
	 * Bound by the type String alone, so whichever String binding the graph supplies here becomes
	 * the view model's fourth argument.
	 */
	private final javax.inject.Provider<String> titleProvider;
	private final javax.inject.Provider<NotebookManager> resourceProvider;

	public WorkspaceDetailViewModelProvider(
			javax.inject.Provider<WorkspaceRepository> databaseDaoProvider,
			javax.inject.Provider<Account> accountProvider,
			javax.inject.Provider<SyncEventBus> contextProvider,
			javax.inject.Provider<String> titleProvider,
			javax.inject.Provider<NotebookManager> resourceProvider) {
		this.databaseDaoProvider = databaseDaoProvider;
		this.accountProvider = accountProvider;
		this.contextProvider = contextProvider;
		this.titleProvider = titleProvider;
		this.resourceProvider = resourceProvider;
	}



	/**
	 * Each provider's get() runs on every call, in the listed order that matches the constructor.
	 */
	@Override
	public Object get() {
		return new WorkspaceDetailViewModel(
				databaseDaoProvider.get(),
				accountProvider.get(),
				contextProvider.get(),
				titleProvider.get(),
				resourceProvider.get()
		);
	}
}
