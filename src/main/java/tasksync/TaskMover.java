package tasksync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.Account;
import com.evernote.task.model.Task;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.util.Global2;

import java.util.List;

/**
 * The checks the task screens run before they change tasks or lists: a change waits while a full task
 * sync runs (the check answers true, and the caller leaves things as they are), and the
 * pending-change checks tell whether task lists, tasks or notebooks hold changes that are not
 * synced yet. Each check answers at once on the caller's thread.
 */
public class TaskMover {

    private static final TaskMover INSTANCE = new TaskMover();

    /** The answer of one check; implementers take either name. */
    public interface SyncCheckCallback {
        default void onResult(boolean result) {
            onChecked(result);
        }

        default void onChecked(boolean result) {
            onResult(result);
        }
    }

    public static TaskMover getInstance() {
        return INSTANCE;
    }

    /** True while a full task sync runs (it replaces the local lists and tasks), so that the change waits for it. */
    public void checkSync(Context context, String taskListId, SyncCheckCallback callback) {
        callback.onResult(TaskSyncService.isFullSyncing());
    }

    public void checkTaskList(Context context, String taskListId, SyncCheckCallback callback) {
        checkSync(context, taskListId, callback);
    }

    public void moveTasks(Context context, List<Task> tasks, String taskListId, SyncCheckCallback callback) {
        checkSync(context, taskListId, callback);
    }

    public void checkCreateTaskList(Context context, SyncCheckCallback callback) {
        checkSync(context, null, callback);
    }

    public void requestSyncCheck(Context context, SyncCheckCallback callback) {
        checkSync(context, null, callback);
    }

    /** True when a task list waits to be synced. */
    public void checkTaskListChanges(Context context, SyncCheckCallback callback) {
        callback.onResult(exists("SELECT 1 FROM task WHERE data_type=1 AND dirty=1 LIMIT 1", null));
    }

    /** True when a task of the list waits to be synced. */
    public void checkTaskChanges(Context context, String taskListId, SyncCheckCallback callback) {
        callback.onResult(exists("SELECT 1 FROM task WHERE data_type=0 AND dirty=1 AND task_list_id=? LIMIT 1",
                new String[]{taskListId}));
    }

    /** True when a notebook waits to be synced. */
    public void checkNotebookChanges(Context context, SyncCheckCallback callback) {
        callback.onResult(exists("SELECT 1 FROM notebooks WHERE dirty=1 LIMIT 1", null));
    }

    private static boolean exists(String sql, String[] args) {
        Account account = Global2.accountManager().getAccount();
        if (!account.isLoggedIn()) {
            return false;
        }
        SQLiteDatabase db;
        try {
            db = account.getDatabase().getReadableDatabase();
        } catch (java.io.IOException e) {
            // No database to read: nothing waits to be synced.
            return false;
        }
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst();
        }
    }
}
