package com.evernote.task.helper;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.task.model.TaskList;

import si.u;
import si.v_2;

/**
 * Deletes every row with the list's guid; unlike saving, failures propagate to the stream.
 */
class TaskDeleteSubscriber implements v_2<Boolean> {

    final TaskRepository2 repository;
    final TaskList task;

    TaskDeleteSubscriber(TaskRepository2 repository, TaskList task) {
        this.repository = repository;
        this.task = task;
    }

    @Override
    public void subscribe(u<Boolean> emitter) throws Exception {
        if (null != task) {
            repository.account.getDatabaseWriter().delete(ProviderUris.TaskUris.taskUri, "guid=?", new String[]{task.guid});
        }
        emitter.onComplete();
    }
}
