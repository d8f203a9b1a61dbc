package query;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import sql.SqlClause;

/**
 * Builds one query: its source (a table name or a content URI), columns, selection with its
 * arguments and sort order. Subclasses run it against their handle (a database, a provider). Each
 * part is set once; setting it again is a programming error, except for equality conditions,
 * which are joined with AND.
 */
public abstract class QueryBuilder<T extends QueryBuilder<T>> {

    protected Object source;
    protected String[] projection;
    protected String selection;
    protected String[] selectionArgs;
    protected String orderBy;

    protected abstract T self();

    /** Runs the query on the given handle; null when it cannot run. */
    public abstract Cursor runQuery(Object handle);

    protected static void assertUnset(Object value, String name) {
        if (value != null) {
            throw new IllegalStateException(name + " is already set");
        }
    }

    public T from(Object source) {
        assertUnset(this.source, "source");
        this.source = source;
        return self();
    }

    public T uri(Uri uri) {
        return from(uri);
    }

    public T projection(String... columns) {
        assertUnset(this.projection, "projection");
        this.projection = columns;
        return self();
    }

    public T columns(String... columns) {
        return projection(columns);
    }

    public T select(String... columns) {
        return projection(columns);
    }

    public T project(String... columns) {
        return projection(columns);
    }

    public T selectColumns(String... columns) {
        return projection(columns);
    }

    public T field(String column) {
        return projection(column);
    }

    public T column(String column) {
        return projection(column);
    }

    public T selection(String selection) {
        assertUnset(this.selection, "selection");
        this.selection = selection;
        return self();
    }

    public T where(String selection) {
        return selection(selection);
    }

    /** Adds the condition column = value, joined with AND to any set before. */
    public T whereEquals(String column, String value) {
        this.selection = (selection == null ? "" : selection + " AND ") + column + "=?";
        List<String> args = new ArrayList<>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        args.add(value);
        this.selectionArgs = args.toArray(new String[0]);
        return self();
    }

    public T where(String column, String value) {
        return whereEquals(column, value);
    }

    public T whereClause(SqlClause clause) {
        selection(clause.getSelection());
        return selectionArgs(clause.getArgs().toArray(new String[0]));
    }

    public T selectionArgs(String... args) {
        assertUnset(this.selectionArgs, "selectionArgs");
        this.selectionArgs = args;
        return self();
    }

    public T args(String... args) {
        return selectionArgs(args);
    }

    public T whereArgs(String... args) {
        return selectionArgs(args);
    }

    public T orderBy(String orderBy) {
        assertUnset(this.orderBy, "orderBy");
        this.orderBy = orderBy;
        return self();
    }

    public T sortOrder(String orderBy) {
        return orderBy(orderBy);
    }

    /** Runs the query now. */
    public QueryResult toResult(Object handle) {
        return QueryResult.of(runQuery(handle));
    }

    /** Runs the query on subscription and emits every row converted. */
    public <R> Observable<R> toObservable(final Object handle, final Converter<R> converter) {
        return Observable.fromCallable(new Callable<List<R>>() {
            @Override
            public List<R> call() {
                List<R> rows = toResult(handle).toList(converter);
                // a row whose value is NULL (a notebook with no stack) is left out: an observable emits no null
                rows.removeAll(Collections.singleton(null));
                return rows;
            }
        }).flatMapIterable(rows -> rows);
    }
}
