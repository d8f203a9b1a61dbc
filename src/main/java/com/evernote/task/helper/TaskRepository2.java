/*
 * Reads and writes task lists, which live in the task table as rows with data_type 1 beside task
 * rows with data_type 0; active 0 marks a visible row. Each public method wraps a database call in
 * a stream that runs when subscribed. Most run on the io scheduler, deliver on the Android main
 * thread, and turn errors into a fallback value. getAllTaskLists zips list rows with per-list task
 * counts from TaskCountQuery. upsert removes or deactivates a list through TaskDeleteSubscriber or
 * updateTask, then appends a TaskRepository stream for the list's guid.
 */
package com.evernote.task.helper;

import android.database.Cursor;

import com.evernote.Evernote;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.task.model.TaskList;
import com.evernote.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class TaskRepository2 extends BaseTaskHelper<TaskList> {

    static {
        Logger2.getLogger(TaskRepository2.class);
    }


    /**
     * Used only by upsert, to append getTasksInList for the list being removed.
     */
    private TaskRepository noteHelper = new TaskRepository();


    /**
     * insert task list
     * @param task
     * @return Observable<Boolean>
     */
    public Observable<Boolean> create(TaskList task) {
        // The caller's object is changed in place, so after create it carries the new guid and
        // timestamps.
        task.guid = Evernote.generateUuid();
        task.updatedTime = System.currentTimeMillis();
        task.createTime = System.currentTimeMillis();
        task.dirty = 1;
        // data_type 1 marks a list row. sync_state -1 is the value upsert later checks to choose
        // between deleting the row and deactivating it.
        task.dataType = 1;
        task.syncState = -1;

        // The insert stream only completes, so subscribers see no value; a failed insert reaches
        // them as an error. Sync starts after completion.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(new TaskSaveSubscriber(this, task))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(syncAction);
    }

    /**
     *
     * removes a task list that was never synced, otherwise marks it inactive and dirty;
     * then continues with the tasks of that list
     * @param taskList
     * @return Observable<Boolean>
     */
    public Observable<Boolean> upsert(final TaskList taskList) {

        // First step: look for this list as an unsynced list row, matching the guid, sync_state -1
        // and data_type 1.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(new ObservableOnSubscribe<Cursor>() {
            @Override
            public void subscribe(ObservableEmitter<Cursor> emitter) throws Exception {
                String[] selectionArgs = new String[]{taskList.guid, String.valueOf(-1), String.valueOf(1)};
                Cursor cursor = account.getQueryHelper().query(ProviderUris.TaskUris.taskUri, null, "guid=? AND sync_state=? AND data_type=?", selectionArgs, null);
                // A null cursor emits nothing, so flatMap never runs and the whole stream
                // completes without a value.
                if (null != cursor) {
                    emitter.onNext(cursor);
                }

                emitter.onComplete();
            }
        })).flatMap(new io.reactivex.functions.Function<Cursor, Observable<Boolean>>() {
            // Runs for the one cursor emitted above. flatMap is given delayErrors false and
            // unbounded concurrency, and any error in the chain becomes false.
            @Override
            public Observable<Boolean> apply(Cursor cursor) throws Exception {
                Observable<Boolean> ob = null;
                // The cursor is closed once its count has been read.
                boolean unsynced = null != cursor && cursor.getCount() > 0;
                if (null != cursor) {
                    cursor.close();
                }
                // The unsynced row is deleted. That stream only completes, so concatWith then
                // subscribes to the tasks stream, whose items are what subscribers receive.
                if (unsynced) {
                    ob =
                        io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(new TaskDeleteSubscriber(TaskRepository2.this, taskList)))
                            .onErrorReturnItem(false)
                            .concatWith( noteHelper.getTasksInList(taskList.guid, true));

                } else {
                    // Synced lists are deactivated rather than deleted. active 1 hides them from
                    // every query here, since each filters on active=0, and dirty 1 with a new
                    // updatedTime is written by updateTask.
                    taskList.active = 1;
                    taskList.updatedTime = System.currentTimeMillis();
                    taskList.dirty = 1;
                    ob =
                        updateTask(taskList)
                                .concatWith( noteHelper.getTasksInList(taskList.guid, true));
                }
                return ob;
            }
        }, false, Integer.MAX_VALUE).onErrorReturnItem(false).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * querying the count of the task list
     * @return Observable<Integer>
     */
    public Observable<Integer> countTaskLists() {
        ObservableOnSubscribe<Integer> subscriber = new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                Cursor cursor = null;
                int count = 0;
                try {
                    // Counts active list rows except the one whose guid is "default", so a user
                    // with only the default list gets 0.
                    final String[] selectionArgs = new String[]{
                            String.valueOf(0),
                            String.valueOf(1),
                            "default"
                    };
                    cursor = account.getQueryHelper().query(ProviderUris.TaskUris.taskUri, null,
                            "active=? AND data_type=? AND guid!=?",
                            selectionArgs,
                            null);

                    if (null != cursor) {
                        // getCount gives the number of matching rows without iterating the cursor.
                        count = cursor.getCount();
                    }
                } catch (Exception e) {
                    // the count gathered so far is emitted
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                emitter.onNext(count);
                emitter.onComplete();
            }
        };

        // A caught query failure still emits 0 from the block above. The -1 fallback appears only
        // for errors that reach onError, such as one thrown while closing the cursor.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(subscriber)).onErrorReturnItem(-1).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
    /**
     * querying task list by id
     * @param id task list id
     * @return Observable<TaskList>
     */
    public Observable<TaskList> getTask(final String id) {
        ObservableOnSubscribe<TaskList> subscriber = new ObservableOnSubscribe<TaskList>() {
            @Override
            public void subscribe(ObservableEmitter<TaskList> emitter) throws Exception {
                Cursor cursor = null;
                try {
                    // Matches only an active list row with this guid, and only the first matching
                    // row is read.
                    String[] selectionArgs = new String[]{id, String.valueOf(1), String.valueOf(0)};
                    cursor = account.getQueryHelper().query(ProviderUris.TaskUris.taskUri, null,
                            "guid=? AND data_type=? AND active=?",
                            selectionArgs,
                            null);
                    if (null != cursor && cursor.getCount() != 0) {
                        cursor.moveToNext();
                        emitter.onNext(TaskList.fromCursor(cursor));
                    } else {
                        emitter.onNext(null);
                    }
                } catch (Exception e) {
                    // the stream just completes on failure
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                emitter.onComplete();
            }
        };
        // An error reaching onError is replaced by a TaskList freshly built from
        // TaskList.newTaskList().
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(subscriber)).onErrorReturnItem(TaskList.newTaskList().build()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Observable<List<TaskList>> getListsWithoutDefault() {
        // This map runs on the main thread, where getAllTaskLists delivers, and edits the emitted
        // list in place.
        return getAllTaskLists().map(new io.reactivex.functions.Function<List<TaskList>, List<TaskList>>() {
            @Override
            public List<TaskList> apply(List<TaskList> taskLists) throws Exception {
                if (null == taskLists || taskLists.size() == 0) {
                    return taskLists;
                }

                for (int i = 0; i < taskLists.size(); i++) {
                    TaskList list = taskLists.get(i);
                    // Only the first list with guid "default" is removed. The break ends the loop
                    // before the removal can shift the indices still being iterated.
                    if (StringUtils.contentEquals(list.guid, "default")) {
                        taskLists.remove(list);
                        break;
                    }
                }

                return taskLists;
            }
        });
    }

    /**
     * counting the tasks due today, the tasks due within the next seven days and the tasks of the default list
     * @return Observable<Map<String,Integer>>
     */
    public Observable<Map<String, Integer>> getTaskCounts() {
        ObservableOnSubscribe<Map<String, Integer>> subscriber = new ObservableOnSubscribe<Map<String, Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, Integer>> emitter) throws Exception {
                // One pass over the task table with three conditional sums, each limited to task
                // rows with task_state 1 and active 0. A day bound is a local midnight turned into
                // UTC epoch seconds and multiplied by 1000 to compare with due_time in
                // milliseconds. Example: if local midnight today is 1,700,000,000 s, today's
                // window is 1,700,000,000,000 up to 1,700,086,400,000 ms on a day without a clock
                // change. The seven-day window runs to local midnight seven days ahead, and the
                // inbox sum counts tasks whose task_list_id is "default".
                final String query = "SELECT SUM(CASE WHEN due_time>=strftime('%s', date('now', 'localtime'), 'utc')*1000" +
                        " AND due_time<strftime('%s', date('now', '1 days', 'localtime'), 'utc')*1000" +
                        " AND task_state=1 AND data_type=0 AND active=0 THEN 1 ELSE 0 END) today_task_count," +
                        "SUM(CASE WHEN due_time>=strftime('%s', date('now', 'localtime'), 'utc')*1000" +
                        " AND due_time<strftime('%s', date('now', '7 days', 'localtime'), 'utc')*1000" +
                        " AND task_state=1 AND data_type=0 AND active=0 THEN 1 ELSE 0 END) next_seven_day_task_count," +
                        "SUM(CASE WHEN task_list_id=\"default\" AND data_type=0 AND task_state=1 AND active=0 THEN 1 ELSE 0 END) inbox_task_count" +
                        " FROM task;";
                Cursor cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(query, null);
                Map<String, Integer> map = new HashMap<>(4);
                // The map is filled only when exactly one row comes back. Otherwise an empty map
                // is emitted and callers see missing keys.
                if (null != cursor && cursor.getCount() == 1 && cursor.moveToNext()) {
                    try {
                        map.put("today_task_count", cursor.getInt(cursor.getColumnIndex("today_task_count")));
                        map.put("next_seven_day_task_count", cursor.getInt(cursor.getColumnIndex("next_seven_day_task_count")));
                        map.put("inbox_task_count", cursor.getInt(cursor.getColumnIndex("inbox_task_count")));
                    } finally {
                        cursor.close();
                    }
                }
                emitter.onNext(map);
                emitter.onComplete();
            }
        };
        // Errors emit an empty map, so callers have to handle all three keys being absent.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(subscriber)).onErrorReturnItem(new HashMap<String, Integer>(0)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * querying all task list
     * @return Observable<List<TaskList>>
     */
    public Observable<List<TaskList>> getAllTaskLists() {
        ObservableOnSubscribe<List<TaskList>> tasksSubscriber = new ObservableOnSubscribe<List<TaskList>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TaskList>> emitter) throws Exception {
                Cursor cursor = null;
                List<TaskList> tasks = new ArrayList<>();
                try {
                    // Active list rows only, read newest first by create_time.
                    cursor = account.getQueryHelper().query(ProviderUris.TaskUris.taskUri, null,
                            "data_type=1 AND active=0",
                            null,
                            "create_time DESC");

                    if (null != cursor && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            TaskList task = TaskList.fromCursor(cursor);
                            // The "default" list moves to the front and the rest keep newest-first
                            // order. Example: rows B, default, A arrive in that order and end as
                            // default, B, A.
                            if (StringUtils.contentEquals(task.guid, "default")) {
                                tasks.add(0, task);
                            } else {
                                tasks.add(task);
                            }
                        }
                    }
                } catch (Exception e) {
                    // the lists read so far are emitted
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                emitter.onNext(tasks);
                emitter.onComplete();
            }
        };
        Observable<List<TaskList>> tasksOs = io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(tasksSubscriber));
        // Counts are read on the io scheduler. A failure there becomes an empty map, so the lists
        // are still emitted, just without counts filled in.
        Observable<Map<String, Integer>> countOs = io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(new TaskCountQuery(this))).onErrorReturnItem(new HashMap<String, Integer>(0)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        // Each source emits one item, so zip produces one combined list. The lists and the counts
        // come from two separate queries.
        return Observable.zip(tasksOs, countOs, new io.reactivex.functions.BiFunction<List<TaskList>, Map<String, Integer>, List<TaskList>>() {
            @Override
            public List<TaskList> apply(List<TaskList> tasks, Map<String, Integer> map) throws Exception {
                if (null != tasks && tasks.size() > 0 && null != map && map.size() > 0) {
                    for (TaskList task : tasks) {
                        // Lists absent from the count map keep the taskCount that
                        // TaskList.fromCursor gave them.
                        if (null != map.get(task.guid)) {
                            task.taskCount = map.get(task.guid);
                        }
                    }
                }

                return tasks;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturnItem(new ArrayList<TaskList>());
    }

    /**
     * update task list
     * @param task
     * @return Observable<Boolean>
     */
    public Observable<Boolean> updateTask(final TaskList task) {
        ObservableOnSubscribe<Boolean> subscriber = new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                try {
                    // Writes all of the list's content values to the row with the same guid. A
                    // null list writes nothing.
                    if (null != task) {
                        account.getContentWriter().update(ProviderUris.TaskUris.taskUri, task.toContentValues(), "guid=?", new String[]{task.guid});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Failures are printed and swallowed, so completion, and with it the sync action,
                // follows both a successful and a failed update.
                emitter.onComplete();
            }
        };
        // No scheduler is set here. The work runs on the subscribing thread, which inside upsert
        // is the io thread the outer stream uses.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(subscriber)).onErrorReturnItem(false).doOnComplete(syncAction);
    }
}
