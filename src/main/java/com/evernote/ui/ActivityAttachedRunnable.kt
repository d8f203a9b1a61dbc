/*
 * Finishes the callback fragment's note only while that fragment is still attached to an activity.
 */
package com.evernote.ui

class ActivityAttachedRunnable(private val draftCallback: DraftCallback) : Runnable {
    public override fun run() {
        if (draftCallback.fragment.isAttachedToActivity) {
            draftCallback.fragment.finishNote()
        }
    }
}
