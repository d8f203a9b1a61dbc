package app.notelist

import android.util.Log

// logs errors of the delayed refresh-indicator reset started from showLoadingMoment
internal object RefreshErrorHandler : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        // A null throwable logs as "null". Nothing is logged unless INFO is enabled for the tag.
        if (Log.isLoggable(NoteListLoadingHelper.loggerTag, Log.INFO)) {
            Log.i(NoteListLoadingHelper.loggerTag, throwable.toString())
        }
    }
}
