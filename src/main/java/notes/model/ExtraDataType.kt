/*
 * Maps each kind of extra note data to its string key; lookup indexes the entries by that key.
 */
package notes.model

enum class ExtraDataType(val value: String) {
    APP_DATA("a_data"),
    CLASSIFICATION_DATA("c_data"),
    PUBLIC_NOTE_URI("public_note_uri");

    companion object {
        private val lookup = values().associateBy { it.value }
    }
}
