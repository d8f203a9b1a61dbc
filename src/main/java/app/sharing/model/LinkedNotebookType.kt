/*
 * Two notebook kinds with integer codes: LINKED_NOTEBOOK 0, BUSINESS 1.
 */
package app.sharing.model

enum class LinkedNotebookType(val value: Int) {
    LINKED_NOTEBOOK(0),
    BUSINESS(1);

    companion object {
        private val lookup: Map<Int, LinkedNotebookType> = values().associateBy { it.value }
    }
}
