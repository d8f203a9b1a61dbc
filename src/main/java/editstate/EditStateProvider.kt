package editstate

/** The edit state of a note screen: the mode the user chose, and whether the editor is editable now. */
interface EditStateProvider {
    fun isInEditMode(): Boolean

    fun isUserEditing(): Boolean
}
