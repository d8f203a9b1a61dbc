/*
 * Supplies the workspace GUID from the detail fragment's arguments through Dagger, throwing when
 * absent.
 */
package com.evernote.ui.workspace.detail

internal class WorkspaceGuidFactory(
    private val fragmentProvider: javax.inject.Provider<WorkspaceDetailFragment>
): dagger.internal.Factory<String> {

    override fun get(): String =
        fragmentProvider.get().arguments?.getString("EXTRA_WORKSPACE_GUID")
            ?: throw IllegalArgumentException("Missing workspace GUID")

}
