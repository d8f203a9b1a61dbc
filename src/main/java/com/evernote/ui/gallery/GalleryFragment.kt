/*
 * Shows the image resources of one note, or of a list of notes, in a swipeable pager, and offers
 * share, details, OCR, export and markup for the page in view. A single-thread executor runs
 * initializeAdapter. It reads the GUID, LINKED_NB, EXTRA_MULTIPLE_NOTE_GUIDS and
 * EXTRA_IMAGE_POSITION extras from overrideIntent, queries the content provider for resource URIs,
 * then hands them to the GalleryAdapter on the UI thread. Sync broadcasts for the shown note
 * rewrite those extras and rerun the same load, so overrideIntent carries the note and page from
 * one load to the next. Markup is an activity round trip: handleDaltetro starts it,
 * onActivityResult asks whether to replace or append, and the dialog buttons write on a background
 * thread.
 */
package com.evernote.ui.gallery

import app.model.NotebookRestrictions
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.annotation.WorkerThread
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.evernote.ApplicationComponent
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker2
import com.evernote.note.composer.NoteSizeLimitException
import com.evernote.note.composer.NoteSizeUpgradeableException
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftResourceManager
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DraftResourceLookup
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.helper.ShareUtils
import com.evernote.ui.helper.TagCursorAdapter
import com.evernote.ui.markup.ImageMarkupActivity
import com.evernote.util.ErrorReporter
import com.evernote.util.FileUtils
import com.evernote.util.Global2
import com.evernote.util.TabletDetector
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import app.content.ContentClass
import errors.WrappedException
import logging.Logger2
import app.prilator.TaskNavigation
import app.ocr.OcrManager
import service.factory.SharingUriHelper
import app.util.ViewAndStringUtils
import java.io.File
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Builds on the inherited mActivity, mHandler, account, overrideIntent and dialog helpers of
 * EvernoteFragment. Most fields are volatile because worker threads write them and the UI thread
 * reads them.
 */
open class GalleryFragment : EvernoteFragment() {

    /**
     * Permissions built only in the single-note branch of initializeAdapter. takePageChangeAction
     * reads noUpdateContent from it to lock markup. A list-of-notes load never assigns it.
     */
    protected var pageInfo: NotePermissions? = null
    /**
     * Created in onCreateView, and many methods dereference it with !!. Any method that uses it
     * must therefore run only after the view has been created.
     */
    @Volatile protected var viewPager: GalleryViewPager? = null
    /**
     * Created in onCreateView with the pager; initializeAdapter replaces its items on every reload
     * instead of creating a new adapter.
     */
    @Volatile protected var adapter: GalleryAdapter? = null
    /**
     * True only when the list extra has at least one entry and no single GUID was given. A single
     * GUID always wins over the list.
     */
    @Volatile protected var multipleNotes = false
    /**
     * Guid of the shown note. initializeAdapter may replace it with the updated guid from
     * EvernoteService, and the broadcast handlers compare incoming guids against it.
     */
    @Volatile protected var noteGuid: String? = null
    /**
     * A non-empty value selects the linked-note provider URIs, TagCursorAdapter and notebook
     * restrictions in initializeAdapter. It is also written back into overrideIntent before each
     * sync reload.
     */
    @Volatile protected var linkedNotebookGuid: String? = null
    /**
     * Entries from EXTRA_MULTIPLE_NOTE_GUIDS; cleared when a single GUID is also present.
     */
    @Volatile protected var noteInformationList: ArrayList<GalleryNoteInformation>? = null

    /**
     * Kept so that a second details request cancels the first; onDestroy also cancels it.
     */
    @Volatile protected var detailsTask: AsyncTask<Void, Void, Array<CharSequence>>? = null
    /**
     * Kept so that a new share request cancels the one still running.
     */
    @Volatile protected var shareTask: AsyncTask<Uri, Void, Uri?>? = null
    /**
     * Replaced for each share request; onDestroy2 is called on the old one first.
     */
    @Volatile protected var shareUtils: ShareUtils? = null
    /**
     * Built in onCreateView before the first startProgress; startProgress and endProgress show and
     * dismiss it on the UI thread.
     */
    @Volatile protected var progressDialog: ProgressDialog? = null
    /**
     * Set in onDestroy. initializeAdapter and the onPostExecute of the share and details tasks
     * check it so they stop touching the UI.
     */
    @Volatile protected var destroyed = false

    /**
     * File the markup activity writes to, from NetworkUtils.createImageOutputUri. Saved as DST_URL
     * so it survives recreation.
     */
    @Volatile protected var markupResultUri: Uri? = null
    /**
     * Resource parsed from the markup result's RESOURCE extra. When set, it is used in place of
     * markupResultUri by both dialog buttons and cleared after one use.
     */
    @Volatile protected var draftResource: DraftResource? = null
    /**
     * Original image handed to markup; the replace path loads the resource to overwrite from it.
     * Saved as SRC_URL.
     */
    @Volatile protected var sourceUri: Uri? = null
    /**
     * Whether the marked-up image belongs to a linked note; passed to DraftResourceManager for
     * both replace and append.
     */
    @Volatile protected var isLinked = false
    /**
     * True while the replace-or-append dialog should be up. onResume and onActivityResult rebuild
     * the dialog when it is set.
     */
    @Volatile protected var markupDialogShowing = false

    /**
     * Guarded by timerLock; resetProgressTimer cancels and replaces it, and onDestroy cancels it.
     */
    @Volatile protected var progressTimer: Timer? = null
    /**
     * Decides, together with noteLocked, whether the daltetro menu item can show.
     */
    @Volatile protected var editable = false

    /**
     * Last menu passed to onPrepareToolbarMenu.
     */
    @Volatile protected var optionsMenu: Menu? = null

    /**
     * Recomputed from pageInfo on every page change; a true value hides the daltetro menu item.
     */
    @Volatile protected var noteLocked = false

    /**
     * Read from EXTRA_RETURN_TO_NOTEVIEW; finishOrIntercept then reopens the note view after
     * finishing.
     */
    @Volatile protected var returnToNoteView = false

    /**
     * Monitor for every read and write of progressTimer inside resetProgressTimer, so two callers
     * cannot both create a timer.
     */
    protected val timerLock = Any()

    /**
     * Has no members; only the identity of its instance matters, as a lock object.
     */
    inner class Placeholder internal constructor() {
        //Empty.
    }

    protected val placeholderLock = Placeholder()

    /**
     * Page to reopen after an append. It is set to the old item count, which is the index the new
     * image will have. Example: with 3 images it becomes 3, and after the reload has 4 images the
     * pager opens index 3. A value of -1 means none; it is reset when used or when the append
     * fails.
     */
    @Volatile protected var pendingImagePosition = -1
    /**
     * True on tablets; onCreateView then sets offscreenPageLimit to 0 instead of 1.
     */
    protected val useLowMemory = TabletDetector.isTablet()
    /**
     * One thread, so adapter loads queue up and never overlap. onDestroy shuts it down with
     * shutdownNow.
     */
    protected val executor = Executors.newSingleThreadExecutor()

    /**
     * Stores the intent that initializeAdapter reads and later rewrites, and picks up the return
     * flag. Always returns true.
     */
    override fun setOverrideIntentAndCheck(i: Intent?): Boolean {
        overrideIntent = i
        if (i != null) {
            returnToNoteView = i.getBooleanExtra("EXTRA_RETURN_TO_NOTEVIEW", false)
        }
        return true
    }

    /**
     * Reacts to the three actions added in configureSyncFilter, and only when they concern the
     * shown note. Always returns false.
     */
    override fun handleExternalIntent(context: Context?, intent: Intent?): Boolean {
        val i = intent ?: return false
        val action = i.action
        if ("com.obnevio.action.NOTE_UPLOADED" == action) {
            LOG.debug("handleSyncEvent():: action =$action", null)
            val type = i.getIntExtra("note_type", -1)
            // Only note_type 1 and 2 trigger a reload. For 1 the reload uses the new guid extra;
            // for 2 it keeps the old guid.
            if (type == 1 || type == 2) {
                val oldGuid = i.getStringExtra("old_guid")
                val guid = i.getStringExtra("guid")
                LOG.debug(StringBuilder("handleSyncEvent():: oldguid = ").append(oldGuid)
                        .append(" new guid = ").append(guid).append(" currentguid = ").append(noteGuid).toString(), null)

                // Only the note currently shown reacts. The intent is rewritten with the notebook
                // guid and a page position before the reload reads it back in initializeAdapter.
                if (oldGuid != null && oldGuid == noteGuid) {
                    // Shown before the submit; the task's finally block dismisses it whether or
                    // not the load succeeds.
                    startProgress()
                    overrideIntent!!.putExtra("LINKED_NB", linkedNotebookGuid)
                    // A pending position from an append wins over the current page. It is
                    // consumed, so later reloads fall back to the page in view.
                    if (pendingImagePosition != -1) {
                        overrideIntent!!.putExtra("EXTRA_IMAGE_POSITION", pendingImagePosition)
                        pendingImagePosition = -1
                    } else {
                        overrideIntent!!.putExtra("EXTRA_IMAGE_POSITION", viewPager!!.currentItem)
                    }

                    if (type == 1) {
                        LOG.info("handleSyncEvent():: Note guid has been changed, reinitializing", null)
                        overrideIntent!!.putExtra("GUID", guid)
                    } else {
                        LOG.info("handleSyncEvent():: Note has been updated, reinitializing", null)
                        overrideIntent!!.putExtra("GUID", oldGuid)
                    }
                    // Queues behind any running load on the single executor. Attachment is checked
                    // again there, because the fragment may detach while the task waits.
                    executor.submit {
                        try {
                            if (isAttachedToActivity) initializeAdapter()
                        } catch (e: Exception) {
                            LOG.error("error in initializing adapter,", e)
                        } finally {
                            endProgress()
                        }
                    }
                }
            }
        } else if ("com.obnevio.action.SAVE_NOTE_DONE" == action) {
            LOG.debug("handleSyncEvent():: action =$action", null)
            val type = i.getIntExtra("note_type", -1)
            // SAVE_NOTE_DONE carries its guid under note_guid, not guid. Only type 2 reloads, and
            // GUID is not rewritten, so the reload uses whatever GUID overrideIntent already
            // holds.
            if (type == 2) {
                val guid = i.getStringExtra("note_guid")
                LOG.debug(StringBuilder("handleSyncEvent():: guid = ").append(guid)
                        .append(" currentguid = ").append(noteGuid).toString(), null)
                if (guid != null && guid == noteGuid) {
                    LOG.info("handleSyncEvent():: Note has been edited, reinitializing", null)
                    if (pendingImagePosition != -1) {
                        overrideIntent!!.putExtra("EXTRA_IMAGE_POSITION", pendingImagePosition)
                        pendingImagePosition = -1
                    } else {
                        overrideIntent!!.putExtra("EXTRA_IMAGE_POSITION", viewPager!!.currentItem)
                    }
                    startProgress()
                    executor.submit {
                        try {
                            if (isAttachedToActivity) initializeAdapter()
                        } catch (e: Exception) {
                            LOG.error("error in initializing adapter,", e)
                        } finally {
                            endProgress()
                        }
                    }
                }
            }
        } else if ("com.obnevio.action.NOTE_DELETED" == action && i.getStringExtra("old_guid") == noteGuid) {
            // Only the note shown reacts; old_guid is the guid it had here before it went up.
            LOG.info("handleSyncEvent():: note has been deleted", null)
            // The dialog's only button finishes the activity, so a deleted note closes the
            // gallery.
            showErrorDialog(R.string.note_not_found)
        }
        return false
    }

    /**
     * Can be called from any thread because the dismiss is posted to the UI thread. It does
     * nothing after detach or when the dialog is not showing.
     */
    fun endProgress() {
        mActivity.runOnUiThread {
            LOG.debug("endProgress", null)
            if (isAttachedToActivity) {
                progressDialog?.let {
                    if (it.isShowing) it.dismiss()
                }
            }
        }
    }

    /**
     * Posted to the UI thread, so worker threads can call it. Its only button finishes the
     * activity, which makes every caller a terminal error. An IllegalStateException while building
     * or showing the dialog is swallowed.
     */
    protected fun showErrorDialog(resId: Int) {
        mActivity.runOnUiThread {
            if (isAttachedToActivity) {
                try {
                    val resources = mActivity.resources
                    val builder = AlertDialog.Builder(mActivity)
                    builder.setTitle(resources.getString(R.string.error))
                    val items = arrayOfNulls<CharSequence>(1)
                    items[0] = mActivity.resources.getString(resId)
                    builder.setItems(items, null)
                    builder.setNeutralButton(R.string.details_ok) { _, which -> mActivity.finish() }
                    builder.show()
                } catch (e: IllegalStateException) {
                    return@runOnUiThread
                }
            }
        }
    }

    /**
     * Runs on the UI thread from the daltetro task's onPostExecute. Source, output and linked flag
     * are kept in fields because the result only comes back later, through onActivityResult and
     * the dialog buttons.
     */
    protected fun handleDaltetro(data: GalleryPageItem) {
        LOG.info("handleDaltetro::uri " + data.uri, null)
        try {
            // A resolved provider URI, set by the daltetro task, is preferred over the raw item URI
            // as the markup source.
            val uri = data.resolvedUri
            if (uri != null) {
                sourceUri = uri
            } else {
                sourceUri = data.uri
            }
            // Can return null; the user then gets a toast and no activity is started.
            markupResultUri = NetworkUtils.createImageOutputUri(true)
            isLinked = data.linked

            if (markupResultUri == null) {
                Toast.makeText(mActivity, R.string.no_pic_captured, Toast.LENGTH_LONG).show()
                return
            }
            val intent = Intent("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE")
            intent.setClass(mActivity, ImageMarkupActivity::class.java)
            Global2.accountManager().putAccountInIntent(intent, account)
            // The read grant lets the markup activity open the source URI.
            intent.setDataAndType(sourceUri, "image/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.putExtra("com.evernote.daltetro.EXTRA_OUTPUT", markupResultUri)

            // Records the current page so the reload after saving returns to it.
            overrideIntent!!.putExtra("EXTRA_IMAGE_POSITION", viewPager!!.currentItem)
            // Uses REQUEST_CODE_MARKUP (2), the code onActivityResult matches.
            mActivity.startActivityForResult(intent, REQUEST_CODE_MARKUP)
            LOG.info("handleskitch mSourceUri = $sourceUri mResultUri = $markupResultUri", null)
        } catch (e: Exception) {
            // On any failure all three markup fields are cleared, so a later result or button
            // press does not act on half-set values.
            markupResultUri = null
            sourceUri = null
            isLinked = false
            Toast.makeText(mActivity, R.string.no_activity_found, Toast.LENGTH_SHORT).show()
            LOG.error("exception during daltetro,", e)
        }
    }

    /**
     * Runs the database queries on a worker thread and then fills the adapter on the UI thread.
     */
    @WorkerThread
    @Suppress("SENSELESS_COMPARISON")
    protected fun initializeAdapter() {
        // A load can be queued before onDestroy runs, so the destroyed flag is checked first.
        if (destroyed || !isAttachedToActivity) {
            LOG.error("initializeAdapter: fragment destroyed, cannot initialize", null)
            return
        }

        // Without an intent there is nothing to load; the caller's finally still ends the progress
        // dialog.
        val i = overrideIntent ?: return
        noteGuid = i.getStringExtra("GUID")
        linkedNotebookGuid = i.getStringExtra("LINKED_NB")
        // This line only ever sets isLinked to true; a reload without LINKED_NB keeps an earlier
        // true.
        if (linkedNotebookGuid != null) isLinked = true
        noteInformationList = i.getParcelableArrayListExtra("EXTRA_MULTIPLE_NOTE_GUIDS")
        val startingGalleryResourceGuid = i.getStringExtra("EXTRA_MULTIPLE_NOTE_GUID_STARTING_URI")
        // A missing list gives size 0, so multipleNotes is false.
        multipleNotes = (noteInformationList?.size ?: 0) > 0

        // -1 when absent; the list branch or EXTRA_START_URI may replace it later.
        var imagePosition = i.getIntExtra("EXTRA_IMAGE_POSITION", -1)
        // a single note guid takes precedence over a list of notes
        if (noteGuid != null && multipleNotes) {
            multipleNotes = false
            noteInformationList = null
        }
        // With neither a guid nor a list, the method returns without an error dialog.
        if (noteGuid == null && !multipleNotes) {
            return
        }

        // Stays null unless one of the two branches fills it; null and empty both lead to the
        // error dialog further down.
        var uris: List<Uri>? = null
        // The run block is inline, so a return inside it leaves initializeAdapter itself.
        run {
            if (noteGuid != null) {
                var cursorHelper: NoteCursorList? = null
                var isNoteSharedOrBusiness = false
                var success = false
                try {
                    // An empty linked notebook guid selects the personal notes URI. Otherwise
                    // TagCursorAdapter, used here through the NoteCursorList type, reads the
                    // linked-note URI.
                    if (TextUtils.isEmpty(linkedNotebookGuid)) {
                        isNoteSharedOrBusiness = false
                        cursorHelper = NoteCursorList(account)
                        success = cursorHelper.loadAllUris((ProviderUris.NoteUris.notesUri).buildUpon().appendEncodedPath(noteGuid).build())
                    } else {
                        isNoteSharedOrBusiness = true
                        cursorHelper = TagCursorAdapter(account)
                        success = cursorHelper.loadAllUris((ProviderUris.LinkedNoteUris.daldaRoUri).buildUpon().appendEncodedPath(noteGuid).build())
                    }

                    // A load counts as failed when the cursor is empty or row 0's secondary text
                    // differs from the requested guid.
                    var cursor: NoteCursorList = cursorHelper!!
                    val count = cursor.count
                    if (count == 0) {
                        LOG.error("createNoteHelper()::Cursor is null or 0 length", null)
                        success = false
                    } else {
                        val returnedGuid = cursor.getSecondaryText(0)
                        if (noteGuid != returnedGuid) {
                            LOG.error("createNoteHelper()::Wrong note guid returned from NoteHelper", null)
                            success = false
                        }
                    }

                    // One retry. If EvernoteService reports a different, non-empty guid, noteGuid
                    // is replaced and the same kind of cursor is loaded again. The retry checks
                    // only the row count, not the returned guid.
                    if (!success) {
                        cursor.closeCursor()
                        // the guid we have may not be current? try getting the updated guid for this cursor
                        val newGuid = EvernoteService.getUpdatedGuid(account, noteGuid, 0)
                        // if this is not the current guid reset and try again
                        if (!TextUtils.isEmpty(newGuid) && newGuid != noteGuid) {
                            noteGuid = newGuid

                            if (!isNoteSharedOrBusiness) {
                                cursorHelper = NoteCursorList(account)
                                success = cursorHelper.loadAllUris((ProviderUris.NoteUris.notesUri).buildUpon().appendEncodedPath(noteGuid).build())
                            } else {
                                cursorHelper = TagCursorAdapter(account)
                                success = cursorHelper.loadAllUris((ProviderUris.LinkedNoteUris.daldaRoUri).buildUpon().appendEncodedPath(noteGuid).build())
                            }
                            cursor = cursorHelper!!

                            if (cursor.count == 0) {
                                LOG.error("createNoteHelper()::Cursor is still null or 0 length", null)
                                success = false
                            }
                        }
                    }

                    if (success) {
                        // Linked notes fetch their notebook restrictions with a blocking call on
                        // this worker thread. noteLocked comes from the built permissions'
                        // noUpdateContent, and the same object is kept in pageInfo.
                        val linkedNotebookRestrictions: NotebookRestrictions? = if (isNoteSharedOrBusiness) {
                            (NotePermissionHelper.getNotebookRestrictions(account, linkedNotebookGuid)
                                    .blockingGet() as NotebookRestrictions)
                                    .also {
                                        val notebookRestrictionsMap = HashMap<String, NotebookRestrictions>()
                                        notebookRestrictionsMap[linkedNotebookGuid!!] = it
                                    }
                        } else null

                        //set note permissions
                        noteLocked = NotePermissionHelper.buildPermissions(
                                cursor.getRestrictions(0),
                                linkedNotebookRestrictions, isNoteSharedOrBusiness
                        ).apply { pageInfo = this }.noUpdateContent
                    }

                    if (success) {
                        val cls = cursor.getContentClass(0)
                        // Only notes with an empty content class or the DALTETRO class are editable.
                        // The EXTRA_NOTE_NOT_EDITABLE extra can still turn this off later, but it
                        // can never turn it on.
                        editable = cls.isEmpty() || ContentClass.DALTETRO.value == cls
                        // prepareRow(0) is called before the resource query. The filter keeps only
                        // resources whose ink_signature is null.
                        cursor.prepareRow(0)
                        uris = cursor.getResourceUris(0, "ink_signature IS NULL ")
                    } else {
                        // The error dialog finishes the activity. The return leaves
                        // initializeAdapter through the inline run, and the finally block still
                        // releases the cursor helper.
                        LOG.error("createNoteHelper()::Some problem in DB creation", null)
                        showErrorDialog(R.string.operation_failed)
                        return
                    }

                } finally {
                    cursorHelper?.releaseResources()
                }

            } else {
                // Entries whose isSelected is true go to the linked-resources query; the rest go
                // to the personal query. Each group gets one placeholder per guid, with the values
                // bound separately. Example: three personal notes give "note_guid IN ( ?,?,? )".
                val noteInfoCount = noteInformationList!!.size
                val selectionArgs = StringBuilder()
                val linked_selectionArgs = StringBuilder()
                val selectionValues = ArrayList<String>()
                val linkedSelectionValues = ArrayList<String>()
                val selectionResult = ArrayList<Uri>()

                var selectArgsExist = false
                var linkedSelectedArgsExist = false
                var firstLinked = true
                var firstNotLinked = true
                for (j in 0 until noteInfoCount) {
                    val noteInfo = noteInformationList!![j]
                    if (noteInfo.isSelected) {
                        linkedSelectedArgsExist = true
                        linked_selectionArgs.append(if (firstLinked) "" else ",")
                        firstLinked = false
                        linked_selectionArgs.append("?")
                        linkedSelectionValues.add("${noteInfo.noteGuid}")
                    } else {
                        selectArgsExist = true
                        selectionArgs.append(if (firstNotLinked) "" else ",")
                        selectionArgs.append("?")
                        selectionValues.add("${noteInfo.noteGuid}")
                        firstNotLinked = false
                    }
                }

                // Index in selectionResult of the first resource whose guid equals the starting
                // guid. Personal results come first and linked ones after, each ordered by
                // note_guid. Example: 2 personal resources followed by a match in the first linked
                // row gives 2.
                var positionTarget = -1
                if (selectArgsExist) {
                    val selection = "note_guid IN ( $selectionArgs )"
                    // A null cursor is skipped, which simply contributes no URIs.
                    account.provider().query((ProviderUris.ResourceUris.resourcesUri), arrayOf("guid"), selection,
                            selectionValues.toTypedArray(), "note_guid")?.let { cursor ->
                        try {
                            if (cursor.moveToFirst()) {
                                do {
                                    val guid = cursor.getString(0)
                                    // The boolean marks the URI as personal (false) or linked
                                    // (true).
                                    selectionResult.add(ProviderUris.ResourceUriFactory.buildResourceUri(account.info().getUserId(), false, guid))
                                    if (startingGalleryResourceGuid != null && positionTarget == -1 && startingGalleryResourceGuid == guid) {
                                        positionTarget = selectionResult.size - 1
                                    }
                                } while (cursor.moveToNext())
                            }
                        } finally {
                            cursor.close()
                        }
                    }
                }

                if (linkedSelectedArgsExist) {
                    val selectionLinked = "note_guid IN ( $linked_selectionArgs )"

                    account.provider().query((ProviderUris.LinkedResourceUris.linkedResourcesUri), arrayOf("guid"),
                            selectionLinked, linkedSelectionValues.toTypedArray(), "note_guid")?.let { projectCursor ->
                        try {
                            if (projectCursor.moveToFirst()) {
                                do {
                                    val guid = projectCursor.getString(0)
                                    selectionResult.add(ProviderUris.ResourceUriFactory.buildResourceUri(account.info().getUserId(), true, guid))
                                    if (startingGalleryResourceGuid != null && positionTarget == -1 && startingGalleryResourceGuid == guid) {
                                        positionTarget = selectionResult.size - 1
                                    }
                                } while (projectCursor.moveToNext())
                            }
                        } finally {
                            projectCursor.close()
                        }
                    }
                }

                //exit if no images to display
                if (selectionResult.size > 0) {
                    uris = selectionResult
                    // The starting guid only overrides EXTRA_IMAGE_POSITION when it was found.
                    if (positionTarget != -1) {
                        imagePosition = positionTarget
                    }
                } else {
                    uris = null
                }
            }
        }

        // In the list branch editable is never assigned, so it keeps the value from an earlier
        // load.
        if (editable && i.getBooleanExtra("EXTRA_NOTE_NOT_EDITABLE", false)) {
            editable = false
        }
        if (uris == null || uris!!.size == 0) {
            LOG.error("notes uri is null or 0, exiting gallery", null)
            showErrorDialog(R.string.image_cannot_be_loaded)
        } else {
            // The values are copied into vals so the posted lambda sees what this load computed.
            val notes = uris
            val startPosition = imagePosition
            //This code needs to run on UI thread
            mActivity.runOnUiThread {
                // Runs later on the UI thread, so attachment is checked again.
                if (!isAttachedToActivity) return@runOnUiThread
                adapter!!.setItems(notes)
                // The adapter is attached only once; later reloads just swap its items.
                if (viewPager!!.adapter == null) {
                    viewPager!!.adapter = adapter
                }

                ViewAndStringUtils.logError(StringBuilder("initializeAdapter():: imagePosition = "), startPosition, LOG, null)

                // EXTRA_START_URI is consulted only when the position is 0 or less. So a stored
                // position of 0 can still be replaced by the start URI's position.
                var pos = startPosition
                if (pos <= 0 && overrideIntent?.hasExtra("EXTRA_START_URI") == true) {
                    LOG.debug("initializeAdapter():: EXTRA_START_URI = " + overrideIntent?.getParcelableExtra<Parcelable>("EXTRA_START_URI"), null)
                    pos = adapter!!.getItemPosition(overrideIntent?.getParcelableExtra<Parcelable>("EXTRA_START_URI"))
                    LOG.debug("initializeAdapter():: imagePosition from EXTRA_START_URI = $pos", null)
                }

                // Positions outside the item range leave the pager where it is. Example: with 4
                // items, -1 and 4 are both ignored.
                if (pos in 0..(notes!!.size - 1)) {
                    viewPager!!.currentItem = pos
                }
            }
        }
    }

    /**
     * Cancels any running timer and, when start is true, schedules a DelayedCheckTask after
     * DELAY_THRESHOLD_MS (5000 ms). Each Timer owns a thread, and cancel stops it.
     */
    fun resetProgressTimer(start: Boolean, clearLock: Boolean) {
        synchronized(timerLock) {
            if (progressTimer != null) {
                progressTimer!!.cancel()
                progressTimer = null
            }
            if (start) {
                progressTimer = Timer()
                progressTimer!!.schedule(DelayedCheckTask(this), DELAY_THRESHOLD_MS.toLong())
            }
        }
    }

    /**
     * Posted to the UI thread so worker threads can call it. The dialog shows only while the
     * fragment is attached.
     */
    fun startProgress() {
        mActivity.runOnUiThread {
            LOG.debug("startProgress", null)
            if (isAttachedToActivity) {
                progressDialog?.show()
            }
        }
    }

    /**
     * Called from onPageSelected. It sets the title, refreshes the menu and lock state, then
     * decides whether a loading dialog stays. Example: position 2 of 5 items titled "a.jpg" gives
     * "(3/5)a.jpg". A missing item gives an empty title.
     */
    fun takePageChangeAction(position: Int) {
        val currentAdapter = adapter
        val captionParts = arrayOf<String?>("", "")
        val data = currentAdapter!!.itemAt(position)
        if (data != null) {
            captionParts[0] = "(${position + 1}/" + currentAdapter.items.size + ")"
            captionParts[1] = data.displayName ?: data.fallbackName
        }

        setToolbarTitle(String.format("%s%s", (captionParts)[0], captionParts[1]))
        val imageData = currentAdapter.itemAt(position)

        // Without an item, only the menu and timer are refreshed; lock state and dialogs are left
        // as they are.
        if (imageData == null) {
            refreshToolbarMenu()
            resetProgressTimer(true, false)
            LOG.error("takePageChangeAction: data is null", null)
            return
        }

        // The lock is false unless pageInfo says content cannot be updated, and it is refreshed
        // before the menu so daltetro visibility follows it.
        noteLocked = false
        val tempPageInfo = pageInfo
        if (tempPageInfo != null && tempPageInfo.noUpdateContent) {
            noteLocked = true
        }
        refreshToolbarMenu()
        resetProgressTimer(true, false)

        // Pending is read while holding the item's monitor, the same object other code can lock
        // while it updates the item.
        val b = synchronized((imageData)) { imageData.pending }

        // A pending item shows the adapter's own loading dialog in place of the fragment's
        // progress dialog; otherwise that loading dialog is cancelled.
        if (b) {
            val adapterDialog = (currentAdapter).loadingDialog
            adapterDialog?.show()
            (currentAdapter.fragment).endProgress()
        } else {
            val adapterDialog = (currentAdapter).loadingDialog
            adapterDialog?.cancel()
        }

        // The page view may not exist yet; the progress dialog is then ended so it does not stay
        // up.
        val v = (viewPager!!).findViewAt(position)
        if (v == null) {
            endProgress()
            LOG.error("onPageSelected: view is null, cannot load hires", null)
            return
        }

        // The page view's tag is expected to hold its GalleryViewState.
        val viewState = v.tag as GalleryViewState?
        if (viewState == null) {
            LOG.error("onPageSelected: tag information is null, cannot load hires into:$v", null)
            endProgress()
            return
        }
        // Progress is ended here only when the view has not loaded and the item is not pending; in
        // the other cases this method leaves the dialog as it is.
        synchronized((viewState)) {
            if (!(viewState).isLoaded && !imageData.pending)
                endProgress()
        }
    }

    /**
     * Finishes first. When asked to, it then opens the note activity with the current LINKED_NB
     * and GUID, which may be a guid updated during loading.
     */
    override fun finishOrIntercept() {
        mActivity.finish()
        if (returnToNoteView) {
            val intent = Intent()
            intent.putExtra("LINKED_NB", linkedNotebookGuid)
            intent.putExtra("GUID", noteGuid)
            intent.setClass(mActivity.applicationContext, TaskNavigation.NoteRouter.noteActivityClass())
            launchIntentForResult(intent, -1)
        }
    }

    override fun getFragmentName(): String {
        return "GalleryFragment"
    }

    /**
     * Dialog id reported for this fragment.
     */
    override fun getDialogId(): Int {
        return 1200
    }

    override fun getToolbarMenuRes(): Int {
        return R.menu.gallery
    }

    @java.lang.Deprecated
    override fun shouldToolbarCastShadow(): Boolean {
        return false
    }

    /**
     * Every item is hidden until the adapter has items. Daltetro needs an item, editable, no lock,
     * skitchable and not pending. Share and download need an item, and download is also hidden
     * offline. OCR follows the account setting.
     */
    override fun onPrepareToolbarMenu(menu: Menu?) {
        optionsMenu = menu
        if (menu == null) {
            return
        }
        val menuItems = ToolbarUtils.getMenuItems(menu)

        val dataAvailable = adapter!!.items != null
        val data = if (dataAvailable) adapter!!.currentItem() else null

        for (item in menuItems) {
            if (!dataAvailable) {
                item.isVisible = false
                continue
            }

            when (item.itemId) {
                R.id.details -> {
                    if (data == null) {
                        item.isVisible = false
                    } else {
                        item.isVisible = true
                    }
                    if (item.itemId == R.id.download && NetworkUtils.isOffline(mActivity)) {
                        item.isVisible = false
                    }
                }

                R.id.daltetro -> {
                    if (data == null || !editable || noteLocked) {
                        item.isVisible = false
                    } else
                        item.isVisible = if (!data.skitchable) {
                            false
                        } else {
                            !data.pending
                        }
                }

                R.id.share, R.id.download -> {
                    if (data == null) {
                        item.isVisible = false
                    } else {
                        item.isVisible = true
                    }
                    if (item.itemId == R.id.download && NetworkUtils.isOffline(mActivity)) {
                        item.isVisible = false
                    }
                }

                R.id.ocr -> if (account.info().isOcrEnabled()) {
                    item.isVisible = true
                } else {
                    item.isVisible = false
                }
            }
        }
    }

    override fun getDefaultTitle(): String {
        return "GalleryFragment"
    }

    /**
     * Handles only a successful markup result; any other result goes to the superclass. A RESOURCE
     * extra is parsed into draftResource, and a parse error or missing URI is reported and ends
     * here without the dialog. Without the extra, the buttons fall back to markupResultUri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_MARKUP && resultCode == Activity.RESULT_OK) {
            //Markup end
            if (data != null) {
                if (data.hasExtra("RESOURCE")) {
                    val resJson = data.getStringExtra("RESOURCE")
                    if (resJson != null) {
                        try {
                            val json = JSONObject(resJson)
                            draftResource = DraftResource(json)
                            if (draftResource!!.uri == null) {
                                throw IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.")
                            }
                        } catch (e: Exception) {
                            LOG.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e)
                            ErrorReporter.report(WrappedException(e))
                            draftResource = null
                            return
                        }

                    }
                }
            }
            // Posted so it runs on the UI thread. An already-showing replace dialog is removed
            // first so only one is shown.
            mHandler.post {
                if (!isAttachedToActivity) return@post
                if (markupDialogShowing) {
                    removeDialog(DIALOG_REPLACE_RESOURCE)
                }
                showDialog(DIALOG_REPLACE_RESOURCE)
                markupDialogShowing = true
            }

        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The adapter is reset after a configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        adapter!!.reset(true)
    }

    /**
     * Builds the three dialogs that showDialog requests by id; any other id gives null.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        when (id) {

            // Positive overwrites the original resource with the marked-up image; negative appends
            // it as a new resource; cancelling asks whether to discard. Both buttons clear
            // markupDialogShowing so onResume will not bring the dialog back.
            DIALOG_REPLACE_RESOURCE -> return AlertDialog.Builder(mActivity)
                    .setTitle(R.string.replace_res_title)
                    .setCancelable(true)
                    .setPositiveButton(R.string.replace_res_btn) { dialog, which ->
                        markupDialogShowing = false
                        removeDialog(DIALOG_REPLACE_RESOURCE)
                        // Start processing in bg

                        Thread {
                            try {
                                if (!isAttachedToActivity) return@Thread


                                // Replacement runs only when the output URI has the file scheme;
                                // otherwise the thread just removes the progress dialog.
                                if ("file" == markupResultUri!!.scheme) {
                                    val activity = mActivity
                                    val isLinked = isLinked
                                    // The resource to overwrite is loaded from sourceUri. The
                                    // replacer is bound to the note, notebook and linked flag kept
                                    // when markup started.
                                    val resource = DraftResourceManager
                                            .loadResource(sourceUri!!, isLinked)
                                    val replacer = DraftResourceManager(
                                            noteGuid, linkedNotebookGuid,
                                            isLinked, account.info())
                                    // The parsed draft resource is preferred and cleared after one
                                    // use; otherwise the output file is wrapped in a new
                                    // DraftResource.
                                    if (draftResource != null) {
                                        replacer.replaceResource2(activity, resource, draftResource!!, account.info())
                                        draftResource = null
                                    } else {
                                        val destResource = DraftResource(markupResultUri!!, null, null)
                                        replacer.replaceResource2(mActivity, resource, destResource, account.info())

                                    }
                                }
                                removeDialog(PROGRESS_DIALOG_ID)

                            } catch (premiumEx: NoteSizeUpgradeableException) {
                                LOG.error("note size requires premium,", premiumEx)
                                mHandler.post {
                                    if (!isAttachedToActivity) return@post
                                    removeDialog(PROGRESS_DIALOG_ID)
                                    ErrorReporter.report(Exception("Hit NoteSizeRequiresUpgradeException in GalleryFragment's NegativeButton"))
                                }
                            } catch (sizeEx: NoteSizeLimitException) {
                                LOG.error("note size would exceed max length,", sizeEx)
                                mHandler.post {
                                    if (!isAttachedToActivity) return@post
                                    removeDialog(PROGRESS_DIALOG_ID)
                                    ToastUtils.showResourceAtGravity(R.string.note_size_exceeded, Toast.LENGTH_SHORT, 0)
                                }
                            } catch (e: Exception) {
                                LOG.error("replaceResource(),", e)
                                mHandler.post {
                                    if (!isAttachedToActivity) return@post
                                    removeDialog(PROGRESS_DIALOG_ID)
                                    if (mActivity != null) {
                                        ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                                    }
                                }
                            }
                        }.start()
                        // Shown right after the thread starts; every path in the thread removes
                        // it.
                        showDialog(PROGRESS_DIALOG_ID)
                    }.setNegativeButton(R.string.add_res_btn) { dialog, which ->
                        markupDialogShowing = false
                        removeDialog(DIALOG_REPLACE_RESOURCE)
                        // start processing in bg
                        Thread {
                            try {
                                if (!isAttachedToActivity) return@Thread
                                val uri_path = markupResultUri!!.toString()
                                var path: String
                                val slashloc = uri_path.indexOf("file:/")
                                path = if (slashloc != -1) {
                                    uri_path.substring(7)
                                } else {
                                    uri_path
                                }
                                // File.length is 0 for a missing file, and that value is still
                                // passed on to appendResource2.
                                val file_size = File(path).length()
                                // The old count becomes the new image's index; the reload after
                                // the save broadcast opens on it.
                                pendingImagePosition = adapter!!.count
                                val appender = DraftResourceManager(
                                        noteGuid,
                                        linkedNotebookGuid, isLinked,
                                        account.info())
                                val resource: DraftResource
                                if (draftResource != null) {
                                    resource = draftResource!!
                                    draftResource = null
                                } else {
                                    resource = DraftResource(markupResultUri!!, null, null)
                                }
                                // The size and the account's upgrade flag go to the appender along
                                // with the resource.
                                appender.appendResource2(mActivity, resource,
                                        file_size, account.info().canUpgrade())
                                removeDialog(PROGRESS_DIALOG_ID)
                            } catch (premiumEx: NoteSizeUpgradeableException) {
                                LOG.error("note size requires premium,", premiumEx)
                                // Each failure clears the pending position so later reloads return
                                // to the current page.
                                pendingImagePosition = -1
                                mActivity.runOnUiThread {
                                    if (!isAttachedToActivity) return@runOnUiThread
                                    removeDialog(PROGRESS_DIALOG_ID)
                                    ErrorReporter.report(Exception("Hit NoteSizeRequiresUpgradeException in GalleryFragment's NegativeButton"))
                                }
                            } catch (sizeEx: NoteSizeLimitException) {
                                LOG.error("note size would exceed max length,", sizeEx)
                                pendingImagePosition = -1
                                mActivity.runOnUiThread {
                                    if (!isAttachedToActivity) return@runOnUiThread
                                    removeDialog(PROGRESS_DIALOG_ID)
                                    ToastUtils.showResourceAtGravity(R.string.note_size_exceeded, Toast.LENGTH_SHORT, 0)
                                }
                            } catch (e: Exception) {
                                LOG.error("appendResource(),", e)
                                pendingImagePosition = -1
                                mHandler.post {
                                    if (!isAttachedToActivity) return@post
                                    removeDialog(PROGRESS_DIALOG_ID)
                                    if (mActivity != null) {
                                        ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                                    }
                                }

                            }
                        }.start()
                        showDialog(PROGRESS_DIALOG_ID)
                    }
                    .setOnCancelListener {
                        markupDialogShowing = false
                        showDialog(DIALOG_CONFIRM_DISCARD_MARKUP)
                    }.create()

            // OK discards the markup by closing; Cancel goes back to the replace dialog. Back also
            // discards.
            DIALOG_CONFIRM_DISCARD_MARKUP -> return AlertDialog.Builder(mActivity)
                    .setTitle(R.string.discard_markup_title)
                    .setMessage(R.string.discard_markup_text)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok) { dialog, which -> removeDialog(DIALOG_CONFIRM_DISCARD_MARKUP) }
                    .setNegativeButton(R.string.cancel) { dialog, which ->
                        removeDialog(DIALOG_CONFIRM_DISCARD_MARKUP)
                        showDialog(DIALOG_REPLACE_RESOURCE)
                    }.setOnCancelListener { removeDialog(DIALOG_CONFIRM_DISCARD_MARKUP) }
                    .create()

            // Not cancelable, so it stays until the background replace or append removes it.
            PROGRESS_DIALOG_ID -> {
                val dialog = ProgressDialog(mActivity)
                dialog.setMessage(mActivity.getString(R.string.saving))
                dialog.isIndeterminate = true
                dialog.setCancelable(false)
                return dialog
            }

            else -> return null
        }

    }

    /** The gallery hears the sync broadcasts that its configureSyncFilter names. */
    override fun configureSyncFilterIntentFilter(syncIntentFilter: IntentFilter?) {
        // A null filter is ignored; otherwise the same three actions are added.
        syncIntentFilter?.let { configureSyncFilter(it) }
    }

    /**
     * These are the actions handleExternalIntent handles.
     */
    override fun configureSyncFilter(filter: IntentFilter) {
        filter.addAction("com.obnevio.action.NOTE_UPLOADED")
        filter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
        filter.addAction("com.obnevio.action.NOTE_DELETED")
    }

    /**
     * Order matters. The progress dialog exists before startProgress, the adapter needs the pager,
     * saved state goes into overrideIntent before the load reads it, and only then is the load
     * submitted.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        progressDialog = ProgressDialog(mActivity)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setMessage(mActivity.getString(R.string.processing))

        val frame = inflater.inflate(R.layout.gallery_layout, container, false) as ViewGroup
        setToolbar(frame.findViewById<Toolbar>(R.id.toolbar))

        viewPager = frame.findViewById(R.id.gallery_view_pager)
        // The adapter's context comes from the container, which must not be null.
        adapter = GalleryAdapter(container!!.context, this, viewPager!!)
        // The 20 dp gap between pages is converted to pixels.
        val pageMargin = NetworkUtils.toPixels(PAGER_MARGIN_DP.toFloat())
        viewPager!!.pageMargin = pageMargin
        if (useLowMemory) {
            viewPager!!.offscreenPageLimit = 0
        } else {
            viewPager!!.offscreenPageLimit = 1
        }

        // Restores the page and markup state written by onSaveInstanceState. A result arriving
        // after recreation can still be applied, and the position reaches initializeAdapter
        // through overrideIntent, which must already be set.
        if (savedInstanceState != null && !savedInstanceState.isEmpty) {
            val pendingImagePosition: Int = savedInstanceState.getInt("EXTRA_IMAGE_POSITION", -1)
            if (pendingImagePosition != -1) {
                overrideIntent!!.putExtra("EXTRA_IMAGE_POSITION", pendingImagePosition)
            }

            var uriString: String? = savedInstanceState.getString("SRC_URL")
            if (uriString != null) {
                sourceUri = Uri.parse(uriString)
            }

            uriString = savedInstanceState.getString("DST_URL")
            if (uriString != null) {
                markupResultUri = Uri.parse(uriString)
            }

            draftResource = savedInstanceState.getParcelable("DST_RESOURCE")
        }

        mActivity.resources.getString(R.string.note_size_exceeded_detailed)

        shareUtils = ShareUtils(mActivity, account)

        // Shown before the load; the task's finally block dismisses it.
        startProgress()

        executor.submit {
            try {
                if (isAttachedToActivity) initializeAdapter()
            } catch (e: Exception) {
                LOG.error("error in initializing adapter,", e)
            } finally {
                endProgress()
            }
        }

        viewPager!!.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                takePageChangeAction(position)
            }
        })
        return frame
    }

    /**
     * The destroyed flag is set first so queued loads and task callbacks stop using the UI. The
     * method then clears caches, cancels the timer and details task, and stops the adapter's
     * executors and its own. shutdownNow interrupts running work.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyed = true

        adapter!!.imageCache.evictAll()
        if (progressTimer != null) progressTimer!!.cancel()
        if (detailsTask != null) detailsTask!!.cancel(true)

        adapter?.let {
            (it).loadingDialog?.cancel()
            synchronized(it.imageCache) {
                it.imageCache.evictAll()
            }
            it.executor.shutdownNow()
            it.loadExecutor?.shutdownNow()
        }

        progressDialog?.dismiss()
        shareUtils?.onDestroy2()
        executor.shutdownNow()
    }

    /**
     * Every action needs the current item; without one the user gets a toast and the event is
     * consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val data = adapter!!.currentItem()
        if (data == null) {
            LOG.error("onOptionsItemSelected() item data = null", null)
            ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_SHORT, 0)
            return true
        }

        when (item.itemId) {

            R.id.ocr -> {
                // The result callback is cleared before the image URI string is handed to OCR.
                OcrManager.getInstance().setResultCallback(null)
                OcrManager.getInstance().processImageUri(data.uri.toString())
                Tracker2.trackEvent("note", "click_ocr_btn", "photo_preview", null)
                return true
            }

            R.id.share -> {
                LOG.info("handleShare::", null)
                // Any running share is cancelled and a fresh ShareUtils is used, after the old
                // one's onDestroy2.
                if (shareTask != null) shareTask!!.cancel(true)
                shareUtils?.onDestroy2()
                shareUtils = ShareUtils(mActivity, account)

                shareTask = object : AsyncTask<Uri, Void, Uri?>() {

                    override fun onCancelled() {
                        endProgress()
                    }

                    override fun onPreExecute() {
                        super.onPreExecute()
                        startProgress()
                    }

                    // The varargs are ignored; the item captured from the menu click supplies the
                    // file path for a read-only content URI.
                    override fun doInBackground(vararg urisVararg: Uri): Uri? {
                        val uri = data.uri
                        return if (uri != null) {
                            val uriHelper = ComponentLocator.find(this@GalleryFragment, ApplicationComponent::class.java)
                                    .sharingUriHelper()
                            uriHelper.createContentUri(File(data.filePath), SharingUriHelper.AccessMode.READ)
                        } else {
                            null
                        }
                    }

                    override fun onPostExecute(permUri: Uri?) {
                        if (!destroyed && isAttachedToActivity) {
                            endProgress()
                            if (permUri != null) {
                                val dataMime = data.mime

                                val shareIntent = Intent()
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                // Data without a MIME type is treated as image/jpeg.
                                val mime = if (dataMime != null) dataMime else "image/jpeg"

                                var weChatFileProviderUri: Uri? = null
                                // Text types share the URI string as text. Other types copy the
                                // file into the external cache under its display name and share a
                                // FileProvider URI for that copy, with read access also granted to
                                // one named package.
                                if (mime.contains("text")) {
                                    shareIntent.action = Intent.ACTION_SEND
                                    shareIntent.type = mime
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, permUri.toString())
                                } else {
                                    val filePath = data.filePath
                                    val displayName = data.displayName
                                    // An empty path or display name means no cache copy can be
                                    // made, so the user sees the share failure.
                                    if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(displayName)) {
                                        endProgress()
                                        shareUtils!!.showShareFailure()
                                        return
                                    }
                                    val file = File(filePath)
                                    val shareFileInCache = File(mActivity.externalCacheDir, displayName!!)
                                    FileUtils.copyFile(file, shareFileInCache)

                                    //文件生成
                                    weChatFileProviderUri = FileProvider.getUriForFile(mActivity, "com.obnevio.oldEverTask", shareFileInCache)

                                    mActivity.grantUriPermission("com.tencent.mm", weChatFileProviderUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    shareIntent.action = Intent.ACTION_SEND
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, weChatFileProviderUri)
                                    shareIntent.type = mime
                                }

                                shareUtils!!.showShareChooser(shareIntent, true, null, null, mime, weChatFileProviderUri)
                            } else {
                                endProgress()
                                shareUtils!!.showShareFailure()
                            }
                        }
                    }
                }
                (shareTask as AsyncTask<Uri, Void, Uri?>).execute()
                return true
            }

            R.id.details -> {
                LOG.info("handleDetails::uri " + data.uri, null)
                // A running details task is cancelled before a new one starts.
                if (detailsTask != null) detailsTask!!.cancel(true)
                detailsTask = object : AsyncTask<Void, Void, Array<CharSequence>>() {
                    override fun onCancelled() {
                        endProgress()
                    }

                    override fun onPreExecute() {
                        super.onPreExecute()
                        startProgress()
                    }

                    override fun doInBackground(vararg params: Void): Array<CharSequence> {
                        val r = mActivity.resources
                        // Four lines: title, type, date taken and location, each prefixed by its
                        // label.
                        val items = arrayOf<CharSequence>("", "", "", "")
                        items[0] = (r.getString(R.string.title)
                                + ": " + (data.displayName ?: data.fallbackName))
                        val mime = data.mime
                        // Only the part after the slash is used, upper-cased. Example:
                        // "image/jpeg" gives "JPEG". "image/" and "png" keep the whole string,
                        // giving "IMAGE/" and "PNG".
                        val mimeType = if (mime != null) {
                            val idx = mime.indexOf('/')
                            if (idx != -1) {
                                if (idx + 1 < mime.length)
                                    mime.substring(idx + 1).toUpperCase()
                                else
                                    mime.toUpperCase()
                            } else {
                                mime.toUpperCase()
                            }
                        } else {
                            ""
                        }

                        items[1] = r.getString(R.string.type) + ": " + mimeType
                        val fmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                        // A dateTaken of 0 shows as date unknown.
                        if (data.dateTaken != 0L) {
                            items[2] = (r.getString(R.string.taken_on) + ": "
                                    + String.format("%s", fmt.format(Date(data.dateTaken))))
                        } else {
                            items[2] = (r.getString(R.string.taken_on) + ": "
                                    + r.getString(R.string.date_unknown))
                        }

                        var city: String? = null
                        val lat = data.latitude
                        val lng = data.longitude

                        val context = mActivity.applicationContext

                        // A coordinate of exactly 0,0 counts as no location, and the geocoder is
                        // skipped.
                        if (lat != 0.0 || lng != 0.0) {
                            var err: Exception? = null
                            var address: Address? = null
                            try {
                                val gc = Geocoder(context)
                                // Without a Geocoder service results stay null, and the location
                                // falls back to unknown.
                                val results = if (Geocoder.isPresent()) gc.getFromLocation(lat, lng, 1) else null
                                if (results != null && !results.isEmpty()) {
                                    address = results[0]
                                }
                            } catch (ex: Exception) {
                                // Geocoder errors are logged here. err is set only when that
                                // logging itself throws, so a lookup failure still reaches the
                                // location unknown fallback.
                                try {
                                    LOG.error(ex.toString(), ex)
                                } catch (innerEx: Exception) {
                                    err = innerEx
                                }

                            }

                            run {
                                if (err == null && address != null) {
                                    try {
                                        city = address.getAddressLine(0)

                                        if (city == null || "null" == city) {
                                            city = address.thoroughfare
                                        }

                                        if (city == null || "null" == city) {
                                            city = address.featureName
                                        }
                                    } catch (innerEx: Exception) {
                                        err = innerEx
                                    }

                                }
                            }

                            if (err != null) {
                                LOG.error(err.toString(), err)
                            }
                        }

                        // Nothing usable shows as location unknown.
                        if (city == null || city!!.isEmpty()) {
                            city = r.getString(R.string.location_unknown)
                        }

                        items[3] = (r.getString(R.string.location) + ": "
                                + city)
                        return items
                    }

                    // A dialog lists the four lines; null items give a failure toast instead.
                    override fun onPostExecute(items: Array<CharSequence>?) {
                        if (!destroyed && isAttachedToActivity) {
                            endProgress()
                            if (items != null) {
                                val r = mActivity.resources
                                val builder = AlertDialog.Builder(mActivity)
                                builder.setTitle(r.getString(R.string.details))
                                builder.setItems(items, null)
                                builder.setNeutralButton(R.string.details_ok, null)
                                builder.show()
                            } else {
                                ToastUtils.showResourceAtGravity(R.string.details_failure, Toast.LENGTH_SHORT, 0)
                            }
                        }
                    }
                }
                detailsTask!!.execute()
                return true
            }

            R.id.download -> {
                // Export gets the item URI, note guid and linked flag.
                prepareSingleExportIntent(account, data.uri.toString(),
                        noteGuid, data.linked)
                return true
            }

            // Resolves a provider URI for the page off the UI thread, then starts markup. Example:
            // a fallbackName of "abc" gives <notes or linked notes URI>/<noteGuid>/resources/abc.
            // The hash lookup is used only when the fallbackName is empty.
            R.id.daltetro -> {
                object : AsyncTask<GalleryPageItem, Void, GalleryPageItem?>() {
                    override fun onPreExecute() {
                        progressDialog!!.show()
                    }

                    override fun doInBackground(vararg params: GalleryPageItem): GalleryPageItem? {
                        if (params.isNotEmpty()) {
                            val pageItem = params[0]
                            // Every "/data" in the item URI is removed before the hash lookup.
                            val resUri = Uri.parse(pageItem.uri!!.toString().replace("/data", ""))
                            val notesUri: Uri = if (pageItem.linked) ProviderUris.LinkedNoteUris.daldaRoUri else ProviderUris.NoteUris.notesUri
                            pageItem.resolvedUri = Uri.withAppendedPath(notesUri,
                                    noteGuid + "/resources/" + if (TextUtils.isEmpty(pageItem.fallbackName))
                                        DraftResourceLookup.getResourceHash(account, resUri)
                                    else pageItem.fallbackName)

                            return pageItem
                        }

                        return null
                    }

                    override fun onPostExecute(pageItem: GalleryPageItem?) {
                        super.onPostExecute(pageItem)
                        // The progress dialog is hidden before markup starts, and a null item
                        // starts nothing.
                        progressDialog!!.hide()

                        if (pageItem != null) {
                            handleDaltetro(pageItem)
                        }
                    }
                }.execute(data)

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // The replace dialog is rebuilt if it was up when the fragment paused.
        if (markupDialogShowing) {
            removeDialog(DIALOG_REPLACE_RESOURCE)
            showDialog(DIALOG_REPLACE_RESOURCE)
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // Every position, including 0, is saved so a restore reopens the same page.
        bundle.putInt("EXTRA_IMAGE_POSITION", viewPager!!.currentItem)
        // The markup fields are saved only when set; onCreateView restores each one.
        if (sourceUri != null) {
            bundle.putString("SRC_URL", sourceUri!!.toString())
        }
        if (markupResultUri != null) {
            bundle.putString("DST_URL", markupResultUri!!.toString())
        }
        if (draftResource != null) {
            bundle.putParcelable("DST_RESOURCE", draftResource)
        }
        super.onSaveInstanceState(bundle)
    }

    /**
     * Removes cache entries, keyed by position, for pages whose view is a
     * SubsamplingScaleImageView.
     */
    override fun onStop() {
        super.onStop()
        val currentAdapter = adapter
        if (currentAdapter != null) {
            if (currentAdapter.imageCache != null) {
                for (i in 0 until currentAdapter.count) {
                    val v = viewPager!!.findViewAt(i)
                    if (v is SubsamplingScaleImageView) {
                        currentAdapter.imageCache.remove(i)
                    }
                }
            }
        }
    }

    /**
     * Runs on the Timer's own thread DELAY_THRESHOLD_MS after resetProgressTimer schedules it, and
     * returns at once if the fragment is detached.
     */
    class DelayedCheckTask(private val fragment: GalleryFragment) : TimerTask() {
        override fun run() {
            if (!fragment.isAttachedToActivity) return
            // only re-checks the attachment on the main thread
            fragment.mHandler.post {
                fragment.isAttachedToActivity
            }
        }
    }

    companion object {
        protected val LOG = Logger2.forClass(GalleryFragment::class.java)

        /**
         * Matched in onActivityResult for the markup activity's result.
         */
        private const val REQUEST_CODE_MARKUP = 2
        /**
         * Ids 307 to 309 select the dialogs built in onCreateDialog.
         */
        private const val DIALOG_REPLACE_RESOURCE = 307
        private const val DIALOG_CONFIRM_DISCARD_MARKUP = 308
        private const val PROGRESS_DIALOG_ID = 309
        /**
         * Milliseconds before DelayedCheckTask runs.
         */
        private const val DELAY_THRESHOLD_MS = 5000
        /**
         * Gap between pager pages, converted to pixels in onCreateView.
         */
        private const val PAGER_MARGIN_DP = 20
    }
}
