/*
 * Lets the user choose one user task list and returns it to the caller. Rows are TaskList items
 * drawn by a TaskListAdapter whose actions rename, open or delete a list, and opening a list
 * stores the pick and finishes. The title bar's add button creates a list only when the sync check
 * allows it. Fixed lists other than the inbox never arrive as the selection, because
 * onArgumentsParsed clears them.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.task.group.TaskListActions;
import app.task.ui.TaskListAdapter;

import com.evernote.task.model.SpecialTaskList;
import com.evernote.task.model.TaskList;
import com.obnevio.oldEverTask.R;

import tasksync.TaskMover;

import contract.ListPresenter;
import contract.ListViewCallback;

import tasklist.TaskListChoosePresenter;

public class TaskListFragment extends BaseTaskListFragment {
    @Override
    public ListPresenter createPresenter(final ListViewCallback view) {
        return new TaskListChoosePresenter(view);
    }

    @Override
    public void setupList() {
        // The adapter gets the selection as it stands after onArgumentsParsed, which runs earlier
        // in onCreateView.
        adapter.register(TaskList.class, new TaskListAdapter(selectedListGuid, false, new TaskListActions() {
            @Override
            public void renameTaskList(String guid, String title) {
                // Rename reuses the creator dialog with the list's guid and title.
                createTaskList(guid, title, true);
            }

            @Override
            public void openTaskList(String guid, String title) {
                // The pick is stored before finishing so getResultIntent returns it. viewChanged
                // stays false, so the result code is -1.
                adapter.notifyDataSetChanged();
                selectedListGuid = guid;
                selectedListTitle = title;
                finishActivity();
            }

            @Override
            public void deleteTaskList(String guid, String title) {
                showDeleteDialog(guid);
            }
        }));
        // Rows come from the presenter's task list.
        adapter.setItems(((TaskListChoosePresenter) this.presenter).getTasks());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void setupToolbar() {
        this.titleBar.setLeftIconState(R.drawable.ic_task_close, new View.OnClickListener() {
            @Override
            public void onClick(final View anchor) {
                // Closing here leaves viewChanged false, so the result code stays -1 and the
                // intent carries the selection as received.
                TaskListFragment.this.finishActivity();
            }
        });
        this.titleBar.setTitleState(TaskListFragment.this.getString(R.string.task_list_chosen), false, null);
        this.titleBar.setRightMenuState(0, R.drawable.ic_add_task_list, new View.OnClickListener() {
            @Override
            public void onClick(final View anchor) {
                // The creator opens only when the check reports false; a true result leaves the
                // screen as it is.
                TaskMover.getInstance().checkCreateTaskList(TaskListFragment.this.getContext(), new TaskMover.SyncCheckCallback() {
                    @Override
                    public void onChecked(boolean syncIsChecked) {
                        if (!syncIsChecked) {
                            TaskListFragment.this.createTaskList(null, null, true);
                        }
                    }
                });
            }
        }, null);
    }

    @Override
    protected void onArgumentsParsed() {
        // Example: if a fixed list guid other than the inbox arrives, both fields become empty, so
        // no row is marked selected and an empty guid and title are returned if the user just
        // closes.
        if (SpecialTaskList.getFixedListGuidExcludeInbox().contains(this.selectedListGuid)) {
            this.selectedListGuid = "";
            this.selectedListTitle = "";
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Key code 4 is KEYCODE_BACK: back closes the screen like the close icon and is consumed,
        // while other keys are not.
        if (event.getKeyCode() == 4) {
            this.finishActivity();
            return true;
        }
        return false;
    }
}
