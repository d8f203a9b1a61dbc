package query;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The cursor of one query, read once: each reading method converts the rows it needs and closes
 * the cursor. A null cursor (the query failed or the database could not be opened) reads as no
 * rows.
 */
public class QueryResult {

    private final Cursor cursor;
    private boolean skipNulls;

    public QueryResult(Cursor cursor) {
        this.cursor = cursor;
    }

    public static QueryResult of(Cursor cursor) {
        return new QueryResult(cursor);
    }

    /** The number of rows. */
    public int count() {
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** Leaves the rows whose value converts to null out of the collections this result fills. */
    public QueryResult nonNull() {
        skipNulls = true;
        return this;
    }

    public boolean isEmpty() {
        return count() == 0;
    }

    /** The first row converted, or an empty value when there is no row. */
    public <T> OptionalValue<T> first(Converter<T> converter) {
        if (cursor == null) {
            return OptionalValue.empty();
        }
        try {
            return cursor.moveToFirst() ? OptionalValue.of(converter.convert(cursor)) : OptionalValue.<T>empty();
        } finally {
            cursor.close();
        }
    }

    public <T> OptionalValue<T> convert(Converter<T> converter) {
        return first(converter);
    }

    public <T> OptionalValue<T> convertFirst(Converter<T> converter) {
        return first(converter);
    }

    public <T> OptionalValue<T> getSingleValue(Converter<T> converter) {
        return first(converter);
    }

    /** Every row converted, in cursor order. */
    public <T> List<T> toList(Converter<T> converter) {
        return addAllTo(converter, new ArrayList<T>());
    }

    public <T> List<T> convertAll(Converter<T> converter) {
        return toList(converter);
    }

    public <T> List<T> asList(Converter<T> converter) {
        return toList(converter);
    }

    public <T> List<T> map(Converter<T> converter) {
        return toList(converter);
    }

    public <T> List<T> convertWith(Converter<T> converter) {
        return toList(converter);
    }

    public <T> Set<T> toSet(Converter<T> converter) {
        return addAllTo(converter, new HashSet<T>());
    }

    /** Adds every row converted to the given collection and returns it. */
    public <T, C extends Collection<? super T>> C addAllTo(Converter<T> converter, C collection) {
        if (cursor == null) {
            return collection;
        }
        try {
            while (cursor.moveToNext()) {
                T value = converter.convert(cursor);
                if (value != null || !skipNulls) {
                    collection.add(value);
                }
            }
            return collection;
        } finally {
            cursor.close();
        }
    }

    public <T, C extends Collection<? super T>> C collectInto(Converter<T> converter, C collection) {
        return addAllTo(converter, collection);
    }
}
