package app.util;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.util.Global2;

import java.util.Objects;

import logging.Logger2;

/**
 * Small shared steps that many screens and database upgrades repeat: inflating an item view,
 * building SQL and log lines piece by piece, logging a message with a number, and the account
 * check before a deep link or scheme is handled.
 */
public final class ViewAndStringUtils {

    private ViewAndStringUtils() {
    }

    /** Appends the four parts in order, as the CREATE TABLE and CREATE INDEX statements are built. */
    public static void appendStrings(StringBuilder sb, String first, String second, String third, String fourth) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
    }

    /** Appends the last part of a statement and runs it. */
    public static void appendAndExecute(StringBuilder sb, String last, SQLiteDatabase database) {
        sb.append(last);
        database.execSQL(sb.toString());
    }

    /** Inflates an item layout with the parent's context, as a RecyclerView adapter creates its holders. */
    public static View inflateView(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return inflateView(parent, layoutId, root, attachToRoot);
    }

    public static void logError(String message, int value, Logger2 logger, Throwable t) {
        logger.error(message + value, t);
    }

    public static void logError(StringBuilder message, int value, Logger2 logger, Throwable t) {
        message.append(value);
        logger.error(message.toString(), t);
    }

    public static void logWithNumber(String message, int value, Logger2 logger, Throwable t) {
        logger.info(message + value, t);
    }

    public static void appendLongAndLog(StringBuilder message, long value, Logger2 logger, Throwable t) {
        message.append(value);
        logger.info(message.toString(), t);
    }

    public static String buildMessage(String message, int value) {
        return message + value;
    }

    /** The values of a two-constant int enum, 1 and 2, for tables indexed by its ordinal. */
    public static int[] newIntArrayOfTwo() {
        return new int[] {1, 2};
    }

    /**
     * Whether an account is signed in; the expression text names the account manager in the
     * failure should the service locator hand out none.
     */
    public static boolean isAccountAvailable(String expression) {
        return Objects.requireNonNull(Global2.accountManager(), expression).isAccountAvailable();
    }
}
