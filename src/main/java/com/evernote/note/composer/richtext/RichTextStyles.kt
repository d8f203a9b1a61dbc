package com.evernote.note.composer.richtext

/**
 * The rich-text styles of the editor. A selection change reports the Style in force before and
 * after it (SuperNoteFragment.onSelectionChanged).
 */
class RichTextStyles {
    /** The styles in force at one selection. */
    class Style
}
