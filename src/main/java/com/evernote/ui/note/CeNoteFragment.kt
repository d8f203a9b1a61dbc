package com.evernote.ui.note

import android.animation.Animator
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.Html
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.CheckResult
import androidx.annotation.Keep
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import eventbus.BadgeNotifier
import app.ui.PdfExporter
import app.ui.PreferenceHelper
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.UserInfo
import com.evernote.asynctask.AsyncTaskListener
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.asynctask.NoteLinkAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.audio.AudioController
import com.evernote.audio.AudioPlayerUI
import com.evernote.client.AccountComponent
import com.evernote.client.EvernoteService
import com.evernote.client.SharedNotebookRecord
import com.evernote.client.PrivilegeConverter
import com.evernote.client.MessageSyncService
import com.evernote.client.tracker.Tracker2
import com.evernote.crypto.DecryptionRequest
import com.evernote.help.ExpiringValue
import com.evernote.help.TimeThreshold
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.BaseDraft
import com.evernote.note.composer.draft.NoteFlags
import com.evernote.note.composer.richtext.FindHelper
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.jsexec.AttachmentCe
import com.evernote.note.composer.richtext.jsexec.CeCommandDialog
import com.evernote.note.composer.richtext.jsexec.RightDrawerCeMenuActivity
import com.evernote.note.composer.richtext.jsexec.TabletRightDrawerCeMenuActivity
import com.evernote.publicinterface.ProviderUris
import com.evernote.sharing.qzone.QzonePresenter
import com.evernote.sharing.qzone.QzoneHost
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.NotebookPickerActivity
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.gallery.GalleryActivity
import com.evernote.ui.helper.AttachmentAdapter
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryNoteRequest
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.note.noteversion.HistoryListActivity
import com.evernote.ui.phone.DrawerNoteViewActivity
import com.evernote.ui.skittles.SwipeTracker
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.util.ActivityUtils
import com.evernote.util.TabletDetector
import com.evernote.util.ErrorReporter
import com.evernote.util.FeatureAvailabilityChecker
import com.evernote.util.Global
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToolbarUtils
import com.evernote.util.MimeUtil
import com.evernote.util.ThreadHelper
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.c2t.C2tViewHelper
import com.obnevio.c2t.EtExportManager
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity
import com.obnevio.main.activity.MainActivity
import com.obnevio.note.composer.richtext.ce.event.ConvertResult
import com.obnevio.oldEverTask.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.websocket.bean.WebSocketCoSpaceBean
import config.ConfigurationManager
import app.breadcrumb.Breadcrumbs
import decrypt.DecryptionHelper
import component.ComponentLocator
import app.draft.NoteMetaLoader
import com.evernote.ui.helper.NotePermissionHelper
import app.log2.LogRouter
import android.utils.isLandscape
import android.utils.getThemeColor
import io.reactivex.plugins.RxJavaPlugins
import app.support.DragDropHelper
import app.support.DropCallback
import app.model.NotebookRestrictions
import io.reactivex.schedulers.Schedulers
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import io.reactivex.internal.operators.single.SingleCreate
import app.syvotro.PresenceEvent
import app.syvotro.SyvoTroManager
import logging.Logger2
import httpcallback.HttpCallback2
import httpclient.HttpClient
import app.animation.OnceAnimationListener
import app.account.ServiceLevel
import app.types.ResultCallback
import query.OptionalValue
import notes.ClipboardUtils
import notes.NoteLinks
import app.paywall.PayWallDiscountHelper
import quatelin.QuateLinApi
import quatelin.QuateLinRemote
import app.account.NoteRestrictions
import app.content.ContentClassConstants
import app.prilator.TaskNavigation
import app.errors2.ErrorDetail
import com.evernote.ui.helper.BootstrapManager
import io.reactivex.Maybe
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import space.SpaceQuota
import app.summary.SummaryClient
import app.summary.SummaryListener
import editor.EditorType
import io.reactivex.android.schedulers.AndroidSchedulers
import upsell.UpgradeDialog
import ui.UpgradePaywallDialog
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import editstate.EditStateProvider
import tracking.event.CustomDimension
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.Arrays
import java.util.concurrent.Callable

/**
 * The scroll-listener part drives the edit skittle's hiding from onScrollChanged, and the
 * QzoneHost part is served by shareToQzone and dialog 3440. The class is open, and several methods
 * test `this` against SuperNoteFragment or VersionDetailFragment to change which buttons, messages
 * or edit rights apply, so those subclasses get different behaviour from the same code here.
 */
open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.OnScrollChangedListener,
    QzoneHost {

    /**
     * The undo/redo container and its two buttons are found in onCreateView. Most uses dereference
     * them with !!, so nothing may reach them before the view exists.
     */
    var undoRedoContainer: View? = null
    var undoButton: View? = null
    var redoButton: View? = null

    /**
     * Built in onCreateView from the saved bundle and null before that, which is why every caller
     * tests it first.
     */
    @JvmField
    protected var findInNoteControl: FindInNoteControl? = null
    /**
     * Made lazily by shareToQzone. Dialog 3440 is built from it with !!, so that dialog may only
     * be shown after shareToQzone has run once.
     */
    private var qzonePresenter: QzonePresenter? = null
    /**
     * Wraps the audio_player view found in onCreateView; openAttachmentUri plays inline audio
     * through it and onDestroy releases it.
     */
    private var audioPlayer: AudioController? = null
    /**
     * Made once by getNavigationIcon and then reused, so that removeCallbacks can find and drop a
     * pending icon update before a new one is posted 200 ms out.
     */
    private var menuIconUpdateRunnable: Runnable? = null

    /**
     * Inflated in createContentView. Its locked, hidden and read-only states are set by
     * updateEditSkittleAppearance, onScrollChanged, startEditing and onEditSkittleRequested.
     */
    @JvmField
    protected var editSkittle: EditSkittle? = null
    /**
     * Tracks scroll offsets for onScrollChanged, which asks it whether the skittle should hide and
     * resets it after acting on an answer.
     */
    private var skittleController: SwipeTracker? = null
    /**
     * Non-null while captureOverflowButton waits for the overflow button to appear. It is set back
     * to null once the button is hooked, so a later call installs a fresh listener; while it is
     * non-null further calls do nothing.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Parent of the edit skittle; the undo/redo hide animation slides this group down and back,
     * and hideBottomBar hides it.
     */
    @JvmField
    protected var skittleContainer: ViewGroup? = null
    /**
     * Registered for connectivity changes in onCreate and unregistered in onDestroy; each change
     * reruns updateSummaryMenuItem.
     */
    private var connectivityReceiver: ConnectivityReceiver? = null

    /**
     * Whether the note is in the public-notes feed. applyPublishState writes it on the main
     * thread; getSendIcon, prepareMenuItem and the note_view_send action read it.
     */
    @JvmField
    var isPublished = false

    /**
     * Progress for an RTE conversion. showConvertingDialog creates it once and reuses it;
     * dismissProgressDialog, onConvertSaveDone and onRteConversionResult close it.
     */
    @JvmField
    protected var progressDialog: ProgressDialog? = null
    /**
     * Remembered by prepareMenuItem so that the connectivity receiver can rerun
     * updateSummaryMenuItem without waiting for a menu pass. It stays null until the summary item
     * has been prepared once, and then the update does nothing.
     */
    private var summaryMenuItem: MenuItem? = null
    /**
     * Built on the first call of showNoAccessDialog and reused after that.
     */
    private var noAccessDialog: AlertDialog? = null

    /**
     * Holds the payload stored by showDecryptDialog and the password given to setDecryptPassword;
     * applyDecryptedText decrypts with both.
     */
    @JvmField
    var decryptionHelper: DecryptionHelper = DecryptionHelper()
    /**
     * True while CE is out of read-only mode for the user; only setIsUserEditing writes it, and
     * onSaveInstanceState keeps it.
     */
    private var userEditing = false
    /**
     * True between entering edit mode from the UI (startEditing with fromUi, or setNewNote for a
     * new note) and exitEditMode or a save that returns to view mode.
     */
    private var inEditMode = false
    /**
     * Cached answer of shouldSkipViewMode; handleCustomSave sets it to true when there was nothing
     * to save.
     */
    private var skipViewMode = false
    /**
     * Guards scheduleAutoSave: true means an auto-save runnable is already posted.
     * scheduleAutoSave sets it when posting, cancelAutoSave clears it, and the reload override
     * also resets it to false.
     */
    private val autoSaveTimer: ExpiringValue<Boolean> = object : ExpiringValue<Boolean>(3000L, null) {
        override fun reload() {
            setValue(false)
        }
    }
    /**
     * Set by onTextSizeOverLimit and not cleared anywhere in this class; it makes isReadOnly true
     * and selects the size-limit read-only message.
     */
    private var textSizeOverLimit = false
    /**
     * Read in onCreateView from the owner intent's pad-land extra; onContentLoaded uses it to post
     * PadLandEditRunnable.
     */
    private var launchedFromPadLand = false
    /**
     * Asks for a note reload at the next chance: onResume runs asyncRefreshNote, and the answer to
     * request 120 reloads the draft. handleSyncEvent and openTemplateGallery set it.
     */
    private var reloadOnResume = false
    /**
     * Set once a note link has been opened from this note; a later SAVE_NOTE_DONE for this note
     * then schedules a reload on return.
     */
    private var noteLinkOpened = false
    /**
     * onOverflowButtonClick opens the drawer only when this has expired and then touches it, so a
     * second tap within 1000 ms of the last open is ignored.
     */
    private val overflowClickLimiter = TimeThreshold(1000L)

    /** Applies a note-lock answer: the note turns editable when the lock is held, read-only otherwise. */
    @JvmField
    protected val lockCallback = SyvoTroManager.SyvoTroCallback { event ->
        mHandler.post {
            // Status 1 is the only answer handled as success; a null event or any other status
            // goes to handleAlreadyLocked, which picks the dialog to show. The answer is posted to
            // the handler because lock answers may come from another thread.
            if (event != null && event.status == 1) onLockAcquired() else handleAlreadyLocked()
        }
    }

    /**
     * Answers publish questions: checkExists on every resume and through refreshPublishState, and
     * unpublish from the send menu's confirm button.
     */
    @JvmField
    protected var noteRequester: QuateLinApi = QuateLinRemote()

    @JvmField
    protected var convertingToRte = false

    /**
     * Set by convertManually. onRteConversionResult reads it to choose the tracking names and
     * whether the share that triggered the conversion goes on.
     */
    @JvmField
    protected var isManualConversion = false

    /**
     * Lets shareOnce call the parent's share only once; showRteConvertDialog clears it before each
     * prompt so the next result can share again.
     */
    @JvmField
    protected var conversionPending = false

    /** The restrictions of a personal note's notebook, read with the note's row (see linkedNotebookRestrictions). */
    private var notebookRestrictions: NotebookRestrictions? = null

    /** Set while a clip of the note's source page runs; clip again then offers to cancel it. */
    private var clipInProgress = false

    /** The ids of the menu items that the action bar shows as buttons, not in the overflow. */
    private val actionBarItemIds: List<Int>
        get() = ToolbarUtils.getMenuItems(optionsMenu).filter { (it as? MenuItemImpl)?.isActionButton == true }
            .map { it.itemId }

    /**
     * Posted by scheduleAutoSave five minutes out. It does nothing once the activity has exited or
     * a discard is running, and it saves only when the menu icon is CHECK (keyboard up, user
     * editing or changes waiting) and save-and-continue is enabled.
     */
    private val autoSaveRunnable: Runnable = Runnable {
        val activity = mActivity
        if (activity != null && !(activity as EvernoteFragmentActivity).isExited() && !isDiscarding) {
            LOG.debug("AUTO SAVE RUNNABLE STARTING ", null)
            if (getMenuIconState() == MaterialMenuDrawable.IconState.CHECK) {
                if (isSaveAndContinueEnabled()) {
                    // Marked before autoSave so that getMenuIconState stops counting the changes
                    // as pending while this save runs.
                    saveRequested.set(true)
                    Breadcrumbs.log("AUTO SAVE IN PROGRESS")
                    LOG.debug("AUTO SAVE IN PROGRESS", null)
                    autoSave(false)
                }
            }
            Breadcrumbs.log("AUTO SAVE DONE")
            LOG.debug("AUTO SAVE DONE", null)
        }
    }

    /**
     * Ends the undo/redo fade-out: the container turns invisible, the skittle group slides down by
     * the container's height over 200 ms, then snaps back to 0 while the container becomes GONE.
     * Example: with a 48 px container the skittle moves 48 px down, so when the container's space
     * is freed the skittle is already where it lands. updateUndoRedoVisibility cancels this
     * listener when the buttons must show again.
     */
    @JvmField
    protected val onSkittleAnimationListener: OnceAnimationListener = object : OnceAnimationListener() {
        override fun onAnimationCompleted(animation: Animation) {
            undoRedoContainer!!.visibility = View.INVISIBLE
            val group = skittleContainer
            if (group != null) {
                group.animate().setDuration(200L).translationY(undoRedoContainer!!.height.toFloat())
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animator: Animator) {
                            skittleContainer!!.translationY = 0.0f
                            undoRedoContainer!!.visibility = View.GONE
                        }

                        override fun onAnimationCancel(animator: Animator) {}

                        override fun onAnimationRepeat(animator: Animator) {}

                        override fun onAnimationStart(animator: Animator) {}
                    }).start()
            }
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }

    /**
     * Posted by updateUndoRedoVisibility after Pref.UNDO_REDO_HIDE_DELAY. If the buttons are no
     * longer visible it does nothing; otherwise it starts the slow fade, and
     * onSkittleAnimationListener finishes the hide.
     */
    private val hideUndoRedoRunnable: Runnable = Runnable {
        if (undoRedoContainer!!.visibility != View.VISIBLE) {
            return@Runnable
        }
        val animation = AnimationUtils.loadAnimation(appContext, R.anim.fade_out_slow)
        animation.setAnimationListener(onSkittleAnimationListener)
        undoRedoContainer!!.startAnimation(animation)
    }

    /**
     * Posted 2000 ms after onResume for notes that are neither RTE nor linked. It hides the chrome
     * only when the user is not interacting, and then drops any other queued copy of itself; while
     * the user interacts it does nothing and is not posted again.
     */
    @JvmField
    protected val hideToolbarRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!isUserInteracting()) {
                mHandler.removeCallbacks(this)
                updateChromeVisibility(false)
            }
        }
    }

    /**
     * Drop handler for the scroll view (text/uri-list). Only items with a URI are attached; an
     * item without text is named by the current time in ms. The returned value is that of the last
     * URI item, so an earlier success followed by a failed attach reports false.
     */
    private val dragListener: DropCallback = object : DropCallback {
        override fun onDrop(items: List<DragDropHelper.DragItem>): Boolean {
            LOG.debug("mDragListener.onDropEvent():: $items", null)
            var attached = false
            for (item in items) {
                if (item.uri != null) {
                    LOG.debug("mDragListener.onDropEvent():: URI found! attempting to attach " + item.uri, null)
                    val text = item.text
                    val name = text?.toString() ?: ("" + System.currentTimeMillis())
                    attached = handleDragAndDropUri(item.mimeType, name, item.uri)
                    continue
                }
                LOG.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.", null)
            }
            LOG.debug("mDragListener.onDropEvent():: returning $attached", null)
            if (attached) {
                Tracker2.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
            }
            return attached
        }
    }

    /**
     * Drop handler on the composer for text/plain, active only while plain text is being edited.
     * Non-blank text wins: the last such item is inserted and every URI is then ignored; with no
     * text, each URI is attached under the name "attachment".
     */
    private val editBoxDragListener: DropCallback = object : DropCallback {
        override fun onDrop(items: List<DragDropHelper.DragItem>): Boolean {
            LOG.debug("mEditBoxDragListener.onDropEvent():: $items", null)
            if (!isPlainTextEditing) {
                LOG.debug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.", null)
                return false
            }
            val uris = ArrayList<Uri>()
            val mimeTypes = ArrayList<String>()
            var text: String? = null
            for (item in items) {
                val itemText = item.text
                if (itemText != null && itemText.toString().trim().isNotEmpty()) {
                    LOG.debug("mEditBoxDragListener.onDropEvent():: found text", null)
                    text = item.text.toString()
                    continue
                }
                if (item.uri != null) {
                    LOG.debug("mEditBoxDragListener.onDropEvent():: found URI.", null)
                    mimeTypes.add(item.mimeType)
                    uris.add(item.uri)
                }
            }
            var attached = false
            if (text != null) {
                attached = composer.insertText(text)
                LOG.debug("mEditBoxDragListener.onDropEvent():: attaching text", null)
            } else if (uris.isNotEmpty()) {
                var lastAttached = false
                for (i in uris.indices) {
                    lastAttached = handleDragAndDropUri(mimeTypes[i], "attachment", uris[i])
                    LOG.debug("mEditBoxDragListener.onDropEvent():: attaching uri", null)
                }
                // As in dragListener only the last URI's outcome counts: attach results ok, ok,
                // fail give false and skip the tracking event.
                attached = lastAttached
            } else {
                LOG.debug("mEditBoxDragListener.onDropEvent():: nothing to attach", null)
            }
            if (attached) {
                Tracker2.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
            }
            LOG.debug("mEditBoxDragListener.onDropEvent():: returning $attached", null)
            return attached
        }
    }

    /**
     * Set in the constructor, so the callbacks exist before any lifecycle method of the fragment
     * runs.
     */
    init {
        composerCallbacks = ComposerEvents()
    }

    /**
     * Builds the non-cancelable "note in use" dialog used for 3428 and, through createLockDialog
     * and handleAlreadyLocked, for 3378. Outside a co-space and not in a SuperNoteFragment, 3428
     * offers only "edit anyway", while other ids offer "edit anyway" or cancel, where cancel
     * discards and leaves edit mode. In a co-space or a SuperNoteFragment the single button
     * discards and leaves edit mode.
     */
    private fun buildLockUserEditingDialog(dialogId: Int): Dialog {
        LOG.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog", null)
        val builder = AlertDialog.Builder(mActivity)
            .setTitle(R.string.note_in_use)
            .setMessage(R.string.dlg_show_lock_desc_user).setCancelable(false)
        if (TextUtils.isEmpty(coSpaceId) && this !is SuperNoteFragment) {
            if (dialogId == 3428) {
                builder.setPositiveButton(R.string.ok) { _, _ ->
                    Tracker2.trackEvent("note", "note_action", "edit_anyway", 0L)
                    betterRemoveDialog(dialogId)
                    // Takes over the lock, then refreshes editability; updateEditable posts to the
                    // handler, so the composer changes state after this click has returned.
                    takeOverLock()
                    updateEditable(false)
                }
            } else {
                builder.setNegativeButton(R.string.dlg_show_lock_action_now) { _, _ ->
                    Tracker2.trackEvent("note", "note_action", "edit_anyway", 0L)
                    betterRemoveDialog(dialogId)
                    takeOverLock()
                    updateEditable(false)
                }.setPositiveButton(R.string.cancel) { _, _ ->
                    try {
                        // A failure while discarding is logged and swallowed so the button's click
                        // still completes.
                        discardChangesAndExitEditMode()
                    } catch (e: Throwable) {
                        LOG.error(e, e)
                    }
                }
            }
        } else {
            builder.setPositiveButton(R.string.scheme_dialog_ok) { _, _ ->
                try {
                    discardChangesAndExitEditMode()
                } catch (e: Throwable) {
                    LOG.error(e, e)
                }
            }
        }
        return builder.create()
    }

    /**
     * Pushes the current item states to the drawer, but only when the activity Global.visibility
     * reports on screen is that drawer.
     */
    private fun updateDrawerMenu() {
        val activity = Global.visibility()?.activity
        if (activity is RightDrawerCeMenuActivity) {
            activity.applyMenuItemStates(getMenuItemStates())
        }
    }

    /**
     * Lets the right drawer stand in for the system overflow menu: a global layout listener looks
     * for the overflow button by its content description and hooks its clicks. It is called from
     * onResume and onConfigurationChanged; the null check keeps a single listener pending at a
     * time.
     */
    private fun captureOverflowButton() {
        if (globalLayoutListener == null) {
            val description = mActivity.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description)
            val decorView = mActivity.window.decorView as ViewGroup
            globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val views = ArrayList<View>()
                    // 2 == View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION
                    decorView.findViewsWithText(views, description, 2)
                    if (!isAttachedToActivity()) {
                        return
                    }
                    // Action item views that matched the description text are dropped, so only
                    // overflow buttons stay in the list.
                    val iterator = views.iterator()
                    while (iterator.hasNext()) {
                        if (iterator.next() is ActionMenuItemView) {
                            iterator.remove()
                        }
                    }
                    if (views.isEmpty()) {
                        LOG.warning(
                            "captureOverflowButton(): Unable to attach listener to overflow menu because views is empty",
                            null
                        )
                        return
                    }
                    val activity = mActivity
                    val isTablet = activity is TabletMainActivity
                    val index: Int
                    // Inside the tablet or main activity two overflow buttons can match and the
                    // second is taken, e.g. two views give index 1; any other count but 1 leaves
                    // the listener installed to try again on the next layout. Elsewhere the first
                    // view is used.
                    if ((isTablet || activity is MainActivity) && views.size != 1) {
                        if (views.size != 2) {
                            return
                        }
                        index = 1
                    } else {
                        index = 0
                    }
                    val view = views[index]
                    val context = mActivity
                    // On a large screen in landscape inside MainActivity a single match is not
                    // hooked; the listener stays and tries again on later layouts.
                    if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && context.isLandscape()
                        && mActivity is MainActivity && views.size == 1
                    ) {
                        return
                    }
                    // A button inside a Toolbar is left alone and the listener keeps waiting.
                    if (view.parent != null && view.parent is Toolbar) {
                        return
                    }
                    // Only a view with a themed context is hooked; click and long click both open
                    // the drawer. After that the listener removes itself and the field is cleared,
                    // so the next captureOverflowButton call installs a new one.
                    if (view.context is ContextThemeWrapper || view.context is android.view.ContextThemeWrapper) {
                        view.setOnClickListener { onOverflowButtonClick() }
                        view.setOnLongClickListener {
                            onOverflowButtonClick()
                            true
                        }
                        val listener = globalLayoutListener
                        globalLayoutListener = null
                        decorView.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                    }
                }
            }
            decorView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    /**
     * Drops the posted runnable and clears the timer flag, so scheduleAutoSave can post again.
     */
    private fun cancelAutoSave() {
        mHandler.removeCallbacks(autoSaveRunnable)
        autoSaveTimer.setValue(false)
    }

    /**
     * Closes find when it is open (collapsing the item runs onMenuItemActionCollapse), otherwise
     * opens it with the keyboard. Without a bound find item nothing opens; attachToMenu or
     * startFind binds it.
     */
    private fun toggleFindInNote() {
        val control = findInNoteControl
        if (control != null) {
            if (isFindingInNote) {
                val item = control.findItem
                item?.collapseActionView()
            } else {
                control.showKeyboardOnExpand = true
                val item = control.findItem
                if (item != null) {
                    control.startFind(item)
                } else {
                    LOG.warning("No last known find in note item, cannot start find in note", null)
                }
            }
        }
    }

    /**
     * Calls the parent's share at most once until showRteConvertDialog clears conversionPending;
     * the conversion results and the "not now" button use it.
     */
    private fun shareOnce() {
        if (!conversionPending) {
            conversionPending = true
            super.onNoteShareClicked()
        }
    }

    /**
     * Shows a cancelable progress and exports the composer's web view as a PDF into the app's
     * files directory; both callbacks close the progress.
     */
    private fun convertNoteToPdf() {
        val dialog = ProgressDialog(mActivity)
        dialog.setMessage(resources.getString(R.string.note_to_pdf_conversion))
        dialog.isIndeterminate = true
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // A note with a null title is exported under the localized untitled name. The title, with
        // path separators replaced, is used as the file name inside filesDir.
        val fileName: String = if (draftHolder.getNoteDraft().getTitle() == null) {
            requireContext().getString(R.string.untitled_note)
        } else {
            draftHolder.getNoteDraft().getTitle()
        }
        // Example: the title "Plan/Q3" is written as "Plan_Q3.pdf".
        val file = File(requireContext().filesDir, "${fileName.replace(File.separatorChar, '_')}.pdf")
        PdfExporter().export(requireContext(), composer.webView, file, object : PdfExporter.Callback {
            override fun onSuccess() {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure() {
                dialog.dismiss()
            }
        })
    }

    /**
     * In multi-window mode, undo/redo go in the menu only when the screen is at least 336 dp wide.
     * If the width is undefined (0), they stay out of the menu. Outside multi-window mode the user
     * preference decides.
     */
    private fun showUndoRedoInMenu(): Boolean {
        if (ActivityUtils.isInMultiWindow(mActivity)) {
            return mActivity.resources.configuration.screenWidthDp >= 336
        }
        return NewNoteFragment.UNDO_REDO_PREF.getValue()
    }

    /**
     * Offline it fails at once with a toast; otherwise requestSummary delivers the answer to a
     * SummaryCallback bound to this fragment.
     */
    open fun generateSummary() {
        if (NetworkUtils.isOffline(mActivity)) {
            ToastUtils.show(R.string.toast_generate_summary_failed)
            return
        }
        requestSummary(SummaryCallback(this))
    }

    /**
     * Decides the summary item. It is hidden unless the account is personal with full access, and
     * disabled offline, in trash, read-only or under another user's lock. Otherwise the note needs
     * a whitelisted source app or any content class, and then a word count of at least
     * note_summary_words_min.
     */
    private fun updateSummaryMenuItem() {
        val item = summaryMenuItem ?: return
        val account = Global.accountManager().getAccount()
        // Before the draft exists nothing changes, not even visibility.
        if (draftHolder == null) {
            return
        }
        if (account.isPersonal && account.hasFullAccess()) {
            item.isVisible = true
            if (NetworkUtils.isOffline(mActivity) || isInTrash() || isReadOnly() || isLockedByOtherUser()) {
                item.isEnabled = false
                updateDrawerMenu()
                return
            }
            val noteDraft = draftHolder.getNoteDraft()
            if (noteDraft != null) {
                val sourceApp = noteDraft.getSourceApplication()
                val contentClass = noteDraft.getContentClass()?.value
                var isWhitelistApp: Boolean
                if (!TextUtils.isEmpty(sourceApp)) {
                    try {
                        // The whitelist comes from the config key as a JSON array. Bad JSON or an
                        // empty array means no app is whitelisted; e.g. with the default list,
                        // source app "web.clip" qualifies.
                        val json = ConfigurationManager.getInstance()
                            .get("note_summary_source_support_list", "[\"web.clip7\", \"web.clip\",\"widget.clip\"]")
                        val sourceAppList = ArrayList<String>()
                        val array = JSONArray(json)
                        if (array.length() > 0) {
                            val length = array.length()
                            for (i in 0 until length) {
                                sourceAppList.add(array.getString(i))
                            }
                        }
                        isWhitelistApp = if (sourceAppList.isNotEmpty()) {
                            sourceAppList.contains(sourceApp)
                        } else {
                            false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        isWhitelistApp = false
                    }
                } else {
                    isWhitelistApp = false
                }
                // Any non-empty content class qualifies the note even without a whitelisted source
                // app.
                if (isWhitelistApp || !TextUtils.isEmpty(contentClass)) {
                    // The count is checked in the refreshStats callback; e.g. with the default of
                    // 500, a note of 480 words never enables the item.
                    val minWords = ConfigurationManager.getInstance().get("note_summary_words_min", 500).toInt()
                    val composer = this.composer
                    if (composer != null) {
                        composer.refreshStats(Runnable {
                            if (this.composer.getWordCount() >= minWords) {
                                item.isEnabled = true
                                refreshDrawerMenu(this)
                            }
                        })
                    }
                }
            }
            // Every path that reaches here, including the one that started refreshStats, sets the
            // item disabled; only that callback enables it.
            item.isEnabled = false
        } else {
            item.isVisible = false
            item.isEnabled = false
        }
        updateDrawerMenu()
    }

    /**
     * Picks the text for the read-only skittle, checking causes in order: missing note permission,
     * another user's lock, trash, version view, text size. If the note's own restrictions forbid
     * content updates, or restrictions are ignored, the text says the note came from another app.
     * With no cause found the state is reported and unknown_error is used; the restricted-view
     * case has no text here, and updateEditSkittleAppearance does not call this method for it.
     */
    @StringRes
    private fun getReadOnlyMessage(): Int {
        val restrictions = getRestrictions()
        getAccount().isPersonal
        if (!restrictions.isNoUpdateContent && !ignoreRestrictions) {
            if (notePermissions.noUpdateContent) {
                return R.string.note_readonly_ask_permission
            }
            if (isLockedByOtherUser()) {
                return R.string.note_readonly_another_user
            }
            if (isInTrash()) {
                return R.string.note_editor_cannot_modify_deleted_file
            }
            if (this is VersionDetailFragment) {
                return R.string.note_editor_cannot_modify_deleted_file
            }
            if (textSizeOverLimit) {
                return R.string.note_editor_text_size_over_limit
            }
            ErrorReporter.report(IllegalStateException("The note can be edited"))
            return R.string.unknown_error
        }
        return R.string.note_readonly_created_in_another_app
    }

    /**
     * Resolves the note's shard on the io thread, then asks SummaryClient on the main thread. A
     * null shard id becomes an empty string.
     */
    private fun requestSummary(callback: SummaryListener) {
        // Needs both the draft holder and the header view; without either it shows the same
        // failure toast as an error does.
        if (draftHolder != null && noteHeaderView != null) {
            val source = object : SingleOnSubscribe<String> {
                override fun subscribe(emitter: SingleEmitter<String>) {
                    val account = Global.accountManager().getAccount()
                    val guid = getGuid()
                    // A linked note lives on its notebook's shard, a personal note on the account's.
                    val shardId = (if (isLinked) account.providerReader().getShardId(guid) else null)
                        ?: account.info().getShardId()
                    emitter.onSuccess(shardId ?: "")
                }
            }
            // The shard lookup runs on the io scheduler; the notebook name lookup and the request
            // itself run on the main thread. An error in either step shows the failure toast and
            // is logged.
            RxJavaPlugins.onAssembly(SingleCreate(source)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<String> { shardId ->
                    val shard = shardId ?: ""
                    val notebook = getAccount().notebooks().getNotebookNameInfo(getNotebookGuid())
                    val notebookName = notebook?.name
                    SummaryClient.requestSummary(getGuid(), shard, notebookName, callback)
                }, Consumer<Throwable> { e ->
                    ToastUtils.show(R.string.toast_generate_summary_failed)
                    LOG.error(e, null)
                })
            return
        }
        ToastUtils.show(R.string.toast_generate_summary_failed)
    }

    /**
     * Called when an upload reports a server guid. It is empty when the event is for another note.
     * Otherwise, on io, it switches the fragment to the uploaded guid: not new any more, a new
     * cursor, a rebuilt draft. It emits true when it switched and false when the guids match; if
     * the open note changed before the callable ran it returns null, and the Maybe completes with
     * no value.
     */
    @CheckResult
    private fun handleNoteUploaded(oldGuid: String?, uploadedGuid: String?): Maybe<Boolean> {
        if (!TextUtils.equals(oldGuid, getGuid())) {
            return Maybe.empty()
        }
        val callable = Callable<Boolean?> {
            val editorGuid = getGuid()
            var result: Boolean? = null
            LOG.debug(
                "onBgSyncFinished(): note has been uploaded. mNewNote = false. uploadedGuid = " + uploadedGuid +
                    ", oldGuid = " + oldGuid + ", editorGuid = " + editorGuid, null
            )
            // Checked again on the worker, since the open note can change between the call and the
            // subscription.
            if (TextUtils.equals(oldGuid, getGuid())) {
                if (!TextUtils.equals(uploadedGuid, oldGuid)) {
                    setNewNote(false)
                    setGuid(uploadedGuid)
                    val oldCursor = noteCursor
                    val newCursor = NoteCursorList.createForUriPath(
                        getAccount(),
                        ProviderUris.getNotesUri(isInTrash(), isLinked), uploadedGuid
                    )
                    // The swap is guarded by noteCursorLock, the same lock handleMessage uses for
                    // its swap; the old cursor is closed only after the new one is in place.
                    synchronized(noteCursorLock) {
                        noteCursor = newCursor
                    }
                    oldCursor?.close()
                    // Both draft references are cleared before createDraft so it builds from the
                    // new guid. If creation fails, draft stays null and the holder keeps its old
                    // draft.
                    setDraft(null)
                    draft = null
                    try {
                        createDraft(false)
                    } catch (e: Exception) {
                        LOG.error("saveAndSync::Create draft object", e)
                    }
                    if (draft != null) {
                        draftHolder = NoteDraftHolder(appContext, draft)
                    }
                    result = true
                } else {
                    result = false
                }
            }
            result
        }
        return RxJavaPlugins.onAssembly(MaybeFromCallable<Boolean>(callable)).subscribeOn(Schedulers.io())
    }

    /**
     * Personal rule for "save as template": shown only for an account that is not limited without
     * full access, a note that is not a template and not linked, no hasSyvoTro(), a composer that
     * supports templates, templates enabled and usable content. A failing check or a null config
     * hides it.
     */
    private fun updatePersonalTemplateItem(item: MenuItem, templateConfig: templates.TemplateConfig?, canUse: Boolean) {
        var isTemplate: Boolean
        try {
            isTemplate = this.isTemplate
        } catch (e: Exception) {
            e.printStackTrace()
            isTemplate = false
        }
        if (templateConfig != null) {
            val isSharedTemplate = SharedTemplateData.fromUri(getFragmentIntent()?.data).isSharedTemplate
            val account = getAccount()
            Log.d(
                "create_template menu",
                "account type is:" + account.info().getServiceLevel() + " and isSharedTemplate is:" + isSharedTemplate
            )
            if (!(!account.hasFullAccess() && account.isLimited) && !isTemplate && !isLinked && !hasSyvoTro()
                && composer.isTemplateSupported() && templateConfig.isEnabled() && canUse
            ) {
                item.isVisible = true
                item.setTitle(R.string.save_as_template)
                return
            }
        }
        item.isVisible = false
    }

    /**
     * Works out canUse from the draft's resources, then applies the business or the personal rule.
     * With checkInkOnly any ink resource forbids it; otherwise the note needs no resources at all,
     * or at least one supported type and no ink. Example: an image plus an ink drawing gives
     * false, while a single PDF gives true if MimeUtil supports its type. A read error counts as
     * usable in the ink-only case and unusable otherwise; nothing changes when logged out or
     * detached.
     */
    open fun updateTemplateItem(item: MenuItem, checkInkOnly: Boolean) {
        if (getAccount().isLoggedIn && context != null) {
            val templateConfig = ComponentLocator.find(requireContext(), AccountComponent::class.java).templatesConfig()
            val canUse: Boolean
            if (checkInkOnly) {
                var hasInk = false
                val holder = draftHolder
                if (holder != null) {
                    try {
                        val resources = holder.getDraftResources()
                        if (resources != null && resources.size != 0) {
                            for (resource in resources) {
                                if (TextUtils.equals(resource.mime, "application/vnd.evernote.ink")) {
                                    hasInk = true
                                    break
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                canUse = !hasInk
            } else {
                val holder = draftHolder
                if (holder != null) {
                    canUse = try {
                        val resources = holder.getDraftResources()
                        if (resources == null || resources.size == 0) {
                            true
                        } else {
                            var hasInk = false
                            var hasSupported = false
                            for (resource in resources) {
                                if (TextUtils.equals(resource.mime, "application/vnd.evernote.ink")) {
                                    hasInk = true
                                    continue
                                }
                                if (MimeUtil.isSupportedType(resource.mime)) {
                                    hasSupported = true
                                }
                            }
                            !hasInk && hasSupported
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                } else {
                    canUse = false
                }
            }
            // Business notes show the team title and need edit rights instead of the personal
            // checks.
            if (isBusiness) {
                if (canEdit() && !hasSyvoTro() && composer.isTemplateSupported() && templateConfig.isEnabled() && canUse) {
                    item.isVisible = true
                    item.setTitle(R.string.save_as_template_team)
                } else {
                    item.isVisible = false
                }
            } else {
                updatePersonalTemplateItem(item, templateConfig, canUse)
            }
        }
    }

    /**
     * Allowed only if a business user has full access (non-business users pass that step), the
     * account class is not 4, the note is outside trash and the note store calls it personal. The
     * class is 1 for a team account, 2 when any other account is a team one, else 3 for personal
     * and 4 otherwise; only 4 blocks here. A failing store lookup gives false.
     */
    private fun canExportToTask(): Boolean {
        val isBusinessUser = Global.accountManager().getAccount().info().isBusinessUser()
        var allowed = true
        if (if (isBusinessUser) Global.accountManager().getAccount().hasFullAccess() else true) {
            val account = Global.accountManager().getAccount()
            val accountType: Int
            if (account.isTeamAccount()) {
                accountType = 1
            } else {
                var anyTeamAccount = false
                for (other in Global.accountManager().getAccounts()) {
                    if (other.isTeamAccount()) {
                        anyTeamAccount = true
                    }
                }
                if (anyTeamAccount) {
                    accountType = 2
                } else {
                    accountType = if (!Global.accountManager().getAccount().isPersonal) 4 else 3
                }
            }
            if (accountType == 4) {
                allowed = false
            }
        } else {
            allowed = false
        }
        if (!allowed) {
            return false
        }
        if (isInTrash()) {
            return false
        }
        return try {
            Global.accountManager().getAccount().notes().isPersonalNote(getGuid())
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Takes the title from the cursor's first row when a cursor exists; the options menu is
     * invalidated either way.
     */
    private fun refreshTitle() {
        val cursor = noteCursor
        if (cursor != null) {
            noteTitle = cursor.getTitle(0)
            updateTitle()
        }
        mActivity.invalidateOptionsMenu()
    }

    // Tells CE to enter or exit read only mode and updates the skittle UI
    private fun setIsUserEditing(isUser: Boolean, init: Boolean, ignoreUi: Boolean) {
        // The flag is written first so that updateMenuIcon and updateEditSkittleAppearance read
        // the new state.
        userEditing = isUser
        LOG.debug("setIsUserEditing(): $isUser/$init/$ignoreUi", null)
        if (materialMenu != null) {
            // The icon update and the tablet toolbar refresh need the main thread; from another
            // thread they are posted, and the posted toolbar refresh is skipped if the fragment
            // has exited meanwhile.
            if (NetworkUtils.isMainThread()) {
                updateMenuIcon()
            } else {
                mHandler.post { updateMenuIcon() }
            }
        }
        if (!ignoreUi && mActivity is TabletMainActivity) {
            if (NetworkUtils.isMainThread()) {
                val activity = mActivity as TabletMainActivity
                // Applies the activity's current full-screen value again and sets the toolbar
                // again, so both are redone for the new editing flag.
                activity.setFullScreen(activity.isFullScreen())
                getToolbar()?.let { setToolbar(it) }
            } else {
                mHandler.post(Runnable {
                    if (mbIsExited) {
                        return@Runnable
                    }
                    val activity = mActivity as TabletMainActivity
                    activity.setFullScreen(activity.isFullScreen())
                    getToolbar()?.let { setToolbar(it) }
                })
            }
        }
        // Restore calls from onCreateView pass init = true and skip the skittle update.
        if (!init) {
            updateEditSkittleAppearance()
        }
    }

    /**
     * Ctrl+F or the search key toggles find from both the composer and the title field; other keys
     * return false and go on as usual.
     */
    private fun setupKeyListeners() {
        val onHardwareKeyDown = View.OnKeyListener { _, keyCode, event ->
            if (isFindShortcut(keyCode, event)) {
                toggleFindInNote()
                return@OnKeyListener true
            }
            false
        }
        composer.setOnKeyListener(onHardwareKeyDown)
        titleEditText.setOnKeyListener(onHardwareKeyDown)
    }

    /**
     * Lets callbacks on other threads (lock answers, conversion results) show a toast on the UI
     * thread; nothing shows once the activity is gone.
     */
    private fun showToastOnUi(msgId: Int) {
        val activity = mActivity
        if (activity != null) {
            (activity as EvernoteFragmentActivity).runOnUiThread { ToastUtils.show(msgId) }
        }
    }

    /**
     * Built once and reused; OK closes it and finishes the owner activity. A call while it is
     * showing does nothing.
     */
    private fun showNoAccessDialog() {
        if (noAccessDialog == null) {
            val builder = AlertDialog.Builder(context)
            builder.setPositiveButton(R.string.space_ok) { dialog, _ ->
                dialog.dismiss()
                if (getOwnerActivity() != null) {
                    getOwnerActivity().finish()
                }
            }
            builder.setTitle(R.string.space_no_access)
            builder.setMessage(R.string.space_no_permission_or_deleted)
            noAccessDialog = builder.create()
        }
        if (!noAccessDialog!!.isShowing) {
            noAccessDialog!!.show()
        }
    }

    /**
     * The checks run on a new thread, and only message 101 goes back to the handler, which does
     * the actual refresh.
     */
    private fun asyncRefreshNote(reason: String, force: Boolean) {
        LOG.debug("asyncRefreshNote(): request to refresh note because of: $reason", null)
        Thread {
            // Read as force || (newer && not locked): with force false, a newer version and a lock
            // held, nothing is sent.
            if (force || hasNewerVersion() && !isAlreadyLocked()) {
                if (!force) {
                    LOG.debug("Newer version downloaded, refreshing note", null)
                }
                mHandler.sendEmptyMessage(101)
            }
        }.start()
    }

    /** Takes the note's state in the public-notes feed, as the service answered it, into the menus. */
    private fun applyPublishState(published: Boolean) {
        mHandler.post {
            isPublished = published
            if (isAttachedToActivity()) {
                mActivity.invalidateOptionsMenu()
                updateDrawerMenu()
            }
        }
    }

    /**
     * Tracks the click and opens the web preview of this note, from which it can be published.
     */
    open fun openPublishPreview() {
        Tracker2.trackEvent("discover", "click_publish", "", null)
        startActivity(PreviewNoteWebActivity.createIntent(context, getGuid()))
    }

    /**
     * RTE notes keep their state on a new intent, others refresh it; the method returns false in
     * every case.
     */
    override fun handleNewIntent(intent: Intent): Boolean {
        if (!isRteNote()) {
            refreshNoteState()
        }
        return false
    }

    /**
     * Two drop targets: the scroll view takes URI lists and attaches them, the composer takes
     * plain text (or URIs) into the edited text.
     */
    override fun setupDragAndDrop() {
        val scrollView = this.mScrollView
        if (scrollView != null) {
            DragDropHelper.installDropHandler(scrollView, dragListener, arrayOf("text/uri-list"))
        }
        DragDropHelper.installDropHandler(composer, editBoxDragListener, arrayOf("text/plain"))
    }

    /**
     * With askMerge the lock is taken first and ConvertLockCallback continues only on success;
     * without it the conversion starts at once. A synchronous error shows the lock failure toast.
     */
    protected open fun convertWithLock(showDialog: Boolean, askMerge: Boolean, listener: ConvertListener?) {
        try {
            if (askMerge) {
                getAccount().cacheManager.acquireLockAsync(getGuid(), isLinked, isBusiness, ConvertLockCallback(this, showDialog, listener))
            } else {
                convertToRte(showDialog, false, listener)
            }
        } catch (e: Exception) {
            showToastOnUi(R.string.convert_rte_failed_lock)
        }
    }

    /**
     * Adds the edit skittle into the skittle container, wires the edit entry points and puts a
     * NoteHeaderView in the title's place. If the container rejects the skittle, the error is
     * reported and the skittle goes into the content view itself.
     */
    override fun createContentView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): ViewGroup {
        val contentView = super.createContentView(inflater, group, bundle)
        editSkittle = inflater.inflate(R.layout.skittle_edit, contentView, false) as EditSkittle
        skittleContainer = contentView.findViewById<View>(R.id.skittle_container) as ViewGroup
        try {
            skittleContainer!!.addView(editSkittle)
        } catch (e: Exception) {
            ErrorReporter.report(e)
            contentView.addView(editSkittle)
        }
        skittleController = SwipeTracker()
        editSkittle!!.setEditClickListener(Runnable {
            Tracker2.trackEvent("edit skittle", "CeNoteFragment", "edit", 0L)
            val activity = mActivity
            // On a large screen in landscape inside MainActivity, edit opens the note in its own
            // activity with both pad-land extras instead of editing here; the second extra sets
            // launchedFromPadLand there, so onContentLoaded starts editing.
            if (activity is MainActivity) {
                if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && activity.isLandscape()) {
                    val intent = getFragmentIntent()
                    intent.putExtra("intent_param_pad_land_edit_click", true)
                    intent.putExtra("intent_param_pad_land_fragment_to_activity_click", true)
                    openInActivity(intent, -1)
                    return@Runnable
                }
            }
            enterEditMode()
        })
        // Same screen test as the skittle's; returning true tells the composer this click was
        // taken over. Only the edit extra is set, so launchedFromPadLand stays false in the opened
        // activity.
        composer.setiCeNoteRichTextListener(object : CeNoteRichTextListener {
            override fun onEditClick(): Boolean {
                val activity = mActivity
                var handled = false
                if (activity is MainActivity) {
                    if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && activity.isLandscape()) {
                        handled = true
                    }
                }
                if (handled) {
                    val intent = getFragmentIntent()
                    intent.putExtra("intent_param_pad_land_edit_click", true)
                    openInActivity(intent, -1)
                }
                return handled
            }
        })
        // The note's header (its title, notebook, reminder, tags and note info) stands where the plain title is.
        titleEditText?.let { title ->
            val header = com.evernote.ui.NoteHeaderView(mActivity, this, getAccount(), View.OnClickListener { moveNote() })
            val parent = title.parent as ViewGroup
            // The header is added at the title's index with its layout params before the title is
            // removed, so it takes exactly the title's slot.
            parent.addView(header, parent.indexOfChild(title), title.layoutParams)
            parent.removeView(title)
            titleEditText = header.getTitleEditText()
            header.setReminderButtonClickListener(View.OnClickListener { addReminder() })
            header.setInfoButtonClickListeners(View.OnClickListener {
                // A note without a guid opens nothing; the notebook name is null when no notebook
                // guid is found.
                val guid = getGuid() ?: return@OnClickListener
                val notebook = getAccount().noteHelper().getNotebookGuidForNote2(guid, isLinked)
                startActivity(Intent(mActivity, com.evernote.ui.RightDrawerNoteInfoActivity::class.java).putExtra("NOTE_GUID", guid)
                    .putExtra("NOTEBOOK_NAME", notebook?.let { getAccount().notebooks().getNotebookShareName(it, isLinked) })
                    .setData(Uri.withAppendedPath(if (isLinked) ProviderUris.LinkedNoteUris.daldaRoUri else ProviderUris.NoteUris.notesUri, guid)))
            })
            noteHeaderView = header
        }
        return contentView
    }

    /**
     * Reads NEW_NOTE_SKIP_VIEW_MODE from the owner's intent on each call; without an owner intent
     * the cached value is returned, which handleCustomSave may have set to true.
     */
    override fun shouldSkipViewMode(): Boolean {
        if (getOwnerActivity() != null && getOwnerActivity().intent != null) {
            skipViewMode = getOwnerActivity().intent.getBooleanExtra("NEW_NOTE_SKIP_VIEW_MODE", false)
        }
        return skipViewMode
    }

    /**
     * The composer flushes its content first and runs the step afterwards; the companion's
     * convertToRte relies on that order.
     */
    override fun runAfterContentSaved(runnable: Runnable) {
        composer.flushContent(runnable)
    }

    /**
     * Every RTE event carries the note and user ids from getTrackingParams.
     */
    protected open fun trackRteEvent(action: String) {
        Tracker2.trackEvent("RTE", action, " ", getTrackingParams())
    }

    /**
     * Two-step refresh. 101 reloads the cursor, note meta and, for personal notes, the notebook
     * restrictions on a new thread, then on main updates header and title, swaps the cursor and
     * sends 102. 102 reloads the draft for editing if the user is editing, otherwise discards and
     * leaves edit mode, and ends the refresh spinner. Other messages go to the parent.
     */
    override fun handleMessage(message: Message): Boolean {
        val what = message.what
        if (what != 101) {
            if (what == 102) {
                LOG.debug("MSG_LOAD_NOTE", null)
                // Further queued 102s are dropped; this one covers them.
                mHandler.removeMessages(102)
                try {
                    if (userEditing) {
                        // The draft is cleared so loadDraftAndEdit builds it again from the
                        // refreshed note.
                        setDraft(null)
                        loadDraftAndEdit(null)
                    } else {
                        discardChangesAndExitEditMode()
                    }
                } catch (e: IOException) {
                    LOG.error("error: ", e)
                }
                setRefreshing(false)
            }
            return super.handleMessage(message)
        }
        LOG.debug("MSG_WRK_REFRESH_NOTE_HELPER", null)
        // Queued 101s are dropped; one refresh covers them.
        mHandler.removeMessages(101)
        setRefreshing(true)
        Thread(Runnable {
            if (TextUtils.isEmpty(getGuid())) {
                LOG.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty", null)
                return@Runnable
            }
            val cursor = loadNoteCursor() ?: return@Runnable
            try {
                NoteMetaLoader.getNoteMeta(getAccount(), getGuid(), isLinked)?.let { mNoteData = it }
                if (!isLinked) {
                    // blockingGet waits on this worker thread, not on main; errors here are logged
                    // and the cursor is still applied.
                    notebookRestrictions = NotePermissionHelper.getNotebookRestrictions(getAccount(), getNotebookGuid()).blockingGet()
                }
            } catch (e: Throwable) {
                LOG.error(e, null)
            }
            mHandler.post(Runnable {
                // If the fragment exited meanwhile, the new cursor is closed and nothing is
                // applied.
                if (mbIsExited) {
                    cursor.close()
                    return@Runnable
                }
                val intent = getFragmentIntent()
                val headerIntent = if (intent != null) Intent(intent) else Intent()
                val permissions = notePermissions
                if (permissions != null) {
                    headerIntent.putExtra("PERMISSIONS", com.evernote.ui.helper.NotePermissions.toBundle(permissions))
                }
                headerIntent.putExtra("WORKSPACE_NAME", workspaceName)
                noteHeaderView.initFromIntent(cursor, headerIntent, null)
                noteTitle = cursor.getTitle(0)
                updateTitle()
                val oldCursor = noteCursor
                // The swap, the menu invalidation, the close of the old cursor and the 102 all
                // happen while noteCursorLock is held.
                synchronized(noteCursorLock) {
                    noteCursor = cursor
                    mActivity.invalidateOptionsMenu()
                    oldCursor?.close()
                    mHandler.sendEmptyMessage(102)
                }
            })
        }).start()
        return true
    }

    override fun handleMenuItem(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ce_command -> {
                var handled = false
                // Runs only when the feature flag says available; otherwise false is returned and
                // the parent is not asked.
                if (Global.features().isAvailable) {
                    val dialog = CeCommandDialog()
                    dialog.setListener { builder -> composer.execCommand(builder) }
                    dialog.show(mActivity.supportFragmentManager, "ce_command")
                    handled = true
                }
                return handled
            }

            R.id.clip_again -> {
                // While a clip runs, dialog 3419 gets the cancel text as its argument.
                betterShowDialog(3419, if (clipInProgress) R.string.clip_again_cancel else -424242)
                return true
            }

            R.id.convert_note_to_pdf -> {
                convertNoteToPdf()
                return true
            }

            R.id.copy_note_link -> {
                // A note not yet uploaded is saved first, offline allowed, and
                // CopyNoteLinkRunnable copies the link after the save.
                if (!isUploaded()) {
                    saveWithProgress(true, CopyNoteLinkRunnable(this), null, R.string.saving_note)
                } else {
                    copyNoteLink()
                }
                return true
            }

            R.id.crash_web_view -> {
                val composer = this.composer
                // Does something only in internal builds, but the item counts as handled
                // everywhere.
                if (Global.features().isInternalBuild()) {
                    composer.webView.loadUrl("chrome://crash")
                }
                return true
            }

            R.id.create_summary -> {
                // Tracks the click with the note id, user id and source app. In edit mode the
                // summary starts at once; otherwise the composer is made editable first and
                // SummaryEditableCallback continues.
                val eventData = HashMap<CustomDimension, String>()
                val attributes = HashMap<String, String>()
                val noteDraft = draftHolder.getNoteDraft()
                if (noteDraft != null) {
                    attributes["note_source_type"] = noteDraft.getSourceApplication()
                }
                eventData[CustomDimension.NOTE_ID] = getGuid()
                eventData[CustomDimension.USER_ID] = Global.accountManager().getAccount().userId.toString()
                Tracker2.trackEvent("auto_summary", "notedetail_menu", "click_make_summary", eventData, attributes)
                if (inEditMode) {
                    generateSummary()
                } else {
                    composer.setEditable(true, SummaryEditableCallback(this))
                }
                return true
            }

            R.id.create_template -> {
                // BASIC and PLUS get the upgrade dialog instead; its body uses the discount text
                // when the paywall config has one, else the standard message. Every other level
                // creates the template.
                if (getAccount().info().getServiceLevel() != ServiceLevel.BASIC && getAccount().info().getServiceLevel() != ServiceLevel.PLUS) {
                    composer.createTemplate()
                } else {
                    Tracker2.trackEvent("templates", "show_upsell_message", "create_custom_template", null)
                    val message = mActivity.getString(R.string.dialog_template_upgrade_msg)
                    val promoText = PayWallDiscountHelper.getDiscountText("paywall_discount_templates")
                    val text = if (TextUtils.isEmpty(promoText)) message else promoText
                    val activity = mActivity
                    UpgradeDialog.create(
                        activity,
                        (activity as EvernoteFragmentActivity).getString(R.string.dialog_template_upgrade_title),
                        mActivity.getString(R.string.dialog_template_upgrade_msg), text,
                        mActivity.getString(R.string.dialog_template_upgrade_btn_cancel),
                        OpenTemplateUpsellRunnable(this), TrackDismissUpsellRunnable(this)
                    ).show()
                }
                Tracker2.trackEvent("templates", "convert_to_template", "option", 0L)
                return true
            }

            R.id.delete -> {
                // The note is saved first without offline, and DeleteNoteCallback acts on the
                // save's outcome.
                saveWithProgress(false, null, DeleteNoteCallback(this), R.string.processing)
                return true
            }

            R.id.discard -> {
                // The composer may answer later, so dialog 3384 shows only if the answer confirms
                // and the fragment is still attached.
                checkCanDiscard(ResultCallback<Boolean> { confirmed ->
                    if (confirmed && isAttachedToActivity()) {
                        showDialog(3384)
                    }
                }, hasUnsavedChanges())
                return true
            }

            R.id.duplicate -> {
                // For a linked note the current notebook is offered only if it allows creating
                // notes, judged by the linked restrictions or, without them, by the cursor's
                // header flags. The pick comes back as request 4.
                Tracker2.trackEvent("internal_android_context", "NewNoteFragment", "duplicateNote", 0L)
                val intent = Intent()
                intent.setClass(mActivity, NotebookPickerActivity::class.java)
                val showCurrentNotebook: Boolean
                if (isLinked) {
                    val flags = noteCursor.getHeaderOffset(0)
                    val restrictions = linkedNotebookRestrictions
                    showCurrentNotebook = !(restrictions ?: PrivilegeConverter.fromFlags(flags)).isNoCreateNotes
                } else {
                    showCurrentNotebook = true
                }
                if (showCurrentNotebook) {
                    intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid)
                    intent.putExtra("EXTRA_FORCE_ITEM_SELECTION", true)
                }
                intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                intent.putExtra("EXTRA_SHOW_CO_SPACE", true)
                startActivityForResult(intent, 4)
                return true
            }

            R.id.export_note_to_et -> {
                C2tViewHelper.trackClick("note_menu", "click_export_note")
                val activity = getOwnerActivity()
                EtExportManager.checkAndStartExport(activity, 1, getGuid())
                return true
            }

            R.id.fit_to_screen -> {
                // Toggles: at the initial scale the zoom resets, otherwise the note is fitted to
                // the screen.
                val webView = composer.webView
                if (webView != null && webView.isAtInitialScale()) {
                    composer.resetZoom()
                } else {
                    composer.fitToScreen()
                }
                return true
            }

            R.id.fix_rte_note -> {
                fixRteNote()
                return true
            }

            R.id.format_btn -> {
                // The format bar is shown and the editor focused only while the keyboard is down
                // and the bar is hidden; the parent then handles the item too.
                if (composer != null) {
                    val activity = mActivity
                    if (activity != null && !(activity as EvernoteFragmentActivity).isSoftKeyboardVisible()
                        && !composer.isFormatBarShown()
                    ) {
                        composer.showFormatBar()
                        composer.focusEditor()
                    }
                }
                return super.handleMenuItem(item)
            }

            R.id.full_screen -> {
                // Only a tablet activity can go full screen.
                val activity = mActivity
                if (activity is TabletMainActivity) {
                    activity.setFullScreen(true)
                }
                return true
            }

            R.id.full_screen_off -> {
                // Leaves full screen on a tablet: keyboard and title focus go, a user edit returns
                // to view mode (web mode exits, else editing stops), and the composer forgets its
                // selection and keyboard request. setIsUserEditing skips its own toolbar refresh
                // here, and setFullScreen(false) follows.
                val activity = mActivity
                if (activity is TabletMainActivity) {
                    KeyboardUtils.hideKeyboard(activity)
                    if (titleEditText.hasFocus()) {
                        titleEditText.clearFocus()
                    }
                    if (userEditing) {
                        LOG.debug("handleMenuItem(): Full screen off, Setting note back to view mode", null)
                        if (composer.isWebMode()) {
                            composer.exitEditMode(false)
                        } else {
                            composer.stopEditing()
                        }
                        inEditMode = false
                        setIsUserEditing(false, false, true)
                    }
                    val composer = this.composer
                    if (composer != null) {
                        composer.setSelection(null)
                        composer.setShowKeyboardOnResume(false)
                    }
                    (mActivity as TabletMainActivity).setFullScreen(false)
                }
                return true
            }

            R.id.goto_note_version_list -> {
                // Premium or higher opens the history list on main for each value from
                // AlwaysTrueSubscriber; other levels get the upgrade paywall. The click is tracked
                // either way.
                val hasVersionHistory = getAccount().info().isPremiumOrHigher()
                LOG.debug("###### goto_note_version_list ==$hasVersionHistory", null)
                if (hasVersionHistory) {
                    RxJavaPlugins.onAssembly(
                        io.reactivex.internal.operators.observable.ObservableCreate(AlwaysTrueSubscriber.INSTANCE)
                    ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer<Boolean> {
                            HistoryListActivity.start(getOwnerActivity(), getNoteGuid())
                        })
                } else {
                    UpgradePaywallDialog(context, getNoteGuid(), getAccount()).show()
                }
                Tracker2.trackEvent(
                    "RTE", "click_noteversion", "from_more",
                    "note_id=" + getNoteGuid() + ",user_id=" + getAccount().userId
                )
                return true
            }

            R.id.note_stats -> {
                composer.refreshStats(Runnable { betterShowDialog(3438) })
                return true
            }

            R.id.note_view_send -> {
                // Published: a confirm unpublishes with the account's auth token as the id (empty
                // if it can't be read); success updates the state, failure toasts. Not published:
                // with the attachment-file preference on, the preview opens; otherwise attachment
                // types are checked on io and ShareAttachmentsObserver decides on main.
                if (isPublished) {
                    ENAlertDialogBuilder(context)
                        .setMessage(R.string.unpublish_confirm_dialog_title)
                        .setNegativeButton(R.string.confirm) { _, _ ->
                            var publishId = ""
                            try {
                                publishId = Global.accountManager().getAccount().info().getAuthToken()
                            } catch (e: Exception) {
                            }
                            noteRequester.unpublish(publishId, getGuid(), { applyPublishState(false) }, {
                                ToastUtils.showResourceAtGravity(R.string.operation_failed, 1, 0)
                            })
                        }.setPositiveButton(R.string.cancel, DismissDialogListener.INSTANCE).create()
                        .show()
                } else if (PreferenceHelper.getBoolean(mActivity, "share_note_with_attachment_file", false)) {
                    openPublishPreview()
                } else {
                    val source = AttachmentTypeChecker(this)
                    RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(source))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ShareAttachmentsObserver(this))
                }
                return true
            }

            R.id.redo_btn, R.id.undo_btn -> {
                // When undo is an action bar button, or the menu doesn't show undo/redo, the
                // floating buttons copy the items' enabled states, fade in if hidden, and get a
                // new hide timer. The parent then performs the undo or redo.
                if (actionBarItemIds.contains(R.id.undo_btn) || !showUndoRedoInMenu()) {
                    undoButton!!.isEnabled = optionsMenu.findItem(R.id.undo_btn).isEnabled
                    redoButton!!.isEnabled = optionsMenu.findItem(R.id.redo_btn).isEnabled
                    if (undoRedoContainer!!.visibility != View.VISIBLE) {
                        val animation = AnimationUtils.loadAnimation(appContext, R.anim.fade_in)
                        undoRedoContainer!!.visibility = View.VISIBLE
                        undoRedoContainer!!.startAnimation(animation)
                    }
                    updateUndoRedoVisibility(showUndoRedo = false, rescheduleHide = true)
                }
                return super.handleMenuItem(item)
            }

            R.id.search_in_note -> {
                // Opens find with the keyboard; the tapped item becomes the bound find item.
                val control = findInNoteControl
                if (control != null) {
                    control.showKeyboardOnExpand = true
                    control.startFind(item)
                }
                return true
            }

            R.id.simplify_formatting -> {
                composer.simplifyFormatting()
                return true
            }

            R.id.slideshow -> {
                startSlideshow(null, 0)
                return true
            }

            else -> return super.handleMenuItem(item)
        }
    }

    /**
     * On phones the activity's own intent is reused to open DrawerNoteViewActivity, then the note
     * here is closed; on tablets nothing happens.
     */
    override fun openInNoteView(tag: String?) {
        if (!TabletDetector.isTablet()) {
            val intent = mActivity.intent
            // The list's note restrictions don't travel on to the note view.
            intent.removeExtra("NOTE_RESTRICTIONS")
            val activity = mActivity
            if (TabletDetector.isTablet()) {
            }
            intent.setClass(activity, DrawerNoteViewActivity::class.java)
            startActivity(intent)
        }
        if (!TabletDetector.isTablet()) {
            closeNote()
        }
    }

    /** Sharing is offered only where the selected service's configuration enables it. */
    private fun isShareEnabled(): Boolean {
        val profile = BootstrapManager.getInstance().getSelectedBootstrapProfile() ?: return false
        return profile.getSettings()?.isShareEnabled() ?: false
    }

    /**
     * Content may be edited exactly when isReadOnly is false.
     */
    override fun canEditContent(): Boolean {
        return !isReadOnly()
    }

    /**
     * Stores the payload and the request, then shows dialog 3410; setDecryptPassword and
     * applyDecryptedText later read what is stored here.
     */
    open fun showDecryptDialog(payload: JSONObject, cipher: String, hint: String, keyLength: String) {
        decryptionHelper.setPayload(payload)
        mDecryptionRequest = DecryptionRequest(cipher, keyLength, hint)
        showDialog(3410)
    }

    /**
     * showUndoRedo makes the buttons visible at once and stops any fade. A pending hide is always
     * dropped; with rescheduleHide a new one waits Pref.UNDO_REDO_HIDE_DELAY ms. Example: touch
     * down calls (true, false) so the buttons stay while held, touch up calls (false, true) to
     * start the delay.
     */
    protected open fun updateUndoRedoVisibility(showUndoRedo: Boolean, rescheduleHide: Boolean) {
        if (showUndoRedo) {
            onSkittleAnimationListener.cancel()
            undoRedoContainer!!.clearAnimation()
            undoRedoContainer!!.visibility = View.VISIBLE
        }
        mHandler.removeCallbacks(hideUndoRedoRunnable)
        if (rescheduleHide) {
            mHandler.postDelayed(hideUndoRedoRunnable, Pref.UNDO_REDO_HIDE_DELAY.value().toLong())
        }
    }

    /**
     * Only edit mode needs the lock back after a resume; view mode takes it when editing starts.
     */
    override fun acquireLockOnResume() {
        if (inEditMode) {
            LOG.debug("lock:onResume() in edit mode, lets try to lock", null)
            acquireLock(false)
        } else {
            LOG.debug("lock:onResume() no need to lock (yet)", null)
        }
    }

    override fun isUserEditing(): Boolean {
        return userEditing
    }

    /**
     * Web-mode content and plain content each have their own decrypt step in the helper.
     */
    override fun applyDecryptedText(text: String) {
        if (composer.isWebMode()) {
            composer.applyDecryptedContent(decryptionHelper.decryptWebContent(text))
        } else {
            composer.applyDecryptedContent(decryptionHelper.decryptContent(text))
        }
    }

    /**
     * Copies a public link built from the note guid, an owner user id and a web prefix. Personal
     * notes use the account's id and prefix; linked notes first fetch the shared notebook record
     * for the owner's id and its prefix. An error, a missing record or an owner id of 0 shows
     * "operation failed".
     */
    protected open fun copyNoteLink() {
        try {
            Tracker2.trackEvent("internal_android_context", "NewNoteFragment", "copy_note_link", 0L)
            val noteGuid = noteCursor.getGuid(0)
            val userId = getAccount().userId
            val webApiUrlPrefix = getAccount().info().getWebPrefixUrl()
            if (isLinked) {
                val linkedNotebookGuid = this@CeNoteFragment.linkedNotebookGuid
                NoteLinkAsyncTask(getAccount(), linkedNotebookGuid, object : AsyncTaskListener<SharedNotebookRecord> {
                    override fun onCompleted(e: Exception?, info: SharedNotebookRecord?) {
                        // The answer is dropped if the fragment is no longer attached.
                        if (isAttachedToActivity()) {
                            try {
                                if (e != null) {
                                    LOG.error("result", e)
                                    ToastUtils.showResourceAtGravity(R.string.operation_failed, 1, 0)
                                } else if (info == null) {
                                    LOG.error(
                                        "notebook info is null noteguid= $noteGuid linkedNBGuid=$linkedNotebookGuid",
                                        null
                                    )
                                    ToastUtils.showResourceAtGravity(R.string.operation_failed, 1, 0)
                                } else if (info.ownerUserId == 0) {
                                    ToastUtils.showResourceAtGravity(R.string.operation_failed, 1, 0)
                                    LOG.error(
                                        "could not get owner userid noteguid= $noteGuid linkedNBGuid=$linkedNotebookGuid",
                                        null
                                    )
                                } else {
                                    ClipboardUtils.copyToClipboard(
                                        NoteLinks.buildPublicUrl(
                                            noteGuid, "" + info.ownerUserId,
                                            info.linkedNotebook.getWebApiUrlPrefix()
                                        ), true
                                    )
                                }
                            } catch (copyError: Exception) {
                                LOG.error("result", copyError)
                                ToastUtils.showResourceAtGravity(R.string.operation_failed, 1, 0)
                            }
                        }
                    }

                    override fun onStarted() {}
                }).executeAsync()
            } else {
                ClipboardUtils.copyToClipboard(NoteLinks.buildPublicUrl(noteGuid, "" + userId, webApiUrlPrefix), true)
            }
        } catch (e: Exception) {
            ToastUtils.showResourceAtGravity(R.string.operation_failed, 1, 0)
        }
    }

    /**
     * Sets the skittle from edit rights: locked with a dialog tap when only another user's lock
     * blocks editing, locked with a read-only message for other causes, hidden in edit mode,
     * unlocked otherwise. Find mode hides it in any case. It also shows the formatting toolbar
     * only while isRichTextToolbarEnabled, and from a worker thread it posts itself to main.
     */
    open fun updateEditSkittleAppearance() {
        if (this is VersionDetailFragment) {
            // Do not show editing skittle for version history
            return
        }
        if (!NetworkUtils.isMainThread()) {
            LOG.warning(
                "updateEditSkittleAppearance - called but not on main thread, aborting and calling again on main thread",
                null
            )
            ThreadHelper.runOnMainThread(Runnable { updateEditSkittleAppearance() })
            return
        }
        val skittle = editSkittle
        if (skittle == null) {
            LOG.warning("updateEditSkittleAppearance(): Edit Skittle is null", null)
            return
        }
        val canEdit = canEdit()
        LOG.debug("updateEditSkittleAppearance(): $canEdit", null)
        if (!canEdit) {
            skittle.setLocked(true)
            // Not read-only yet locked by someone else: the lock is the only block, so a tap
            // offers dialog 3378.
            if (!isReadOnly() && isLockedByOtherUser()) {
                LOG.debug("updateEditSkittleAppearance(): set lock click listener", null)
                skittle.setLockClickListener(Runnable { betterShowDialog(3378) })
            } else {
                // Show Read Only Message
                if (!isRestrictedView()) {
                    skittle.setReadOnlyMessage(getReadOnlyMessage())
                }
                // The skittle stays visible so the message can be read.
                skittle.setHidden(false)
            }
        } else {
            val isInEditMode = inEditMode
            LOG.debug("updateEditSkittleAppearance(): in edit mode$isInEditMode", null)
            if (isInEditMode) {
                skittle.setHidden(true)
            } else {
                skittle.setLocked(false)
            }
        }
        if (isFindingInNote) {
            skittle.setHidden(true)
        }
        formattingToolbar?.visibility = if (isRichTextToolbarEnabled()) View.VISIBLE else View.GONE
    }

    override fun handleNotebookPickerResult(resultCode: Int, data: Intent) {
        // A changed notebook needs edit state before the parent applies the
        // move.
        if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("NB_CHANGED", false)) {
            startEditing(Runnable { super.handleNotebookPickerResult(resultCode, data) }, false)
        } else {
            super.handleNotebookPickerResult(resultCode, data)
        }
    }

    /**
     * While the linked note is open this screen keeps editing across the pause and does not
     * reload, unless a SAVE_NOTE_DONE for this note arrives meanwhile; the return comes back as
     * request 120.
     */
    open fun openNoteLink(uri: Uri) {
        noteLinkOpened = true
        reloadOnResume = false
        keepEditingOnPause = true
        startActivityForResult(Intent("android.intent.action.VIEW", uri, appContext, URIBrokerActivity::class.java), 120)
    }

    /**
     * Without merge a held lock is released first; with merge and edit rights the draft is saved
     * and the lock kept. Then the local note is refreshed from the service and
     * ConvertRefreshCallback calls the listener.
     */
    protected open fun convertToRte(showDialog: Boolean, askMerge: Boolean, listener: ConvertListener?) {
        // Show dialog if converting from UI
        if (showDialog) {
            mActivity.runOnUiThread { showConvertingDialog() }
        }
        if (!askMerge && hasSyvoTro()) {
            releaseLock(false, false)
        } else if (askMerge && !isReadOnly()) {
            // The edits are saved; the lock stays held.
            saveDraft(false, false, null)
        }
        getAccount().cacheManager.updateLocalNoteAsync(
            getGuid(), isLinked, linkedNotebookGuid, linkedNotebookRestrictions, isBusiness,
            ConvertRefreshCallback(listener)
        )
    }

    /**
     * On a lock timeout the note is saved right away, and LockTimeoutListener takes the next step.
     */
    override fun handleSyvoTroTimeout() {
        LOG.debug("lock:handleSyvoTroTimeout()", null)
        saveNow(true, false, LockTimeoutListener(this))
    }

    /**
     * Copies the note into the target notebook or space on the thread pool. Success toasts "done"
     * without a target name, else names the target and whether it is a space; an error toasts
     * create_error. Answers after detaching are ignored.
     */
    protected open fun duplicateNote(
        targetNotebookGuid: String?,
        isLinkedNotebook: Boolean,
        targetNotebook: String?,
        spaceId: String?,
        spaceNotebookId: String?
    ) {
        DuplicateNoteAsyncTask(
            this, getGuid(), notebookGuid, isLinked,
            targetNotebookGuid, isLinkedNotebook, spaceId, spaceNotebookId,
            object : AsyncTaskListener<Any?> {
                override fun onStarted() {
                    LOG.debug("started - called", null)
                }

                override fun onCompleted(e: Exception?, result: Any?) {
                    if (isAttachedToActivity()) {
                        if (e != null) {
                            ToastUtils.showResourceAtGravity(R.string.create_error, 0, 0)
                        } else if (result != null) {
                            if (targetNotebook == null) {
                                ToastUtils.showResourceAtGravity(R.string.done, 0, 0)
                            } else {
                                // It counts as a space when either the space id or the space
                                // notebook id is non-empty.
                                val isShareSpace = !(TextUtils.isEmpty(spaceId) && TextUtils.isEmpty(spaceNotebookId))
                                if (isShareSpace) {
                                    Tracker2.trackEvent("SPACE", "copy_note", "copy_note_success", null)
                                }
                                ToastUtils.showText(
                                    getString(
                                        R.string.note_duplicated, targetNotebook,
                                        getString(if (isShareSpace) R.string.spaces else R.string.notebook)
                                    ), 0
                                )
                            }
                        }
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Posted to main. forceEditable uses edit rights alone; otherwise web mode is never editable.
     * The title is focusable only when the permissions allow title updates.
     */
    open fun updateEditable(forceEditable: Boolean) {
        mHandler.post {
            val canEdit = canEdit()
            if (forceEditable) {
                composer.setEditable(canEdit)
            } else {
                composer.setEditable(!composer.isWebMode() && canEdit)
            }
            val focusable = !notePermissions.noUpdateTitle
            titleEditText.isFocusable = focusable
            titleEditText.isFocusableInTouchMode = focusable
            // Update skittle to match
            updateEditSkittleAppearance()
        }
    }

    /**
     * Fills a missing guid from the composer's resource with the same hash that has a guid; both
     * must be AttachmentCe. Without a match the loop returns and the guid stays null.
     */
    protected open fun resolveAttachmentGuid(attachment: Attachment) {
        if (attachment.guid == null) {
            LOG.debug("viewAttachment(): guid not found for resource hash " + attachment.getHashHex(), null)
            val resources = composer.getDraftResources()
            if (resources != null) {
                val iterator = resources.iterator()
                var resource: DraftResource
                do {
                    if (!iterator.hasNext()) {
                        return
                    }
                    resource = iterator.next()
                } while (resource !is AttachmentCe || attachment !is AttachmentCe
                    || !TextUtils.equals(resource.getHashHex(), attachment.getHashHex())
                    || TextUtils.isEmpty(resource.guid)
                )
                attachment.guid = resource.guid
                LOG.debug("viewAttachment(): updating guid for resource hash " + attachment.getHashHex(), null)
            }
        }
    }

    open fun getNoteContent(): String {
        return draftHolder.getContent()
    }

    /**
     * exitEditMode runs in finally, so a failing discard or reset still leaves edit mode; the
     * exception then goes on to the caller.
     */
    override fun discardChangesAndExitEditMode() {
        LOG.warning("discardChangesAndExitEditMode(): setRichTextFromNote", null)
        try {
            discardComposerChanges()
            resetComposer()
        } finally {
            exitEditMode()
        }
    }

    /**
     * Reports handled after scheduling the editability update.
     */
    override fun onLockAcquired(): Boolean {
        updateEditable(false)
        return true
    }

    /**
     * Ignored for RTE notes. While editing it leaves user editing; otherwise it shows the chrome.
     */
    override fun toggleEditing() {
        if (isRteNote()) {
            return
        }
        if (userEditing) {
            exitUserEditing()
        } else {
            updateChromeVisibility(true)
        }
    }

    /** The note and the user, as dimensions of this note's tracking events. */
    open fun getTrackingParams(): Map<CustomDimension, String> {
        return hashMapOf(
            CustomDimension.NOTE_ID to getGuid(),
            CustomDimension.USER_ID to getAccount().userId.toString()
        )
    }

    override fun getLayoutResource(): Int {
        return if (TabletDetector.isTablet()) R.layout.ce_new_note_layout_tablet else R.layout.ce_new_note_layout
    }

    override fun onResourceDownloaded(hash: String, length: Long) {
        super.onResourceDownloaded(hash, length)
    }

    public override fun onNoteUpdated(guid: String) {
        super.onNoteUpdated(guid)
        refreshTitle()
    }

    /**
     * Published: the published icon as it stands. Otherwise the send icon tinted gray in trash and
     * green elsewhere.
     */
    protected open fun getSendIcon(): Drawable {
        if (isPublished) {
            return resources.getDrawable(R.drawable.redesign_vd_note_send_published, null)
        }
        val drawable = DrawableCompat.wrap(appContext.resources.getDrawable(R.drawable.redesign_vd_note_send, null))
        val resources: Resources
        val colorId: Int
        if (isInTrash()) {
            resources = appContext.resources
            colorId = R.color.icon_color_gray
        } else {
            resources = appContext.resources
            colorId = R.color.icon_color_green
        }
        DrawableCompat.setTint(drawable, resources.getColor(colorId))
        return drawable
    }

    /**
     * The resource infos are gathered into a throwaway list; only the attachments are returned.
     */
    open fun getAttachments(): ArrayList<Attachment> {
        val attachments = ArrayList<Attachment>()
        collectAttachments(attachments, ArrayList())
        return attachments
    }

    override fun getNoteTitle(): String {
        return draftHolder.getNoteDraft().getTitle()
    }

    /**
     * Outside edit mode the keyboard opened for the password is hidden.
     */
    override fun onCancelDecryptDialog(text: EditText) {
        if (!inEditMode) {
            LOG.debug("onCancelDecryptDialog(): hide Keyboard", null)
            KeyboardUtils.hideKeyboardWithToken(mActivity, text.windowToken, 0)
        }
        super.onCancelDecryptDialog(text)
    }

    /**
     * Each call returns a new provider bound to this fragment.
     */
    open fun createEditStateProvider(): EditStateProvider {
        return CeEditStateProvider(this)
    }

    /**
     * Snapshots every menu item for the drawer. Each state starts from its item; some ids change
     * fields: several are disabled in trash under a restricted view, shortcut, template and
     * summary carry their title and states, work chat shows only if visible, enabled and outside
     * trash, and undo/redo show unless read-only.
     */
    open fun getMenuItemStates(): ArrayList<RightDrawerCeMenuActivity.MenuItemState> {
        val items = ToolbarUtils.getMenuItems(optionsMenu)
        val states = ArrayList<RightDrawerCeMenuActivity.MenuItemState>(items.size)
        for (item in items) {
            val state = RightDrawerCeMenuActivity.MenuItemState(item)
            when (item.itemId) {
                R.id.context, R.id.convert_note_to_pdf, R.id.export_res, R.id.goto_note_version_list, R.id.note_stats -> {
                    if (isRestrictedView()) {
                        state.enabled = item.isEnabled && !isInTrash()
                    } else {
                        state.enabled = item.isEnabled
                    }
                }

                R.id.create_shortcut, R.id.remove_shortcut -> {
                    state.text = item.title.toString()
                    state.enabled = item.isEnabled
                    state.visible = item.isVisible
                }

                R.id.create_template, R.id.create_summary -> {
                    state.text = item.title.toString()
                    state.enabled = item.isEnabled
                    state.visible = item.isVisible
                }

                R.id.delete -> {
                    getOwnerActivity()
                }

                R.id.fit_to_screen -> {
                    state.text = item.title.toString()
                }

                R.id.note_view_work_chat -> {
                    state.visible = item.isVisible && item.isEnabled && !isInTrash()
                    getOwnerActivity()
                }

                R.id.redo_btn, R.id.undo_btn -> {
                    state.visible = !isReadOnly()
                }

                else -> {
                }
            }
            states.add(state)
        }
        return states
    }

    /**
     * A tap with pending actions is ignored. A note that is saved, uploaded and not dirty shares
     * (or prompts for conversion) at once; otherwise it is saved first, offline allowed, and the
     * same step runs after.
     */
    override fun onNoteShareClicked() {
        Tracker2.trackEvent("note_share", "click_note_share", "", null)
        if (hasPendingActions()) {
            LOG.debug("onNoteShareClicked(): Pending actions exist, ignoring tap", null)
        } else if (!hasUnsavedChanges() && isUploaded() && !isDirty()) {
            if (shouldPromptRteConversion()) {
                showRteConvertDialog()
            } else {
                super.onNoteShareClicked()
            }
        } else {
            val onSaved = Runnable {
                if (shouldPromptRteConversion()) {
                    showRteConvertDialog()
                } else {
                    super.onNoteShareClicked()
                }
            }
            saveWithProgress(true, onSaved, ShareSaveCallback(this, onSaved), R.string.saving_note)
        }
    }

    /**
     * Opens the note's images and videos in the gallery at the given page; the gallery finds the
     * note's resources itself, and a read-only note is shown without its edit actions.
     */
    protected open fun startSlideshow(startAttachment: Attachment?, position: Int) {
        val intent = Intent(mActivity, GalleryActivity::class.java)
        intent.putExtra("GUID", getGuid())
        if (isLinked) {
            intent.putExtra("LINKED_NB", linkedNotebookGuid)
        }
        intent.putExtra("EXTRA_IMAGE_POSITION", position)
        intent.putExtra("EXTRA_NOTE_NOT_EDITABLE", isReadOnly())
        startActivity(intent)
    }

    /** Leaves edit mode after a lost or timed-out note lock. */
    fun resetEditState() {
        exitEditMode()
    }

    /**
     * Leaves edit mode: the keyboard hides if the composer had focus, the selection is cleared,
     * editability is reset (not in web mode, not read-only), CE stops editing, then userEditing
     * goes false with a UI refresh and the toolbar title is redone.
     */
    override fun exitEditMode() {
        super.exitEditMode()
        LOG.debug("exitEditMode()", null)
        inEditMode = false
        val composer = this.composer
        if (composer != null) {
            if (composer.hasFocus()) {
                val activity = mActivity
                if (activity != null && (activity as EvernoteFragmentActivity).isSoftKeyboardVisible()) {
                    LOG.debug("exitEditMode(): hide Keyboard", null)
                    KeyboardUtils.hideKeyboardForView(mActivity, composer)
                }
            }
            composer.setSelection(null)
            composer.setEditable(!composer.isWebMode() && !isReadOnly())
            if (composer.isWebMode()) {
                composer.exitEditMode(false)
            } else {
                composer.stopEditing()
            }
            composer.setShowKeyboardOnResume(false)
        }
        setIsUserEditing(false, false, false)
        refreshToolbarTitle()
    }

    /**
     * A text/uri-list item's real type is asked from the content resolver. The composer is
     * prepared before the parent's canAttach check, and the attach uses the given name.
     */
    protected open fun handleDragAndDropUri(mimeType: String?, name: String, uri: Uri?): Boolean {
        LOG.debug("handleDragAndDropUri():: attempting to attach $uri", null)
        var attached = false
        val resolvedMime = if ("text/uri-list" == mimeType) mActivity.contentResolver.getType(uri!!) else mimeType
        composer.prepareForAttachment()
        if (super.canAttach(uri, resolvedMime)) {
            attachUri(uri, 0, name, resolvedMime, -1L)
            attached = true
            LOG.debug("mDragListener.onDropEvent():: attach success.", null)
        }
        return attached
    }

    /**
     * Saves at once with sync and no listener, so saveDraft adds a default SaveAndSyncCallback.
     */
    open fun handleImmediateSave() {
        LOG.debug("handleImmediateSave()", null)
        saveNow(false, true, null)
    }

    /**
     * Acts only while attached, not exited and with a cursor; otherwise returns false without
     * asking the parent. CHUNK_DONE for this note's notebook refreshes now if resumed, else on
     * resume. SAVE_NOTE_DONE marks a reload if the note was saved while a link was open or the
     * activity wasn't started. NOTE_UPLOADED switches to the server guid. Reminder,
     * internal-update and content events for this note refresh it.
     */
    override fun handleSyncEvent(context: Context, intent: Intent): Boolean {
        LOG.info("handleSyncEvent()::start::mbExited=" + mbIsExited + " action=" + intent.action, null)
        if (isAttachedToActivity() && !mbIsExited && noteCursor != null) {
            val action = intent.action
            if ("com.obnevio.action.CHUNK_DONE" == action && !isNewNote) {
                val notebookGuid = linkedNotebookGuid
                val linkedGuid = intent.extras!!.getString("linked_notebook_guid")
                LOG.debug("handleSyncEvent(): Chunk Done: $notebookGuid / $linkedGuid", null)
                // null/null matches (personal note, personal chunk), "A"/"A" matches, while
                // "A"/null or null/"A" does not.
                if (notebookGuid == null && linkedGuid == null || notebookGuid != null && notebookGuid == linkedGuid) {
                    if (isResumed) {
                        asyncRefreshNote("Action Chunk Done containing this notebook, so update", true)
                    } else {
                        reloadOnResume = true
                    }
                    LOG.debug("handleSyncEvent(): Action Chunk Done containing this notebook, so update", null)
                } else {
                    LOG.debug("handleSyncEvent(): Action Chunk Done NOT containing this notebook, so don't update", null)
                }
            }
            val guidToCheck = intent.getStringExtra("guid")
            if ("com.obnevio.action.SAVE_NOTE_DONE" == action) {
                // note_type 3 or a note without a guid ends here with false, without the parent.
                if (3 == intent.getIntExtra("note_type", 0) || getGuid() == null) {
                    return false
                }
                if (noteLinkOpened && (TextUtils.equals(guidToCheck, getGuid())
                        || getGuid() == intent.getStringExtra("old_guid"))
                ) {
                    LOG.debug("Note " + getGuid() + " was saved after opening a noteLink", null)
                    reloadOnResume = true
                }
                if (!mActivity.isActivityStarted() && TextUtils.equals(guidToCheck, getGuid())) {
                    LOG.debug(
                        "Note " + getGuid() + " was saved outside (e.g.in widget), while activity was in pause",
                        null
                    )
                    reloadOnResume = true
                }
            } else if ("com.obnevio.action.NOTE_UPLOADED" == action) {
                val newGuid = intent.getStringExtra("guid")
                val oldGuid = intent.getStringExtra("old_guid")
                val uploadedNotebookGuid = intent.getStringExtra("notebook_guid")
                handleNoteUploaded(oldGuid, newGuid).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Boolean> {
                        if (isPendingNewNote()) {
                            onNewNoteUploaded(this)
                        }
                        mNotebookGuid = uploadedNotebookGuid
                    }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION)
            } else if (TextUtils.equals(guidToCheck, getGuid())) {
                when (action!!) {
                    "com.obnevio.action.REMINDER_UPDATED" -> asyncRefreshNote(action, false)
                    "com.obnevio.action.NOTE_UPDATED_INTERNAL" -> if (TextUtils.equals(guidToCheck, getGuid())) {
                        asyncRefreshNote(action, false)
                    }

                    "com.obnevio.action.CONTENT_DONE" -> if (TextUtils.equals(guidToCheck, getGuid())
                        && intent.getIntExtra("usn", 0) != noteCursor.getUsn(0)
                    ) {
                        asyncRefreshNote(action, false)
                    }

                    else -> {
                    }
                }
            }
            return super.handleSyncEvent(context, intent)
        }
        return false
    }

    /**
     * A NewNoteActivity opened from the pad-land list, on a large screen in landscape, enters edit
     * mode 100 ms after the content loads.
     */
    override fun onContentLoaded() {
        super.onContentLoaded()
        refreshTitle()
        if (getOwnerActivity() is NewNoteActivity) {
            val activity = mActivity
            if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && activity.isLandscape()
                && launchedFromPadLand
            ) {
                composer.postDelayed(PadLandEditRunnable(this), 100L)
            }
        }
    }

    /**
     * Sets each item's visibility and enabled state; most items hide in trash. hasSourceUrl needs
     * a cursor whose source URL matches the web URL pattern.
     */
    override fun prepareMenuItem(menu: Menu, item: MenuItem) {
        val cursor = noteCursor
        val hasSourceUrl = cursor != null && cursor.getSourceUrl(0) != null
            && Patterns.WEB_URL.matcher(noteCursor.getSourceUrl(0)).matches()
        when (item.itemId) {
            R.id.btn_save_n_continue, R.id.discard -> {
                item.isEnabled = isSaveAndContinueEnabled()
                item.isVisible = !isInTrash()
            }

            R.id.ce_command -> item.isVisible = Global.features().isAvailable && !isInTrash()

            R.id.clip_again -> {
                item.isVisible = hasSourceUrl
                // Visible with a source URL, but disabled when read-only, locked by another user
                // or in trash.
                item.isEnabled = !(isReadOnly() || isLockedByOtherUser() || isInTrash())
            }

            R.id.convert_note_to_pdf -> item.isVisible = this is SuperNoteFragment

            R.id.duplicate -> {
                item.isEnabled = true
                item.isVisible = !isInTrash()
            }

            R.id.copy_note_link -> item.isVisible = !isInTrash()

            R.id.crash_web_view -> item.isVisible = Pref.Test.SHOW_CRASH_WEB_VIEW.value()

            // The parent's rules run only outside trash.
            R.id.create_android_shortcut, R.id.hdr_btn_settings, R.id.note_permissions, R.id.share -> {
                item.isVisible = !isInTrash()
                if (!isInTrash()) {
                    super.prepareMenuItem(menu, item)
                }
            }

            R.id.create_shortcut, R.id.remove_shortcut -> {
                item.isVisible = !isInTrash()
                if (!isInTrash()) {
                    super.prepareMenuItem(menu, item)
                    updateDrawerMenu()
                }
            }

            R.id.create_summary -> {
                summaryMenuItem = item
                updateSummaryMenuItem()
            }

            // Decided off main by TemplateCheckSource; MenuCheckUpdater sets the item on main when
            // the answer arrives, so until then it keeps its last state.
            R.id.create_template -> {
                if (isInTrash()) {
                    item.isVisible = false
                } else {
                    val source = TemplateCheckSource(this)
                    RxJavaPlugins.onAssembly(SingleCreate(source)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(MenuCheckUpdater(this, item), MenuErrorHandler(this, item))
                }
            }

            R.id.delete -> {
                item.isVisible = !isInTrash()
                if (!isInTrash()) {
                    if (isNewNote) {
                        item.isEnabled = true
                    } else {
                        super.prepareMenuItem(menu, item)
                    }
                }
            }

            R.id.export_note_to_et -> {
                item.isVisible = canExportToTask()
                if (item.isVisible) {
                    // Disabled while the note has local changes, dirty in the store or unsaved in
                    // the editor.
                    item.isEnabled = !(Global.accountManager().getAccount().notes().isNoteDirty(getGuid(), false)
                        || isSaveAndContinueEnabled())
                }
            }

            // Shown only with at least one attachment and export allowed.
            R.id.export_res -> item.isVisible =
                !(composer.attachments.count() <= 0 || !canExportAttachments())

            R.id.expunge_note -> {
                // In trash it shows unless the applicable restrictions (linked or personal) forbid
                // expunging; with none loaded it shows.
                if (isInTrash()) {
                    if (isLinked) {
                        val restrictions: NotebookRestrictions? = linkedNotebookRestrictions
                        item.isVisible = !(restrictions != null && restrictions.isNoExpungeNotes)
                    } else {
                        val restrictions: NotebookRestrictions? = notebookRestrictions
                        item.isVisible = !(restrictions != null && restrictions.isNoExpungeNotes)
                    }
                } else {
                    item.isVisible = false
                }
            }

            R.id.fit_to_screen -> item.isVisible = false

            R.id.fix_rte_note -> item.isVisible =
                isRteNote() && ConfigurationManager.getInstance().get("rte_show_repair_menu", true)

            // The second rule replaces the first: visible only inside MainActivity, and not on a
            // large screen in landscape.
            R.id.full_screen -> {
                val activity = mActivity
                item.isVisible = activity is TabletMainActivity && !activity.isFullScreen()
                val activity1 = mActivity
                var visible = true
                if (activity1 is MainActivity) {
                    if ((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && activity1.isLandscape()) {
                        visible = false
                    }
                } else {
                    visible = false
                }
                item.isVisible = visible
            }

            // As above, the final rule wins: visible only inside MainActivity on a large screen in
            // landscape.
            R.id.full_screen_off -> {
                val activity = mActivity
                item.isVisible = activity is TabletMainActivity && activity.isFullScreen()
                val activity1 = mActivity
                var visible = true
                if (activity1 is MainActivity) {
                    if (!((TabletDetector.isTablet() || TabletDetector.isLargeScreen()) && activity1.isLandscape())) {
                        visible = false
                    }
                } else {
                    visible = false
                }
                item.isVisible = visible
            }

            R.id.goto_note_version_list -> {
                // Only a personal note that is RTE shows it; a store error hides it.
                if (getNoteGuid() != null) {
                    var isNoteOwner: Boolean
                    try {
                        val type = getAccount().notes().getNoteType(getNoteGuid())
                        isNoteOwner = NoteCursorList.NoteListType.PERSONAL == type
                    } catch (e: Exception) {
                        e.printStackTrace()
                        isNoteOwner = false
                    }
                    LOG.debug(
                        "###### goto_note_version_list isNoteOwner = " + isNoteOwner + ",,,isRteNote = " + isRteNote(),
                        null
                    )
                    item.isVisible = isNoteOwner && isRteNote()
                } else {
                    item.isVisible = false
                }
            }

            R.id.goto_source -> item.isVisible = hasSourceUrl

            // Hidden in edit mode; the icon shows the publish state.
            R.id.note_view_send -> {
                item.isEnabled = true
                item.isVisible = !inEditMode
                item.icon = getSendIcon()
            }

            R.id.note_view_share -> {
                if (isShareEnabled()) {
                    item.isVisible = !isInTrash()
                    if (!isInTrash()) {
                        super.prepareMenuItem(menu, item)
                    }
                } else {
                    item.isVisible = false
                }
                getOwnerActivity()
            }

            R.id.note_view_work_chat -> {
                item.isVisible = !isInTrash()
                if (!isInTrash()) {
                    super.prepareMenuItem(menu, item)
                }
            }

            // The parent sets the enabled state first and the floating buttons copy it; the menu
            // item stays visible only where showUndoRedoInMenu allows.
            R.id.redo_btn, R.id.undo_btn -> {
                super.prepareMenuItem(menu, item)
                if (item.itemId == R.id.undo_btn) {
                    val view = undoButton
                    if (view != null) {
                        view.isEnabled = item.isEnabled
                    }
                } else {
                    val view = redoButton
                    if (view != null) {
                        view.isEnabled = item.isEnabled
                    }
                }
                item.isVisible = item.isVisible && showUndoRedoInMenu()
            }

            R.id.restore_note -> item.isVisible = isInTrash()

            R.id.search_in_note -> item.isVisible =
                Global.features().isEnabled(FeatureAvailabilityChecker.FeatureType.IN_NOTE_SEARCH, getAccount()) && !isInTrash()

            R.id.simplify_formatting -> item.isVisible = !(isReadOnly() || isLockedByOtherUser() || isInTrash())

            R.id.slideshow -> {
                // Counts images and videos without an ink signature, e.g. two photos and one ink
                // drawing give 2; the item is enabled only once the content is ready.
                var slideshowItems = 0
                val iterator = composer.attachments.iterator()
                while (iterator.hasNext()) {
                    val resource = iterator.next() as DraftResource
                    val mime = resource.mime
                    if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/")) && resource.inkSignature == null) {
                        slideshowItems++
                    }
                }
                item.isVisible = slideshowItems > 0 && !isInTrash()
                item.isEnabled = isContentReady
            }

            else -> super.prepareMenuItem(menu, item)
        }
    }

    /**
     * The composer is prepared before the parent's check, as in handleDragAndDropUri.
     */
    override fun canAttach(uri: Uri?, mimeType: String?): Boolean {
        composer.prepareForAttachment()
        return super.canAttach(uri, mimeType)
    }

    override fun discardComposerChanges() {
        composer.discardChanges()
    }

    override fun dismissProgressDialog() {
        val dialog = progressDialog
        dialog?.dismiss()
    }

    /** A save ended (done, skipped or aborted): the save request is over and its progress goes away. */
    fun onSaveFinished() {
        saveRequested.set(false)
        dismissProgressDialog()
    }

    override fun onRefreshRequested() {
        refreshNoteFromServer()
    }

    /**
     * The step runs after the draft has loaded, and only while the fragment is still attached.
     */
    protected open fun loadDraftAndEdit(runnable: Runnable?) {
        loadDraft(DraftLoadedRunnable(this, runnable))
    }

    /**
     * Shows progress 3408, drops any pending refresh timeout and refreshes the note from the
     * service. The answer goes through lockCallback as a lock answer, then dialog 3379 and the
     * progress are removed. A throw cleans up at once and toasts.
     */
    override fun refreshNoteFromServer() {
        try {
            Tracker2.trackEvent("note", "note_action", "refresh", 0L)
            showProgressDialog(3408)
            mHandler.removeCallbacks(refreshTimeoutRunnable)
            getAccount().cacheManager.updateLocalNoteAsync(
                getGuid(), isLinked, linkedNotebookGuid, linkedNotebookRestrictions, isBusiness,
                object : SyvoTroManager.SyvoTroCallback {
                    override fun onResult(status: PresenceEvent) {
                        lockCallback.onResult(status)
                        betterRemoveDialog(3379)
                        dismissProgress()
                    }
                })
        } catch (e: Throwable) {
            dismissProgress()
            mHandler.removeCallbacks(refreshTimeoutRunnable)
            ToastUtils.showResourceAtGravity(R.string.operation_failed, 1, 0)
            LOG.error("refreshNoteFromServer() exception:", e)
        }
    }

    /** The open note's restrictions, as its cursor row holds them; none before the note is loaded. */
    open fun getRestrictions(): NoteRestrictions {
        val cursor = noteCursor
        return (if (cursor == null) null else cursor.getRestrictions(0)) ?: NoteRestrictions()
    }

    override fun onEditStateChanged() {
        updateEditSkittleAppearance()
    }

    /**
     * Enabled with no permissions, or when content updates are allowed and, for the share item,
     * sharing too. Hidden in edit mode; outside it the share item follows isShareEnabled.
     */
    override fun configureShareItem(item: MenuItem, isShareItem: Boolean) {
        val permissions = notePermissions
        item.isEnabled = permissions == null || !permissions.noUpdateContent && (!isShareItem || !permissions.noShare)
        if (inEditMode) {
            item.isVisible = false
        } else if (isShareItem) {
            item.isVisible = isShareEnabled()
        }
    }

    /**
     * Once the composer's content is loaded its total is used (0 without attachments); before that
     * the stored size is used.
     */
    override fun getAttachmentsSize(): Long {
        val composer = this.composer
        if (composer != null && composer.isContentLoaded()) {
            val attachments = composer.attachments
            LOG.debug(
                "USE*** richtextcomposer attachment size " + (attachments?.getTotalSize() ?: 0L),
                null
            )
            return this.composer.attachments?.getTotalSize() ?: 0L
        }
        LOG.debug("USE*** newnotefragment attachment size $attachmentsSize", null)
        return attachmentsSize
    }

    /**
     * CE notes never edit in web-view style; a call is reported, tracked and toasted, and the note
     * closes.
     */
    override fun startWebViewStyleEditing(editable: Boolean) {
        ErrorReporter.report(IllegalStateException("CE should never use WebViewStyle"))
        Tracker2.trackEvent("internal_android_ce", "error", "startWebViewStyleEditing", 0L)
        val toast = ToastUtils.ToastBuilder(R.string.note_load_error, 1)
        toast.setGravity(android.view.Gravity.CENTER)
        toast.build().show()
        closeNote()
    }

    protected open fun isFindShortcut(keyCode: Int, event: KeyEvent?): Boolean {
        // Ctrl+F or the search key.
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_F && event != null && event.isCtrlPressed
    }

    /**
     * 3428 has no dialog for RTE notes.
     */
    override fun buildDialog(id: Int, arg: Int): Dialog? {
        if (id == 3428) {
            if (isRteNote()) {
                return null
            }
            return buildLockUserEditingDialog(id)
        }
        return super.buildDialog(id, arg)
    }

    /**
     * Once content is loaded the composer's pending size is used, else the stored size.
     */
    override fun getResourcesSize(): Long {
        val composer = this.composer
        if (composer != null && composer.isContentLoaded()) {
            val attachments = this.composer.attachments
            return attachments?.getPendingSize() ?: 0L
        }
        return resourcesSize
    }

    /** The guid of the note's first resource that has one, or null: NoteContentChecker reads that resource's text. */
    fun getResourceGuid(): String? =
        draftHolder?.getDraftResources()?.firstOrNull { !TextUtils.isEmpty(it.guid) }?.guid

    /**
     * Needs unsaved changes, no foreign lock, edit rights and no save in progress.
     */
    protected open fun isSaveAndContinueEnabled(): Boolean {
        val enabled = hasUnsavedChanges() && !isLockedByOtherUser() && !isReadOnly() && !isSaving()
        LOG.debug("isSaveAndContinueEnabled(): $enabled", null)
        return enabled
    }

    open fun getOwnerActivityOrNull(): Activity? {
        return super.getOwnerActivity()
    }

    /**
     * Marks a reload for the return. Class 3 (personal, with no team account anywhere) opens
     * startSupernote; team, mixed and non-personal accounts open the gallery.
     */
    open fun openTemplateGallery() {
        reloadOnResume = true
        val account = Global.accountManager().getAccount()
        val accountType: Int
        if (account.isTeamAccount()) {
            accountType = 1
        } else {
            var anyTeamAccount = false
            for (other in Global.accountManager().getAccounts()) {
                if (other.isTeamAccount()) {
                    anyTeamAccount = true
                }
            }
            if (anyTeamAccount) {
                accountType = 2
            } else {
                accountType = if (!Global.accountManager().getAccount().isPersonal) 4 else 3
            }
        }
        if (accountType != 1 && accountType != 2 && accountType != 4) {
            TemplateGalleryActivity.startSupernote(
                this, getNoteGuid(), super.getNotebookGuid(), coSpaceId, coSpaceNotebookId, isNewNote, true, isLinked
            )
        } else {
            TemplateGalleryActivity.startGallery(
                this, getNoteGuid(), super.getNotebookGuid(), isPendingNewNote(), EditorType.UNO, isLinked
            )
        }
    }

    /**
     * The helper keeps its own copy before the parent handles the password.
     */
    override fun setDecryptPassword(password: String) {
        decryptionHelper.setPassword(password)
        super.setDecryptPassword(password)
    }

    /**
     * Runs the first menu item with that id as if selected; an unknown id does nothing. Drawer
     * results and the floating undo/redo buttons use it.
     */
    protected open fun performMenuAction(itemId: Int) {
        for (item in ToolbarUtils.getMenuItems(optionsMenu)) {
            if (item.itemId == itemId) {
                onOptionsItemSelected(item)
                break
            }
        }
    }

    /**
     * The first call builds the drawable with the current state; later calls post an animated
     * update 200 ms out, and a newer call drops the pending one.
     */
    override fun getNavigationIcon(): Drawable {
        if (materialMenu == null) {
            materialMenu = MaterialMenuDrawable(
                appContext, mActivity.getThemeColor(R.attr.checkboxCheck),
                MaterialMenuDrawable.Stroke.THIN, 1, 800
            )
            val state = getMenuIconState()
            materialMenu.setIconState(state)
        } else {
            if (menuIconUpdateRunnable == null) {
                menuIconUpdateRunnable = Runnable { updateMenuIcon() }
            }
            mHandler.removeCallbacks(menuIconUpdateRunnable)
            mHandler.postDelayed(menuIconUpdateRunnable, 200L)
        }
        return materialMenu
    }

    override fun reloadComposer() {
        composer.refreshContent()
    }

    /**
     * Opens the tablet or phone drawer with the current item states, not while the composer is
     * busy or within 1000 ms of the last open; the chosen item returns as request 118.
     */
    protected open fun onOverflowButtonClick() {
        if (!composer.isBusy() && overflowClickLimiter.isExpired()) {
            overflowClickLimiter.touch()
            val intent = Intent(
                appContext,
                if (TabletDetector.isTablet()) TabletRightDrawerCeMenuActivity::class.java else RightDrawerCeMenuActivity::class.java
            )
            intent.putParcelableArrayListExtra("item_states", getMenuItemStates())
            if (isAttachedToActivity()) {
                startActivityForResult(intent, 118)
            } else {
                LOG.warning(
                    "onOverflowButtonClick - isAttachedToActivity returned false; skipping call to startActivityForResult",
                    null
                )
            }
        }
    }

    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes find first. Menu opens the drawer.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                onOverflowButtonClick()
                return true
            }
        } else if (isFindingInNote) {
            val control = findInNoteControl
            if (control != null) {
                val item = control.findItem
                item?.collapseActionView()
                return true
            }
        }
        // After back and menu, the find shortcut, then the composer, then the parent get the key.
        if (isFindShortcut(keyCode, event)) {
            toggleFindInNote()
            return true
        }
        val composer = this.composer
        if (composer != null && composer.onKeyDown(keyCode, event)) {
            return true
        }
        return super.handleKeyDown(keyCode, event)
    }

    /**
     * CHECK when the keyboard is up or the user edits, or when unsaved changes are not already
     * being saved, except under the ink editor menu. Outside edit mode a focused title also gives
     * CHECK; otherwise ARROW. Example: not editing, no focused title, changes being saved: ARROW.
     */
    override fun getMenuIconState(): MaterialMenuDrawable.IconState {
        val keyboardOrEditing = mActivity.isSoftKeyboardVisible() || userEditing
        val hasPendingChanges = hasUnsavedChanges() && !isSaving() && !saveRequested.get()
        if (keyboardOrEditing || hasPendingChanges) {
            if (currentMenuRes != R.menu.note_ink_editor) {
                return MaterialMenuDrawable.IconState.CHECK
            }
        }
        if (!inEditMode) {
            val title = titleEditText
            if (title != null && title.hasFocus()) {
                return MaterialMenuDrawable.IconState.CHECK
            }
        }
        return MaterialMenuDrawable.IconState.ARROW
    }

    /**
     * Only a real change refreshes editability, lock UI and skittle.
     */
    override fun onPermissionsUpdated(changed: Boolean) {
        if (changed) {
            updateEditable(false)
            updateLockUi()
            updateEditSkittleAppearance()
        }
    }

    /**
     * A manual or timed save replaces any pending auto-save.
     */
    override fun autoSave(exitEditing: Boolean) {
        super.autoSave(exitEditing)
        cancelAutoSave()
    }

    /**
     * The find control is re-attached so its item stays bound to the current menu.
     */
    override fun onPrepareMenu(menu: Menu) {
        super.onPrepareMenu(menu)
        updateEditSkittleAppearance()
        val control = findInNoteControl
        control?.attachToMenu(menu)
    }

    /**
     * A sync save without a listener gets a default SaveAndSyncCallback so its outcome still
     * reaches the fragment.
     */
    override fun saveDraft(exitEditing: Boolean, sync: Boolean, listener: BaseDraft.Completion?) {
        super.saveDraft(exitEditing, sync, if (listener == null && sync) SaveAndSyncCallback(this) else listener)
    }

    /**
     * Deletes each entry of the note's local directory, then reloads the composer page.
     * File.delete does not remove a non-empty subdirectory.
     */
    protected open fun fixRteNote() {
        try {
            val path = getAccount().localStore.getNotePath2(getGuid(), isLinked, false)
            val directory = File(path)
            if (directory.exists() && directory.isDirectory) {
                val files = directory.listFiles() ?: return
                for (file in files) {
                    file.delete()
                }
                mActivity.runOnUiThread { reloadCeNote(this, "Force refresh rte note.", true, false) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A posted auto-save is kept as it is; otherwise, with unsaved changes and no discard, one is
     * posted 300000 ms (five minutes) out. onUserInteraction calls this on every interaction, so
     * the five minutes count from the first change after the last save, not the last change.
     */
    open fun scheduleAutoSave() {
        if (autoSaveTimer.get() == true) {
            return
        }
        cancelAutoSave()
        if (hasUnsavedChanges() && !isDiscarding) {
            mHandler.postDelayed(autoSaveRunnable, 300000L)
            autoSaveTimer.setValue(true)
        }
    }

    override fun onResourceAdded(hash: String, length: Long) {
        super.onResourceAdded(hash, length)
    }

    /**
     * On success the local note is refreshed before reloading and closing the progress. Automatic
     * conversions (from share) then go on with the share; manual ones only toast. A failure does
     * the same without reloading.
     */
    open fun onRteConversionResult(result: ConvertResult) {
        when (result) {
            ConvertResult.SUCCESS -> {
                getAccount().cacheManager.updateLocalNoteAsync(
                    getGuid(), isLinked, linkedNotebookGuid, linkedNotebookRestrictions, isBusiness
                ) {
                    reloadNote()
                    dismissProgressDialog()
                    if (!isManualConversion) {
                        shareOnce()
                        trackRteEvent("Autoturn_to_rte_success")
                        ToastUtils.show(R.string.convert_success)
                    } else {
                        trackRteEvent("manuturn_to_rte_success")
                        ToastUtils.show(R.string.convert_success)
                    }
                }
            }

            else -> {
                dismissProgressDialog()
                if (!isManualConversion) {
                    shareOnce()
                    trackRteEvent("Autoturn_to_rte_fail")
                    ToastUtils.show(R.string.convert_rte_failed_other)
                    return
                }
                trackRteEvent("manuturn_to_rte_fail")
                showToastOnUi(R.string.convert_rte_failed_other)
            }
        }
    }

    /**
     * On main: removes earlier progress, shows a cancelable progress, hands it and onSaveFinished
     * to the callback and saves with sync. Cancelling only marks the callback, so the save goes on
     * but the follow-up never runs.
     */
    open fun saveWithProgress(
        allowOffline: Boolean,
        onSaveFinished: Runnable?,
        listener: SaveAndSyncCallback?,
        @StringRes msgId: Int
    ) {
        // Assign default callback if one is not supplied
        val saveAndSync = listener ?: SaveAndSyncCallback(this)
        ThreadHelper.runOnMainThread(Runnable {
            dismissProgress()
            val dialog = ProgressDialog(mActivity)
            dialog.setMessage(mActivity.getString(msgId))
            dialog.isIndeterminate = true
            dialog.setCancelable(true)
            dialog.setOnCancelListener { cancelled ->
                cancelled.dismiss()
                saveAndSync.cancel()
            }
            dialog.show()
            saveProgressDialog = dialog
            // Update the callback so it handles the progress dialog too
            saveAndSync.setup(onSaveFinished, allowOffline, dialog)
            saveDraft(false, true, saveAndSync)
        })
    }

    /**
     * The tracker gives a value only when it has a hide-or-show answer. Then, with the keyboard
     * down and edit rights, the skittle hides when editing, new, scrolled away or finding; the
     * comparison leaves out finding, so find state alone causes no reset.
     */
    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
        val shouldHide = skittleController!!.track(top, oldTop)
        if (shouldHide.isPresent()) {
            val activity = mActivity
            if ((activity == null || !(activity as EvernoteFragmentActivity).isSoftKeyboardVisible()) && canEdit()) {
                if ((userEditing || isNewNote || shouldHide.get()) != editSkittle!!.getHidden()) {
                    editSkittle!!.setHidden(userEditing || isNewNote || shouldHide.get() || isFindingInNote)
                    skittleController!!.reset()
                }
            }
        }
    }

    /**
     * CE is told to start editing only once it confirms the editor is editable.
     */
    open fun enterEditMode() {
        composer.setEditable(true, object : RichTextComposerCe.EditableCallback {
            override fun onEditable() {
                composer.startEditing()
            }
        })
    }

    override fun isInEditMode(): Boolean {
        return inEditMode
    }

    /**
     * Focus returns to the composer after every result, except a drawer result that chose
     * full_screen_off or came back without data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != 118 || intent != null && intent.getIntExtra("item_id", 0) != R.id.full_screen_off) {
            val composer = this.composer
            composer?.restoreFocus()
        }
        when (requestCode) {
            // Duplicate target picked. With no draft the note is copied at once; otherwise it is
            // saved first and copied after, and a sync error with code 2 still copies.
            4 -> if (resultCode == Activity.RESULT_OK && intent != null) {
                val targetNotebookGuid = intent.getStringExtra("EXTRA_NB_GUID")
                val isLinkedNotebook = intent.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                val notebookTitle = intent.getStringExtra("EXTRA_NB_TITLE")
                // A space pick carries no notebook title, so the space name is used.
                val title = if (TextUtils.isEmpty(notebookTitle)) intent.getStringExtra("EXTRA_CO_SPACE_NAME") else notebookTitle
                val spaceId = intent.getStringExtra("EXTRA_CO_SPACE_ID")
                val spaceNotebookId = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                if (draft == null) {
                    duplicateNote(targetNotebookGuid, isLinkedNotebook, title, spaceId, spaceNotebookId)
                } else {
                    val duplicate = DuplicateNoteRunnable(this, targetNotebookGuid, isLinkedNotebook, title, spaceId, spaceNotebookId)
                    saveWithProgress(false, duplicate, object : SaveAndSyncCallback(this@CeNoteFragment) {
                        override fun onSyncError(error: ErrorDetail?) {
                            if (error != null && error.code == 2) {
                                dismissDialog()
                                duplicate.run()
                            } else {
                                super.onSyncError(error)
                            }
                        }
                    }, R.string.saving_note)
                }
            }

            118 -> if (intent != null) {
                performMenuAction(intent.getIntExtra("item_id", 0))
            }

            5 -> if (intent != null) handleNotebookPickerResult(resultCode, intent)

            // A note link was open; the draft is rebuilt only if a save of this note was seen
            // meanwhile.
            120 -> if (reloadOnResume) {
                LOG.debug("#####$$$$$$$ SET TO NULL: CE_NOTE_LINK", null)
                setDraft(null)
                reloadNote()
                reloadOnResume = false
            }

            928 -> {
                val response = intent?.getParcelableExtra<FormDialogResponse>("EXTRA_FORM_DIALOG_RESPONSE")
                composer.onCeEventResult(response)
            }

            1002 -> if (resultCode == Activity.RESULT_OK && intent != null) {
                val event = intent.getParcelableExtra<ActivateAppCeEvent>("TemplateGalleryActivity.RESULT_EXTRA_ACTIVATEAPP")
                composer.onCeEventResult(event)
            }

            1003 -> if (resultCode == Activity.RESULT_OK && intent != null) {
                val serializable: Serializable? = intent.getSerializableExtra("TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT")
                val result = serializable as? TemplateApplyResult
                if (result != null) {
                    // A template applied as a new note opens that note and finishes this screen; a
                    // space result only finishes it.
                    if (result is TemplateNoteApplyResult) {
                        val noteIntent = Intent(context, TaskNavigation.NoteRouter.noteActivityClass())
                        noteIntent.putExtra("note_guid", result.noteGuid)
                        noteIntent.flags = 335544320
                        if (result.isSuperNote) {
                            noteIntent.putExtra("SOURCE", ContentClassConstants.SUPER_NOTE_VALUE)
                        }
                        startActivity(noteIntent)
                        if (getOwnerActivity() != null) {
                            getOwnerActivity().finish()
                        }
                    } else if (result is TemplateSpaceApplyResult) {
                        if (getOwnerActivity() != null) {
                            getOwnerActivity().finish()
                        }
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        captureOverflowButton()
    }

    /**
     * The draft interface, badge registration and connectivity receiver live until onDestroy.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        draftInterface = DraftCheckHandler(this)
        BadgeNotifier.getInstance().register(this)
        connectivityReceiver = ConnectivityReceiver()
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        mActivity.registerReceiver(connectivityReceiver, filter)
        PayWallDiscountHelper.clearPaywallConfig()
    }

    /**
     * Only ids the parent does not build: 3438 shows the composer's stats HTML, 3439 a render
     * error that closes the note, 3440 the presenter's dialog, 3441 asks whether to keep waiting,
     * where yes or back retries the load and no closes.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        val dialog = super.onCreateDialog(id)
        if (dialog == null) {
            when (id) {
                3438 -> {
                    val html = composer.getNoteStatsHtml()
                    return ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.note_stats).setMessage(Html.fromHtml(html))
                        .setPositiveButton(R.string.ok) { d, _ -> d.dismiss() }
                        .setOnCancelListener { d -> d.dismiss() }
                        .create()
                }

                3439 -> return ENAlertDialogBuilder(mActivity).setTitle(R.string.error)
                    .setMessage(R.string.render_error)
                    .setPositiveButton(R.string.ok) { d, _ ->
                        d.dismiss()
                        closeNote()
                    }.create()

                3440 -> return qzonePresenter!!.createDialog()

                3441 -> return ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.note_still_loading_dlg_title)
                    .setMessage(R.string.note_still_loading_dlg_message)
                    .setPositiveButton(R.string.yes) { d, _ ->
                        LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'YES' button clicked ", null)
                        d.dismiss()
                        composer.retryLoad(5)
                    }.setNegativeButton(R.string.no) { d, _ ->
                        LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'NO' button clicked ", null)
                        d.dismiss()
                        closeNote()
                    }.setCancelable(false).setOnKeyListener { d, keyCode, event ->
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                            LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'BACK' button clicked ", null)
                            d.dismiss()
                            composer.retryLoad(5)
                            return@setOnKeyListener true
                        }
                        false
                    }.create()

                else -> {
                }
            }
        }
        return dialog
    }

    /**
     * After a rebuild during find, the search item is expanded again.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val control = findInNoteControl
        if (control != null) {
            control.attachToMenu(menu)
            if (isFindingInNote) {
                val findControl = findInNoteControl!!
                val item = findControl.findItem
                if (item != null) {
                    findControl.startFind(item)
                } else {
                    LOG.warning("No last known find in note item, cannot start find in note", null)
                }
            }
        }
    }

    /**
     * Restores the editing flags before the parent builds the view, then sets up find, undo/redo
     * buttons, the audio player and the space quota toast.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        if (bundle != null) {
            setIsUserEditing(bundle.getBoolean("CE_USER_IS_EDITING", false), true, false)
            inEditMode = bundle.getBoolean("CE_IN_EDIT_MODE", false)
            isFindingInNote = bundle.getBoolean("SI_IS_FINDING_IN_NOTE", false)
        }
        val view = super.onCreateView(inflater, group, bundle)!!
        findInNoteControl = FindInNoteControl(bundle)
        val onUndoRedoClicked = View.OnClickListener { clicked ->
            // Show and reschedule hiding whenever an undo/redo button is clicked
            updateUndoRedoVisibility(showUndoRedo = true, rescheduleHide = true)
            performMenuAction(clicked.id)
        }
        // Down and hover enter keep the buttons up without a hide timer; up, cancel and hover exit
        // restart the timer; other events change nothing. Returning false leaves the click to the
        // button.
        val onUndoRedoTouched = View.OnTouchListener { _, event ->
            val actionMasked = event.actionMasked
            if (actionMasked != MotionEvent.ACTION_DOWN) {
                if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                    updateUndoRedoVisibility(showUndoRedo = false, rescheduleHide = true)
                    return@OnTouchListener false
                }
                if (actionMasked != MotionEvent.ACTION_HOVER_ENTER) {
                    if (actionMasked != MotionEvent.ACTION_HOVER_EXIT) {
                        return@OnTouchListener false
                    }
                    updateUndoRedoVisibility(showUndoRedo = false, rescheduleHide = true)
                    return@OnTouchListener false
                }
            }
            updateUndoRedoVisibility(showUndoRedo = true, rescheduleHide = false)
            false
        }
        if (getOwnerActivity().intent != null) {
            launchedFromPadLand = getOwnerActivity().intent
                .getBooleanExtra("intent_param_pad_land_fragment_to_activity_click", false)
        }
        val playerUi = view.findViewById<View>(R.id.audio_player) as AudioPlayerUI
        audioPlayer = AudioController(playerUi, true)
        undoRedoContainer = view.findViewById(R.id.undo_redo_container)
        undoButton = undoRedoContainer!!.findViewById(R.id.undo_btn)
        undoButton!!.setOnClickListener(onUndoRedoClicked)
        undoButton!!.setOnTouchListener(onUndoRedoTouched)
        redoButton = undoRedoContainer!!.findViewById(R.id.redo_btn)
        redoButton!!.setOnClickListener(onUndoRedoClicked)
        redoButton!!.setOnTouchListener(onUndoRedoTouched)
        val rteWarningStub = view.findViewById<View>(R.id.rte_toast) as ViewStub
        titleEditText.setOnClickListener { updateEditSkittleAppearance() }
        setupKeyListeners()
        val notes = Global.defaultAccount().notes()
        if (notes.isInSpace(getNoteGuid())) {
            val flags = notes.getSpaceRestrictions(getNoteGuid(), false)
            // A note in a space with restriction flags toasts the one limit hit: quota, size
            // (total or single) or note count. Two or more, or flags matching none of them, give
            // the combined message; e.g. quota and count both exceeded give the combined text.
            if (SpaceQuota.isOverQuota(flags) || flags != 0) {
                var sizeExceeded = SpaceQuota.isSizeExceeded(flags)
                if (SpaceQuota.isSingleSizeExceeded(flags)) {
                    sizeExceeded = true
                }
                val numExceeded = SpaceQuota.isNumExceeded(flags)
                val quotaExceeded = SpaceQuota.isQuotaExceeded(flags)
                var message: String
                if (quotaExceeded && !numExceeded && !sizeExceeded) {
                    message = requireContext().getString(R.string.space_paywall_note_ce_quota)
                } else {
                    message = ""
                }
                if (!quotaExceeded && !numExceeded && sizeExceeded) {
                    message = requireContext().getString(R.string.space_paywall_note_ce_size)
                }
                if (!quotaExceeded && numExceeded && !sizeExceeded) {
                    message = requireContext().getString(R.string.space_paywall_note_ce_num)
                }
                ToastUtils.showText(
                    if (TextUtils.isEmpty(message)) requireContext().getString(R.string.space_paywall_note_ce_multi) else message,
                    1
                )
            }
        }
        return view
    }

    /**
     * Pending summary requests are cancelled and the receiver unregistered before the parent's
     * teardown.
     */
    override fun onDestroy() {
        HttpClient.getInstance().cancel(SummaryClient)
        val receiver = connectivityReceiver
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver)
        }
        super.onDestroy()
        BadgeNotifier.getInstance().unregister(this)
        val player = audioPlayer
        player?.release()
    }

    /**
     * Pending toolbar hide and auto-save are dropped while paused.
     */
    override fun onPause() {
        mHandler.removeCallbacks(hideToolbarRunnable)
        cancelAutoSave()
        super.onPause()
    }

    /**
     * Focus goes back to the composer after the permission prompt.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val composer = this.composer
        composer?.restoreFocus()
    }

    /**
     * The publish state is asked again on every resume, and a postponed reload runs here.
     */
    override fun onResume() {
        super.onResume()
        if (isRteNote()) {
            trackRteEvent("note_view")
        }
        captureOverflowButton()
        refreshNoteState()
        if (!isRteNote() && !isLinked) {
            mHandler.removeCallbacks(hideToolbarRunnable)
            mHandler.postDelayed(hideToolbarRunnable, 2000L)
        }
        // Reload the note if needed
        if (reloadOnResume) {
            LOG.debug("onResume(): mReloadOnResume = true", null)
            reloadOnResume = false
            asyncRefreshNote("onResume(): postponed note refresh", false)
        }
        noteRequester.checkExists(getGuid()) { published -> applyPublishState(published) }
    }

    /**
     * The keys match the ones read in onCreateView and in FindInNoteControl's init.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putBoolean("CE_USER_IS_EDITING", userEditing)
        bundle.putBoolean("CE_IN_EDIT_MODE", inEditMode)
        bundle.putBoolean("SI_IS_FINDING_IN_NOTE", isFindingInNote)
        val control = findInNoteControl
        if (control != null) {
            bundle.putString("SI_FIND_IN_NOTE_SEARCH", control.query)
            bundle.putInt("SI_CURRENT_WORD_INDEX", control.currentIndex)
            bundle.putInt("SI_TOTAL_MATCHING_TERMS", control.totalMatches)
        }
    }

    /**
     * Only for this note's space, and only on member removal, space deletion or share stop.
     * Without local edits the no-access dialog shows at once; with edits the note is saved and
     * copied into the default notebook first, and the dialog shows when the copy succeeds.
     */
    @RxBusSubscribe
    @Keep
    open fun onWebSocketCoSpace(bean: WebSocketCoSpaceBean) {
        if (!TextUtils.isEmpty(coSpaceId) && bean.spaceId == coSpaceId) {
            val type = bean.type
            val companion = WebSocketCoSpaceBean.Companion
            if (type == companion.REMOVE_MEMBER || bean.type == companion.DELETE_SPACE
                || bean.type == companion.STOP_SHARE_SPACE
            ) {
                if (!isDirty() && !inEditMode && !userEditing) {
                    showNoAccessDialog()
                } else {
                    saveNow(false, true, object : BaseDraft.Completion {
                        override fun onComplete() {
                            DuplicateNoteAsyncTask(
                                this@CeNoteFragment,
                                getGuid(),
                                notebookGuid, isLinked,
                                getAccount().info().getDefaultNotebookGuid(), false, "", "",
                                object : AsyncTaskListener<Any?> {
                                    override fun onStarted() {
                                        LOG.debug("started - called", null)
                                    }

                                    override fun onCompleted(e: Exception?, result: Any?) {
                                        if (isAttachedToActivity()) {
                                            if (e != null) {
                                                ToastUtils.showResourceAtGravity(R.string.create_error, 0, 0)
                                            } else if (result != null) {
                                                showNoAccessDialog()
                                            }
                                        }
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        }
                    })
                }
            }
        }
    }

    /**
     * The presenter is made once and checks authorization on every share.
     */
    override fun shareToQzone() {
        if (qzonePresenter == null) {
            qzonePresenter = QzonePresenter(this)
        }
        qzonePresenter!!.checkAuth()
    }

    /**
     * Scrolls the composer's web view back to its top.
     */
    override fun scrollToTop() {
        val composer = this.composer
        if (composer != null) {
            val webView = composer.webView
            webView?.scrollTo(0, 0)
        }
    }

    /**
     * Stores "<shareId>,<now in ms>" under the note's flags; errors are printed and ignored.
     */
    open fun saveQzoneShareFlag(shareId: String) {
        try {
            NoteFlags(getNoteGuid(), draftHolder.getNoteDraft().getNotebookGuid(), isLinked, getAccount().info())
                .put(mActivity, "QZONE_SHARE_FLAG", shareId + "," + System.currentTimeMillis())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getNotebookGuid(): String? {
        return super.getNotebookGuid()
    }

    /**
     * From here on the note is read-only; updateEditable shows that.
     */
    open fun onTextSizeOverLimit() {
        textSizeOverLimit = true
        updateEditable(false)
    }

    /**
     * Needs edit rights, edit mode, loaded content and no suppression; the keyboard state is only
     * logged.
     */
    override fun isRichTextToolbarEnabled(): Boolean {
        if (!canEdit()) {
            return false
        }
        val isInEditMode = inEditMode
        val softKeyboardVisible = mActivity.isSoftKeyboardVisible()
        val notLoaded = !composer.isContentLoaded()
        LOG.debug("isRichTextToolbarEnabled(): $isInEditMode / $softKeyboardVisible / $notLoaded", null)
        return isInEditMode && !notLoaded && !isToolbarSuppressed
    }

    /**
     * During find with a bound item the parent refresh is skipped, so the find toolbar stays as it
     * is.
     */
    override fun refreshActionBar() {
        if (isFindingInNote) {
            val control = findInNoteControl
            if (control != null && control.findItem != null) {
                return
            }
        }
        super.refreshActionBar()
    }

    /**
     * Adds unsaved composer resources the parent didn't list, matched by hash bytes; each added
     * one gets a ResourceItem with its URI and its length cut to Int.
     */
    override fun collectAttachments(attachments: ArrayList<Attachment>, infos: ArrayList<AttachmentAdapter.ResourceItem>) {
        super.collectAttachments(attachments, infos)
        val resources = composer.getDraftResources()
        if (resources != null) {
            for (resource in resources) {
                var found = false
                for (attachment in attachments) {
                    if (Arrays.equals(attachment.hash, resource.hash)) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    LOG.debug(
                        "adding unsaved attachment to list: " + resource.getUri() + " of size " + resource.length,
                        null
                    )
                    attachments.add(resource as AttachmentCe)
                    infos.add(AttachmentAdapter.ResourceItem(resource.getUri().toString(), resource.length.toInt(), false))
                }
            }
        }
    }

    /**
     * 3378 gets the "edit anyway or cancel" buttons.
     */
    protected open fun createLockDialog(): Dialog {
        return buildLockUserEditingDialog(3378)
    }

    protected open fun checkCanDiscard(callback: ResultCallback<Boolean>, hasChanges: Boolean): OptionalValue<Boolean> {
        // Changes the draft already holds (not yet saved) answer right away. Otherwise CE is asked
        // asynchronously for unsaved changes.
        if (hasChanges && hasUnsavedChanges()) {
            callback.accept(hasChanges)
            return OptionalValue.of(hasChanges)
        }
        keepEditingOnPause = true
        composer.checkUnsavedChanges(callback)
        return OptionalValue.empty()
    }

    /**
     * The prompt clears conversionPending; "now" starts a manual-style conversion with dialog and
     * merge, "not now" shares once.
     */
    protected open fun showRteConvertDialog() {
        trackRteEvent("show_turn_to_rte_window")
        conversionPending = false
        ENAlertDialogBuilder(context).setTitle(R.string.rte_convert_dialog_title)
            .setMessage(R.string.rte_convert_dialog_message)
            .setPositiveButton(R.string.rte_convert_now) { dialog, _ ->
                dialog.dismiss()
                startRteConversion(true, true)
            }
            .setNegativeButton(R.string.rte_convert_not_now) { dialog, _ ->
                trackRteEvent("click_turn_later")
                shareOnce()
                dialog.dismiss()
            }.create().show()
    }

    /**
     * The toolbar casts a shadow only during find.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldToolbarCastShadow(): Boolean {
        return isFindingInNote
    }

    /**
     * RTE notes never leave user editing here.
     */
    override fun exitUserEditing() {
        if (isRteNote()) {
            return
        }
        super.exitUserEditing()
    }

    /**
     * Audio plays inline in the note's player, labelled with the title; other types go to the
     * parent.
     */
    override fun openAttachmentUri(uri: Uri, mimeType: String) {
        if (mimeType.startsWith("audio") && canPlayAudioInline()) {
            audioPlayer!!.play(appContext, uri, titleEditText.text.toString())
            return
        }
        super.openAttachmentUri(uri, mimeType)
    }

    /**
     * Made once and reused; not cancelable, so only a dismiss call closes it.
     */
    protected open fun showConvertingDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(mActivity)
            progressDialog!!.isIndeterminate = true
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.setMessage(appContext.getString(R.string.rte_converting))
        }
        progressDialog!!.show()
    }

    /**
     * During find nothing is redone; in trash the title becomes "trash" after the refresh.
     */
    override fun refreshToolbarTitle() {
        if (composer != null && isFindingInNote) {
            return
        }
        refreshActionBar()
        if (isInTrash()) {
            val toolbar = this.toolbar
            toolbar?.setTitle(R.string.trash)
        }
    }

    /**
     * Opening from the note runs OCR when the viewer closes.
     */
    override fun openAttachment(attachment: Attachment) {
        viewAttachment(attachment, true, false)
    }

    /**
     * The lock and draft are set up before the parent's step.
     */
    override fun beginEditing() {
        startEditing(null, false)
        super.beginEditing()
    }

    /**
     * isAlreadyLocked runs on a new thread; a lock held elsewhere shows 3428, else 3378.
     * betterShowDialog is called from that thread.
     */
    override fun handleAlreadyLocked() {
        object : Thread() {
            override fun run() {
                if (isAlreadyLocked()) {
                    LOG.debug("handleAlreadyLocked(): showing already locked dialog", null)
                    betterShowDialog(3428)
                } else {
                    LOG.debug("handleAlreadyLocked(): showing new user editing dialog", null)
                    betterShowDialog(3378)
                }
            }
        }.start()
    }

    /**
     * A new note puts the fragment into edit mode; clearing "new" does not take it out.
     */
    override fun setNewNote(newNote: Boolean) {
        super.setNewNote(newNote)
        inEditMode = inEditMode or isNewNote
    }

    override fun openAttachmentOcr(attachment: Attachment, ocr: Boolean) {
        super.viewAttachment(attachment, ocr, false)
    }

    /**
     * Marks the conversion manual, so its result only toasts and does not continue a share.
     */
    protected open fun convertManually() {
        isManualConversion = true
        startRteConversion(true, true)
    }

    /**
     * Any interaction closes the drawer if it shows. A requested save with the keyboard down saves
     * now; otherwise an auto-save is scheduled and editing starts, which returns early once a
     * draft exists.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        val activity = Global.visibility()?.activity
        if (activity is RightDrawerCeMenuActivity) {
            activity.finishDrawer()
        }
        if (saveRequested.get() && !mActivity.isSoftKeyboardVisible()) {
            super.autoSave(false)
            cancelAutoSave()
        } else {
            scheduleAutoSave()
            startEditing(null, false)
        }
    }

    /**
     * After the save the resource guid is filled in and the attachment points at its provider URI;
     * sync errors 2 and 3 still open it.
     */
    override fun viewAttachment(attachment: Attachment, ocrOnClose: Boolean, ignoreContentLength: Boolean) {
        // Make sure the note has been saved before viewing an unsaved attachment
        if (!NetworkUtils.isContentProviderUri(attachment.getUri())) {
            LOG.debug("viewAttachment(): save first before viewing attachment", null)
            if (draft == null) {
                try {
                    createDraft(false)
                } catch (e: Exception) {
                    LOG.error("viewAttachment()", e)
                }
            }
            val runnable = Runnable {
                resolveAttachmentGuid(attachment)
                if (attachment.guid != null) {
                    val uri = ProviderUris.ResourceUriFactory.buildResourceUri(
                        getAccount().info().getUserId(), isLinkedNote(), attachment.guid
                    )
                    attachment.setUri(uri)
                }
                super.viewAttachment(attachment, ocrOnClose, ignoreContentLength)
            }
            saveWithProgress(false, runnable, object : SaveAndSyncCallback(this@CeNoteFragment) {
                override fun onSyncError(error: ErrorDetail?) {
                    LOG.debug("lock:handleSyvoTroTimeout::onSaveAborted", null)
                    if (error != null) {
                        val code = error.code
                        if (code == 3 || code == 2) {
                            dismissDialog()
                            runnable.run()
                        }
                        return
                    }
                    super.onSyncError(error)
                }
            }, R.string.saving_note)
        } else {
            LOG.debug("viewAttachment()", null)
            super.viewAttachment(attachment, ocrOnClose, ignoreContentLength)
        }
    }

    /**
     * Offline it only toasts; otherwise conversion goes through the lock with RteConvertListener.
     */
    protected open fun startRteConversion(showDialog: Boolean, askMerge: Boolean) {
        if (NetworkUtils.isOffline(context)) {
            showToastOnUi(R.string.convert_rte_failed_network)
        } else {
            convertWithLock(showDialog, askMerge, RteConvertListener(this))
        }
    }

    /**
     * Besides the actions handleSyncEvent reads, MESSAGE_SYNC_DONE, THREAD_STATE_UPDATED,
     * SYNC_ERROR, ACTION_RESOURCE_UPDATED and SYNC_DONE arrive too and go on to the parent.
     */
    override fun addSyncActions(filter: IntentFilter) {
        filter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE")
        filter.addAction("com.obnevio.action.NOTE_UPDATED_INTERNAL")
        filter.addAction("com.obnevio.action.THREAD_STATE_UPDATED")
        filter.addAction("com.obnevio.action.SYNC_ERROR")
        filter.addAction("com.obnevio.action.CHUNK_DONE")
        filter.addAction("com.obnevio.action.SAVE_NOTE_DONE")
        filter.addAction("com.obnevio.action.CONTENT_DONE")
        filter.addAction("com.obnevio.action.REMINDER_UPDATED")
        filter.addAction("com.obnevio.action.ACTION_RESOURCE_UPDATED")
        filter.addAction("com.obnevio.action.SYNC_DONE")
        filter.addAction("com.obnevio.action.NOTE_UPLOADED")
    }

    /** Runs r on the main thread; with pageDown the note then scrolls one page down. */
    open fun postRunnable(r: Runnable, pageDown: Boolean) {
        mHandler.post {
            r.run()
            if (pageDown) (mScrollView as? android.widget.ScrollView)?.pageScroll(View.FOCUS_DOWN)
        }
    }

    /** Hides the bars at the bottom of the note: the edit skittle and the undo/redo buttons. */
    open fun hideBottomBar() {
        skittleContainer?.visibility = View.GONE
        undoRedoContainer?.visibility = View.GONE
    }

    /** The toolbar's save action. */
    open fun onSaveClicked() {
        handleCustomSave()
    }

    /** A new note opens straight into editing. */
    open fun prepareNewNote() {
        if (!userEditing) startEditing(null, false)
    }

    /** Lets the user pick the notebook that the note moves to (answered by handleNotebookPickerResult). */
    open fun moveNote() {
        val intent = Intent(mActivity, NotebookPickerActivity::class.java)
        intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid)
        startActivityForResult(intent, 5)
    }

    /** Puts the note on the reminder list, dated now and with no alarm (see ReminderAddCallback). */
    open fun addReminder() {
        val date = java.util.Date()
        val callback = ReminderAddCallback(this, date)
        ReminderAsyncTask(mActivity, getAccount(), getGuid(), if (isLinked) linkedNotebookGuid else null,
            object : AsyncTaskListener<Any?> {
                override fun onStarted() {}
                override fun onCompleted(exception: Exception?, result: Any?) = callback.onResult(exception)
            }).setReminder(date.time, true, true, true)
    }

    /**
     * With the CHECK icon it saves, hides keyboard and title focus, returns to view mode if
     * editing, and returns true. With ARROW it marks skipViewMode and returns false, leaving the
     * action to the caller.
     */
    override fun handleCustomSave(): Boolean {
        LOG.debug("handleCustomSave()", null)
        if (getMenuIconState() == MaterialMenuDrawable.IconState.CHECK) {
            saveRequested.set(true)
            LOG.debug("handleCustomSave(): hideKeyboard", null)
            KeyboardUtils.hideKeyboard(mActivity)
            if (titleEditText.hasFocus()) {
                titleEditText.clearFocus()
            }
            autoSave(false)
            if (userEditing) {
                LOG.debug("handleCustomSave(): Setting note back to view mode", null)
                if (composer.isWebMode()) {
                    composer.exitEditMode(false)
                } else {
                    composer.stopEditing()
                }
                inEditMode = false
                setIsUserEditing(false, false, false)
            }
            return true
        }
        skipViewMode = true
        return false
    }

    /**
     * The caller's thread waits until richTextLoadedLatch counts down.
     */
    override fun waitForNoteReady() {
        super.waitForNoteReady()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): await rich text countDown", null)
        richTextLoadedLatch.await()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): rich text countDown success!", null)
    }

    /**
     * No drawable yet means nothing to animate.
     */
    protected open fun updateMenuIcon() {
        if (materialMenu != null) {
            val state = getMenuIconState()
            materialMenu.animateIconState(state)
        }
    }

    /**
     * Version views hide the skittles instead of editing.
     */
    open fun onEditSkittleRequested() {
        if (this is VersionDetailFragment) {
            val skittle = editSkittle
            skittle?.hideSkittles()
            return
        }
        startEditing(null, true)
    }

    /**
     * True for any of: note restrictions, permissions, size limit, trash, version view, restricted
     * view.
     */
    override fun isReadOnly(): Boolean {
        val restrictions = getRestrictions()
        getAccount().isPersonal
        return restrictions.isNoUpdateContent || notePermissions.noUpdateContent || textSizeOverLimit || isInTrash()
            || this is VersionDetailFragment || isRestrictedView()
    }

    override fun setRichTextFromNote(resourceByHash: Map<String, Attachment>?): String {
        return setRichTextFromNote(resourceByHash, false)
    }

    /** Posted by PadLandEditRunnable: a note opened from the pad's landscape list goes into edit mode. */
    fun runDeferredUpdate() {
        startEditing(null, true)
    }

    /**
     * From the UI it enters edit mode first. If the user already edits with a draft, only
     * onStarted runs. Otherwise a tablet may go full screen, the lock is taken (not for RTE or
     * when held), a missing draft is loaded with onStarted run after, and userEditing is set last.
     */
    open fun startEditing(onStarted: Runnable?, fromUi: Boolean) {
        LOG.debug("startEditing()", null)
        if (fromUi && !inEditMode) {
            LOG.debug("startEditing(): entering edit mode", null)
            inEditMode = true
            if (userEditing) {
                updateEditSkittleAppearance()
            }
            refreshActionBar()
        }
        if (userEditing) {
            LOG.debug("startEditing(): mIsUserEditing is true, exiting method", null)
            if (draft != null) {
                onStarted?.run()
                return
            }
            LOG.debug(
                "startEditing(): mIsUserEditing is true, but drafts is false, this is a really messed up state, lets redo this",
                null
            )
        }
        if (mActivity is TabletMainActivity) {
            val showFullScreenRunnable = Runnable {
                if (isAttachedToActivity() && !mActivity.isSoftKeyboardVisible()) {
                    composer.setKeyboardRequested(false)
                    (mActivity as TabletMainActivity).setFullScreen(true)
                }
                val skittle = editSkittle
                skittle?.hideSkittles()
            }
            // If on main thread, execute immediately
            if (NetworkUtils.isMainThread()) {
                showFullScreenRunnable.run()
            } else {
                mHandler.post(showFullScreenRunnable)
            }
        }
        if (!hasSyvoTro() && !isRteNote()) {
            LOG.debug("startEditing(): Can acquire note lock. Acquiring note lock ...", null)
            getAccount().cacheManager.acquireLockAsync(getGuid(), isLinked, isBusiness, lockCallback)
        }
        // Is the draft created yet?
        if (draft == null) {
            LOG.debug("startEditing(): draft is null, loading draft", null)
            loadDraftAndEdit(onStarted)
        } else onStarted?.run()
        setIsUserEditing(true, false, false)
    }

    /**
     * Drawer (118), move picker (5) and duplicate picker (4) keep edit mode across the activity
     * switch.
     */
    override fun keepsEditModeForRequest(requestCode: Int): Boolean {
        return requestCode == 118 || requestCode == 5 || requestCode == 4 || super.keepsEditModeForRequest(requestCode)
    }

    /**
     * Editability is set before the parent loads the content.
     */
    override fun setRichTextFromNote(resourceByHash: Map<String, Attachment>?, forceEditable: Boolean): String {
        updateEditable(forceEditable)
        LOG.debug("setRichTextFromNote(): $resourceByHash", null)
        return super.setRichTextFromNote(resourceByHash, forceEditable)
    }

    /**
     * Shows who else is in the note in the header.
     */
    open fun onAwarenessChange(portraits: List<UserInfo>) {
        LOG.debug("###### awarenessChange portraits = " + portraits.size, null)
        noteHeaderView.changePortraitData(portraits, getNoteGuid())
    }

    override fun isAttachmentRequest(requestCode: Int): Boolean {
        return requestCode == 2 || requestCode == 1
    }

    override fun usesLegacyEditor(): Boolean {
        return false
    }

    protected open fun shouldPromptRteConversion(): Boolean {
        return false
    }

    override fun getMenuResource(): Int {
        return R.menu.task_note_menu
    }

    protected open fun canPlayAudioInline(): Boolean {
        return true
    }

    override fun getFragmentName(): String {
        return "CeNoteFragment"
    }

    protected open fun setupActionBar() {}

    /**
     * Undo, redo and taps on the note content don't count as edit actions.
     */
    override fun isEditAction(id: Int): Boolean {
        return id != R.id.undo_btn && id != R.id.redo_btn && id != R.id.note_content
    }

    /**
     * Called once a conversion's refresh of the local note is done.
     */
    interface ConvertListener {
        fun onConverted()
    }

    /** Copies the note's link once the save has given the note its server guid. */
    private class CopyNoteLinkRunnable(private val fragment: CeNoteFragment) : Runnable {
        override fun run() {
            fragment.copyNoteLink()
        }
    }

    /** Duplicates the note into the chosen notebook once its draft is saved. */
    private class DuplicateNoteRunnable(
        private val fragment: CeNoteFragment,
        private val targetNotebookGuid: String?,
        private val isLinkedNotebook: Boolean,
        private val targetNotebook: String?,
        private val spaceId: String?,
        private val spaceNotebookId: String?
    ) : Runnable {
        override fun run() {
            fragment.duplicateNote(targetNotebookGuid, isLinkedNotebook, targetNotebook, spaceId, spaceNotebookId)
        }
    }

    /** Runs the caller's step once the draft has loaded for editing, while the screen is still shown. */
    private class DraftLoadedRunnable(private val fragment: CeNoteFragment, private val onLoaded: Runnable?) : Runnable {
        override fun run() {
            if (fragment.isAttachedToActivity()) {
                onLoaded?.run()
            }
        }
    }

    /** After the service took the restored version, the note is saved and synced at once. */
    private class RecoverySuccessRunnable(private val fragment: CeNoteFragment) : Runnable {
        override fun run() {
            onRecoverySuccess(fragment)
        }
    }

    /** The service's answer to a version restore: success runs on the main thread, a failure is logged. */
    private class RecoveryResponseCallback(private val onSuccess: Runnable) : HttpCallback2() {
        override fun onSuccess(statusCode: Int, response: String?) {
            ThreadHelper.runOnMainThread(onSuccess)
        }

        override fun onFailure(statusCode: Int, response: String?) {
            RecoveryErrorLogger.INSTANCE.accept(IOException("status $statusCode: $response"))
        }
    }

    /** Ends a conversion started from the note screen: the progress goes and the note reloads as RTE. */
    private class RteConvertListener(private val fragment: CeNoteFragment) : ConvertListener {
        override fun onConverted() {
            onConvertSaveDone(fragment)
        }
    }

    /** With the note lock taken, the conversion goes on (merging this client's edits); without it, it stops. */
    private class ConvertLockCallback(
        private val fragment: CeNoteFragment,
        private val showDialog: Boolean,
        private val listener: ConvertListener?
    ) : SyvoTroManager.SyvoTroCallback {
        override fun onResult(presenceEvent: PresenceEvent?) {
            if (presenceEvent != null && presenceEvent.status == PresenceEvent.STATUS_SUCCESS) {
                fragment.convertToRte(showDialog, true, listener)
            } else {
                fragment.showToastOnUi(R.string.convert_rte_failed_lock)
            }
        }
    }

    /** Once the local note is refreshed from the service, the listener checks whether it is RTE now. */
    private class ConvertRefreshCallback(private val listener: ConvertListener?) : SyvoTroManager.SyvoTroCallback {
        override fun onResult(presenceEvent: PresenceEvent?) {
            listener?.onConverted()
        }
    }

    /**
     * Ignored once the fragment is detached.
     */
    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!isAdded) {
                return
            }
            if (intent.action == "android.net.conn.CONNECTIVITY_CHANGE") {
                val activeNetworkInfo = (mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    .activeNetworkInfo
                updateSummaryMenuItem()
                if (activeNetworkInfo != null) {
                    activeNetworkInfo.isAvailable
                }
            }
        }
    }

    /** Called once a note's save-and-sync step (or lock check) is through. */
    interface SyncCallback {
        fun onSync()
    }

    /**
     * Bridges a save's outcome to the UI. setup gives it the progress dialog and the follow-up
     * step; finish closes the dialog and runs the step unless cancel was called. With allowOffline
     * false the step runs as soon as the local save completes; with true it waits for sync done,
     * skipped or uploaded. Errors close the dialog and toast without running it.
     */
    open class SaveAndSyncCallback(private val host: CeNoteFragment) : BaseDraft.SaveCallbackBase(Evernote.getAppContext(), host.getGuid()) {
        private var onFinished: Runnable? = null
        private var allowOffline = false
        private var dialog: ProgressDialog? = null
        private var cancelled = false

        override fun onComplete() {
            LOG.debug("saveAndSync::onSaveFinished", null)
            host.wasSaved = true
            if (!allowOffline) {
                finish()
            }
        }

        override fun onSyncError(error: ErrorDetail?) {
            LOG.debug("saveAndSync::onSaveAborted", null)
            dismissDialog()
            if (error == null) {
                ToastUtils.show(R.string.not_saved_note_editor_message)
            } else {
                ToastUtils.showText(error.details, 1)
            }
        }

        override fun onSyncCancelled() {
            LOG.debug("saveAndSync::onSaveSkipped", null)
            finish()
        }

        override fun onSyncDone() {
            LOG.debug("saveAndSync::onSyncFinished", null)
            finish()
        }

        override fun onSyncFailed() {
            LOG.warning("saveAndSync::onBgSyncAborted ", null)
            dismissDialog()
        }

        override fun onNoteUploaded(intent: Intent) {
            // Catch the case where the save resulted in a new guid
            val newGuid = intent.getStringExtra("guid")
            val oldGuid = intent.getStringExtra("old_guid")
            host.handleNoteUploaded(oldGuid, newGuid).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> {
                    if (host.isPendingNewNote()) {
                        host.setNewNote(false)
                        onNewNoteUploaded(host)
                    }
                    this@SaveAndSyncCallback.finish()
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION)
        }

        fun cancel() {
            cancelled = true
        }

        protected fun dismissDialog() {
            try {
                val progress = dialog
                progress?.dismiss()
            } catch (e: Throwable) {
                LOG.error("Dismissing dialog", e)
            }
        }

        protected fun finish() {
            dismissDialog()
            if (!cancelled) {
                val runnable = onFinished
                runnable?.run()
            }
        }

        /**
         * Called by saveWithProgress before saving, so all three are set before any result
         * arrives.
         */
        fun setup(onSaveFinishedInner: Runnable?, allowOffline: Boolean, progressDialog: ProgressDialog?) {
            onFinished = onSaveFinishedInner
            this.allowOffline = allowOffline
            dialog = progressDialog
        }
    }

    /**
     * Binds the toolbar's find action view to the composer's find. Query, index and total survive
     * rotation through the keys written in onSaveInstanceState; composer results arrive through
     * findListener.
     */
    protected inner class FindInNoteControl(bundle: Bundle?) : TextWatcher, View.OnClickListener,
        MenuItem.OnActionExpandListener {
        protected var menu: Menu? = null
        var findItem: MenuItem? = null
        protected lateinit var countView: TextView
        protected lateinit var searchBox: EditText
        protected lateinit var actionView: View
        var showKeyboardOnExpand = false
        var query: String? = null
        var currentIndex = 0
        var totalMatches = 0
        protected var findListener: FindHelper.FindListener

        init {
            if (bundle != null) {
                query = bundle.getString("SI_FIND_IN_NOTE_SEARCH", "")
                currentIndex = bundle.getInt("SI_CURRENT_WORD_INDEX", 0)
                totalMatches = bundle.getInt("SI_TOTAL_MATCHING_TERMS", 0)
            } else {
                query = ""
                currentIndex = 0
                totalMatches = 0
            }
            findListener = object : FindHelper.FindListener {
                override fun onFindResultReceived(activeMatchOrdinal: Int, numberOfMatches: Int, isDoneCounting: Boolean) {
                    updateFindCount(activeMatchOrdinal, numberOfMatches)
                }
            }
            composer.setFindListener(findListener)
        }

        fun attachToMenu(menu: Menu) {
            this.menu = menu
            val item = menu.findItem(R.id.search_in_note) ?: return
            bindMenuItem(item)
            if (isFindingInNote) {
                ToolbarUtils.hideMenuItems(menu)
                item.isVisible = true
            }
        }

        override fun afterTextChanged(editable: Editable) {
            val text = editable.toString()
            // The same text again, as when bindMenuItem restores it, does not search again.
            if (query == text) {
                return
            }
            search(text)
        }

        protected fun bindMenuItem(item: MenuItem) {
            // Rebinding the same item does nothing.
            if (findItem === item) {
                return
            }
            findItem = item
            actionView = item.actionView
            countView = actionView.findViewById<View>(R.id.find_count) as TextView
            val total = totalMatches
            if (total > 0) {
                updateFindCount(currentIndex, total)
            }
            searchBox = actionView.findViewById<View>(R.id.note_search_text_box) as EditText
            // The watcher is detached while the saved query is put back, so restoring it starts no
            // search.
            searchBox.removeTextChangedListener(this)
            searchBox.setText(query)
            searchBox.addTextChangedListener(this)
            searchBox.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == 5) {
                    composer.findNext(true)
                    return@setOnEditorActionListener true
                }
                false
            }
            val ids = intArrayOf(R.id.up, R.id.down, R.id.x)
            for (i in 0 until 3) {
                val id = ids[i]
                actionView.findViewById<View>(id).setOnClickListener(this)
            }
            item.setOnActionExpandListener(this)
        }

        /**
         * An empty text clears the highlights and the count.
         */
        protected fun search(text: String) {
            query = text
            if (text.isEmpty()) {
                composer.clearFind()
                updateFindCount(0, 0)
            } else {
                composer.find(query)
            }
        }

        /**
         * An item already expanded is only bound again.
         */
        fun startFind(item: MenuItem) {
            Breadcrumbs.log("Find in note mode started in CE")
            bindMenuItem(item)
            if (item.isActionViewExpanded) {
                return
            }
            item.expandActionView()
            ToolbarUtils.hideMenuItems(menu)
            item.isVisible = true
        }

        /**
         * Shows a 1-based position: index 2 of 7 reads "3 / 7". An empty query or no matches shows
         * nothing.
         */
        fun updateFindCount(activeIndex: Int, matches: Int) {
            var index = activeIndex
            var total = matches
            val text = query
            if (text == null || text.isEmpty()) {
                index = 0
                total = 0
            }
            totalMatches = total
            currentIndex = index
            if (index >= 0 && total > 0) {
                countView.text = "${currentIndex + 1} / $totalMatches"
            } else {
                countView.text = ""
            }
        }

        /**
         * Down finds next, up finds previous (both hide the keyboard), x clears the text and
         * count.
         */
        override fun onClick(view: View) {
            val id = view.id
            if (id != R.id.down) {
                if (id != R.id.up) {
                    if (id == R.id.x) {
                        searchBox.setText("")
                        updateFindCount(0, 0)
                    }
                } else {
                    KeyboardUtils.hideKeyboard(mActivity)
                    composer.findNext(false)
                }
            } else {
                KeyboardUtils.hideKeyboard(mActivity)
                composer.findNext(true)
            }
        }

        /**
         * Leaving find clears highlights and text, refreshes skittle and menus, and hides the
         * keyboard.
         */
        override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
            LOG.debug("FindInNoteControl -- onMenuItemActionCollapse", null)
            isFindingInNote = false
            composer.clearFind()
            mHandler.post { searchBox.setText("") }
            updateEditSkittleAppearance()
            mActivity.invalidateOptionsMenu()
            refreshActionBar()
            KeyboardUtils.hideKeyboard(mActivity)
            return true
        }

        /**
         * Entering find reruns a saved query. With showKeyboardOnExpand the keyboard opens 200 ms
         * after the box attaches, with the text selected; the flag is used once.
         */
        override fun onMenuItemActionExpand(item: MenuItem): Boolean {
            LOG.debug("FindInNoteControl -- onMenuItemActionExpand", null)
            isFindingInNote = true
            updateEditSkittleAppearance()
            mActivity.invalidateOptionsMenu()
            refreshActionBar()
            if (!TextUtils.isEmpty(query)) {
                search(query!!)
            }
            if (showKeyboardOnExpand) {
                searchBox.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(view: View) {
                        composer.prepareFind()
                        mHandler.postDelayed({
                            NetworkUtils.showKeyboard(searchBox, 0)
                            Selection.selectAll(searchBox.text)
                        }, 200L)
                    }

                    override fun onViewDetachedFromWindow(view: View) {
                        view.removeOnAttachStateChangeListener(this)
                    }
                })
                showKeyboardOnExpand = false
            }
            return true
        }

        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {}
    }

    companion object {
        @JvmField
        val LOG: Logger2 = Logger2.create(CeNoteFragment::class.java)

        /**
         * The composer reloads its page, which loads the note again.
         */
        @JvmStatic
        fun reloadCeNote(fragment: CeNoteFragment, reason: String, fullReload: Boolean, quiet: Boolean) {
            val composer = fragment.composer
            if (composer is RichTextComposerCe) {
                // The composer reloads its page, which loads the note's content again.
                LOG.debug("reloadCeNote(): $reason", null)
                composer.retryLoad(1)
            }
        }

        /**
         * After the refresh the note reloads if it is now RTE; otherwise the lock failure toast
         * shows.
         */
        @JvmStatic
        fun onConvertSaveDone(fragment: CeNoteFragment) {
            fragment.dismissProgressDialog()
            if (fragment.isRteNote()) {
                fragment.mActivity.runOnUiThread { reloadCeNote(fragment, "Already convert to rte.", true, false) }
            } else {
                fragment.showToastOnUi(R.string.convert_rte_failed_lock)
            }
        }

        /**
         * First updates the account's uploaded amount from the service's sync state (errors only
         * logged), then posts the snapshot, description, guid, shard, user id and collaborators as
         * JSON with the auth token. Success saves and syncs on main; a failure is logged.
         */
        @JvmStatic
        fun recoverNoteWithSnapshot(fragment: CeNoteFragment, version: NoteVersion, position: Int?) {
            LOG.debug("###### recoveryNoteWithSnapShot", null)
            try {
                val session = EvernoteService.getSession(fragment.context, fragment.getAccount().info())
                val uploaded = session.syncConnection.getClient().getSyncState(session.authenticationToken).uploaded
                LOG.debug("###### changeUploadedSize uploaded\uff1a\$uploaded", null)
                fragment.getAccount().info().setUploaded(uploaded)
            } catch (e: Exception) {
                LOG.error("###### changeUploadedSize error: " + e.message, null)
            }
            val snapshot = version.snapshot
            LOG.debug("####### saveHistoryNoteWithSnapShot", null)
            val guid = fragment.getGuid()
            val onSuccess = RecoverySuccessRunnable(fragment)
            if (LogRouter.isLoggable(3, null)) {
                LogRouter.log(3, null, null, "##### recoveryNoteToServer")
            }
            val shardId = Global.accountManager().getAccount().info().getShardId()
            val userId = Global.accountManager().getAccount().info().getUserId()
            val request = RecoveryNoteRequest()
            request.snapshot = snapshot
            request.desc = version.desc
            request.guid = guid
            request.shard = shardId
            request.uid = userId.toLong()
            request.collaboraters = version.uids
            val json = Gson().toJson(request)
            val httpRequest = HttpClient.getInstance().post()
            httpRequest.jsonBody(JSONObject(json))
            httpRequest.addParam("auth", Global.accountManager().getAccount().authToken)
            httpRequest.url(Global.accountManager().getAccount().info().getServiceUrl() + "/third/rte/version/create")
            httpRequest.execute(RecoveryResponseCallback(onSuccess))
        }

        /**
         * The content is saved first, then onConvertSaveDone checks the result.
         */
        @JvmStatic
        fun convertToRte(fragment: CeNoteFragment) {
            // The content is saved first; onConvertSaveDone then reloads the converted note.
            fragment.runAfterContentSaved(Runnable { onConvertSaveDone(fragment) })
        }

        /**
         * Saves at once with sync so the restored content reaches the service.
         */
        @JvmStatic
        fun onRecoverySuccess(fragment: CeNoteFragment) {
            LOG.debug("###### recoveryNoteWithSnapShot success", null)
            LOG.debug("handleImmediateSave()", null)
            fragment.saveNow(false, true, null)
        }

        /**
         * The note is no longer pending new, so menu, action bar and drawer are refreshed.
         */
        @JvmStatic
        fun onNewNoteUploaded(fragment: CeNoteFragment) {
            if (fragment.isPendingNewNote()) {
                fragment.setNewNote(false)
                fragment.mActivity.invalidateOptionsMenu()
                fragment.refreshActionBar()
                val activity = Global.visibility()?.activity
                if (activity is RightDrawerCeMenuActivity) {
                    activity.applyMenuItemStates(fragment.getMenuItemStates())
                }
            }
        }

        /**
         * Lets callbacks outside the class refresh the drawer states.
         */
        @JvmStatic
        fun refreshDrawerMenu(fragment: CeNoteFragment) {
            fragment.updateDrawerMenu()
        }

        /**
         * Returns an empty string; the publish state arrives later through applyPublishState.
         */
        @JvmStatic
        fun refreshPublishState(fragment: CeNoteFragment): String {
            fragment.noteRequester.checkExists(fragment.getGuid()) { published -> fragment.applyPublishState(published) }
            return ""
        }
    }
}
