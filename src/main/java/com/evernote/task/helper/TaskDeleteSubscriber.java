/*
 * Deletes the task table row whose guid is the given list's guid, then completes without emitting
 * a value. A null list only completes.
 */
package com.evernote.task.helper;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.task.model.TaskList;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class TaskDeleteSubscriber implements ObservableOnSubscribe<Boolean> {

    final TaskRepository2 repository;
    final TaskList task;

    TaskDeleteSubscriber(TaskRepository2 repository, TaskList task) {
        this.repository = repository;
        this.task = task;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        if (null != task) {
            // The delete count is discarded, so subscribers cannot tell whether a row existed.
            repository.account.deleter().delete(ProviderUris.TaskUris.taskUri, "guid=?", new String[]{task.guid});
        }
        emitter.onComplete();
    }
}
