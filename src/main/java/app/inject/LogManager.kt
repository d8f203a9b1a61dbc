package app.inject

import android.content.Context
import android.util.Log
import app.log2.AndroidLogTree
import app.log2.LogRouter
import app.log2.LogTree
import release.ReleaseType
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.log.CallerTagTree
import com.evernote.android.arch.log.CompositeLogTree
import com.evernote.android.arch.log.FileLogTree
import com.evernote.android.arch.log.PriorityFilterTree
import com.evernote.android.arch.log.ThreadNameTree
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.Function
import java.io.File
import java.util.ArrayList

class LogManager(
    internal val context: Context,
    private val fileTreeFactory: FileTreeFactory,
    private val releaseType: ReleaseType,
    private val logFiles: Map<AppProcess, @JvmSuppressWildcards File?>,
    private val ioScheduler: Scheduler
) {

    /**
     * Represents the current state of the log manager.  Some actions should not be taken (like setup)
     * if this has left INITIALIZED.
     */
    private enum class LogState {
        /** Initial state and only valid state to call [setup] */
        INITIALIZED,

        /** Logging has been set up. */
        SETUP,

        /**
         * Final state; setup refuses to run here.
         */
        SHUTDOWN
    }

    private var state = LogState.INITIALIZED

    /** The latest tree that will store logs to file */
    private var currentTree: FileLogTree? = null

    /**
     * Flush the current state of all log files, then emit the map of processes that have a log file.
     */
    fun flushLogFiles(): Single<Map<AppProcess, File>> {
        // With no file tree there is nothing to flush, so the map is emitted at once.
        return (currentTree?.flushAndGetFile()?.ignoreElement() ?: Completable.complete())
            .andThen(Single.just(logFiles))
            .map(NonNullFileMapMapper)
    }

    /**
     * Simply sets up logging manager for the application.  This should be called once as early in the application
     * lifecycle as possible.  When the log state is not on INITIALIZED, this method only logs a warning.
     */
    fun setup() {
        // The lock is taken on the enum value current at entry, and state is reassigned below.
        synchronized(state) {
            if (state != LogState.INITIALIZED) {
                // A second call only logs a warning, so trees are never planted twice.
                LogRouter.w { "Calling setup() in the wrong state $state" }
                return
            }

            // create the current tree
            currentTree = fileTreeFactory.createTree()

            val trees = ArrayList<LogTree>()

            // plant debug tree on internal builds
            if (releaseType.isInternalBuild) {
                // Logs to Android logcat under the tag "EN".
                trees.add(CallerTagTree(AndroidLogTree("EN")))
            }

            // plant the current log tree
            currentTree?.let { trees.add(it) }

            // An empty array is possible when there is no file tree and the build is not internal.
            val tree = CompositeLogTree(*trees.toTypedArray())

            // verbose logging on internal builds
            val level = if (releaseType.isInternalBuild) Log.VERBOSE else Log.DEBUG

            val logger = ThreadNameTree(tree)
            // The filter drops anything below VERBOSE on internal builds and below DEBUG
            // otherwise.
            LogRouter.plant(PriorityFilterTree(level, logger))

            // delete old log files on the io scheduler
            val cleanupTask = LogCleanupTask(this)
            // The cleanup runs off the calling thread. The subscription is fire-and-forget.
            Completable.fromAction(cleanupTask)
                .subscribeOn(ioScheduler)
                .onErrorComplete()
                .subscribe()

            // Set last, so a failure above leaves the state at INITIALIZED.
            state = LogState.SETUP
        }
    }

    /** Drops the processes without a log file from the map. */
    private object NonNullFileMapMapper : Function<Map<AppProcess, File?>, Map<AppProcess, File>> {
        /**
         * Example: {MAIN to f, X to null} becomes {MAIN to f}.
         */
        override fun apply(fileMap: Map<AppProcess, File?>): Map<AppProcess, File> {
            return fileMap.entries
                .mapNotNull { (key, value) -> if (value == null) null else key to value }
                .associate { it }
        }
    }
}
