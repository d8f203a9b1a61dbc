package com.evernote.task.helper;

import android.database.Cursor;

import si.t_2;
import si.u;
import si.v_2;

public class TaskRuleSyncHelper extends LoggedTaskHelper<Object> {

    /**
     * Latest rule sync time; no rules gives MAX as null, which reads as 0.
     */
    public t_2<Long> getLastSyncTime() {
        v_2<Long> subscriber = new v_2<Long>() {
            @Override
            public void subscribe(u<Long> emitter) throws Exception {
                Cursor cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                        "SELECT MAX(sync_time) sync_time FROM task_rule;", null);
                long lastSyncTime = 0L;
                if (null != cursor && cursor.getCount() > 0) {
                    try {
                        while (cursor.moveToNext()) {
                            lastSyncTime = cursor.getLong(cursor.getColumnIndex("sync_time"));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                emitter.onNext(lastSyncTime);
                emitter.onComplete();
            }
        };
        // Errors emit 0; both work and delivery use the same scheduler.
        return dj.a_2.k(new io.reactivex.internal.operators.observable.i_2<>(subscriber)).c0(0L).p0(ej.a_2.b()).X(ej.a_2.b());
    }
}
