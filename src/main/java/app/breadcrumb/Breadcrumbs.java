/*
 * Collects breadcrumb lines in memory, grouped by a key (the day from DateFormats.getYearDay for
 * the shown callers), and appends them to text files under the app's files directory in a "crumbs"
 * folder. recordCrumb timestamps each line, adds it to its key's list and, when asked or on every
 * 100th line, requests a background flush; one timer also requests a flush ten seconds after the
 * first crumb. flushAll works out each key's file suffix, either remembered in suffixByKey or
 * parsed from existing file names. writeBreadcrumbFile then moves to a higher suffix while the
 * file exceeds 50 KB, appends the lines, clears the list and prunes the folder down to ten files.
 * The public record methods build "DELETE - " or "DATA - " lines that are flushed right after
 * recording.
 */
package app.breadcrumb;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.util.DateFormats;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MemoryUtils;
import com.evernote.util.ThreadHelper;

import app.draft.AccountFeatures;

import logging.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;

public class Breadcrumbs {
    /**
     * Resolved once by resolveDirectory and reused for the whole process; it ends with a
     * separator, so file names are appended directly.
     */
    protected static String directoryPath;

    public static final int initialSuffix = 0; // first overflow suffix used for a key's files

    // number of breadcrumb files kept on disk
    private static final int MAX_NUM_CRITICAL_FILES = 10;

    protected static final Logger2 log = Logger2.getLogger(Breadcrumbs.class);

    /**
     * Lists are cleared after each write but never removed, so a key keeps its list for the life
     * of the process.
     */
    protected static LinkedHashMap<String, LinkedList> breadcrumbsByKey = new LinkedHashMap<String, LinkedList>();
    /**
     * Remembers the last suffix written for each key, so only the first flush of a key in a
     * process scans the directory.
     */
    protected static LinkedHashMap<String, Integer> suffixByKey = new LinkedHashMap<String, Integer>();
    /**
     * Set while a flush is queued or running; prepareFlush drops new requests during that time,
     * and crumbs recorded meanwhile stay in their lists for the next flush.
     */
    protected static AtomicBoolean flushInProgress = new AtomicBoolean(false);
    private static io.reactivex.disposables.Disposable flushTimer;

    /**
     * A null object makes getString throw, and the exception is caught, so the key falls back to
     * "FILENAME/MIME". If only "mime" is missing, the real filename is kept with "MIME".
     */
    private static synchronized String resourceKey(@Nullable JSONObject resourceData) {
        String filename = "FILENAME";
        String mime = "MIME";
        try {
            filename = resourceData.getString("filename");
            mime = resourceData.getString("mime");
        } catch (Exception e) {
            log.error("recordResourceDelete - exception thrown: ", e);
        }
        return filename + "/" + mime;
    }

    /**
     * Despite being called from a timer and from recordCrumb, it only queues work; the actual
     * write happens on a background thread.
     */
    public static synchronized void flushAsync() {

        prepareFlush(false);
    }

    private static void writeBreadcrumbFile(String key, int suffix, LinkedList<String> breadcrumbsForDay) {

        String filePath;

        // Picks a prefix of "00", "0" or nothing according to how many digits the suffix has, and
        // passes it with the suffix to AccountFeatures.appendNumber to form the name part after
        // the underscore.
        if (suffix < 10) {
            filePath = buildFilePath(key, AccountFeatures.appendNumber("00", suffix));
        } else if (suffix < 100) {
            filePath = buildFilePath(key, AccountFeatures.appendNumber("0", suffix));
        } else {
            filePath = buildFilePath(key, AccountFeatures.appendNumber("", suffix));
        }

        long fileSizeInBytes = FileUtils.getFileSize(filePath);
        // Files over 50 * 1024 = 51200 bytes are left alone. The method calls itself with suffix +
        // 1 until it reaches a file that is small enough, so a key can spread across several
        // files.
        if (fileSizeInBytes > 50 * 1024) {

            log.debug("flushBreadcrumbsToDisk - for filePath at " + filePath + " file is too big; bumping overflowSuffix and trying again", null);
            writeBreadcrumbFile(key, suffix + 1, breadcrumbsForDay);
            return;
        }

        // Stored before writing, so the next flush of this key starts at this suffix instead of
        // rescanning.
        suffixByKey.put(key, suffix);

        StringBuilder sb = new StringBuilder();
        for (String string : breadcrumbsForDay) {
            sb.append(string).append("\n");
        }

        log.debug("flushBreadcrumbsToDisk - breadcrumbsForDay size = " + breadcrumbsForDay.size(), null);

        // An append failure is only logged; the list is still cleared afterwards, so those lines
        // are not retried.
        try {
            FileUtils.appendToFile(filePath, sb.toString());
        } catch (Exception exception) {
            log.error("flushBreadcrumbsToDisk - exception thrown: ", exception);
        }

        // clear the day's items
        breadcrumbsForDay.clear();

        log.debug("flushBreadcrumbsToDisk - file size = " + MemoryUtils.formatBytes(FileUtils.getFileSize(filePath)), null);

        // Runs after every write, so the folder goes back to at most ten files even when this
        // write created a new file.
        pruneStaleFiles();
    }

    /**
     * Never returns null: a null listing or any exception gives an empty list.
     */
    public static synchronized List<File> getCriticalFiles() {

        try {
            List<File> filesForDirectory = FileUtils.getFilesInDirectory(Breadcrumbs.getBreadcrumbDirectory(), true);

            if (null == filesForDirectory) {
                filesForDirectory = new ArrayList<File>();
            }
            return filesForDirectory;
        } catch (Exception e) {
            log.error("getCriticalBreadcrumbFiles - exception thrown: ", e);
        }

        return new ArrayList<File>();
    }

    private static synchronized String getBreadcrumbDirectory() {

        return resolveDirectory(null);
    }

    /**
     * The first call fixes the path for the process; a later call with a different context does
     * not change it. Without a context the app context from Evernote.getAppContext is used.
     */
    private static synchronized String resolveDirectory(@Nullable Context ctx) {
        if (null == directoryPath) {

            if (null == ctx) {
                log.warn("getDirectoryPathForBreadcrumbFiles - sDirectoryForBreadcrumbFiles and passed context was null; falling back to getApplicationContext()", null);
                ctx = Evernote.getAppContext();
            }

            // store the directory for future use during the session
            directoryPath = ctx.getFilesDir() + File.separator + Breadcrumbs.FOLDER + File.separator;
        }
        return directoryPath;
    }

    private static final String FILE_EXTENSION = ".txt";

    /**
     * With key "k" and suffix part "007", the path is the breadcrumb folder followed by
     * "k_007.txt".
     */
    private static synchronized String buildFilePath(String filename, String overflowSuffix) {

        return getBreadcrumbDirectory() + filename + "_" + overflowSuffix + FILE_EXTENSION;
    }

    /**
     * Resolving the folder here with the caller's context avoids the fallback to the app context
     * on the first write.
     */
    public static synchronized void init(Context ctx) {
        resolveDirectory(ctx);
    }

    // write every key's pending breadcrumbs to its file
    protected static synchronized void flushAll() {
        // for each key possessing breadcrumbs, log them to their appropriate file
        Iterator<Map.Entry<String, LinkedList>> iterator = breadcrumbsByKey.entrySet().iterator();

        Map.Entry<String, LinkedList> next;
        String key;
        LinkedList breadcrumbsForDay;
        int overflowSuffix;
        while (iterator.hasNext()) {
            next = iterator.next();
            key = next.getKey();
            breadcrumbsForDay = next.getValue();

            if (null != breadcrumbsForDay && !breadcrumbsForDay.isEmpty()) {

                synchronized (Breadcrumbs.class) {

                    if (suffixByKey.containsKey(key)) { // if not the first flush this session, then re-use its value
                        overflowSuffix = suffixByKey.get(key);
                    } else { // if the first flush this session, do the work of calculating it

                        {
                            overflowSuffix = initialSuffix; // 0 as a starting value

                            try {
                                // to figure out the best suffix for the file, search for all files in the
                                // directory containing the key
                                // if there is more than one file, simply take the latest overflow number
                                // if there are no files, use initialSuffix.
                                List<File> filesContainingKey = FileUtils.getFilesContaining(Breadcrumbs.getBreadcrumbDirectory(), key, true);
                                if (filesContainingKey.size() > 0) {
                                    // take the last file in the list as the most recent one
                                    File latestContainingFile = filesContainingKey.get(filesContainingKey.size() - 1);
                                    log.debug("getBestFileSuffix - most recent file = " + latestContainingFile.getName(), null);

                                    // For a latest file named "k_007.txt", removing ".txt" and
                                    // splitting on "_" gives "k" and "007", and the last part
                                    // parses to 7. A name whose last part is not a number throws,
                                    // and the suffix stays 0.
                                    String[] split = latestContainingFile.getName().replace(Breadcrumbs.FILE_EXTENSION, "").split("_");
                                    // suffix will be at end of array
                                    overflowSuffix = Integer.parseInt(split[split.length - 1]);
                                    log.debug("getBestFileSuffix - after calculation, best overflowSuffix = " + overflowSuffix, null);
                                }
                            } catch (Exception e) {
                                log.error("getBestFileSuffix - exception thrown determining filename suffix: ", e);
                            }
                        }
                    }
                }// the write below stays under the method's lock, so a crumb recorded meanwhile is neither lost nor seen half-way

                // if we get to this point, then we have our key, our list of crumbs, and a best overflowSuffix
                // and we can call the final writing method.
                writeBreadcrumbFile(key, overflowSuffix, breadcrumbsForDay);
            }
        }
    }

    /**
     * Both callers shown pass false, so the work always runs through
     * ThreadHelper.runOnBackgroundThread; the finally blocks clear the flag even when flushAll
     * throws.
     */
    private static void prepareFlush(boolean runImmediately) {

        // A second request while one is pending is simply dropped; any crumbs it would have
        // written are picked up by a later flush.
        if (flushInProgress.get()) {
            log.warn("prepareFlushToDisk - flush already in progress; aborting", null);
            return;
        }

        flushInProgress.set(true);

        if (runImmediately) {
            try {
                flushAll();
            } catch (Exception e) {
                log.error("prepareFlushToDisk - exception thrown: ", e);
            } finally {
                flushInProgress.set(false);
            }
        } else {
            ThreadHelper.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        flushAll();
                    } catch (Exception e) {
                        log.error("prepareFlushToDisk - exception thrown: ", e);
                    } finally {
                        flushInProgress.set(false);
                    }
                }
            });
        }
    }

    /**
     * Deletes the first entries of the directory listing, in whatever order FileUtils returns
     * them, until only MAX_NUM_CRITICAL_FILES remain. For example, with 13 files the first 3 are
     * deleted.
     */
    private static synchronized void pruneStaleFiles() {
        try {
            List<File> filesInDirectory = FileUtils.getFilesInDirectory(Breadcrumbs.getBreadcrumbDirectory(), true);
            if (null == filesInDirectory) {
                log.warn("pruneStaleBreadcrumbFiles - filesInDirectory is null; aborting", null);
                return;
            }

            if (filesInDirectory.size() <= Breadcrumbs.MAX_NUM_CRITICAL_FILES) {
                return;
            }

            // just to make sure we get what we're expecting, let's log the file names.
            if (Global.features().isVerbose()) {
                StringBuilder sb = new StringBuilder("pruneStaleBreadcrumbFiles - file names in directory = ");
                for (File file : filesInDirectory) {
                    sb.append(file.getName()).append(", ");
                }
                // Cutting two characters removes the trailing ", " left after the last file name.
                log.debug(sb.toString().substring(0, sb.length() - 2), null);
            }

            int numFilesToRemove = filesInDirectory.size() - Breadcrumbs.MAX_NUM_CRITICAL_FILES;
            int numFilesRemoved = 0;

            for (File file : filesInDirectory) {
                if (numFilesRemoved < numFilesToRemove) {
                    log.debug("pruneStaleBreadcrumbFiles - removing file at path = " + file.getAbsolutePath(), null);
                    String filePath = file.getPath();
                    File fileToDelete = new File(filePath);
                    // The boolean result of delete is ignored, so a file that fails to delete
                    // still counts toward numFilesRemoved.
                    fileToDelete.delete();
                    numFilesRemoved++;
                } else {
                    break;
                }
            }
            log.debug("pruneStaleBreadcrumbFiles - filesToRemove = " + numFilesToRemove + "; filesRemoved = " + numFilesRemoved, null);

        } catch (Exception e) {
            log.error("pruneStaleBreadcrumbFiles - exception thrown on pruning: ", e);
        }
    }

    /**
     * Every action recorded through here is prefixed "DELETE - " and, through recordEvent, flushed
     * right after recording.
     */
    private static synchronized void recordAction(@Nullable String type, @Nullable String context, @Nullable String detail) {
        recordEvent("DELETE - ", type, context, detail);
    }

    /** Records a step of the app, such as a screen's action, as a crumb of the day. */
    public static void log(@NonNull String crumb) {
        // Uses the current day as the key and does not force a flush, so the line waits for the
        // timer, the 100th-line trigger or another flush.
        recordCrumb(crumb, DateFormats.getYearDay(), false, false);
    }

    public static synchronized void recordTrashEmptied() {
        recordAction("trash", "emptying trash", null);
    }

    private static final String FOLDER = "crumbs";

    public static synchronized void recordNote(@NonNull String type, @Nullable String detail) {
        recordAction("note", type, detail);
    }

    public static synchronized void recordNotebook(@NonNull String type, @Nullable String detail) {
        recordAction("notebook", type, detail);
    }

    /**
     * Thread safety rests on the class lock held for the whole method, which is the same lock
     * taken by flushAll and writeBreadcrumbFile.
     */
    public static void recordCrumb(@NonNull String rawCrumb, String key, boolean flushImmediately, boolean containsSensitiveInfo) {
        synchronized (Breadcrumbs.class) {

            // flushTimer is assigned only here and never cleared, so Observable.timer schedules a
            // single flush, ten seconds after the first crumb of the process.
            if (null == flushTimer) {
                flushTimer = Observable.timer(10, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) {
                        Breadcrumbs.flushAsync();
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
            }

            // Non-sensitive crumbs are copied, without a time, into BreadcrumbLog's in-memory list
            // under its "!!! - " prefix; sensitive ones are written only to the files.
            if (!containsSensitiveInfo) {
                BreadcrumbLog.logError(rawCrumb);
            }

            String finalCrumb = rawCrumb + " @ " + DateFormats.getDayOfYearTime();
            if (Global.features().isVerbose()) {
                log.debug("record -  key = " + key + "; critical breadcrumb = " + finalCrumb + "; sensitiveCrumb = " + containsSensitiveInfo, null);
            }

            // get the LinkedList for the incoming key
            LinkedList breadcrumbsForDay = breadcrumbsByKey.get(key);

            // if LinkedList doesn't exist for current day key, then create it
            if (null == breadcrumbsForDay) {
                // A new key means a new day's list, so the folder is pruned before that day's
                // first crumb is added.
                breadcrumbsForDay = new LinkedList<String>();
                breadcrumbsByKey.put(key, breadcrumbsForDay);

                // clean up stale files before adding another
                pruneStaleFiles();
            }

            // append the incoming string to the given day's LinkedList
            breadcrumbsForDay.add(finalCrumb);

            // flush when asked to, or after every 100 crumbs
            if (flushImmediately || 0 == (breadcrumbsForDay.size() % 100)) {
                // With flushImmediately false, the count restarts after each flush because
                // writeBreadcrumbFile clears the list; the 100th, 200th and later crumbs since the
                // last flush each request one.
                synchronized (Breadcrumbs.class) {
                    prepareFlush(false);
                }
            }
        }
    }

    /**
     * Builds "event + type - context" plus " - detail" when detail is non-empty, replacing an
     * empty type or context with a placeholder. The crumb is always recorded under the current day
     * and flushed immediately.
     */
    private static void recordEvent(@NonNull String event, @Nullable String type, @Nullable String context, @Nullable String detail) {
        synchronized (Breadcrumbs.class) {
            if (TextUtils.isEmpty(type)) {
                type = "EMPTY_OBJECT_TYPE";
            }

            if (TextUtils.isEmpty(context)) {
                context = "EMPTY_CONTEXT";
            }

            String detailString;
            boolean appendValue = false;
            // A non-empty detail marks the crumb as sensitive. BreadcrumbLog then receives only
            // the line without the detail, and recordCrumb skips its own copy to BreadcrumbLog.
            if (TextUtils.isEmpty(detail)) {
                detailString = "";
            } else {
                detailString = " - " + detail;
                appendValue = true;
                BreadcrumbLog.logError(event + type + " - " + context);
            }

            String rawCrumb = event + type + " - " + context + detailString;

            // generate the key and append the event
            synchronized (Breadcrumbs.class) {

                Breadcrumbs.recordCrumb(rawCrumb, DateFormats.getYearDay(), true, appendValue);
            }
        }
    }

    /**
     * The detail is "filename/mime" from resourceKey, so this crumb counts as sensitive and its
     * detail reaches only the files.
     */
    public static synchronized void recordResource(@Nullable JSONObject resourceData) {
        recordAction("resource", "text composer", resourceKey(resourceData));
    }

    /**
     * Records the same key as recordResource but with the "DATA - " prefix, so the crumb counts as
     * sensitive and is flushed right away.
     */
    public static void recordResourceData(@Nullable JSONObject resourceData) {
        synchronized (Breadcrumbs.class) {
            String resourceKey = resourceKey(resourceData);
            synchronized (Breadcrumbs.class) {
                recordEvent("DATA - ", "resource", "text composer", resourceKey);
            }
        }
    }
}
