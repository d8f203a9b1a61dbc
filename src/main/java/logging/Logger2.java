/*
 * Gives the app one logging front that forwards every call to LogRouter, either under a tag held
 * by an instance or under a null tag from the static calls. The many static and instance methods
 * are aliases that differ only in priority and in whether a throwable is passed. Factories build
 * instances tagged with a class's simple name or a given string.
 */
package logging;

import android.util.Log;

import app.log2.LogRouter;

/**
 * The app's logger. An instance logs under its class's tag; the static calls log under the router's default tag.
 * Everything is handed on to {@link LogRouter}, which writes to the trees that are planted.
 */
public class Logger2 {

    private final String tag;
    /**
     * Prepended to every instance message when not null; the factories in this class always pass
     * null.
     */
    private final String prefix;

    public Logger2(String tag, String prefix) {
        this.tag = tag;
        this.prefix = prefix;
    }

    public static Logger2 forClass(Class<?> clazz) {
        // getSimpleName gives an empty tag for an anonymous class.
        return new Logger2(clazz.getSimpleName(), null);
    }

    public static Logger2 getLogger(Class<?> clazz) {
        return forClass(clazz);
    }

    public static Logger2 getLogger(String tag) {
        return new Logger2(tag, null);
    }

    public static Logger2 create(Class<?> clazz) {
        return forClass(clazz);
    }

    public static Logger2 of(Class<?> clazz) {
        return forClass(clazz);
    }

    public static boolean isLoggable(int priority, String tag) {
        return LogRouter.isLoggable(priority, tag);
    }

    public static void log(int priority, String tag, Throwable t, String msg) {
        LogRouter.log(priority, tag, t, msg);
    }

    public static void write(int priority, String tag, Throwable t, String msg) {
        LogRouter.log(priority, tag, t, msg);
    }

    private static void untagged(int priority, Throwable t, Object msg) {
        // A null tag leaves the choice of tag to the router; a null message is passed on as null,
        // not as the text null.
        LogRouter.log(priority, null, t, msg == null ? null : msg.toString());
    }

    // Static calls, under the default tag.

    public static void log(Object msg) {
        untagged(Log.DEBUG, null, msg);
    }

    public static void logMessage(String msg) {
        untagged(Log.DEBUG, null, msg);
    }

    public static void logFormatted(String format, Object... args) {
        // String.format uses the default locale and throws when format and arguments don't match,
        // before anything reaches the router.
        untagged(Log.DEBUG, null, String.format(format, args));
    }

    public static void logWithCause(String msg, Throwable t) {
        untagged(Log.DEBUG, t, msg);
    }

    public static void logTagged(String tag, String msg) {
        // The static tagged calls take the tag as given, with no prefix.
        LogRouter.log(Log.DEBUG, tag, null, msg);
    }

    public static void trace(Object msg) {
        untagged(Log.VERBOSE, null, msg);
    }

    public static void traceTagged(String tag, String msg) {
        LogRouter.log(Log.VERBOSE, tag, null, msg);
    }

    public static void debug(Object msg) {
        untagged(Log.DEBUG, null, msg);
    }

    public static void info(Object msg) {
        untagged(Log.INFO, null, msg);
    }

    public static void warn(Object msg) {
        untagged(Log.WARN, null, msg);
    }

    public static void warnWithCause(String msg, Throwable t) {
        untagged(Log.WARN, t, msg);
    }

    public static void logWarning(Throwable t, String msg) {
        untagged(Log.WARN, t, msg);
    }

    public static void error(Object msg) {
        untagged(Log.ERROR, null, msg);
    }

    public static void logError(String msg) {
        untagged(Log.ERROR, null, msg);
    }

    public static void logError(Throwable t, String msg) {
        untagged(Log.ERROR, t, msg);
    }

    public static void logException(Throwable t, String msg) {
        untagged(Log.ERROR, t, msg);
    }

    // Instance calls, under this logger's tag.

    public void log(int priority, Object msg, Throwable t) {
        // Builds the text as prefix plus msg, so prefix "Sync: " and msg 42 give "Sync: 42"; a
        // null msg stays null even with a prefix.
        LogRouter.log(priority, tag, t, msg == null ? null : prefix == null ? msg.toString() : prefix + msg);
    }

    /**
     * Of the one-argument calls, only verbose and message are instance calls using this logger's
     * tag; the others are static and untagged.
     */
    public void verbose(Object msg) {
        log(Log.VERBOSE, msg, null);
    }

    public void message(Object msg) {
        log(Log.DEBUG, msg, null);
    }

    public void verbose(Object msg, Throwable t) {
        log(Log.VERBOSE, msg, t);
    }

    public void trace(Object msg, Throwable t) {
        log(Log.VERBOSE, msg, t);
    }

    public void debug(Object msg, Throwable t) {
        log(Log.DEBUG, msg, t);
    }

    /**
     * Same name as the static log(Object), but tagged: this overload needs a throwable argument,
     * which may be null.
     */
    public void log(Object msg, Throwable t) {
        log(Log.DEBUG, msg, t);
    }

    public void logMessage(Object msg, Throwable t) {
        log(Log.DEBUG, msg, t);
    }

    public void info(Object msg, Throwable t) {
        log(Log.INFO, msg, t);
    }

    public void warn(Object msg, Throwable t) {
        log(Log.WARN, msg, t);
    }

    public void warning(Object msg, Throwable t) {
        log(Log.WARN, msg, t);
    }

    public void error(Object msg, Throwable t) {
        log(Log.ERROR, msg, t);
    }

    public void errorWithCause(Object msg, Throwable t) {
        log(Log.ERROR, msg, t);
    }

    public void logError(Object msg, Throwable t) {
        log(Log.ERROR, msg, t);
    }
}
