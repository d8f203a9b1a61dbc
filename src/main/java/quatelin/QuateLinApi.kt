package quatelin

/**
 * Publishing state of a note in the public-notes feed: take a note out, or ask whether it is in.
 */
interface QuateLinApi {

    fun unpublish(auth: String, noteGuid: String, onSuccess: () -> Unit, onError: (String?) -> Unit)

    fun checkExists(noteGuid: String?, listener: (Boolean) -> Unit)
}
