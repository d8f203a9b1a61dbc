/*
 * Copies one row of an Android Cursor into plain arrays so the values outlive the cursor's
 * position. fromCursor reads each column by its reported type, and CONVERTER exposes it to query
 * code that takes a Converter. getInt and getString read the copied values back by column index.
 */
package com.evernote.ui.helper;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import query.Converter;

public class CursorRow {

    /**
     * A populated callback interface to convert select cursor values into a data class
     */
    public static final Converter<CursorRow> CONVERTER = new Converter<CursorRow>() {
        @Nullable
        @Override
        public CursorRow convert(@NonNull Cursor c) {
            return fromCursor(c);
        }
    };
    /**
     * Created only when a row has a blob, sized to the full column count; blob cells are stored
     * here and leave values[i] null.
     */
    private byte[][] blobs;
    private Object[] values;

    private CursorRow() {

    }

    protected static CursorRow fromCursor(Cursor cursor) {
        int colCount = cursor.getColumnCount();
        CursorRow row = new CursorRow();
        row.values = new Object[colCount];
        for (int i = 0; i < colCount; ++i) {
            // A null column matches no case, so its slot in values stays null.
            switch (cursor.getType(i)) {

            case Cursor.FIELD_TYPE_INTEGER:
                row.values[i] = cursor.getLong(i);
                break;

            case Cursor.FIELD_TYPE_STRING:
                row.values[i] = cursor.getString(i);
                break;

            case Cursor.FIELD_TYPE_BLOB:
                if (row.blobs == null) {
                    row.blobs = new byte[colCount][];
                }
                row.blobs[i] = cursor.getBlob(i);
                break;

            case Cursor.FIELD_TYPE_FLOAT:
                row.values[i] = cursor.getDouble(i);
                break;
            }
        }
        return row;
    }

    /**
     * Only for columns copied as Long; a null, text, float or blob column throws on the cast.
     */
    public int getInt(int column) {
        return (int) (long) (Long) values[column];
    }


    /**
     * Gives null for null or blob columns; a column copied as Long or Double throws
     * ClassCastException.
     */
    public String getString(int column) {
        return (String) (String) values[column];
    }
}
