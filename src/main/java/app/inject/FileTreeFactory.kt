package app.inject

import com.evernote.android.arch.log.FileLogTree

/**
 * Factory for creating a file tree.
 */
interface FileTreeFactory {
    /**
     * May return null, meaning this process writes no log file.
     */
    fun createTree(): FileLogTree?
}
