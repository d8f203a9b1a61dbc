package note

import android.content.Intent
import android.text.TextUtils

/**
 * The note that an editor intent opens: its guid ("GUID") and whether it lies in a linked
 * notebook (a "LINKED_NOTEBOOK_GUID" extra with a value, as the note launchers put it).
 */
class NoteIntent private constructor(val noteGuid: String?, val isFromLinkedNotebook: Boolean) {

    companion object {
        @JvmStatic
        fun of(intent: Intent): NoteIntent =
            NoteIntent(
                intent.getStringExtra("GUID"),
                !TextUtils.isEmpty(intent.getStringExtra("LINKED_NOTEBOOK_GUID"))
            )
    }
}
