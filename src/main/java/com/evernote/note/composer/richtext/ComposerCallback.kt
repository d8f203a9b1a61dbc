/*
 * Lets a caller be told when a rich text composer is ready.
 */
package com.evernote.note.composer.richtext

interface ComposerCallback {
    fun onComposerReady(composer: RichTextComposerCe)
}
