@file:JvmName("CursorExtensions")

package database

import android.database.Cursor

/** The named column's integer, or null when the value is SQL NULL or the query did not select the column. */
fun Cursor.getNullableInt(column: String): Int? {
    val index = getColumnIndex(column)
    return if (index < 0 || isNull(index)) null else getInt(index)
}
