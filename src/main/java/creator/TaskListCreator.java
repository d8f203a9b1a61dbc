/*
 * Builds an AlertDialog around a single-line EditText whose title and positive button depend on
 * whether a guid was given. The positive button trims the text and goes to create or rename. Both
 * reach TaskRepository2 asynchronously and report to the Listener from its callbacks, never from
 * show itself.
 */
package creator;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.evernote.task.helper.TaskRepository2;
import com.evernote.task.model.TaskList;
import com.evernote.util.DialogHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/**
 * The create-or-rename dialog of a task list. With no guid it creates a new list under the typed
 * name; with a guid it renames that list. Either way the list is stored dirty, so the next task
 * sync sends it, and the listener hears of it once stored.
 */
public class TaskListCreator {
    public interface Listener {
        /** A list was renamed (exist: it was already stored). */
        void onTaskListChanged(String listGuid, String listName, boolean exist);

        /** A new list was created; success is false when it could not be stored. */
        void onTaskListAdded(String listGuid, String listTitle, boolean success);
    }

    private final Activity activity;
    private final Listener listener;
    private final String listGuid;
    private final String listName;
    private final TaskRepository2 repository = new TaskRepository2();

    public TaskListCreator(Activity activity, Listener listener, String listGuid, String listName) {
        this.activity = activity;
        this.listener = listener;
        this.listGuid = listGuid;
        this.listName = listName;
    }

    public void show() {
        // Without an activity no dialog is shown and the listener never hears back.
        if (activity == null) {
            return;
        }
        final EditText input = new EditText(activity);
        input.setSingleLine();
        input.setHint(R.string.task_list_name_hint);
        // Renaming prefills the old name with the cursor at its end.
        if (listName != null) {
            input.setText(listName);
            input.setSelection(listName.length());
        }
        AlertDialog.Builder builder = DialogHelper.createPaddedAlertDialogBuilder(activity);
        builder.setTitle(listGuid == null ? R.string.task_list_create_title : R.string.rename);
        builder.setView(input);
        builder.setPositiveButton(listGuid == null ? R.string.create : R.string.save, (dialog, which) -> {
            String name = input.getText().toString().trim();
            // A blank or spaces-only name only shows the hint as a toast; the dialog still closes,
            // as AlertDialog buttons dismiss it.
            if (TextUtils.isEmpty(name)) {
                ToastUtils.show(R.string.task_list_name_hint);
                return;
            }
            if (listGuid == null) {
                create(name);
            } else if (!TextUtils.equals(name, listName)) {
                rename(name);
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * The listener gets the built list's guid only after the store completes; a failure reports a
     * null guid with success false.
     */
    private void create(final String name) {
        final TaskList taskList = TaskList.newTaskList().setTitle(name).build();
        repository.create(taskList).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
                listener.onTaskListAdded(null, name, false);
            }
        }, new Action() {
            @Override
            public void run() {
                listener.onTaskListAdded(taskList.guid, name, true);
            }
        });
    }

    /**
     * Loads the list by guid first; a missing list, or one with an empty guid, is reported with
     * exist false and nothing is stored.
     */
    private void rename(final String name) {
        repository.getTask(listGuid).subscribe(new Consumer<TaskList>() {
            @Override
            public void accept(TaskList taskList) {
                final boolean exist = taskList != null && !TextUtils.isEmpty(taskList.guid);
                if (!exist) {
                    listener.onTaskListChanged(listGuid, name, false);
                    return;
                }
                // Title, time and the dirty flag are set before updateTask, so the stored row is
                // what the next task sync sends.
                taskList.title = name;
                taskList.updatedTime = System.currentTimeMillis();
                taskList.dirty = 1;
                // The listener hears only of a finished update; an update error goes to RxJava's
                // missing-error handler and no listener call follows.
                repository.updateTask(taskList).subscribe(Functions.emptyConsumer(), Functions.ON_ERROR_MISSING,
                        new Action() {
                            @Override
                            public void run() {
                                listener.onTaskListChanged(listGuid, name, true);
                            }
                        });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable unknownList) {
                // A failed lookup is reported like a missing list.
                listener.onTaskListChanged(listGuid, name, false);
            }
        });
    }
}
