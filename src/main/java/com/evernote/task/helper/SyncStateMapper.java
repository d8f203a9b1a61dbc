/*
 * Maps a task to an update stream. With forceRefresh set, every task is updated. Otherwise only
 * tasks whose sync state is -1 get inbox defaults applied and are then updated.
 */
package com.evernote.task.helper;

import com.evernote.task.model.Task;

import io.reactivex.Observable;

class SyncStateMapper implements io.reactivex.functions.Function<Task, Observable<Boolean>> {

    final TaskRepository repository;
    final boolean forceRefresh;

    SyncStateMapper(TaskRepository repository, boolean forceRefresh) {
        this.repository = repository;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public Observable<Boolean> apply(Task task) throws Exception {
        if (forceRefresh) {
            return repository.updateTask(task);
        } else {
            if (task.syncState == -1) {
                TaskRepository.applyInboxDefaults(repository, task);
                return repository.updateTask(task);
            } else {
                // Tasks with any other sync state emit false and write nothing.
                return Observable.just(false);
            }
        }
    }
}
