/*
 * Reads and writes task rows for one account through the task content provider and raw SQL on the
 * account database, and returns each operation as an RxJava Observable. Queries build Task objects
 * from cursors and attach their task notes through one shared TaskNoteHelper. Writes stamp the
 * update time and the dirty flag, and they write notes only after the task row itself was stored.
 * Most writes end by running refreshAction, which pokes the reminder service, and some also run
 * syncAction on completion. Failures are mostly turned into a neutral value such as false, 0, an
 * empty list or a blank task rather than an error signal.
 */
package com.evernote.task.helper;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.task.model.Task;
import com.evernote.util.ReminderUtil;
import com.evernote.util.StringUtils;
import com.obnevio.oldEverTask.R;

import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableFromIterable;
import io.reactivex.internal.operators.observable.ObservableJust;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import logging.Logger2;
import queries.TaskFilters;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import app.provider.uri.DatabaseWriter;

public class TaskRepository extends BaseTaskHelper<Task> {
    private static final Logger2 log = Logger2.forClass(TaskRepository.class);
    /**
     * Attached through doFinally to deleteTask, updateTask and saveTaskWithNotes. It runs on
     * completion, error or disposal, so reminders are refreshed whenever task rows may have
     * changed.
     */
    private static final io.reactivex.functions.Action refreshAction = new io.reactivex.functions.Action() {
        @Override
        public void run() throws Exception {
            ReminderUtil.touchReminderService();
        }
    };
    /**
     * Single note helper shared by every read and write here. Notes are read with queryTaskNotes
     * and rewritten with replaceTaskNotes, keyed by task guid.
     */
    private TaskNoteHelper noteCache = new TaskNoteHelper();

    public TaskRepository() {
    }

    public TaskRepository(Account account) {
        super(account);
    }

    /**
     * Changes the given task in place before writing. Finishing stamps the current time and sets
     * taskState 0. Reopening sets finishedTime to -1 and taskState to 1, the same state createTask
     * gives new tasks and countTasksInList counts as open. The write and note rewrite go through
     * updateTaskAndNotes, so the result is delivered on the main thread.
     */
    public Observable<Boolean> setFinished(Task task, boolean finished) {
        if (finished) {
            task.finishedTime = System.currentTimeMillis();
            task.taskState = 0;
        } else {
            task.finishedTime = -1L;
            task.taskState = 1;
        }
        return updateTaskAndNotes(task);
    }

    public Observable<Boolean> setFinishedByGuid(@NonNull final String guid, final boolean finished) {
        // Looks the task up first and only then changes its state. A null task gives a single
        // false without any write. Passing false and Integer.MAX_VALUE means errors are not
        // delayed and inner streams run with unbounded concurrency; every flatMap in this class
        // uses this pattern.
        return getTaskByGuid(guid).flatMap(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object o) throws Exception {
                Task task = (Task) o;
                if (task != null) {
                    return setFinished(task, finished);
                } else {
                    return Observable.just(false);
                }
            }
        }, false, Integer.MAX_VALUE);
    }


    /**
     * A new task gets a generated guid when none is set, the current time as create and update
     * time, dirty 1, syncState -1 and taskState 1. syncState -1 is the value removeTask later
     * checks to decide whether a removed task can be deleted outright. The save runs on an io
     * thread, and syncAction runs after the stream completes on the main thread.
     */
    public Observable<Boolean> createTask(Task task) {
        if (TextUtils.isEmpty(task.guid)) {
            task.guid = Evernote.generateUuid();
        }
        task.updatedTime = System.currentTimeMillis();
        task.createTime = System.currentTimeMillis();
        task.dirty = 1;
        task.syncState = -1;
        task.taskState = 1;
        return saveTaskWithNotes(task)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(syncAction);
    }

    public Observable<Boolean> deleteTask(final Task task) {
        // Same as Observable.create; wrapping ObservableCreate in RxJavaPlugins.onAssembly is the
        // pattern every query and write in this class uses.
        ObservableOnSubscribe<Boolean> subscribeFunc = new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> subscriber) throws Exception {
                if (task != null) {
                    // Deletes every row whose guid matches. A null task skips the write and the
                    // stream reports false.
                    DatabaseWriter writer = account.deleter();
                    writer.delete(ProviderUris.TaskUris.taskUri, "guid=?", new String[]{task.guid});
                }
                // The value reports whether a delete was issued, followed by completion.
                subscriber.onNext(task != null);
                subscriber.onComplete();
            }
        };
        ObservableCreate<Boolean> source = new ObservableCreate<>(subscribeFunc);
        // refreshAction sits before onErrorReturnItem, so it runs whether the delete completes or
        // fails, and a thrown write error reaches the caller only as false.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(source)
                .doFinally(refreshAction)
                .onErrorReturnItem(false);
    }


    /**
     * Chooses between a hard delete and a soft removal. A row with this guid and sync_state -1,
     * the value createTask assigns, is deleted through deleteTask. Otherwise the row is kept and
     * updated with active 1, a new update time and dirty 1. Example: a task created locally and
     * never synced still has syncState -1, so removing it deletes the row. A synced task instead
     * becomes an active 1 row, which queries that filter on active 0 skip.
     */
    public Observable<Boolean> removeTask(final Task task) {
        ObservableOnSubscribe<Boolean> subscribeFunc = new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> subscriber) throws Exception {
                boolean hasTask = false;
                Cursor cursor = null;
                try {
                    // A failing query is swallowed and leaves hasTask false, so an error here
                    // leads to the soft removal, not a delete.
                    cursor = account.getQueryHelper().query(ProviderUris.TaskUris.taskUri, null,
                            "guid=? AND sync_state=?",
                            new String[]{task.guid, String.valueOf(-1)}, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        hasTask = true;
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                subscriber.onNext(hasTask);
                subscriber.onComplete();
            }
        };

        Observable<Boolean> existsOb = io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<Boolean>(subscribeFunc));
        // Any error in the lookup, delete or update, including the exception a null task causes
        // when guid is read, ends the stream with a single false.
        return existsOb.flatMap(new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object o) throws Exception {
                Observable<Boolean> obs;
                // should only delete it if the task is newly created but not saved
                // by checking syncstate
                if ((Boolean) o) {
                    obs = deleteTask(task);
                } else {
                    // The caller's task object is changed in place, so it shows active 1 and the
                    // new timestamps even if the update then fails.
                    task.active = 1;
                    task.updatedTime = System.currentTimeMillis();
                    task.dirty = 1;
                    obs = updateTask(task);
                }
                return obs;
            }
        }, false, Integer.MAX_VALUE)
                .onErrorReturnItem(false);
    }

    /**
     * Loads every task row in the list with no filter on active or finished state and attaches
     * each task's notes. It then hands each task to SyncStateMapper with the finished flag and
     * merges the Booleans those calls produce. A list with no rows gives a single false. A null
     * cursor makes the stream complete with no value at all, and any error becomes false.
     */
    public Observable<Boolean> getTasksInList(final String listId, final boolean finished) {
        ObservableOnSubscribe<Cursor> subscribeFunc = new ObservableOnSubscribe<Cursor>() {
            @Override
            public void subscribe(ObservableEmitter<Cursor> subscriber) throws Exception {
                Cursor cursor = account
                        .getQueryHelper()
                        .query(ProviderUris.TaskUris.taskUri, null,
                                "task_list_id=?",
                                new String[]{listId}, null);
                if (cursor != null) subscriber.onNext(cursor);
                subscriber.onComplete();
            }
        };
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<Cursor>(subscribeFunc))
                .map(new io.reactivex.functions.Function()
                {
                    @Override
                    public Object apply(Object o) throws Exception {
                        Cursor cursor = (Cursor)o;
                        List<Task> tasks = new ArrayList<>();
                        Task task;
                        while (cursor.moveToNext()) {
                            task = Task.fromCursor(cursor);
                            // Notes are fetched synchronously with blockingFirst, so this map
                            // blocks its thread once per row. A note stream that completes without
                            // a value leaves an empty list.
                            task.taskNotes = (List) noteCache.queryTaskNotes(task.guid)
                                    .blockingFirst(Collections.emptyList());
                            tasks.add(task);
                        }
                        cursor.close();
                        return tasks;
                    }
                })
                .flatMap(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        List<Task> tasks = (List<Task>) o;
                        if (tasks.isEmpty()) {
                            return Observable.just(false);
                        }
                        // Each task's result stream is merged as it arrives, so the Booleans
                        // follow completion order, not row order.
                        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableFromIterable<Task>(tasks))
                                .flatMap(new SyncStateMapper(TaskRepository.this, finished), false, Integer.MAX_VALUE);
                    }
                }, false, Integer.MAX_VALUE)
                .onErrorReturnItem(false);
    }

    /**
     * Emits each task of the list, drops tasks whose guid is empty, and passes every remaining
     * task to removeTask, merging the Booleans each call produces. A null or empty list, or one
     * where every guid is empty, yields a single false through defaultIfEmpty. The work is
     * subscribed on an io thread and delivered on the main thread.
     */
    public Observable<Boolean> saveTasks(final List<Task> tasks) {
        ObservableOnSubscribe<Task> sf = new ObservableOnSubscribe<Task>() {
            @Override
            public void subscribe(ObservableEmitter<Task> subscriber) throws Exception {
                if (tasks != null) {
                    for (Task task : tasks) {
                        subscriber.onNext(task);
                    }
                }
                subscriber.onComplete();
            }
        };

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<Task>(sf))
                .onErrorReturnItem(Task.newTask().build())
                .filter(new io.reactivex.functions.Predicate() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        return !TextUtils.isEmpty(((Task)o).guid);
                    }
                })
                .flatMap(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        Task t = (Task) o;
                        return removeTask(t);
                    }
                },false, Integer.MAX_VALUE)
                .defaultIfEmpty(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Moves the task into the list with id "default" and the localized inbox title, and stamps the
     * update time and dirty flag. saveTaskWithNotes calls it when the task's list lookup finds no
     * row.
     */
    static void applyInboxDefaults(TaskRepository helper, Task task) {
        task.taskListId = "default";
        task.taskListTitle = Evernote.getAppContext().getString(R.string.task_inbox);
        task.updatedTime = System.currentTimeMillis();
        task.dirty = 1;
    }

    /**
     * Counts rows in the list that have active 0, task_state 1 and data_type 0, which are the open
     * tasks by the states setFinished writes. Query errors are swallowed and a null cursor leaves
     * the count at 0, so the stream emits one number, on the main thread.
     */
    public Observable<Integer> countTasksInList(final String listId) {
        ObservableOnSubscribe<Integer> sf = new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> subscriber) throws Exception {
                Cursor cursor = null;
                int result = 0;
                try {
                    cursor = account.getQueryHelper().query(ProviderUris.TaskUris.taskUri, null,
                            "task_list_id=? AND active=? AND task_state=? AND data_type=?",
                            new String[]{listId, String.valueOf(0), String.valueOf(1), String.valueOf(0)}, null);
                    if(cursor != null) {
                        result = cursor.getCount();
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                subscriber.onNext(result);
                subscriber.onComplete();
            }
        };
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<Integer>(sf))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(0);
    }

    /**
     * Builds one task per cursor row with Task.fromCursor, passing true as its second argument,
     * and gives each task a CursorTaskList over the same helper and cursor as its notes. A null or
     * empty cursor yields an empty list. The caller owns the cursor and closes it after this
     * returns.
     */
    static List readTasks(TaskRepository helper, Cursor cursor) {
        List<Task> tasks = new ArrayList<>();
        Task task;
        if (cursor != null && cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                task = Task.fromCursor(cursor, true);
                task.taskNotes = new CursorTaskList(helper, cursor);
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * Runs the COMPLETE_TASKS filter query on the readable database. Any exception is logged and
     * an empty list is emitted, because readTasks hands back its rows only when it finishes. The
     * cursor is closed in the finally block whether or not reading succeeded.
     */
    public Observable<List<Task>> getCompleteTasks() {
        ObservableOnSubscribe<List<Task>> sf = new ObservableOnSubscribe<List<Task>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Task>> subscriber) throws Exception {
                Cursor cursor = null;
                List<Task> tasks = new ArrayList<>();
                try {
                    cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(TaskFilters.COMPLETE_TASKS, null);
                    tasks.addAll(readTasks(TaskRepository.this, cursor));
                } catch (Exception e) {
                    log.error(TaskRepository.class.getSimpleName() + "::getCompleteTasks got an exception: " + e, null);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                subscriber.onNext(tasks);
                subscriber.onComplete();
            }
        };
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<List<Task>>(sf))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(new ArrayList<Task>());
    }

    /**
     * Same flow as getCompleteTasks, but it runs the caller's SQL string as given with no bind
     * arguments. The query must therefore select columns that Task.fromCursor can read. Failures
     * are logged under the getCompleteTasks name and give an empty list.
     */
    public Observable<List<Task>> getCompleteTasksByQuery(final String query) {
        ObservableOnSubscribe<List<Task>> sf = new ObservableOnSubscribe<List<Task>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Task>> subscriber) throws Exception {
                Cursor cursor = null;
                List<Task> tasks = new ArrayList<>();
                try {
                    cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(query, null);
                    tasks.addAll(readTasks(TaskRepository.this, cursor));
                } catch (Exception e) {
                    log.error(TaskRepository.class.getSimpleName() + "::getCompleteTasks got an exception: " + e, null);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                subscriber.onNext(tasks);
                subscriber.onComplete();
            }
        };
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<List<Task>>(sf))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(new ArrayList<Task>());
    }

    // Get last sync time from here
    public Observable<Long> getLastSyncTime() {

        // Reads the largest sync_time over all task rows. MAX still returns one row when the table
        // is empty, and that row holds NULL. A null or empty cursor leaves the result at 0.
        // rawQuery is not inside a try here, so a query failure becomes an error that
        // onErrorReturnItem turns into 0.
        ObservableOnSubscribe<Long> subscribeFunc = new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> subscriber) throws Exception {
                Cursor cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT MAX(sync_time) sync_time FROM task;", null);
                long result = 0;
                if(null != cursor && cursor.getCount() > 0) {
                    try {
                        // The loop keeps the value of the last row read, and the aggregate query
                        // yields a single row.
                        while (cursor.moveToNext()) {
                            result = cursor.getLong(cursor.getColumnIndex("sync_time"));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                subscriber.onNext(result);
                subscriber.onComplete();
            }
        };
        // Unlike the other queries, results are delivered on an io thread, not the main thread, so
        // callers must switch threads before touching views.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<Long>(subscribeFunc))
                .onErrorReturnItem(0L)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Same pattern as getCompleteTasks with the NEXT_SEVEN_DAYS_TASKS filter: errors are logged
     * and an empty list is emitted.
     */
    public Observable<List<Task>> getNextSevenDaysTasks() {
        ObservableOnSubscribe<List<Task>> sf = new ObservableOnSubscribe<List<Task>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Task>> subscriber) throws Exception {
                Cursor cursor = null;
                List<Task> tasks = new ArrayList<>();
                try {
                    cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(TaskFilters.NEXT_SEVEN_DAYS_TASKS, null);
                    tasks.addAll(readTasks(TaskRepository.this, cursor));

                } catch (Exception e) {
                    log.error(TaskRepository.class.getSimpleName() + "::getNextSevenDaysTasks got an exception: " + e, null);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                subscriber.onNext(tasks);
                subscriber.onComplete();
            }
        };
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<List<Task>>(sf))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(new ArrayList<Task>());
    }

    /**
     * Emits one task built from the first row that matches the guid, or a freshly built task when
     * no row matches, so a missing task does not show up as an empty stream. If the query throws,
     * the error is swallowed and the source completes without a value, and zip then completes
     * without emitting anything.
     */
    public Observable<Task> getTaskByGuid(final String guid) {
        ObservableOnSubscribe<Task> sf = new ObservableOnSubscribe<Task>() {
            @Override
            public void subscribe(ObservableEmitter<Task> subscriber) throws Exception {
                Cursor cursor = null;
                try {
                    cursor = account.getQueryHelper().query(ProviderUris.TaskUris.taskUri, null,
                            "guid=?",
                            new String[]{guid}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        subscriber.onNext(Task.fromCursor(cursor));
                    } else {
                        subscriber.onNext(Task.newTask().build());
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                subscriber.onComplete();
            }
        };
        // Pairs the task with the note list from queryTaskNotes. taskNoteCount is overwritten only
        // when a list arrives, so a null list leaves the existing count.
        io.reactivex.functions.BiFunction zipper = new io.reactivex.functions.BiFunction() {
            @Override
            public Object apply(Object o1, Object o2) throws Exception {
                Task task = (Task) o1;
                List taskNotes = (List) o2;
                task.taskNotes = taskNotes;
                if (taskNotes != null) {
                    task.taskNoteCount = taskNotes.size();
                }
                return task;
            }
        };
        Observable<Task> source = io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<Task>(sf));
        Observable other = noteCache.queryTaskNotes(guid);
        Objects.requireNonNull(other, "other is null");

        // zip waits for one value from each side, and an error on either side becomes a freshly
        // built task. No scheduler is applied here, so both queries run on the subscribing thread.
        return Observable.zip(source, other, zipper).onErrorReturnItem(Task.newTask().build());
    }
    /**
     * Same lookup as getTaskByGuid, but it runs on an io thread and is delivered on the main
     * thread, for callers on the UI thread.
     */
    public Observable<Task> fetchTaskByGuid(String guid) {
        return getTaskByGuid(guid).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }


    // get tasks belong to this task list.
    public Observable<List<Task>> getTasksForList(final String taskListId) {
        // Runs the TASKS_IN_LIST filter with the list id as its single bind argument. Failures are
        // logged and an empty list is emitted.
        ObservableOnSubscribe<List<Task>> sf = new ObservableOnSubscribe<List<Task>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Task>> subscriber) throws Exception {
                Cursor cursor = null;
                List<Task> tasks = new ArrayList<>();
                try {
                    cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(TaskFilters.TASKS_IN_LIST, new String[]{taskListId});
                    tasks.addAll(readTasks(TaskRepository.this, cursor));
                } catch (Exception e) {
                    log.error(TaskRepository.class.getSimpleName() + "::getCompleteTasks got an exception: " + e, null);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                subscriber.onNext(tasks);
                subscriber.onComplete();

            }
        };
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<List<Task>>(sf))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(new ArrayList<Task>());
    }

    /**
     * Same pattern with the TODAY_TASKS filter: an exception is logged and an empty list is still
     * emitted.
     */
    public Observable<List<Task>> getTodayTasks() {
        ObservableOnSubscribe<List<Task>> sf = new ObservableOnSubscribe<List<Task>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Task>> subscriber) throws Exception {
                Cursor cursor = null;
                List<Task> tasks = new ArrayList<>();
                try {
                    cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(TaskFilters.TODAY_TASKS, null);
                    tasks.addAll(readTasks(TaskRepository.this, cursor));
                } catch (Exception e) {
                    log.error(TaskRepository.class.getSimpleName() + "::getTodayTasks got an exception: " + e, null);
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                subscriber.onNext(tasks);
                subscriber.onComplete();
            }
        };
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<List<Task>>(sf))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(new ArrayList<Task>());


    }

    /**
     * Stores a task row and then its notes. A task without a guid returns false without touching
     * the database or refreshing reminders. taskExists is given the task's list id. When no
     * matching row is found, the task is moved to the inbox before the write; this includes an
     * empty list id, where taskExists completes with no value and defaultIfEmpty turns that into
     * false.
     */
    public Observable<Boolean> saveTaskWithNotes(final Task task) {
        if (TextUtils.isEmpty(task.guid)) {
            return Observable.just(false);
        }

        // refreshAction runs when the chain finishes or fails, and a chain that ends with no value
        // still yields false.
        return taskExists(task.taskListId)
                .defaultIfEmpty(false)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        Boolean exists = (Boolean) o;
                        if (!exists) {
                            applyInboxDefaults(TaskRepository.this, task);
                        }
                        boolean success = false;
                        Uri newUri = null;
                        try {
                            // insertOrReplace signals success through a non-null uri. An exception
                            // is printed and counts as a failed save.
                            newUri = account.getContentWriter().insertOrReplace(ProviderUris.TaskUris.taskUri, task.toContentValues(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (newUri != null) {
                            success = true;
                        }
                        return success;
                    }
                })
                .flatMap(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        Observable obs;
                        Boolean saved = (Boolean) o;
                        // task notes are only written once the task itself was written
                        if (saved && !task.ignoreTaskNote) {
                            // Notes are rewritten only after the row was stored and only when
                            // ignoreTaskNote is off, and the emitted value then comes from
                            // replaceTaskNotes instead of the row write. Example: a stored task
                            // with ignoreTaskNote set takes the other branch and emits true
                            // without touching its notes.
                            obs = noteCache.replaceTaskNotes(task.guid, task.taskNotes);
                        } else {
                            obs = io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<Boolean>(saved));
                        }
                        return obs;
                    }
                }, false, Integer.MAX_VALUE)
                .doFinally(refreshAction)
                .defaultIfEmpty(false);
    }

    /**
     * Emits true when a row exists with this guid, active 0 and data_type 1, and false otherwise.
     * Query errors are swallowed as false. An empty guid emits nothing and just completes, so
     * callers need defaultIfEmpty to get a value. The lookup runs on an io thread and is delivered
     * on the main thread.
     */
    public Observable<Boolean> taskExists(final String guid) {
        ObservableOnSubscribe<Boolean> sf = new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> subscriber) throws Exception {
                if (!StringUtils.isEmpty(guid)) {
                    Cursor cursor = null;
                    boolean hasTask = false;
                    try {
                        cursor = account
                                .getQueryHelper()
                                .query(ProviderUris.TaskUris.taskUri,
                                   new String[] { "guid" },
                                   "guid=? AND active=? AND data_type=?",
                                   new String[]{guid, String.valueOf(0), String.valueOf(1)}, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            hasTask = true;
                        }
                    } catch (Exception e) {
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    subscriber.onNext(hasTask);
                }
                subscriber.onComplete();

            }
        };
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<Boolean>(sf))
                .onErrorReturnItem(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Updates the row whose guid matches with all of the task's content values. A null task, a
     * guid that matches no row, or a thrown exception all emit false. syncAction runs on
     * completion and refreshAction when the stream ends. No scheduler is applied, so the write
     * runs on the subscribing thread.
     */
    public Observable<Boolean> updateTask(final Task task) {
        ObservableOnSubscribe<Boolean> sf = new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> subscriber) throws Exception {
                boolean success = false;
                int newUri = 0;
                try {
                    if (task != null) {
                        newUri = account.getContentWriter().update(ProviderUris.TaskUris.taskUri, task.toContentValues(), "guid=?", new String[]{task.guid});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // update returns the number of changed rows, and any count above zero is reported
                // as success.
                if (newUri > 0) {
                    success = true;
                }
                subscriber.onNext(success);
                subscriber.onComplete();
            }
        };
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<Boolean>(sf))
                .doOnComplete(syncAction)
                .doFinally(refreshAction)
                .onErrorReturnItem(false);
    }

    /**
     * Stamps the current time and the dirty flag on the task in place, updates its row, then
     * rewrites its notes under the same rule as saveTaskWithNotes. The chain runs on an io thread
     * and is delivered on the main thread. Example: a task whose guid matches no row changes 0
     * rows, so it emits false and its notes are left alone.
     */
    public Observable<Boolean> updateTaskAndNotes(final Task task) {
        task.updatedTime = System.currentTimeMillis();
        task.dirty = 1;

        return updateTask(task)
                .flatMap(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        Observable obs;
                        Boolean saved = (Boolean) o;
                        // task notes are only written once the task itself was written
                        if (saved && !task.ignoreTaskNote) {
                            obs = noteCache.replaceTaskNotes(task.guid, task.taskNotes);
                        } else {
                            obs = io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<Boolean>(saved));
                        }
                        return obs;
                    }
                }, false, Integer.MAX_VALUE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Uses the same emit, error and guid-filter steps as saveTasks, but each task goes through
     * updateTaskAndNotes. The merged Booleans arrive in completion order, and a null, empty or
     * fully filtered list yields a single false. No outer scheduler is set, though each inner
     * update subscribes on an io thread and is delivered on the main thread.
     */
    public Observable<Boolean> updateTasks(final List<Task> tasks) {
        ObservableOnSubscribe<Task> sf = new ObservableOnSubscribe<Task>() {
            @Override
            public void subscribe(ObservableEmitter<Task> subscriber) throws Exception {
                if (tasks != null) {
                    for (Task task : tasks) {
                        subscriber.onNext(task);
                    }
                }
                subscriber.onComplete();
            }
        };

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableCreate<Task>(sf))
                .onErrorReturnItem(Task.newTask().build())
                .filter(new io.reactivex.functions.Predicate() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        return !TextUtils.isEmpty(((Task) o).guid);
                    }
                })
                .flatMap(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        Task t = (Task) o;
                        return updateTaskAndNotes(t);
                    }
                }, false, Integer.MAX_VALUE)
                .defaultIfEmpty(false);
    }
}
