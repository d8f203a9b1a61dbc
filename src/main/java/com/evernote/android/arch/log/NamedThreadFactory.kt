/*
 * Gives every thread it creates the same fixed name, such as a log file's writer thread.
 */
package com.evernote.android.arch.log

import java.util.concurrent.ThreadFactory

/**
 * Helper class to name threads.
 */
internal class NamedThreadFactory(private val name: String) : ThreadFactory {
    override fun newThread(runnable: Runnable?) = Thread(runnable).also { it.name = name }
}
