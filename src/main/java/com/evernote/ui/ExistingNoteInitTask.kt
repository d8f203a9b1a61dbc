/*
 * Loads a note, or creates a draft, for editing based on a launching intent. doInBackground runs
 * in two stages. The first takes the draft lock, checks the account, read-only, editability and
 * storage-permission rules, resolves the intent's guid and loads or creates the draft. The second
 * prepares the draft, settles its guid, totals resource sizes, builds the resource map and
 * finishes init. A refused check returns false, while an exception is logged with the start and
 * current guid and the load flags, then rethrown. onPostExecute prepares the editor and registers
 * ExistingNoteLoadCallback, which later reads noteDraft, resourceMap and keepFocus.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.ErrorReporter
import intentguid.IntentGuidResolver

class ExistingNoteInitTask(val fragment: NewNoteFragment<*>, private val intent: Intent?, private val reload: Boolean, private val listener: NewNoteFragment.NoteLoadListener?, val keepFocus: Boolean) : NewNoteFragment.NoteLoadTask(fragment) {
    /**
     * Resolved from the intent in the first stage and read later by ExistingNoteLoadCallback.
     */
    lateinit var noteDraft: IntentGuidResolver
    /**
     * Null until the second stage; an empty map for drafts that are not rich text.
     */
    var resourceMap: Map<*, *>? = null
    @SuppressLint("CheckResult")
    override fun doInBackground(): Any? {
        val startGuid = fragment.guid
        var noteCreated = false
        var draftNoteCreated = false
        try {
            if (!fragment.acquireDraftLock()) {
                throw Exception("Failed to acquire draft lock on guid:" + fragment.guid)
            }
            if (!fragment.canUseAccount(fragment.account)) {
                return false
            }
            if (fragment.isReadOnly && fragment.isBlockedIntent(intent)) {
                return false
            }
            if (fragment.isNoteNotEditable) {
                return false
            }

            val needsPermission = fragment.needsStoragePermission(intent)
            if (needsPermission && PermissionManager.get().requestPermission(Permission.STORAGE) == PermissionManager.PermissionStatus.DENIED) {
                NewNoteFragment.LOG.error("storage permission denied", null)
                return false
            }
            // A null intent is resolved as an empty Intent.
            noteDraft = IntentGuidResolver.fromIntent(intent ?: Intent())

            fragment.draftLoaded = noteDraft.guid == null
            val createNow = fragment.shouldCreateDraftNow()
            // Only an intent guid with shouldCreateDraftNow false loads the note; every other case
            // creates a draft.
            if (!createNow) {
                if (!fragment.draftLoaded) {
                    noteCreated = fragment.loadNoteForEdit()
                } else {
                    draftNoteCreated = fragment.createDraft(false)
                }
            } else {
                draftNoteCreated = fragment.createDraft(false)
            }

        } catch (e: Exception) {
            val currentGuid = fragment.guid
            NewNoteFragment.LOG.error(
                "Couldn't init note, start GUID $startGuid, current GUID $currentGuid, noteCreated:$noteCreated, draftNoteCreated:$draftNoteCreated",
                e
            )
            throw e
        }

        try {
            if (fragment.draft == null) {
                return false
            }

            if (!fragment.prepareDraft(true)) {
                return false
            }

            // Guid precedence is intent, then draft metadata, then fragment; for example, with
            // neither an intent nor a draft guid, fragment guid g is also written into the
            // metadata.
            var guid: String? = noteDraft.guid
            if (guid == null) {
                guid = fragment.draft!!.metaInfo.guid
            }
            if (guid == null) {
                guid = fragment.guid
                if (guid != null) {
                    fragment.draft!!.metaInfo.setGuid2(guid)
                }
            }

            // initialGuid is set only when still null, so the first value is kept.
            val initialGuid = fragment.initialGuid
            if (initialGuid == null) {
                fragment.initialGuid = guid
            }

            fragment.defaultNotebook = fragment.account.info().defaultNotebookGuid

            var creationGuid: String? = null
            // Only a new note passes its guid to applyGuid; otherwise null is passed.
            if (fragment.isNew) {
                creationGuid = guid
            }
            fragment.applyGuid(creationGuid)

            fragment.lastSaveTime = 0
            fragment.lastDraftTime = 0
            if (fragment.draft!!.isRichText) {
                // Resources come from the intent's EXTRA_STREAM when present, otherwise from the
                // draft.
                val resources = if (intent != null && intent.hasExtra(Intent.EXTRA_STREAM)) {
                    fragment.parseStreamExtras(intent.extras)
                } else {
                    fragment.draft!!.getResources(fragment.isCreatingNote)
                }
                for (r in resources) {
                    fragment.addResourceSize(r.mime, r.length)
                }
                // 104857600 bytes = 100 MB
                if (fragment !is CeNoteFragment && fragment.noteSize() > 104857600L) {
                    // Returning here ends the load before the resource map is built.
                    fragment.betterShowDialog(3417)
                    return false
                }

                resourceMap = fragment.buildResourceMap(resources, reload)
            } else {
                resourceMap = emptyMap<Any, Any>()
            }

            // Uses the metadata guid, which the guid step above may have filled from the fragment.
            fragment.noteLocalGuid = fragment.draft!!.metaInfo.guid
            // The note counts as viewed: its last-viewed time feeds the recent notes.
            fragment.account.providerWriter()
                .updateLastViewed2(fragment.linkedNotebookGuid, fragment.guid)
                .subscribe()

            return fragment.finishInit()
        } catch (e: Exception) {
            val currentGuid = fragment.guid
            NewNoteFragment.LOG.error(
                "Couldn't init note, start GUID $startGuid, current GUID $currentGuid, noteCreated:$noteCreated, draftNoteCreated:$draftNoteCreated",
                e
            )
            throw e
        }

    }

    override fun onPostExecute() {
        try {
            // The listener hears of completion before the editor is prepared.
            if (listener != null) {
                listener.onLoadComplete()
            }
            if (fragment.isCreatingNote) {
                fragment.loadingView.visibility = View.GONE
            }

            fragment.prepareEditor()
            fragment.composer.setNoteListener(
                fragment.draft!!.metaInfo.contentClass.mapType,
                ExistingNoteLoadCallback(this)
            )
        } catch (e: Exception) {
            // Errors here are logged and reported, not rethrown.
            NewNoteFragment.LOG.error("initExistingNote()", e)
            ErrorReporter.report(e)
        }

    }

}
