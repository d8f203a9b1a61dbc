/*
 * Writes one pooled message to the owner's file as a formatted line and keeps it among the owner's
 * recent lines. It returns the message to the pool even when formatting throws.
 */
package com.evernote.android.arch.log

import io.reactivex.functions.Consumer

internal class WriteConsumer(private val owner: FileLogTree) : Consumer<FileLogTree.LogMessage> {

    override fun accept(logMessage: FileLogTree.LogMessage) {
        try {
            LogFormatter.format(
                    logMessage.priority,
                    logMessage.tag,
                    logMessage.throwable,
                    logMessage.message,
                    logMessage.time,
                    logMessage.threadName!!
            )
                    .also { formatted ->
                        owner.writer
                                .writeUtf8(formatted)
                                .writeUtf8("\n")

                        owner.recentLines.addLast(formatted)
                        // Evicts the oldest lines until at most maxMessages remain. With 20, the
                        // 21st line drops the first.
                        while (owner.recentLines.size > owner.maxMessages) {
                            owner.recentLines.removeFirst()
                        }
                    }
        } finally {
            // Runs in finally, so an unknown priority that throws still recycles the message.
            logMessage.recycle()
        }
    }

}
