/*
 * Takes the server's reply listing contacted users and copies each user's display name into the
 * local identities table of the current account. Gson turns the JSON into FetchUsersInfoById. Each
 * contact then gets its own background task, which scans every identities row and updates the name
 * of rows whose user id matches. The name is the nickname, else the email, else the phone. A
 * failed request changes nothing, and any exception is logged.
 */
package com.obnevio.profile.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.profile.bean.FetchUsersInfoById
import httpcallback.HttpCallback2
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info

class ContactsFetchCallback : HttpCallback2() {
    /**
     * Failures are ignored, so the identities table keeps its current names.
     */
    override fun onFailure(statusCode: Int, message: String?) {

    }

    override fun onSuccess(statusCode: Int, response: String?) {
        try {
            val fetchUsersInfoById: FetchUsersInfoById = Gson().fromJson(response, FetchUsersInfoById::class.java)
            // If data or contactedUsers is null, the assertion throws and the outer catch logs it,
            // so no task is started. An empty list also starts no task.
            for (i in 0 until fetchUsersInfoById.data?.contactedUsers!!.size) {
                // One background task per contact: copies its display name into the local identities table
                ProfileDatabaseTasks.doAsync {
                    val contacts: FetchUsersInfoById.DataBean.ContactedUsersBean = fetchUsersInfoById.data?.contactedUsers!![i]
                    var mDB: SQLiteDatabase? = null
                    var queryCursor: Cursor? = null
                    try {
                        mDB = Global.accountManager().account.databaseHelper.getWritableDatabase()
                        // endTransaction in the finally block keeps the update only if
                        // setTransactionSuccessful ran, which happens only when at least one row
                        // matched this contact.
                        mDB.beginTransaction()
                        val cursor: Cursor = mDB.rawQuery("SELECT * from identities", null)
                        queryCursor = cursor
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                try {
                                    // Column 6 is read as the user id. A row that fails here is
                                    // logged by the inner catch and skipped.
                                    val userId: String = cursor.getString(6)
                                    if (userId == contacts.userId) {
                                        // Example: nickName empty and email "a@b" gives "a@b". If
                                        // all three are empty, the name is still overwritten with
                                        // an empty string.
                                        var userName: String = ""
                                        if (!TextUtils.isEmpty(contacts.nickName)) {
                                            userName = contacts.nickName!!
                                        }
                                        if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(contacts.email)) {
                                            userName = contacts.email!!
                                        }
                                        if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(contacts.phone)) {
                                            userName = contacts.phone!!
                                        }
                                        if (!TextUtils.isEmpty(userName)) {
                                            ProfileDatabaseTasks.info("userName --- " + userName)
                                        }
                                        val values: ContentValues = ContentValues()
                                        values.put("name", userName)
                                        // The update targets every row with this user_id, not only
                                        // the cursor's current row.
                                        mDB.update("identities", values, "user_id = ?", arrayOf<String?>(userId))
                                        mDB.setTransactionSuccessful()
                                    }
                                } catch (ex: Exception) {
                                    ProfileDatabaseTasks.info(ex.toString())
                                } finally {
                                    // Advancing in finally lets the scan continue after a failing
                                    // row instead of stopping the loop.
                                    cursor.moveToNext()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        ProfileDatabaseTasks.info(e.toString())
                    } finally {
                        // The cursor is closed before the transaction ends, and both calls
                        // tolerate earlier failures through the null checks.
                        queryCursor?.close()
                        mDB?.endTransaction()
                    }
                }
            }
        } catch (e: Exception) {
            ProfileDatabaseTasks.info(e.toString())
        }
    }
}
