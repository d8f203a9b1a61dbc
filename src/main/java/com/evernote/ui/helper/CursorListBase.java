/*
 * Base for lists that read rows from a database cursor by position. Cursor access in the shown
 * methods is serialized on one lock object: each reader moves the cursor to the requested position
 * and reads a column inside that lock. Failures are caught and turned into defaults such as null
 * or 0 rather than thrown. Closing releases the cursor, the context and the listener, after which
 * reads return those defaults.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.util.DurationUtil;

import java.io.Closeable;
import java.io.IOException;
import java.util.Calendar;

import logging.Logger2;

public abstract class CursorListBase implements Closeable {

    protected static final Logger2 LOG = Logger2.getLogger(CursorListBase.class);
    /**
     * Guards each move-and-read on cursor so another thread can't reposition it between
     * moveToPosition and the column read.
     */
    protected final Object lock = new Object();
    protected final Account account;
    protected CursorListListener listener;
    protected Context context;
    protected Calendar calendar;
    protected Cursor cursor;
    private DurationUtil.TimeFormatter dateStrategy;

    public CursorListBase(@NonNull Account account) {
        this.calendar = Calendar.getInstance();
        this.context = Evernote.getAppContext();
        this.account = account;
    }

    /**
     * A null list counts as empty, as does one whose cursor is missing or closed.
     */
    public static boolean isCursorEmpty(CursorListBase paramEvernoteCursorList) {
        return (paramEvernoteCursorList == null) || (paramEvernoteCursorList.isEmpty());
    }

    public String getKey(int position) {
        return null;
    }

    /**
     * Closes the cursor under the lock, then drops the context and listener references.
     */
    public void releaseResources() {
        closeCursor();
        if (this.context != null) {
            this.context = null;
        }
        this.listener = null;
    }

    @Override
    public void close() {
        releaseResources();
    }

    public void closeCursor() {
        synchronized (this.lock) {
            try {
                // A cursor that is already closed stays in the field rather than being nulled;
                // errors thrown by close are swallowed.
                if ((this.cursor != null) && (!this.cursor.isClosed())) {
                    this.cursor.close();
                    this.cursor = null;
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public String getDateString(int position, int columnIndex) {
        try {
            long timeInMillis;
            synchronized (this.lock) {
                this.cursor.moveToPosition(position);
                timeInMillis = this.cursor.getLong(columnIndex);
            }
            // Without a strategy the value falls back to a short date. A strategy that isn't an
            // AbstractTimeFormatter makes the cast throw, and the catch turns that into a null
            // result.
            if (this.dateStrategy == null) {
                LOG.debug("!!! You should create date-time strategy for list of items", null);
                return DurationUtil.formatShortDate(this.context, timeInMillis);
            }
            return ((DurationUtil.AbstractTimeFormatter) dateStrategy).formatTime(context, timeInMillis);
        } catch (Exception e) {
            LOG.error("getDateString::", e);
        }
        return null;
    }

    /**
     * Returns 0 when the cursor is null, closed or throws, so isEmpty is true in each of those
     * cases.
     */
    public int getCount() {
        try {
            synchronized (this.lock) {
                if ((this.cursor != null) && (!this.cursor.isClosed())) {
                    return this.cursor.getCount();
                }
            }
        } catch (Exception e) {
            LOG.error("getCount()::error", e);
        }
        return 0;
    }

    public abstract static class SortableItem implements Comparable<SortableItem> {
    }

    public static interface CursorListListener {

        void onCursorChanged(CursorListBase list);

        void onCursorClosed(CursorListBase list);
    }

    /**
     * Any failure, including a null cursor, yields null with nothing logged, unlike getInt, which
     * logs and yields 0.
     */
    public String getString(int position, int columnIndex) {
        String str = null;
        try {
            synchronized (this.lock) {
                this.cursor.moveToPosition(position);
                str = this.cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            // ignored
        }
        return str;
    }

    public int getInt(int position, int columnIndex) {
        int i = 0;
        try {
            synchronized (this.lock) {
                this.cursor.moveToPosition(position);
                i = this.cursor.getInt(columnIndex);
            }
        } catch (Exception err) {
            LOG.error("getInt()::error=", err);
        }
        return i;
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    public void setDateStrategy(@NonNull final DurationUtil.TimeFormatter dateStrategy) {
        this.dateStrategy = dateStrategy;
    }

    public String getSecondaryText(int position) {
        return null;
    }
}
