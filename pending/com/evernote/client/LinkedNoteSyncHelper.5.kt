package com.evernote.client

import android.content.ContentValues
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import app.account.Note
import app.account.NotebookRestrictions
import app.account.Resource2
import app.content.ShareHandler
import com.evernote.android.edam.NoteStoreClientFactory
import com.evernote.database.type.Resource
import com.evernote.offlineSearch.OfflineSearchIndex
import com.evernote.provider.ThumbnailHelper
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.ThumbnailUtil
import logging.Logger2
import pending.PendingGuid
import remote.RemoteNotebook
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

/**
 * Helps to synchronize linked notebook notes
 *
 */
class LinkedNoteSyncHelper {
    
    companion object {
        
        @JvmField
        protected val logger = Logger2.create(LinkedNoteSyncHelper::class.java)
        
        private val NOTE_COLUMNS = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached", "updated", "usn", "linked_notebook_guid", "task_due_date", "task_date", "task_complete_date", "content_class")
        
        /**
         * address parts of a note location
         */
        @JvmField
        val ADDRESS_FIELDS = arrayOf("city", "state", "country")

        /**
         * A single line of 1 to 4096 characters without control characters or line and paragraph separators
         */
        private val SAFE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}\$")
        
        /**
         * adds or updates the notes of business notebooks
         */
        @JvmStatic
        @Throws(Exception::class)
        fun addBusinessNotes2(account: Account, notes: Collection<Note>, notebookMap: Map<String, RemoteNotebook>, session: LinkedNotebookSession, replaceExisting: Boolean) {
            var notebook: RemoteNotebook?
            
            logger.debug("addBusinessNotes()::" + notes.size + " notes", null)
            val linkedNoteTagValues = ArrayList<ContentValues>()
            val linkedResourceValues = ArrayList<ContentValues>()
            val linkedNoteValues = ArrayList<ContentValues>()
            val linkedNoteAttrValues = ArrayList<ContentValues>()
            val linkedRecoTypeValues = ArrayList<ContentValues>()
            val linkedResourceAppDataValues = ArrayList<ContentValues>()
            val snippetValues = ArrayList<ContentValues>()
            val sharedNotesValues = ArrayList<ContentValues>()
            val activeNoteCounts = HashMap<String, Int>()
            var notebookGuid: String
            for (n in notes) {
                notebook = notebookMap[n.notebookGuid]
                if (notebook == null) {
                    logger.debug("addBusinessNotes()::no RemoteNotebook entry for " + n.notebookGuid + " Inserting with pre-determined remote notebook guid.", null)
                    // Notes whose notebook is missing from the map are stored under the guid
                    // carried by the note itself.
                    notebookGuid = n.notebookGuid
                } else {
                    notebookGuid = notebook.guid
                }
                
                collectNoteValues(account, n, notebookGuid, session, linkedNoteValues, linkedNoteAttrValues, linkedRecoTypeValues, linkedNoteTagValues, linkedResourceValues, linkedResourceAppDataValues, sharedNotesValues, replaceExisting)
                // These lists keep growing across notes. The same lists are passed again after the
                // loop with true as the third argument, which is the only call site using true.
                NetworkUtils.bulkInsert(account, linkedNoteTagValues, false, ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri)
                NetworkUtils.bulkInsert(account, linkedResourceValues, false, ProviderUris.LinkedResourceUris.linkedResourcesUri)
                
                
                val result = NetworkUtils.bulkInsert(account, linkedNoteValues, false, ProviderUris.LinkedNoteUris.daldaRoUri)
                
                //count new active notes per notebook and notify
                //those notebooks once the notes are written
                if (n.isActive && n.deleted == 0L) {
                    // Counts are keyed by n.notebookGuid even when the map resolves a notebook,
                    // and every active, undeleted note is counted here without checking whether it
                    // already exists locally.
                    if (activeNoteCounts[n.notebookGuid] == null) {
                        activeNoteCounts[n.notebookGuid] = 0
                    }
                    activeNoteCounts[n.notebookGuid] = activeNoteCounts[n.notebookGuid]!! + 1
                }
                
                // Counts are cleared only after they are reported, so when no rows are reported
                // for this note they carry over to the next note or to the call after the loop.
                if (result > 0 && !activeNoteCounts.isEmpty()) {
                    for ((key, value) in activeNoteCounts) {
                        account.linkedNotebookHelper.updateNoteCount(key, true, true, value)
                    }
                    activeNoteCounts.clear()
                }
                NetworkUtils.bulkInsert(account, linkedNoteAttrValues, false, ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri)
                NetworkUtils.bulkInsert(account, linkedResourceAppDataValues, false, ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri)
                NetworkUtils.bulkInsert(account, sharedNotesValues, false, ProviderUris.SharedNotesUris.sharedNotesUri)
                
                
                val resources = n.resources
                val iterator = resources?.iterator()
                
                val contentClass = n.attributes.contentClass
                n.guid
                val bestResource = ThumbnailUtil.pickBestResource(contentClass, iterator)
                val mime = bestResource?.mime
                val cvs = ContentValues()
                cvs.put("note_guid", n.guid)
                // With no best resource the snippet takes the note's USN. A note with a thumbnail
                // candidate gets 0, the dirty USN used elsewhere in this file.
                cvs.put("usn", if (TextUtils.isEmpty(mime)) n.updateSequenceNum else 0)
                cvs.putNull("snippet")
                cvs.put("res_count", resources?.size ?: 0)
                cvs.put("has_multiple_mime_types", ThumbnailUtil.hasMixedMimeTypes(iterator))
                cvs.put("mime_type", mime)
                
                if (bestResource != null) {
                    cvs.put("res_guid", bestResource.guid)
                    cvs.put("bit_mask", bestResource.flag)
                } else {
                    cvs.putNull("res_guid")
                    cvs.put("bit_mask", 0)
                }
                
                snippetValues.add(cvs)
                NetworkUtils.bulkInsert(account, snippetValues, false, ProviderUris.SnippetUris.snippetsUri)
            }
            
            // These calls mirror the in-loop order: tags and resources first, then notes, and the
            // note count update only follows a positive insert result.
            NetworkUtils.bulkInsert(account, linkedNoteTagValues, true, ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri)
            NetworkUtils.bulkInsert(account, linkedResourceValues, true, ProviderUris.LinkedResourceUris.linkedResourcesUri)
            if (NetworkUtils.bulkInsert(account, linkedNoteValues, true, ProviderUris.LinkedNoteUris.daldaRoUri) > 0 && !activeNoteCounts.isEmpty()) {
                for ((key, value) in activeNoteCounts) {
                    account.linkedNotebookHelper.updateNoteCount(key, true, true, value)
                }
                activeNoteCounts.clear()
            }
            NetworkUtils.bulkInsert(account, linkedNoteAttrValues, true, ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri)
            NetworkUtils.bulkInsert(account, linkedResourceAppDataValues, true, ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri)
            NetworkUtils.bulkInsert(account, snippetValues, true, ProviderUris.SnippetUris.snippetsUri)
            NetworkUtils.bulkInsert(account, sharedNotesValues, true, ProviderUris.SharedNotesUris.sharedNotesUri)
            
            // This second pass runs only after every row above is written, so share handlers see
            // the stored note, tags, resources and snippet.
            for (n in notes) {
                val isBusinessLocal: Boolean
                // Notes without an entry in notebookMap keep their own notebook guid and are
                // always handled as non-business.
                val notebookGuidLocal: String?
                notebook = notebookMap[n.notebookGuid]
                if (notebook == null) {
                    notebookGuidLocal = n.notebookGuid
                    isBusinessLocal = false
                } else {
                    notebookGuidLocal = notebook.guid
                    isBusinessLocal = com.bumptech.glide.f_2.e0(com.bumptech.glide.f_2.S(notebook.permissions))
                }
                
                if (n.isActive) {
                    val handler = ShareHandler.getHandlerFor(n.attributes.contentClass)
                    handler?.handleNote(notebookGuidLocal, n, isBusinessLocal)
                }
            }
        }
        
        /**
         * updates the reco data of each resource of the note that already
         * exists locally, matched by the body hash
         */
        @Throws(Exception::class)
        private fun updateNoteResourceRecoData2(account: Account, session: BusinessSession, connection: SyncConnection, noteGuid: String, note: Note) {
            logger.debug("updateNoteResourceRecoData()", null)
            val resources = note.resources
            //body hash -> local resource
            val existingResources: Map<String, Resource>
            existingResources = getNoteResourcesByHash(account, noteGuid, false, false)
            // The local lookup runs first, but a note without resources leaves all reco data
            // untouched.
            if (resources == null) {
                return
            }
            for (r in resources) {
                val bodyHash = NoteStoreClientFactory.toHexString(r.data.bodyHash)
                // Only resources already stored locally under the same body hash get reco data.
                // New resources are skipped here.
                if (bodyHash in existingResources) {
                    updateResourceRecoData(account, session, connection, existingResources[bodyHash]!!.guid, r)
                }
            }
        }
        
        /**
         * Records the old-to-new guid mapping with its USN. If the renamed guid is the pending
         * one, the pending guid moves with it.
         */
        @JvmStatic
        fun addGuidUpdate2(account: Account, oldGuid: String, newGuid: String, usn: Int) {
            val values = ContentValues()
            values.put("old_guid", oldGuid)
            values.put("new_guid", newGuid)
            values.put("usn", usn)
            logger.debug("tttttttt addGuidUpdate(): $oldGuid -> $newGuid", null)
            account.clockedProvider.insert(ProviderUris.GuidUpdateUris.guidUpdatesUri, values)
            
            //the pending guid follows the guid change
            if (oldGuid == PendingGuid.get()) {
                PendingGuid.set(newGuid)
            }
        }
        
        /**
         * performs a line-by-line update of the resources for the note
         * @param deleteExistingRes - if true, local resources with usn 0 that the
         * note no longer has are deleted too
         */
        @Throws(Exception::class)
        private fun updateNoteResources2(account: Account, session: BusinessSession, connection: SyncConnection, noteGuid: String, note: Note, deleteExistingRes: Boolean) {
            logger.debug("updateNoteResources()::deleteExistingRes=$deleteExistingRes", null)
            var mimeType: String? = null
            // Null resources are treated as empty, so every local resource becomes a leftover
            // checked by the deletion loop below.
            val resources = note.resources ?: arrayListOf()
            var resourcesModified = false
            val mimeTypes = HashSet<String>()
            //body hash -> local resource
            val existingResources = getNoteResourcesByHash(account, noteGuid, false, false)
            
            var guidSwapUpdate = false
            
            for (r in resources) {
                mimeTypes.add(r.mime)
                val bodyHash = NoteStoreClientFactory.toHexString(r.data.bodyHash)
                // Matching is by body hash, not guid. The same content under a new guid is
                // recorded as a guid swap instead of being inserted again.
                if (existingResources.containsKey(bodyHash)) {
                    val oldGuid = existingResources[bodyHash]!!.guid
                    updateResourceRecoData(account, session, connection, oldGuid, r)
                    if (oldGuid != r.guid) {
                        addGuidUpdate2(account, oldGuid, r.guid, r.updateSequenceNum)
                        logger.debug("updateNoteResources()::resource guidswap: $oldGuid -> ${r.guid}", null)
                        guidSwapUpdate = true
                    }
                    // Removing matched entries leaves only the local resources the note no longer
                    // has.
                    existingResources.remove(bodyHash)
                } else {
                    //no existing resource in local DB - proceed with simply inserting it
                    val singleResource = ArrayList<Resource2>(1)
                    singleResource.add(r)
                    val resourceValues = ArrayList<ContentValues>(1)
                    val resourceAppDataValues = ArrayList<ContentValues>()
                    collectResourceValues(session, connection, singleResource, false, resourceValues, resourceAppDataValues)
                    NetworkUtils.bulkInsert(account, resourceAppDataValues, true, ProviderUris.ResourceAppDataUris.resourceAppDataUri)
                    NetworkUtils.bulkInsert(account, resourceValues, true, ProviderUris.ResourceUris.resourcesUri)
                    resourcesModified = true
                }
            }
            // A leftover with a non-zero USN is always deleted. One with USN 0 is kept unless
            // deleteExistingRes is set. Deletion clears the resource row, its app data and its
            // offline search entry.
            for (r in existingResources.values) {
                if (deleteExistingRes || r.usn != 0) {
                    logger.debug("updateNoteResources()::deleteExistingRes: ${r.guid}", null)
                    account.syncHelper.delete(Uri.withAppendedPath(ProviderUris.ResourceUris.resourcesUri, r.guid), null, null)
                    account.syncHelper.delete(ProviderUris.ResourceAppDataUris.resourceAppDataUri, "guid=?", arrayOf(r.guid))
                    OfflineSearchIndex.deleteResource(account, r.guid)
                    resourcesModified = true
                }
            }
            
            val bestResource = ThumbnailUtil.pickBestResource(note.attributes.contentClass, resources.iterator())
            if (bestResource != null) {
                mimeType = bestResource.mime
            }
            
            var contentValues: ContentValues? = null
            
            //resources were added or removed: rewrite the snippet with a dirty usn
            if (resourcesModified) {
                contentValues = ContentValues()
                // Distinct mime types across all resources: two image/png resources give 1 (not
                // mixed), image/png plus application/pdf give 2 (mixed).
                contentValues.put("has_multiple_mime_types", mimeTypes.size > 1)
                contentValues.put("res_count", resources.size)
                contentValues.put("mime_type", mimeType)
                contentValues.put("usn", 0)
                contentValues.put("note_guid", note.guid)
                if (bestResource != null) {
                    contentValues.put("res_guid", bestResource.guid)
                    contentValues.put("bit_mask", bestResource.flag)
                } else {
                    contentValues.putNull("res_guid")
                    contentValues.put("bit_mask", 0)
                }
                ThumbnailHelper.invalidate(noteGuid, false, account)
            } else {
                val snippetUsn = ThumbnailUtil.getThumbnailUsn(account, noteGuid)
                //no snippet entry yet - write one with a dirty USN
                if (snippetUsn == -1) {
                    contentValues = ContentValues()
                    contentValues.put("usn", 0)
                    contentValues.put("has_multiple_mime_types", mimeTypes.size > 1)
                    contentValues.put("res_count", resources.size)
                    contentValues.put("mime_type", mimeType)
                    contentValues.put("note_guid", note.guid)
                    if (bestResource != null) {
                        contentValues.put("res_guid", bestResource.guid)
                        contentValues.put("bit_mask", bestResource.flag)
                    } else {
                        contentValues.putNull("res_guid")
                        contentValues.put("bit_mask", 0)
                    }
                } else if (snippetUsn == 0 || noteGuid != note.guid) {
                    contentValues = ContentValues()
                    contentValues.put("note_guid", note.guid)
                    contentValues.put("mime_type", mimeType)
                    if (TextUtils.isEmpty(mimeType)) {
                        contentValues.put("usn", note.updateSequenceNum)
                    } else if (mimeType!!.startsWith("video/")) {
                        contentValues.put("usn", note.updateSequenceNum)
                        ThumbnailHelper.reassign(noteGuid, note.guid, false, account)
                    } else {
                        ThumbnailHelper.invalidate(noteGuid, false, account)
                    }
                } else if (snippetUsn > 0 && snippetUsn != note.updateSequenceNum) {
                    contentValues = ContentValues()
                    contentValues.put("usn", note.updateSequenceNum)
                }
                
                // These puts only take effect when a branch above created contentValues. A swap
                // with no other snippet change writes nothing.
                if (guidSwapUpdate && bestResource != null) {
                    // resource guids were swapped - point the snippet at the new guid
                    contentValues?.put("res_guid", bestResource.guid)
                    contentValues?.put("bit_mask", bestResource.flag)
                }
            }
            
            if (contentValues != null) {
                // The update matches the old note guid. A constraint failure leaves rows at -1, so
                // no insert follows. Only a clean zero-row update inserts a new entry.
                var rows = -1
                try {
                    rows = account.clockedProvider.update(ProviderUris.SnippetUris.snippetsUri, contentValues, "note_guid=?", arrayOf(noteGuid))
                } catch (e: SQLiteConstraintException) {
                    logger.warn("updateNoteResources(): Error updating the old snippet entry, likely that the new entry is already in the database", e)
                }
                if (rows == 0) {
                    account.clockedProvider.insert(ProviderUris.SnippetUris.snippetsUri, contentValues)
                }
                
            }
        }
        
        /**
         * adds or updates the notes of a linked notebook
         */
        @JvmStatic
        @Throws(Exception::class)
        fun addDaldaRo2(account: Account, notes: Collection<Note>?, notebookGuid: String, session: BusinessSession, notebookRestrictions: NotebookRestrictions, replaceExisting: Boolean) {
            var n: Note
            
            // A null collection throws here.
            logger.debug("addDaldaRo()::" + notes!!.size + " notes", null)
            val linkedNoteTagValues = ArrayList<ContentValues>()
            val linkedResourceValues = ArrayList<ContentValues>()
            val linkedNoteValues = ArrayList<ContentValues>()
            val linkedNoteAttrValues = ArrayList<ContentValues>()
            val linkedRecoTypeValues = ArrayList<ContentValues>()
            val linkedResourceAppDataValues = ArrayList<ContentValues>()
            val sharedNotesValues = ArrayList<ContentValues>()
            val activeNoteCounts = HashMap<String, Int>()
            
            //list of snippets to import together with all the resources
            val mNoteValues = ArrayList<ContentValues>()
            
            val it = notes.iterator()
            while (it.hasNext()) {
                n = it.next()
                collectNoteValues(account, n, notebookGuid, session, linkedNoteValues, linkedNoteAttrValues, linkedRecoTypeValues, linkedNoteTagValues, linkedResourceValues, linkedResourceAppDataValues, sharedNotesValues, replaceExisting)
                NetworkUtils.bulkInsert(account, linkedNoteTagValues, false, ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri)
                NetworkUtils.bulkInsert(account, linkedResourceValues, false, ProviderUris.LinkedResourceUris.linkedResourcesUri)
                
                //count new active notes per notebook and notify
                //those notebooks once the notes are written
                if (n.isActive && n.deleted == 0L) {
                    // Only notes not yet stored locally are counted. The check runs before this
                    // note's row is passed to bulkInsert below.
                    if (!account.linkedNotebookHelper.noteExists(n.guid, n.notebookGuid, true)) {
                        if (activeNoteCounts[n.notebookGuid] == null) {
                            activeNoteCounts[n.notebookGuid] = 0
                        }
                        activeNoteCounts[n.notebookGuid] = activeNoteCounts[n.notebookGuid]!! + 1
                    }
                }
                
                val result = NetworkUtils.bulkInsert(account, linkedNoteValues, false, ProviderUris.LinkedNoteUris.daldaRoUri)
                if (result > 0 && !activeNoteCounts.isEmpty()) {
                    for ((key, value) in activeNoteCounts) {
                        account.linkedNotebookHelper.updateNoteCount(key, true, true, value)
                    }
                    activeNoteCounts.clear()
                }
                NetworkUtils.bulkInsert(account, linkedNoteAttrValues, false, ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri)
                NetworkUtils.bulkInsert(account, linkedResourceAppDataValues, false, ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri)
                NetworkUtils.bulkInsert(account, sharedNotesValues, false, ProviderUris.SharedNotesUris.sharedNotesUri)
                
                val resources = n.resources
                val iterator = resources?.iterator()
                
                val contentClass = n.attributes.contentClass
                n.guid
                val bestResource = ThumbnailUtil.pickBestResource(contentClass, iterator)
                val mime = bestResource?.mime
                val values = ContentValues()
                values.put("note_guid", n.guid)
                values.put("usn", if (TextUtils.isEmpty(mime)) n.updateSequenceNum else 0)
                values.putNull("snippet")
                values.put("res_count", resources?.size ?: 0)
                values.put("has_multiple_mime_types", ThumbnailUtil.hasMixedMimeTypes(iterator))
                values.put("mime_type", mime)
                
                if (bestResource != null) {
                    values.put("res_guid", bestResource.guid)
                    values.put("bit_mask", bestResource.flag)
                } else {
                    values.putNull("res_guid")
                    values.put("bit_mask", 0)
                }
                // Snippets are collected here rather than inserted per note as in
                // addBusinessNotes2.
                mNoteValues.add(values)
            }
            
            NetworkUtils.bulkInsert(account, linkedNoteTagValues, true, ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri)
            
            NetworkUtils.bulkInsert(account, linkedResourceValues, true, ProviderUris.LinkedResourceUris.linkedResourcesUri)
            
            val result = NetworkUtils.bulkInsert(account, linkedNoteValues, true, ProviderUris.LinkedNoteUris.daldaRoUri)
            if (result > 0 && !activeNoteCounts.isEmpty()) {
                for ((key, value) in activeNoteCounts) {
                    account.linkedNotebookHelper.updateNoteCount(key, true, true, value)
                }
                activeNoteCounts.clear()
            }
            NetworkUtils.bulkInsert(account, linkedNoteAttrValues, true, ProviderUris.LinkedNoteAttrDataUris.linkedNoteAttrDataUri)
            
            NetworkUtils.bulkInsert(account, linkedResourceAppDataValues, true, ProviderUris.LinkedResourceAppDataUris.linkedResourceAppDataUri)
            
            NetworkUtils.bulkInsert(account, sharedNotesValues, true, ProviderUris.SharedNotesUris.sharedNotesUri)
            
            //replace or insert into db
            for (value in mNoteValues) {
                account.clockedProvider.upsert(value, ProviderUris.SnippetUris.snippetsUri, "note_guid")
            }
            
            for (note in notes) {
                if (note.isActive) {
                    val handler = ShareHandler.getHandlerFor(note.attributes.contentClass)
                    handler?.handleNote(notebookGuid, note, com.bumptech.glide.f_2.e0(notebookRestrictions))
                }
            }
        }
        
        /**
         * Update all tag links
         *
         * @return true if a tag link was added or removed
         */
        private fun updateNoteTags(account: Account, noteGuid: String, note: Note): Boolean {
            
            val newGuid = note.guid
            val values = ContentValues()
            values.put("note_guid", newGuid)
            
            val newTagsGuids = note.tagGuids ?: emptyList()
            var oldTagGuids = account.uiHelper.getNoteTagGuids(noteGuid, false)
            //a changed note guid means the tag links have to be remapped
            var guidSwap = !newGuid.equals(noteGuid, ignoreCase = true)
            
            
            // With no stored tag links there is nothing to remap, so the swap is dropped.
            if (oldTagGuids == null) {
                oldTagGuids = emptyList()
                guidSwap = false
            }
            
            try {
                var updated = false
                for (newTag in newTagsGuids) {
                    // New links are inserted under the new note guid while old links still carry
                    // noteGuid. The remap below unifies them.
                    if (!oldTagGuids!!.contains(newTag)) {
                        //values still set to note guid
                        values.put("tag_guid", newTag)
                        account.clockedProvider.insert(ProviderUris.NoteTagUris.noteTagsUri, values)
                        updated = true
                    }
                }
                
                var nameMapCache: Map<String, String>? = null
                var oldTagNonExistent = false
                for (oldTagGuid in oldTagGuids) {
                    if (!newTagsGuids.contains(oldTagGuid)) {
                        if (!account.noteProvider.tagExists(oldTagGuid, false)) {
                            //tag no longer exists locally - remove from link only
                            account.syncHelper.delete(ProviderUris.NoteTagUris.noteTagsUri, "tag_guid=? AND note_guid =?", arrayOf(oldTagGuid, noteGuid))
                        } else {
                            //or the guid exists - remove dups based on name
                            if (nameMapCache == null) {
                                //only computed once and only if it is needed
                                nameMapCache = getTagNameMap(account, newTagsGuids)
                            }
                            //if duplicate tag exists (by name) - unlink the old tag
                            if (nameMapCache.isNotEmpty() && nameMapCache.containsKey(account.noteProvider.getTagName(oldTagGuid, false).lowercase(Locale.getDefault()))) {
                                account.syncHelper.delete(ProviderUris.NoteTagUris.noteTagsUri, "tag_guid=? AND note_guid =?", arrayOf(oldTagGuid, noteGuid))
                                account.noteProvider.deleteTag(oldTagGuid)
                                // Skipping ahead means unlinking a duplicate-named tag does not by
                                // itself set updated.
                                continue
                            } else if (!SyncService.isTagPendingUpload(account, oldTagGuid, null)) {
                                //no duplicate by name - keep the old tag link and mark the note dirty
                                oldTagNonExistent = true
                                logger.debug("preserving old tag guid =$oldTagGuid", null)
                            }
                                
                            
                        }
                        updated = true
                    }
                }
                
                // This runs after all inserts and deletes, which still rely on the old note guid.
                if (guidSwap) {
                    //re-map all existing tags to the new guid of the note
                    values.clear()
                    values.put("note_guid", newGuid)
                    account.clockedProvider.update(ProviderUris.NoteTagUris.noteTagsUri, values, "note_guid=?", arrayOf(noteGuid))
                }
                if (oldTagNonExistent) {
                    //force resync of the note with its tags
                    values.clear()
                    values.put("dirty", 1)
                    // The dirty flag is set on the row with the new guid.
                    account.clockedProvider.update(ProviderUris.NoteUris.notesUri, values, "guid=?", arrayOf(newGuid))
                }
                
                return updated
            } catch (e: SQLiteConstraintException) {
                logger.error("Failed to update tags for note:" + note.guid + " old tags:" + oldTagGuids + " new tags: " + newTagsGuids, e)
                throw e
            }
            
        }
        
        /**
         * Wraps the single note in a list and passes it to addNotes with true as the last
         * argument.
         */
        @JvmStatic
        @Throws(Exception::class)
        fun addNote2(account: Account, newNote: Note, session: EvernoteSession, connection: SyncConnection) {
            logger.debug("addNote()::" + newNote.guid, null)
            val notes = ArrayList<Note>(1)
            notes.add(newNote)
            
            addNotes(account, notes, session, connection, true)
        }
        
    }
}
