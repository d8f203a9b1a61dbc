/*
 * Parses a JSON string into CopyInfo with Gson and puts its plain and HTML text on the system
 * clipboard as a single HTML clip under the given label.
 */
package app.composer

import android.content.ClipData

import com.evernote.Evernote
import com.evernote.note.composer.richtext.CopyInfo
import com.evernote.util.SystemServices
import com.google.gson.Gson

import app.types.ResultCallback

internal class ClipboardCopyConsumer<T>(private val label: String) : ResultCallback<String?> {
    override fun accept(jsonCopyInfo: String?) {
        // Any failure, such as null or malformed JSON, is swallowed here, so nothing is copied and
        // the caller sees no error.
        runCatching {
            val copyValue: CopyInfo = Gson().fromJson(
                jsonCopyInfo,
                CopyInfo::class.java
            )
            val clip: ClipData = ClipData.newHtmlText(
                label,
                copyValue.plain,
                copyValue.html
            )
            SystemServices.getClipboardManager(Evernote.getAppContext()).setPrimaryClip(clip)
        }
    }
}
