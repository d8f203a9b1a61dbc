package pending

/**
 * The guid of a note that waits for the guid the service gives it. When sync records that the note's guid
 * changed, the pending guid follows it (LinkedNoteSyncHelper.addGuidUpdate).
 */
object PendingGuid {
    @Volatile
    private var guid: String? = null

    @JvmStatic
    fun get(): String? = guid

    @JvmStatic
    fun set(value: String?) {
        guid = value
    }
}
