/*
 * Reads the newest sync_time stored in task_rule and emits it once. It emits 0 when no cursor
 * comes back or an error reaches onError. The query and the delivery both use the io scheduler, so
 * subscribers receive the value off the main thread.
 */
package com.evernote.task.helper;

import android.database.Cursor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class TaskRuleSyncHelper extends LoggedTaskHelper<Object> {

    public Observable<Long> getLastSyncTime() {
        ObservableOnSubscribe<Long> subscriber = new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                Cursor cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                        "SELECT MAX(sync_time) sync_time FROM task_rule;", null);
                long lastSyncTime = 0L;
                if (null != cursor && cursor.getCount() > 0) {
                    try {
                        // MAX without GROUP BY yields a single row, so this loop reads one value.
                        // A longer result would keep only the last row's value.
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
        // Errors emit 0, the same value as a missing cursor.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.observable.ObservableCreate<>(subscriber)).onErrorReturnItem(0L).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io());
    }
}
