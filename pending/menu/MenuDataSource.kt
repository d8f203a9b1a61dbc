package menu

import com.evernote.AppPreferences
import com.evernote.ui.skittles.NoteType
import org.json.JSONArray

/**
 * The note types of the quick-note menu: the saved quick-note button configuration, else the
 * default one. It is one shared list; the configuration screen edits it in place.
 */
object MenuDataSource : ArrayList<NoteType>() {
    init {
        val saved = AppPreferences.getDefaultPreferences().getString("QUICK_NOTE_BUTTON_CONFIGURATION_V3", null)
        val types = saved?.let { json ->
            val array = JSONArray(json)
            NoteType.fromStringList((0 until array.length()).map { array.getString(it) })
        }
        addAll(types ?: NoteType.getNotetypeDefaultConfig())
    }
}
