/*
 * Counts rows in the task table whose guid is not 'default', using the active account's readable
 * database. It emits that count once and then completes.
 */
package app.taskprompt

import android.database.Cursor
import com.evernote.util.Global
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * 任务数量查询 Observable
 *
 * 查询数据库中 guid 不为 default 的任务数量
 */
object TaskCountQuery : ObservableOnSubscribe<Int> {

    override fun subscribe(emitter: ObservableEmitter<Int>) {
        var cursor: Cursor? = null
        try {
            val activeAccount = Global.accountManager().account
            val readableDatabase = activeAccount.databaseHelper.readableDatabase
            val query = "SELECT COUNT(*) from task WHERE guid <> 'default'"
            cursor = readableDatabase.rawQuery(query, null)
            // An empty cursor or any exception emits 0 instead of an error, so downstream always
            // gets a count. The cursor is closed in finally before completion.
            if (cursor != null && cursor.moveToFirst()) {
                emitter.onNext(cursor.getInt(0))
            } else {
                emitter.onNext(0)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            emitter.onNext(0)
        } finally {
            cursor?.close()
        }
        emitter.onComplete()
    }
}
