/*
 * Lets the user switch which task view is shown, among special lists and user lists, and returns
 * the pick to the caller. The adapter draws three item types by class: special lists through a
 * selection binder kept for later, String headers with an add button, and user lists with rename,
 * open and delete actions. Closing by icon or back marks the view as changed, which makes the
 * result code 0. After the selected list is deleted, the highlight moves to the Today list.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.task.group.TaskListActions;
import app.task.ui.ListSelectionAdapter;
import app.task.ui.TaskListAdapter;

import com.evernote.client.tracker.Tracker2;
import com.evernote.task.model.SpecialTaskList;
import com.evernote.task.model.TaskList;
import com.evernote.task.ui.binder.TaskListTitleBinder;
import com.obnevio.oldEverTask.R;

import tasksync.TaskMover;

import contract.ListPresenter;
import contract.ListViewCallback;

import java.util.Objects;

import tasklist.TaskCountPresenter;

public class TaskListViewFragment extends BaseTaskListFragment {
    /**
     * Kept so onTaskListCreated can move the highlight; null until setupList runs.
     */
    private ListSelectionAdapter viewBinder;

    @Override
    public ListPresenter createPresenter(final ListViewCallback view) {
        return new TaskCountPresenter(view);
    }

    @Override
    public void setupList() {
        // The adapter picks a binder by item class, so each class in the presenter's data needs a
        // binder registered here.
        this.adapter.register(SpecialTaskList.class, (this.viewBinder = new ListSelectionAdapter(this.selectedListGuid, new ListSelectionAdapter.OnListSelectedListener() {
            @Override
            public void onListSelected(String guid, String title) {
                // Choosing a special list stores it and finishes without setting viewChanged, so
                // the result code is -1.
                adapter.notifyDataSetChanged();
                TaskListViewFragment.this.selectedListGuid = guid;
                TaskListViewFragment.this.selectedListTitle = title;
                TaskListViewFragment.this.finishActivity();
            }
        })));
        this.adapter.register(String.class, new TaskListTitleBinder(new TaskListTitleBinder.AddClickListener() {
            @Override
            public void onAddClick() {
                TaskMover.getInstance().checkCreateTaskList(TaskListViewFragment.this.getContext(), new TaskMover.SyncCheckCallback() {
                    @Override
                    public void onChecked(boolean syncIsChecked) {
                        // As on the list chooser, creation waits for a false sync check.
                        if (!syncIsChecked) {
                            TaskListViewFragment.this.createTaskList(null, null, true);
                        }
                    }
                });
            }
        }));
        // User lists get the same rename, open and delete actions as in TaskListFragment.
        this.adapter.register(TaskList.class, new TaskListAdapter(this.selectedListGuid, new TaskListActions() {
            @Override
            public void renameTaskList(String guid, String title) {
                createTaskList(guid, title, true);
            }

            @Override
            public void openTaskList(String guid, String title) {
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
        // Rows come from the presenter's getAdapter.
        this.adapter.setItems(((TaskCountPresenter) this.presenter).getAdapter());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void setupToolbar() {
        this.titleBar.setLeftIconState(R.drawable.ic_task_close, new View.OnClickListener() {
            @Override
            public void onClick(final View anchor) {
                // Closing from here marks the view as changed, so getResultCode returns 0.
                TaskListViewFragment.this.viewChanged = true;
                TaskListViewFragment.this.finishActivity();
            }
        });
        this.titleBar.setTitleState(this.getString(R.string.task_list_change_view), false, null);
        // The right menu gets no listener, so lists are added from the String header rows instead.
        this.titleBar.setRightMenuState(-1, -1, null, null);
    }

    @Override
    public void onTaskListCreated(final String listGuid) {
        // Called after a deletion with the deleted guid, and acts only when that guid is the
        // selected one. Then only the binder's highlight moves to Today; selectedListGuid is
        // unchanged, so the result still carries the deleted guid unless the user picks again.
        if (this.viewBinder != null && this.adapter != null && !TextUtils.isEmpty(listGuid) && TextUtils.equals(listGuid, this.selectedListGuid)) {
            this.viewBinder.setSelectedGuid(SpecialTaskList.TODAY.guid);
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back, key code 4, marks the view changed and closes, like the close icon; other keys
        // pass through.
        if (event.getKeyCode() == 4) {
            this.viewChanged = true;
            this.finishActivity();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a page_switch event on every resume, not only the first.
        Objects.requireNonNull(this.tracker);
        Tracker2.trackEvent("task", "page_switch", "page_switch", null);
    }
}
