package app.summary

/** Hears the end of a [SummaryClient] request: the note's summary text, or a failure. */
interface SummaryListener {
    fun onSuccess(summary: String)

    fun onFailure()
}
