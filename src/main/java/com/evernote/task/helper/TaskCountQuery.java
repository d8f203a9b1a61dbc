/*
 * Counts, per task list, the tasks with data_type 0, task_state 1 and active 0. Only lists whose
 * guid belongs to an active list row (data_type 1) are counted. The stream emits one map from list
 * guid to count, then completes.
 */
package com.evernote.task.helper;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class TaskCountQuery implements ObservableOnSubscribe<Map<String, Integer>> {

    final TaskRepository2 repository;

    TaskCountQuery(TaskRepository2 repository) {
        this.repository = repository;
    }

    @Override
    public void subscribe(ObservableEmitter<Map<String, Integer>> emitter) throws Exception {

        final String query = "SELECT task_list_id, COUNT(*) task_count FROM task" +
                " WHERE data_type=0" +
                " AND task_state=1" +
                " AND active=0" +
                " AND task_list_id IN ( SELECT guid FROM task" +
                " WHERE active=0" +
                " AND data_type=1)" +
                " GROUP BY task_list_id;";

        Cursor cursor = repository.account.getDatabaseHelper().getReadableDatabase().rawQuery(query, null);

        // Lists with no matching tasks are absent from the map, not mapped to zero. A null cursor
        // emits an empty map.
        Map<String, Integer> map = new HashMap<>(4);
        if (null != cursor) {
            try {
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(cursor.getColumnIndex("task_list_id")),
                            cursor.getInt(cursor.getColumnIndex("task_count")));
                }
            } finally {
                // Closing in finally keeps a failing column read from leaving the cursor open.
                cursor.close();
            }
        }

        emitter.onNext(map);
        emitter.onComplete();
    }
}
