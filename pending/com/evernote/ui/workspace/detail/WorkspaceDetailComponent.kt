package com.evernote.ui.workspace.detail

/**
 * Per-fragment component of the workspace detail screen: it sets the fragment's view model factory.
 */
interface WorkspaceDetailComponent {
    fun inject(fragment: WorkspaceDetailFragment)

    interface Builder {
        fun fragment(fragment: WorkspaceDetailFragment?): Builder

        fun build(): WorkspaceDetailComponent
    }
}

/**
 * What WorkspaceDetailFragment finds through ComponentLocator to build its component.
 */
interface WorkspaceDetailParentComponent {
    fun workspaceDetailComponentBuilder(): WorkspaceDetailComponent.Builder
}
