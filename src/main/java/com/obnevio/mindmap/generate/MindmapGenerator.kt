/*
 * Saves a new mind-map note for the account, after checking the account's plan. noteBookDir builds
 * a permission bitmask from the service plan and shows the notebook-directory paywall when that
 * bit is missing. Otherwise, on an IO coroutine bound to the activity's lifecycle, it queries the
 * note provider by the given note guids or by active notes. Each row becomes a linked child of a
 * single root Node. It then creates an empty timestamped .enml file in the notebook's draft
 * directory and saves a DraftNewNote whose callback supplies title, content class and file Uri and
 * tracks an analytics event.
 */
@file:JvmName("MindmapGenerator")

package com.obnevio.mindmap.generate

import android.app.Activity
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker2
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.note.composer.draft.NoteMetaInfo
import com.evernote.publicinterface.ProviderUris
import com.evernote.util.AppServices
import com.obnevio.mindmap.analytics.AnalyticsParams
import com.obnevio.mindmap.paywall.MindMapPayWall
import com.obnevio.oldEverTask.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notes.NoteLinks
import app.content.ContentClass
import account3.ServicePlan
import permission.MindMapPermission
import tracking.event.CustomDimension
import app.account.Note
import java.io.File

/**
 * Returns silently unless the activity is an AppCompatActivity, which supplies both
 * supportFragmentManager and lifecycleScope; only the map's values are used, as note guids.
 */
fun noteBookDir(activity: Activity, notebookGuid: String?, notes: HashMap<String, String>?, from:String?) {
    if (activity !is AppCompatActivity) return
    // A null or empty map gives a null noteList, which sends the coroutine to the active-notes
    // query below.
    val noteList = if (notes?.isEmpty() == false) ArrayList(notes.values) else null

    val account = AppServices.defaultAccount()


    val accountManager = AppServices.accountManager()
    // For example, PRO gives OUTLINE | EXPORT_IMG | NOTEBOOK_DIR, PREMIUM gives EXPORT_IMG |
    // NOTEBOOK_DIR, and any other plan stays 0 and reaches the paywall.
    var permission: Int = 0
    val accountType = accountManager.account.accountType
    val isPro = accountType == ServicePlan.PRO
    if (isPro) {
        permission = permission or MindMapPermission.PERMISSION_OUTLINE.value
    }
    val isPremimumOrPro =
        accountType == ServicePlan.PREMIUM
                || accountType == ServicePlan.PRO
    if (isPremimumOrPro) {
        permission =
            permission or MindMapPermission.PERMISSION_EXPORT_IMG.value or MindMapPermission.PERMISSION_NOTEBOOK_DIR.value
    }
    // Infix `and` binds tighter than `!=`, so this reads as (permission and NOTEBOOK_DIR) !=
    // NOTEBOOK_DIR.
    if (permission and MindMapPermission.PERMISSION_NOTEBOOK_DIR.value != MindMapPermission.PERMISSION_NOTEBOOK_DIR.value) {
        val mFragmentManager: FragmentManager = activity.supportFragmentManager
        MindMapPayWall.showPayWall(mFragmentManager, MindMapPayWall.PayWallType.NOTEBOOK_DIR, "")
        return
    }
    activity.lifecycleScope.launch(Dispatchers.IO) {
        // A null notebookGuid picks the default notebook only as the draft's location; the query
        // below still uses the raw notebookGuid, so it then matches active notes in every
        // notebook.
        val finalNotebookGuid = notebookGuid ?: (account.info().defaultNotebookGuid)
        // Root has id "1" and a mutable ArrayList of children, so the children?.add calls always
        // run; each child names "1" as its parent.
        val mindmapTable = Node("1",activity.resources.getString(R.string.mindmap_node_mindmap_table),null,null,ArrayList())
        noteList?.let {
            for(noteGuid in it)
            {
                // Runs one query per guid with no is_active filter; a null cursor is skipped, and
                // use closes the cursor afterwards.
                account.provider().query(
                    Uri.withAppendedPath(ProviderUris.providerRootUri, "allnotes"),
                    arrayOf("guid", "title"),
                    "guid=?",
                    arrayOf(noteGuid),
                    "updated DESC"
                )?.use { c ->
                    if (c.moveToFirst()) {
                        do {
                            val guid = c.getString(c.getColumnIndex("guid"))
                            val title = c.getString(c.getColumnIndex("title"))
                            val noteLink = NoteLinks.buildPublicNoteUri(
                                AppServices.accountManager().account, guid, ""
                            ).toString()
                            val linkInfo = RelatedUrl("note",noteLink,title)
                            // A guid that appears under two map keys is added twice.
                            mindmapTable.children?.add(Node(guid,title,"1",linkInfo,null))
                        } while (c.moveToNext())
                    }
                }
            }
        } ?: run{
            // Selection args match the placeholders: one value without a notebook, two with one.
            account.provider().query(
                Uri.withAppendedPath(ProviderUris.providerRootUri, "allnotes"),
                arrayOf("guid", "title"),
                if (notebookGuid == null) "is_active=?" else "is_active=? AND notebook_guid=?",
                if (notebookGuid == null) arrayOf("1") else arrayOf("1", notebookGuid),
                "updated DESC"
            )?.use { c ->
                if (c.moveToFirst()) {
                    do {
                        val guid = c.getString(c.getColumnIndex("guid"))
                        val title = c.getString(c.getColumnIndex("title"))
                        val noteLink = NoteLinks.buildPublicNoteUri(
                            AppServices.accountManager().account, guid, ""
                        ).toString()
                        val linkInfo = RelatedUrl("note",noteLink,title)
                        mindmapTable.children?.add(Node(guid,title,"1",linkInfo,null))
                    } while (c.moveToNext())
                }
            }
        }



        // The directory is created when missing, so createNewFile below has a parent to write
        // into.
        val dirPath = account.localStore.getDraftPath(finalNotebookGuid, false, true)
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // The name is the current time in milliseconds plus ".enml", e.g. 1234567890123.enml.
        val filePath = dirPath + File.separator + System.currentTimeMillis() + ".enml"

        val file = File(filePath)
        // The file is created empty, and getUri() hands its Uri to the draft as the note content.
        file.createNewFile()

        // The callback closes over file and activity; save() runs right after construction on this
        // IO thread.
        DraftNewNote(Evernote.getInstance(),
            null,
            finalNotebookGuid,
            false,
            true,
            object : NoteBookDirDraftCallback() {
                // A save error returns early, so the event is tracked only after a clean save.
                override fun onSaveFinished(error: String?, noteGuid: String?, done: Boolean) {
                    error?.let {
                        return
                    }
                    val analyticsParams = AnalyticsParams().apply {
                        category = "mindmap_editor"
                        // A null from gives an empty label; the note id dimension is added only
                        // when the save returned a guid.
                        label = from ?: ""
                        noteGuid?.let {
                            addParam(CustomDimension.NOTE_ID to it)
                        }
                        addParam(CustomDimension.USER_ID to AppServices.accountManager().account.id.toString())
                    }
                    Tracker2.trackEvent(
                        analyticsParams.category,
                        "click_create_mindmap_table",
                        analyticsParams.label,
                        analyticsParams.params,
                        null
                    )
                    activity.isDestroyed
                }

                override fun getTagNames(): List<String>? {
                    return null
                }

                override fun getRank(note: Note?): Int {
                    return 1
                }

                // The title uses the same string resource as the root node's name.
                override fun addResource(metaInfo: NoteMetaInfo) {
                    metaInfo.setTitle2(
                        activity.resources.getString(R.string.mindmap_node_mindmap_table))
                    metaInfo.contentClass = ContentClass.MIND_MAPPING
                }

                override fun getUri(): Uri {
                    return Uri.fromFile(file)
                }
            },
            AppServices.defaultAccount()).save()
    }
}
