package query;

import android.database.Cursor;

/**
 * Turns the current row of a cursor into a value. The shared converters read the first column.
 */
public interface Converter<T> {

    T convert(Cursor cursor);

    Converter<String> STRING = new Converter<String>() {
        @Override
        public String convert(Cursor cursor) {
            return cursor.getString(0);
        }
    };

    Converter<Integer> INTEGER = new Converter<Integer>() {
        @Override
        public Integer convert(Cursor cursor) {
            return cursor.getInt(0);
        }
    };

    Converter<Long> LONG = new Converter<Long>() {
        @Override
        public Long convert(Cursor cursor) {
            return cursor.getLong(0);
        }
    };

    /** A SQLite boolean: any value but 0 is true. */
    Converter<Boolean> BOOLEAN = new Converter<Boolean>() {
        @Override
        public Boolean convert(Cursor cursor) {
            return cursor.getInt(0) != 0;
        }
    };

    Converter<Integer> INT = INTEGER;

    Converter<Long> LONG_VALUES = LONG;

    Converter<String> STRING_CONVERTER = STRING;
}
