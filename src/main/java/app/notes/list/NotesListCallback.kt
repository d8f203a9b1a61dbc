/*
 * Receives one notes-list load outcome: a loaded helper with its count, an empty result, or a
 * failure.
 */
package app.notes.list

interface NotesListCallback<T> {
    fun onLoaded(helper: T, count: Int, selectedIndex: Int)

    fun onEmpty(selectedIndex: Int)

    fun onFailure()
}
