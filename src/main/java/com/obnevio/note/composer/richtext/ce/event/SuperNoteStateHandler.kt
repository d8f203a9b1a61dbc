/*
 * Handles two editor events in one class chosen by kind. With 0, it asks a SuperNoteFragment to
 * fetch the state of the resource named by the event's hash. With any other value, it opens the
 * task-name options dialog for the event's task. canHandle and handle switch on the same kind, and
 * both branches do nothing unless the context fragment is a SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FetchResourceStateEvent
import com.evernote.android.ce.event.ShowEditTaskNameDialogEvent
import com.obnevio.supernote.note.ShowOptionsDialogRunnable
import com.obnevio.supernote.note.SuperNoteFragment
import app.tasks.TaskCreator

/**
 * - FetchResourceStateEvent
 * - ShowEditTaskNameDialogEvent
 */
class SuperNoteStateHandler(private val kind: Int) : CeEventHandler {
    override fun canHandle(event: CeEvent): Boolean {
        return when (kind) {
            0 -> event is FetchResourceStateEvent
            else -> event is ShowEditTaskNameDialogEvent
        }
    }

    override fun handle(event: CeEvent, eventContext: EventContext) {
        when (kind) {
            0 -> {
                if (event is FetchResourceStateEvent && eventContext.fragment is SuperNoteFragment) {
                    (eventContext.fragment as SuperNoteFragment).fetchResourceStatus(event.hash)
                }
            }

            else -> {
                if (event is ShowEditTaskNameDialogEvent && eventContext.fragment is SuperNoteFragment) {
                    // The dialog is suppressed while TaskCreator reports pending changes for this
                    // context.
                    if (!TaskCreator.hasPendingChanges(eventContext.context)) {
                        (eventContext.fragment as SuperNoteFragment).run {
                            // Tracking runs at once on the calling thread, while the dialog
                            // runnable is posted to the activity's UI thread.
                            this.trackRteAction("date_click_task")
                            // requireActivity throws if the fragment is not attached to an
                            // activity at this point.
                            this.requireActivity()
                                .runOnUiThread(
                                    ShowOptionsDialogRunnable(
                                        this,
                                        event.guid,
                                        event.taskName
                                    )
                                )
                        }
                    }
                }
            }
        }
    }

}
