/*
 * Produces, as a single value computed on subscription, the title of the note attached to a task.
 */
package com.evernote.task.ui.fragment;

import com.evernote.task.model.TaskNote;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

class TaskNoteTitleSubscriber implements SingleOnSubscribe<String> {

    final TaskDetailFragment fragment;
    final TaskNote task;

    TaskNoteTitleSubscriber(final TaskDetailFragment fragment, final TaskNote task) {
        this.fragment = fragment;
        this.task = task;
    }

    @Override
    public void subscribe(SingleEmitter<String> emitter) throws Exception {
        String taskNoteTitle;
        try {
            // The linked-note check decides how the title is looked up for the same guid.
            taskNoteTitle = fragment.getAccount().noteHelper().getNoteTitle(task.noteGuid, fragment.getAccount().noteHelper().isLinkedNote(task.noteGuid));
        } catch (Exception e) {
            TaskDetailFragment.getLogger().error("TaskDetailFragment::updateTaskNoteTitle got an exception: " + e, null);
            taskNoteTitle = "";
        }
        emitter.onSuccess(taskNoteTitle);
    }
}
