package com.evernote.android.arch.log

import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Hooks the trimming of the log file into the published message stream.
 */
internal class TrimMapper(internal val owner: FileLogTree) :
        Function<Observable<FileLogTree.LogMessage>, Observable<FileLogTree.LogMessage>> {

    /**
     * Waits for one message on the shared stream, then passes through the messages that follow;
     * the trim task runs when that first stage terminates or is disposed.
     */
    override fun apply(observable: Observable<FileLogTree.LogMessage>): Observable<FileLogTree.LogMessage> =
            observable
                    .take(1)
                    .singleOrError()
                    .doFinally(TrimTask(this))
                    .toObservable()
                    .ignoreElements()
                    .andThen(observable)
}
