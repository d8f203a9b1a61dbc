/*
 * Treats any error from the update-info fetch as no update, reporting it through the task's
 * checker.
 */
package com.evernote.util;

import io.reactivex.functions.Consumer;

class UpdateErrorConsumer implements Consumer<Throwable> {

    final UpdateCheckTask task;

    UpdateErrorConsumer(UpdateCheckTask task) {
        this.task = task;
    }

    @Override
    public void accept(Throwable throwable) {
        UpdateChecker.notifyNoUpdate(this.task.checker);
    }

}
