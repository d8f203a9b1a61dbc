/*
 * Supplies the builder that callers use to build a CeEditor.
 */
package editor

interface EditorProvider {
    val editorBuilder: CeEditor.Builder
}
