package createworkspace

/**
 * What the create-space screen sends to its presenter.
 */
sealed class CreateWorkspaceIntent {

    data class TitleChanged(val title: String) : CreateWorkspaceIntent()

    data class DescriptionChanged(val description: String) : CreateWorkspaceIntent()

    /** True lists the new space in the space directory (DISCOVERABLE), false keeps it INVITE_ONLY. */
    data class ToggleAddToDirectory(val addToDirectory: Boolean) : CreateWorkspaceIntent()

    object CreateClicked : CreateWorkspaceIntent()
}
