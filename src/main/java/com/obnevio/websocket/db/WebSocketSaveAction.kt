/*
 * Saves one received websocket message as a row of the websocket table and runs as an Anko async
 * block off the main thread. The id and type get their own columns and the payload is stored as
 * Gson JSON. The optional callback hears the outcome on the UI thread.
 */
package com.obnevio.websocket.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.Global2
import com.google.gson.Gson
import com.obnevio.websocket.bean.WebSocketReceiveBean
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

// 数据插库
internal class WebSocketSaveAction(
    private val bean: WebSocketReceiveBean,
    private val insertCallback: WebSocketDb.ResultCallback?
) : Function1<AnkoAsyncContext<WebSocketDb>, Unit> {
    override fun invoke(context: AnkoAsyncContext<WebSocketDb>) {
        var db: SQLiteDatabase? = null
        try {
            db = Global2.accountManager().getAccount().databaseHelper.writableDatabase
            db.beginTransaction()
            val assetValues = ContentValues()
            assetValues.put("id", bean.id)
            assetValues.put("type", bean.type)
            assetValues.put("data", Gson().toJson(bean.data))
            // replace removes any row with the same id before it inserts, so saving a message
            // twice leaves one row.
            db.replace("websocket", null, assetValues)
            db.setTransactionSuccessful()
            insertCallback?.let { callback -> context.uiThread { callback.onSuccess() } }
        } catch (e: Throwable) {
            e.printStackTrace()
            insertCallback?.let { callback -> context.uiThread { callback.onFailure() } }
        } finally {
            // Commits only if setTransactionSuccessful was reached and rolls back otherwise. It is
            // skipped when getting the database itself threw, because db is still null then.
            db?.endTransaction()
        }
    }
}
