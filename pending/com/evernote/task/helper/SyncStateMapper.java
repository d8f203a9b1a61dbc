package com.evernote.task.helper;

import com.evernote.task.model.Task;

import si.t_2;

/**
 * Maps a task to its save stream: a forced refresh saves it as is, a task with sync state -1 gets
 * inbox defaults and is updated, anything else yields false.
 */
class SyncStateMapper implements wi.j_2<Task, t_2<Boolean>> {

    final TaskRepository.Source source;

    SyncStateMapper(TaskRepository.Source source) {
        this.source = source;
    }

    @Override
    public t_2<Boolean> apply(Task task) throws Exception {
        if (source.forceRefresh) {
            return source.repository.saveTask(task);
        } else {
            if (task.syncState == -1) {
                TaskRepository.applyInboxDefaults(source.repository, task);
                return source.repository.updateTask(task);
            } else {
                return t_2.Q(false);
            }
        }
    }
}
