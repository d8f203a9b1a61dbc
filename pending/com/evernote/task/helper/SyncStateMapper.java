package com.evernote.task.helper;

import com.evernote.task.model.Task;

import io.reactivex.Observable;

/**
 * Maps a task to its save stream: a forced refresh saves it as is, a task with sync state -1 gets
 * inbox defaults and is updated, anything else yields false.
 */
class SyncStateMapper implements io.reactivex.functions.Function<Task, Observable<Boolean>> {

    final TaskRepository.Source source;

    SyncStateMapper(TaskRepository.Source source) {
        this.source = source;
    }

    @Override
    public Observable<Boolean> apply(Task task) throws Exception {
        if (source.forceRefresh) {
            return source.repository.saveTask(task);
        } else {
            if (task.syncState == -1) {
                TaskRepository.applyInboxDefaults(source.repository, task);
                return source.repository.updateTask(task);
            } else {
                return Observable.just(false);
            }
        }
    }
}
