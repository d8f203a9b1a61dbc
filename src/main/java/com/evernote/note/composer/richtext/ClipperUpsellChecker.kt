/*
 * Runs the upsell display on a new thread when the composer has links.
 */
package com.evernote.note.composer.richtext

internal class ClipperUpsellChecker(val composer: RichTextComposerCe, val runnable: Runnable) : Runnable {
    override fun run() {
        if (composer.linkCount != 0) {
            Thread(ClipperUpsellDisplay(this)).start()
        }
    }
}
