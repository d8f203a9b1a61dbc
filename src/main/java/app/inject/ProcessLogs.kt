package app.inject

/**
 * Its companion object guards the creation of the log directory.
 */
abstract class ProcessLogs {
    /**
     * Used only as a lock object, so mkdirs is not raced between threads.
     */
    companion object
}
