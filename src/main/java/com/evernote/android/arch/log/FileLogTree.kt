/*
 * Appends formatted log lines to a file on a background scheduler. write copies each call into a
 * pooled LogMessage and pushes it into a PublishSubject. The subject is observed on the scheduler
 * and shared through TrimMapper, which triggers trimFile once. It is then delivered to
 * WriteConsumer, which writes and recycles each message. When the stream completes,
 * CloseWriterAction closes the writer.
 */
package com.evernote.android.arch.log

import android.annotation.SuppressLint
import androidx.annotation.CheckResult
import androidx.annotation.VisibleForTesting
import androidx.core.util.Pools
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import app.log2.LogTree
import okio.BufferedSink
import okio.Okio
import java.io.File
import java.util.LinkedList
import java.util.concurrent.Executors

/**
 * Tree that logs to a file.
 */
@SuppressLint("CheckResult")
class FileLogTree(
        internal val file: File,
        private val maxSizeBytes: Long = 10_000_000L,
        internal val maxMessages: Int = 20,
        private val scheduler: Scheduler = file.name.let { name ->
            Executors
                    .newSingleThreadExecutor(NamedThreadFactory("$name-writer"))
                    .let { Schedulers.from(it) }
        }
) : LogTree() {

    // Opened lazily in append mode, so existing content is kept. WriteConsumer, flushAndGetFile
    // and CloseWriterAction all use this one sink.
    internal val writer: BufferedSink by lazy {
        Okio.buffer(Okio.appendingSink(file))
    }

    // Holds the last maxMessages formatted lines, oldest first, and is maintained by
    // WriteConsumer.
    internal val recentLines: LinkedList<String> = LinkedList()

    private val subject = PublishSubject.create<LogMessage>()

    init {
        if (maxSizeBytes < 0) {
            throw IllegalArgumentException("maxSizeBytes must be 0 or positive")
        }
        // The subscription is made here because a PublishSubject drops anything emitted before a
        // subscriber exists. Errors are ignored.
        subject
                .observeOn(scheduler)
                .publish(TrimMapper(this))
                .subscribe(
                        WriteConsumer(this),
                        Functions.emptyConsumer(),
                        CloseWriterAction(this),
                        Functions.emptyConsumer()
                )
    }

    // Time and thread name are taken on the calling thread, because formatting later runs on the
    // scheduler's thread.
    override fun write(priority: Int, tag: String?, t: Throwable?, message: String?) {
        val time = System.currentTimeMillis()
        val threadName = Thread.currentThread().name
        // A pooled instance is reused when one is free. Every field is then overwritten, so the
        // constructor arguments matter only when the pool is empty.
        subject.onNext(
                (LogMessage.pool.acquire() ?: LogMessage(
                        priority,
                        tag,
                        t,
                        message,
                        time,
                        threadName
                )).also {
                    it.priority = priority
                    it.tag = tag
                    it.throwable = t
                    it.message = message
                    it.time = time
                    it.threadName = threadName
                }
        )
    }

    // Nothing runs until subscribed. The flush runs on the writer's scheduler and pushes buffered
    // lines to disk before the file is emitted.
    @CheckResult
    fun flushAndGetFile(): Single<File> = Single
            .fromCallable { writer.flush(); file }
            .subscribeOn(scheduler)

    internal fun trimFile() {
        // An excess of 0 or more means the file has reached the limit. For example, a 10_000_100
        // byte file with the default limit gives an excess of 100.
        val excess = file.length() - maxSizeBytes
        if (excess >= 0) {
            // Okio.sink truncates an existing copy file, so stale content is overwritten.
            val copy = File(file.parentFile, "${file.name}.copy").also { require(it.exists() || it.createNewFile()) }
            Okio.buffer(Okio.source(file)).use { source ->
                Okio.buffer(Okio.sink(copy)).use { sink ->
                    // remove a bit more than the excess of bytes to allow longer lines
                    // remaining at least eight bytes ("1234567\n" or longer)
                    var toRemove = (Math.max(excess, 8) * 1.2).toLong()
                    // toRemove is 1.2 times the larger of the excess and 8, so an excess of 100
                    // gives 120. Whole leading lines are skipped, each subtracting its character
                    // count without the newline.
                    while (toRemove > 0) {
                        val line = source.readUtf8Line() ?: break
                        toRemove -= line.length
                    }
                    while (true) {
                        val line = source.readUtf8Line() ?: break
                        sink.writeUtf8(line).writeUtf8("\n")
                    }
                }
            }
            // require throws IllegalArgumentException if deleting the original or renaming the
            // copy fails.
            require(file.delete())
            require(copy.renameTo(file))
        }
    }


    // Mutable carrier for one log call, reused through the pool. Equality and hashing cover all
    // six fields.
    @VisibleForTesting
    class LogMessage(
            var priority: Int,
            var tag: String?,
            var throwable: Throwable?,
            var message: String?,
            var time: Long,
            var threadName: String?
    ) {

        /**
         * Pools.SynchronizedPool throws IllegalStateException when the instance is already in the
         * pool, so a double release is ignored.
         */
        fun recycle() {
            message = ""
            try {
                pool.release(this)
            } catch (ignore: IllegalStateException) {
                // already released
            }
        }

        override fun equals(other: Any?): Boolean = (this === other) || when (other) {
            is LogMessage -> {
                priority == other.priority
                        && tag == other.tag
                        && throwable == other.throwable
                        && message == other.message
                        && time == other.time
                        && threadName == other.threadName
            }
            else -> false
        }

        override fun hashCode(): Int {
            var result = (((priority.hashCode() * 31 + (tag?.hashCode() ?: 0)) * 31
                    + (throwable?.hashCode() ?: 0)) * 31 + (message?.hashCode() ?: 0)) * 31
            result = (result + time.hashCode()) * 31
            result += threadName?.hashCode() ?: 0
            return result
        }

        override fun toString(): String =
                "LogMessage(priority=$priority, tag=$tag, " +
                        "throwable=$throwable, message=$message, " +
                        "time=$time, threadName=$threadName)"

        companion object {
            /**
             * Shared by every FileLogTree and keeps at most 64 released messages.
             */
            internal val pool: Pools.Pool<LogMessage> = Pools.SynchronizedPool<LogMessage>(64)
        }
    }
}
