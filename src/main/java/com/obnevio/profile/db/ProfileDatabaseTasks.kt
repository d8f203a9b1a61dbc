/*
 * Runs maintenance on the current account's SQLite database on background threads, with each task
 * in one transaction that is ended in finally. clearInvalidData deletes messages whose body holds
 * a marker string. It then deletes threads left with no messages and points every other thread's
 * last_read_message_id at its last message. syncMissingUserInfo collects the lookup keys of
 * identities that have empty names and posts them from the UI thread to a server endpoint.
 * addAttachment inserts or replaces one attachment row and reports completion through
 * FinishCallback. Columns are read by position, so the code depends on table column order.
 */
package com.obnevio.profile.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.evernote.util.AppServices
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import httpclient.HttpClient
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.uiThread
import app.util.format.ServerUrls

object ProfileDatabaseTasks : AnkoLogger {

    /**
     * 删除当前版本不支持的消息,并修正会话的最后已读消息
     */
    @SuppressLint("Recycle")
    fun clearInvalidData() {
        // Runs off the caller's thread, so clearInvalidData returns before any row is touched.
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                val account = AppServices.accountManager().account
                db = account.databaseHelper.writableDatabase
                // Both passes share this transaction. Deletes and updates commit together only if
                // setTransactionSuccessful is reached; otherwise endTransaction in finally rolls
                // them back.
                db.beginTransaction()

                var cursor = db.rawQuery("SELECT * from messages", null)
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            // Column 0 is read as the message id and column 4 as the body.
                            val messageId = cursor.getString(0)
                            val messageBody = cursor.getString(4)
                            if (!TextUtils.isEmpty(messageBody)) {
                                if (messageBody.contains("<msg>当前版本不支持此功能")) {
                                    db.delete("messages", "message_id = ?", arrayOf(messageId))
                                }
                            }
                        } catch (e: Exception) {
                            // A failing row is logged and skipped. Advancing the cursor in finally
                            // keeps the loop from stalling on that row.
                            info { e.toString() }
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                cursor?.close()

                // Runs after the deletes, so a thread whose messages all held the marker now
                // counts zero rows. For example, a thread with two such messages goes from 2 to 0
                // and its row is deleted.
                cursor = db.rawQuery("SELECT * from message_threads", null)
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            val id: String = cursor.getString(0)
                            info { id }
                            // This cursor is closed once the thread has been handled.
                            val msgCursor =
                                db.rawQuery("SELECT * from messages WHERE message_thread_id = ?", arrayOf(id))
                            info { msgCursor.count }
                            val msgCursorRows = msgCursor.count
                            if (msgCursorRows == 0) {
                                db.delete("message_threads", "message_thread_id = ?", arrayOf(id))
                            } else {
                                // 将会话的最后已读消息设为其最后一条消息
                                if (msgCursor.moveToLast()) {
                                    val values = ContentValues().apply {
                                        put("last_read_message_id", msgCursor.getString(0))
                                    }
                                    db.update(
                                        "message_threads",
                                        values,
                                        "message_thread_id = ?",
                                        arrayOf(id)
                                    )
                                }
                            }
                            msgCursor.close()
                        } catch (e: Exception) {
                            info { e.toString() }
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                cursor?.close()
                // Reached only when nothing threw outside the per-row catches.
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                db?.endTransaction()
            }
        }
    }

    /**
     * 同步数据库中的异常的联系人信息
     */
    fun syncMissingUserInfo() {
        // Login is checked on the caller's thread. When the account is logged out, the method
        // returns and nothing is started in the background.
        val account = AppServices.accountManager().account
        if (!account.isLoggedIn) return
        // Filled on the background thread and read in the uiThread block, which is posted only
        // after the transaction has ended.
        val jsonArray = JsonArray()
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                db = AppServices.accountManager().account.databaseHelper.writableDatabase
                db.beginTransaction()
                // The transaction only wraps reads; the cursor is closed after the loop.
                val cursor = db.rawQuery("SELECT * from identities", null)
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            // Column 6 is taken as the lookup key and column 2 as the name. Only
                            // rows with an empty name are collected.
                            val lookupkey: String = cursor.getString(6)
                            val name: String = cursor.getString(2)
                            if (TextUtils.isEmpty(name)) {
                                info { "userId --- $lookupkey" }
                                var isContained = false
                                // Linear dedupe: empty-name rows with keys a, a, b produce the
                                // array [a, b].
                                for (i in 0 until jsonArray.size()) {
                                    if (jsonArray[i].asString == lookupkey) {
                                        isContained = true
                                    }
                                }
                                if (!isContained) {
                                    jsonArray.add(lookupkey)
                                }
                            }
                        } catch (e: Exception) {
                            info { e.toString() }
                        } finally {
                            cursor.moveToNext()
                        }
                    }
                }
                cursor.close()
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                info { e.toString() }
            } finally {
                db?.endTransaction()
            }

            uiThread {
                info { jsonArray.toString() }
                // If no names are missing, no request is sent.
                if (jsonArray.size() != 0) {
                    val url: String = with(AppServices.accountManager().account.info()) {
                        this.serviceUrl + "/third/profile/" + "fetchUsersInfoById"
                    }
                    // The body carries the deduplicated keys under Id, the account's auth token
                    // and needAuditNickname false. It is sent to the account's serviceUrl plus the
                    // fetchUsersInfoById path.
                    val obj: JsonObject = JsonObject()
                    obj.add("Id", jsonArray)
                    obj.addProperty("token", AppServices.accountManager().account.authToken)
                    obj.addProperty("needAuditNickname", false)
                    HttpClient.getInstance().newRequest().let {
                        it.url(url)
                        it.setGsonBody(obj)
                        // enqueue sends the request asynchronously, and the response goes to
                        // ContactsFetchCallback.
                        it.enqueue(ContactsFetchCallback())
                    }
                }
            }
        }
    }

    /**
     * Writes one message_attachments row for guid with message_id, message_thread_id and ordering
     * set to 0, type 1 and an empty snippet. Both URLs are derived from shard_id through
     * ServerUrls.
     */
    fun addAttachment(
        guid: String,
        shard_id: String,
        user_id: Int?,
        callbackI: FinishCallback
    ) {
        // An empty shard_id or a missing user id calls finish here and returns without inserting.
        if (TextUtils.isEmpty(shard_id) || user_id == null) {
            callbackI.finish()
            return
        }
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                val accountManager = AppServices.accountManager().account
                db = accountManager.databaseHelper.writableDatabase
                db.beginTransaction()
                val values = ContentValues().apply {
                    put("guid", guid)
                    put("message_id", 0)
                    put("message_thread_id", 0)
                    put("ordering", 0)
                    put("shard_id", shard_id)
                    put("type", 1)
                    put("user_id", user_id)
                    put("note_store_url", ServerUrls.getNoteStoreUrl(shard_id))
                    put("web_prefix_url", ServerUrls.getShardUrl(shard_id))
                    put("snippet", "")
                }
                // replace is SQLite INSERT OR REPLACE: a row that conflicts on a unique key is
                // deleted and this one is inserted.
                db.replace("message_attachments", null, values)
                db.setTransactionSuccessful()
                // finish is posted on success and on failure, so the caller gets one call either
                // way. On failure the transaction is never marked successful, so endTransaction
                // rolls it back.
                uiThread {
                    callbackI.finish()
                }
            } catch (e: Exception) {
                uiThread {
                    callbackI.finish()
                }
            } finally {
                db?.endTransaction()
            }
        }
    }

    /**
     * Carries no success flag, so a caller cannot tell a skipped, failed or completed insert
     * apart.
     */
    interface FinishCallback {
        fun finish()
    }
}
