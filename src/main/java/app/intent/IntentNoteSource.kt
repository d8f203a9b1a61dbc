package app.intent

import android.content.Intent
import app.content.ContentClass
import app.content.ContentClassConstants
import com.evernote.client.Account
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import note.NoteIntent

// Without an intent nothing is emitted, so the timeout falls back to an empty source.
fun Intent?.readSourceFromIntent(account: Account): String {
    // Blocks the calling thread for up to one second, and any error or timeout yields an empty
    // string, so never call this on the main thread.
    return Single.create<String> {
        this?.run {
            var source = getStringExtra("SOURCE")
            // Mind-mapping and super-note sources are returned as-is, while other sources are
            // replaced by the content class that the account stores for the note.
            if (source != ContentClassConstants.MIND_MAPPING_VALUE) {
                try {
                    if (!source.isSuperNote()) {
                        val guid = NoteIntent.of(this)
                        val isFromLinkedNotebook = guid.isFromLinkedNotebook
                        source = account.notes()
                            .getContentClass(NoteIntent.of(this).noteGuid, isFromLinkedNotebook)
                    }
                } catch (ignore: Throwable) {
                }
            }
            // Reached only when the intent is non-null; a null intent never completes, so the
            // timeout supplies the empty result.
            it.onSuccess(source.orEmpty())
        }
    }
        .timeout(1, TimeUnit.SECONDS)
        .onErrorReturnItem("")
        .blockingGet()
}

/**
 * Case-insensitive prefix match against either super-note prefix; null is never a super note.
 */
fun String?.isSuperNote(): Boolean {
    return this?.startsWith(ContentClass.SUPER_NOTE.value, true) == true
            || this?.startsWith("obnevio.peso", true) == true
}



fun ContentClass.isRteNote(): Boolean {
    return this == ContentClass.PESO_RTE
}
