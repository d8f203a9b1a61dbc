package com.evernote.task.helper;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.task.model.TaskList;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Inserts or replaces the list row; exceptions are printed and signalled as an error, otherwise the
 * stream completes without a value.
 */
class TaskSaveSubscriber implements ObservableOnSubscribe<Boolean> {

    final TaskRepository2 repository;
    final TaskList task;

    TaskSaveSubscriber(TaskRepository2 repository, TaskList task) {
        this.repository = repository;
        this.task = task;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
        try {
            if (null != task) {
                repository.account.getContentWriter().insertOrReplace(ProviderUris.TaskUris.taskUri, task.toContentValues(), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
            return;
        }
        emitter.onComplete();
    }
}
