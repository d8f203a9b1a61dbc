package com.evernote.android.ce.input

/**
 * The editor's input connection as the input rules see it: they read the text before the cursor
 * and replace a matched IME batch with plain key presses on the host view.
 */
interface ExtendedInputConnection {

    /** Up to length chars before the cursor, read without flushing queued commands; never null. */
    fun textBeforeCursor(length: Int): CharSequence

    /** Selects start..end at once and deletes it with a delete key press; true when handled. */
    fun matchesRange(start: Int, end: Int): Boolean

    /** Restarts input on the host view, which drops the keyboard's composing state. */
    fun clearComposing()

    /** Sends a delete key press (down, then up) to the host view; true when both were handled. */
    fun commitComposing(): Boolean
}
