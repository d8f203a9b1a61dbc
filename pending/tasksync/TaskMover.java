package tasksync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.Account;
import com.evernote.task.model.Task;
import com.evernote.util.Global2;

import java.util.List;

/**
 * Checks, before tasks move or reopen, that their target list still stands, and tells whether
 * task lists, tasks or notebooks hold changes that are not synced yet. Each check answers at once
 * on the caller's thread.
 */
public class TaskMover {

    private static final TaskMover INSTANCE = new TaskMover();

    /** The answer of one check. */
    public interface SyncCheckCallback {
        void onResult(boolean result);
    }

    public static TaskMover getInstance() {
        return INSTANCE;
    }

    /** Answers true (cancelled) when the target list is gone: never created or removed. */
    public void checkSync(Context context, String taskListId, SyncCheckCallback callback) {
        boolean cancelled = false;
        if (taskListId != null && !"default".equals(taskListId)) {
            cancelled = !exists("SELECT 1 FROM task WHERE data_type=1 AND active=0 AND guid=? LIMIT 1",
                    new String[]{taskListId});
        }
        callback.onResult(cancelled);
    }

    /** Moving tasks is refused (cancelled) when their target list is gone. */
    public void moveTasks(Context context, List<Task> tasks, String taskListId, SyncCheckCallback callback) {
        checkSync(context, taskListId, callback);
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
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            return cursor.moveToFirst();
        }
    }
}
