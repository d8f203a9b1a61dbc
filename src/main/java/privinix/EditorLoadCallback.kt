package privinix

/**
 * Hears how loading an external editor ended: with the URL of its entry page, or with an error.
 */
interface EditorLoadCallback : UrlResultListener {
    fun onError()
}
