package com.evernote.note.composer.richtext

import com.evernote.AppPreferences

// Posts the upsell to the composer and records that it has been shown.
internal class ClipperUpsellDisplay(val checker: ClipperUpsellChecker) : Runnable {
    override fun run() {
        // Posting to the handler moves the upsell runnable onto the handler's thread rather than
        // this worker thread.
        checker.composer.handler.post(checker.runnable)
        RichTextComposerCe.LOG.debug("shouldShowClipperUpsell - accountHasClipNotes() returned true", null)
        // Set right after posting, before the upsell has run, so a failure later still marks it
        // shown.
        AppPreferences.writeDefaultBoolean("CLIPPER_UPSELL_SHOWN", true)
    }
}
