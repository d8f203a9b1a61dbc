/*
 * Finds notes whose linked_notes row has notebook_guid equal to linked_notebook_guid and whose
 * notebook is present in notebooks. It then deletes those linked_notes rows inside one
 * transaction. The Completable does nothing until subscribed, runs on the IO scheduler, and
 * swallows any error.
 */
package daldaro

import android.database.sqlite.SQLiteDatabase
import query.Converter
import query.QueryResult as Fetcher
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class LinkedNoteCleaner {

  fun deleteDaldaRo(db: SQLiteDatabase): Completable {
    val deleteDaldaRoCompletable = Completable.fromAction {
      db.beginTransaction()
      try {
        // Notes whose linked_notes entry points at their own notebook and whose notebook is stored locally
        val notesToDeleteSqlQuery = """SELECT A.guid FROM notes A
WHERE A.guid IN (
    SELECT B.guid FROM linked_notes B
    WHERE A.guid = B.guid
    AND B.notebook_guid = B.linked_notebook_guid
)
AND A.notebook_guid IN (
    SELECT C.guid FROM notebooks C
);"""

        val guidsList = db.rawQuery(notesToDeleteSqlQuery, emptyArray()).use { cursor ->
          Fetcher.of(cursor).toList(Converter.STRING)
        }
        // reduce throws on an empty list, which is why this guard exists. With no matches nothing
        // is deleted, yet the transaction still commits. For guids a and b the clause becomes guid
        // IN ('a', 'b').
        if (guidsList.isNotEmpty()) {
          val guidListStr = guidsList.map { "'$it'" }.reduce() { acc, cur ->
            "$acc, $cur"
          }

          db.delete("linked_notes", "guid IN (${guidListStr})", emptyArray())
        }
        db.setTransactionSuccessful()
      } finally {
        db.endTransaction()
      }
    }

    return deleteDaldaRoCompletable.subscribeOn(Schedulers.io())
        .onErrorComplete()
  }
}
