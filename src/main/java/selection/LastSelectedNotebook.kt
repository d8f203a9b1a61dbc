package selection

/**
 * The notebook last picked on the home screen, whose notes the home list shows and into which a
 * new note goes; empty or null means all notes. It lasts while the process runs and is cleared
 * when the active account changes.
 */
object LastSelectedNotebook {

    @JvmStatic
    var latestSelectNotebookGuid: String? = null

    @JvmStatic
    fun get(): String? = latestSelectNotebookGuid

    @JvmStatic
    fun set(guid: String?) {
        latestSelectNotebookGuid = guid
    }

    @JvmStatic
    fun getGuid(): String? = get()

    @JvmStatic
    fun setGuid(guid: String?) = set(guid)

    @JvmStatic
    fun clear() = set(null)
}
