/*
 * Lists the editor kinds, with NONE meaning no editor.
 */
package editor

enum class EditorType {
    UNO,
    SUPERNOTE,
    NONE;
}
