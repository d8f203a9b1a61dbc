/*
 * Receives the list chosen as default for a new task and copies its guid and title, and sometimes
 * a due time, into the input fragment. It then refreshes the fragment's views when the stream
 * completes.
 */
package com.evernote.task.ui.fragment;

import com.evernote.Evernote;
import com.evernote.task.model.TaskList;
import com.evernote.util.StringUtils;
import com.obnevio.oldEverTask.R;

import app.util.format.DateFormats;

class DefaultTaskListObserver extends com.evernote.task.helper.TaskObserver {
    final TaskInputFragment fragment;
    final String listGuid;

    DefaultTaskListObserver(final TaskInputFragment fragment, final String listGuid) {
        this.fragment = fragment;
        this.listGuid = listGuid;
    }

    @Override
    public void onComplete() {
        // Refreshing is skipped once the fragment is detached, since its views may be gone.
        if (this.fragment.isAdded()) {
            this.fragment.refreshViews();
        }
    }

    @Override
    public void onNext(Object t) {
        TaskList taskList = (TaskList) t;
        // A null list, or one with an empty guid, falls back to the inbox: guid "default", the
        // inbox title and a due time at the start of today.
        if (taskList == null || StringUtils.isEmpty(taskList.guid)) {
            this.fragment.taskListGuid = "default";
            // The app context stands in when the fragment has no context, so the title is still
            // resolved after detachment.
            if (this.fragment.getContext() != null) {
                this.fragment.taskListTitle = this.fragment.getContext().getString(R.string.task_inbox);
            } else {
                this.fragment.taskListTitle = Evernote.getAppContext().getString(R.string.task_inbox);
            }
            this.fragment.dueTime = DateFormats.startOfToday();
        } else {
            // The guid comes from the constructor, not from the emitted list, and the due time is
            // left as it was.
            this.fragment.taskListGuid = listGuid;
            this.fragment.taskListTitle = taskList.title;
        }
    }
}
