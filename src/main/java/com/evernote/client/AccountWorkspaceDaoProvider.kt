/*
 * Dagger factory that hands out the injected Account's notebookDao property, typed as a
 * WorkspaceRepository, on each get.
 */
package com.evernote.client

import com.evernote.database.dao.WorkspaceRepository

class AccountWorkspaceDaoProvider(private val accountProvider: javax.inject.Provider<Account>) : dagger.internal.Factory<WorkspaceRepository> {
    override fun get(): WorkspaceRepository {
        return accountProvider.get().notebookDao
    }
}
