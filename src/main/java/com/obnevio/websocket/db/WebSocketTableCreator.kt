/*
 * Creates the table for saved websocket messages, keyed by id, with type and JSON data columns
 * that default to empty text.
 */
package com.obnevio.websocket.db

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

object WebSocketTableCreator : AnkoLogger {
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, tableName: String, dbVersion: Int) {
        // Any version below 128 throws a RuntimeException and no table is created.
        if (dbVersion < 128) {
            throw RuntimeException("Please write the upgrade routine for version:$dbVersion")
        }
        // IF NOT EXISTS lets this run again on an existing table without error.
        val sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "id VARCHAR (36) NOT NULL PRIMARY KEY, " +
                "type VARCHAR (36) DEFAULT ('')," +
                " data  VARCHAR (4096) DEFAULT ('')" +
                ");"
        info { sql }
        db.execSQL(sql)
    }
}
