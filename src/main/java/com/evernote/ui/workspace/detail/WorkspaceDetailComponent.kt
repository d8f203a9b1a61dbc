package com.evernote.ui.workspace.detail

/**
 * The detail screen's component: built per fragment (the fragment gives the space's guid) and hands
 * the fragment the factory of its view model.
 */
interface WorkspaceDetailComponent {

    fun inject(fragment: WorkspaceDetailFragment)

    interface Builder {
        fun fragment(fragment: WorkspaceDetailFragment?): Builder

        fun build(): WorkspaceDetailComponent
    }
}
