package com.evernote.ui.workspace.detail;

import com.evernote.client.Account;
import com.evernote.client.SyncEventBus;
import com.evernote.database.dao.WorkspaceRepository;
import app.notebooks.NotebookManager;

/**
 * Factory that builds a fresh WorkspaceDetailViewModel on each get(), resolving all five
 * dependencies from their providers per call.
 */
public final class WorkspaceDetailViewModelProvider implements ki.b_2 {

	private final gj.a_2<WorkspaceRepository> databaseDaoProvider;
	private final gj.a_2<Account> accountProvider;
	private final gj.a_2<SyncEventBus> contextProvider;
	private final gj.a_2<String> titleProvider;
	private final gj.a_2<NotebookManager> resourceProvider;

	public WorkspaceDetailViewModelProvider(
			gj.a_2<WorkspaceRepository> databaseDaoProvider,
			gj.a_2<Account> accountProvider,
			gj.a_2<SyncEventBus> contextProvider,
			gj.a_2<String> titleProvider,
			gj.a_2<NotebookManager> resourceProvider) {
		this.databaseDaoProvider = databaseDaoProvider;
		this.accountProvider = accountProvider;
		this.contextProvider = contextProvider;
		this.titleProvider = titleProvider;
		this.resourceProvider = resourceProvider;
	}



	@Override
	public Object get() {
		// Arguments are passed in constructor order; the String provider supplies the title
		// argument and no instance is reused between calls.
		return new WorkspaceDetailViewModel(
				databaseDaoProvider.get(),
				accountProvider.get(),
				contextProvider.get(),
				titleProvider.get(),
				resourceProvider.get()
		);
	}
}
