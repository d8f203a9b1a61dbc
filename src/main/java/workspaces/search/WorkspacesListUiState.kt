/*
 * One view event: search context, typed text and a refresh request.
 */
package workspaces.search

data class WorkspacesListUiState(
    val context: String?,
    val enteredText: CharSequence?,
    val forceRefresh: Boolean
) {
    /**
     * forceRefresh in the newer event makes it differ regardless of the other fields.
     */
    fun differsFrom(other: WorkspacesListUiState) = other.forceRefresh || context != other.context || enteredText != other.enteredText
}
