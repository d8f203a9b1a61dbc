package app.notelist

import android.util.Log

// logs errors of the delayed refresh-indicator reset started from the touch listener
internal object RefreshErrorLogger : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        if (Log.isLoggable(NoteListLoadingHelper.loggerTag, Log.INFO)) {
            // A null throwable is logged as "null", since toString on a nullable value never
            // throws.
            Log.i(NoteListLoadingHelper.loggerTag, throwable.toString())
        }
    }
}
