/*
 * Runs the SQL on the account's writable database and emits column 0 of each row as T until the
 * subscriber disposes. Any throwable goes to tryOnError. The finally block completes the stream
 * only if the emitter is not disposed.
 */
package app.query

import com.evernote.client.Account
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RawQueryObservable<T : Any>(
    private val helperProvider: Account,
    private val sql: String?
) : ObservableOnSubscribe<T> {

    override fun subscribe(emitter: ObservableEmitter<T>) {
        try {
            val helper = helperProvider.databaseHelper
            val db = helper.writableDatabase
            val selectionArgs: Array<String?> = arrayOfNulls(0)
            val cursor = db.rawQuery(sql, selectionArgs)
            if (cursor != null) {
                // use closes the cursor even when reading throws.
                cursor.use {
                    val count = cursor.getCount()
                    if (count != 0) {
                        while (cursor.moveToNext() && emitter.isDisposed() == false) {
                            emitter.onNext(cursor.getInt(0) as T)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            emitter.tryOnError(e)
        } finally {
            // After tryOnError the emitter is already disposed, so only the error reaches the
            // subscriber.
            if (emitter.isDisposed() == false) emitter.onComplete()
        }
    }
}
