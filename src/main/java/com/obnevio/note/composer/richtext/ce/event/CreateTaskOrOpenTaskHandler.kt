/*
 * Covers two event types, chosen by mode: mode 0 saves a task that the editor reports as created,
 * and any other mode matches OpenTaskEvent.
 */
package com.obnevio.note.composer.richtext.ce.event

import app.tasks.TaskCreator
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CreateTaskSuccessEvent
import com.evernote.android.ce.event.OpenTaskEvent
import com.evernote.task.model.Task
import com.obnevio.supernote.note.SuperNoteFragment

internal class CreateTaskOrOpenTaskHandler(private val mode: Int) : CeEventHandler {
    override fun canHandle(event: CeEvent): Boolean {
        return when (mode) {
            0 -> event is CreateTaskSuccessEvent
            else -> event is OpenTaskEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (mode) {
            0 -> {
                if (event is CreateTaskSuccessEvent && context.fragment is SuperNoteFragment) {
                    // The task is linked to the current note's guid and title. Any error is
                    // replaced by a freshly built empty task, so subscribe() gets no error signal
                    // and the result is not used.
                    TaskCreator.createTask(
                        context.context,
                        event.guid,
                        event.title,
                        event.timeStamp,
                        (context.fragment as SuperNoteFragment).getNoteGuid(),
                        (context.fragment as SuperNoteFragment).getNoteTitle()
                    ).onErrorReturnItem(Task.newTask().build()).subscribe()
                }
            }
            else -> {
                if (event is OpenTaskEvent) {
                }
            }
        }
    }
}
