/*
 * Copies the fragment's current editor content, its ENML text and its draft resource list, into
 * two shared holders, so whatever runs after this Action completes can read them.
 */
package com.evernote.ui.note.history

import com.evernote.note.composer.draft.DraftResource
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref
import java.util.ArrayList

internal class ContentSnapshotTask(
    private val fragment: VersionDetailFragment,
    private val enmlHolder: Ref.ObjectRef<String>,
    private val resourcesHolder: Ref.ObjectRef<ArrayList<DraftResource>>
) : Action {

    override fun run() {
        enmlHolder.element = VersionDetailFragment.getEditTextContent(fragment).getEnml(false).enml
        resourcesHolder.element =
            VersionDetailFragment.getEditTextContent(fragment).getDraftResources() as ArrayList<DraftResource>
    }
}
