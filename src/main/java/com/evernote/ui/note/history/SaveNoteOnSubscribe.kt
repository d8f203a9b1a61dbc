/*
 * Prepares a history version for saving as a note when subscribed. It copies the ENML and inline
 * resources from the fragment's editor content into the shared Ref holders. For each resource it
 * builds a per-user provider URI from the note guid, the hex of the resource hash and tempGuid,
 * opens and closes a stream on it, and then points the resource at that URI. It emits true once
 * every resource has been handled.
 */
package com.evernote.ui.note.history

import android.net.Uri
import com.evernote.Evernote
import com.evernote.android.edam.NoteStoreClientFactory
import com.evernote.note.composer.draft.DraftResource
import com.evernote.publicinterface.ProviderUris
import com.evernote.util.Global
import java.io.FileNotFoundException
import kotlin.jvm.internal.Ref
import app.log2.LogRouter
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class SaveNoteOnSubscribe(
    private val fragment: VersionDetailFragment,
    private val enmlContent: Ref.ObjectRef<String>,
    private val resourceList: Ref.ObjectRef<List<DraftResource>>,
    private val tempGuid: String,
) : ObservableOnSubscribe<Boolean> {
    @Throws(FileNotFoundException::class)
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        // Both holders are written before anything is emitted, so downstream stages sharing them
        // see this content.
        enmlContent.element = VersionDetailFragment.getEditTextContent(fragment).getEnml(false).enml
        resourceList.element = VersionDetailFragment.getEditTextContent(fragment).inlineResources
        if (LogRouter.isLoggable(3, null)) {
            LogRouter.log(3, null, null, "##### VersionDetailFragment saveNote start")
        }
        for (resource in resourceList.element) {
            // The resulting path is the user URI followed by
            // notes/noteGuid/hash/hexHash/resources/tempGuid.
            val resourceUri: Uri = ProviderUris.buildUserUriBuilder(Global.accountManager().account.userId)
                .appendPath("notes")
                .appendPath(fragment.noteGuid)
                .appendPath("hash")
                .appendPath(NoteStoreClientFactory.bytesToHex(resource.hash))
                .appendPath("resources")
                .appendPath(tempGuid)
                .build()

            // Opening the resource through the provider fetches it locally
            Evernote.getEvernoteApplicationContext().contentResolver.openInputStream(resourceUri)?.close()
            if (LogRouter.isLoggable(3, null)) {
                LogRouter.log(3, null, null, "##### VersionDetailFragment downloadResource resourceUri: ${resourceUri.path}")
            }
            // setUri runs only after openInputStream returned without throwing. A
            // FileNotFoundException ends subscribe before this resource is repointed and before
            // true is emitted.
            resource.setUri(resourceUri)
        }
        // Exactly one value is emitted, and onComplete is not called here.
        emitter.onNext(true)
    }
}
