/*
 * Answers a GetTaskInfoEvent for the editor. It looks up the task by the event's guid through a
 * TaskRepository subscription and applies the result to the SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.GetTaskInfoEvent
import com.evernote.task.helper.TaskRepository
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * - GetTaskInfoEvent
 */
class TaskInfoHandler: CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is GetTaskInfoEvent
    }

    override fun handle(ceEvent: CeEvent, eventContext: EventContext) {
        // Only SuperNoteFragment contexts are served. No observeOn is applied, so applyCommand
        // runs on the thread that emits the task, which subscribeOn sets to an io thread by
        // default.
        if (ceEvent is GetTaskInfoEvent && eventContext.fragment is SuperNoteFragment) {
            // Loads the task and hands its guid and title to the fragment.
            TaskRepository()
                .getTaskByGuid(ceEvent.guid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe({ task ->
                    (eventContext.fragment as SuperNoteFragment).applyCommand(task.guid, task.title)
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }
    }
}
