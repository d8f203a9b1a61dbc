/*
 * Adds super-note editing on top of CeNoteFragment: a bottom sheet for inserting blocks, a
 * formatting bar that follows the soft keyboard, a tip bar offering conversion to RTE, attachment
 * lookup and preview, paywall and payment reloads, smart-table block menus, and tracking events
 * for most menu actions. createContentView wires the views and callbacks. The fragment's flags
 * carry state between callbacks. For example, openBlockPosition sets showBlockMenu and
 * selectedPosition, which then change the menu resource, item visibility and the menu icon, and
 * stop beginEditing until closeNote clears them. Editor commands go through commandDispatcher,
 * which is read from the composer on every access and is null unless the composer is a
 * RichTextComposerCe.
 */
package com.obnevio.supernote.note

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import app.editor.toolbar.bindInsertButtons
import blocks.BlockType
import app.composer.EditorCommands
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.Evernote
import com.evernote.android.ce.event.ApplyRteDoneEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import app.ui.EnumConverter
import com.evernote.client.tracker.Tracker2
import com.evernote.database.type.Resource
import com.evernote.note.composer.Attachment
import app.errors2.ErrorDetail
import com.evernote.note.composer.draft.BaseDraft
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.RichTextStyles
import com.evernote.note.composer.richtext.jsexec.AttachmentCe
import com.evernote.payment.PaymentResult2
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.NoteAttachmentDialog
import com.evernote.ui.helper.DraftResourceLookup
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryEvent
import com.evernote.util.JsonBuilder
import com.evernote.util.KeyboardVisibilityDetector
import com.evernote.util.MimeUtil
import com.evernote.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.oldEverTask.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.supernote.activity.SuperNoteWebActivity
import com.obnevio.supernote.note.dialogs.SuperNoteOption
import com.obnevio.supernote.note.dialogs.OptionsDialogBuilder
import com.obnevio.supernote.note.dialogs.EditBlockOption
import com.obnevio.supernote.note.dialogs.ViewBlockOption
import com.obnevio.supernote.paywall.view.SuperNotePaywallActivity
import com.obnevio.supernote.views.RenameAttachmentDialog
import com.obnevio.supernote.views.FormattingBarView
import com.obnevio.supernote.views.SmartTableFormatDialog
import com.obnevio.supernote.views.SmartTableMaskView
import query.Converter
import urlpreview.UrlPreviewFetcher
import app.log2.LogRouter
import app.log2.LogTree
import app.content.ContentClass
import app.intent.isRteNote
import org.json.JSONObject
import com.evernote.AppPreferences
import android.utils.resolveResourceId
import app.props.BuildProperties

/**
 * Declares three open members of its own for subclasses: releaseResources, getTitleHint and
 * recoveryHistory.
 */
open class SuperNoteFragment : CeNoteFragment() {

    /**
     * Found in createContentView and null before it runs. refreshUi returns early while it is
     * null, so the bar's visibility is only managed after the view exists.
     */
    protected var rteTipBar : ViewGroup? = null
    /**
     * Starts hideable and hidden. Its state callback decides what happens when the sheet closes,
     * expands or settles at the peek height.
     */
    private var bottomSheetBehavior : BottomSheetBehavior<RelativeLayout>? = null
    private var bottomSheet: RelativeLayout? = null
    private var bottomSheetScroller: NestedScrollView? = null
    private var formattingBar: FormattingBarView? = null
    private var smartTableMask: SmartTableMaskView? = null
    /**
     * Holds a KeyboardVisibilityDetector, recreated on each createContentView and detached in
     * onDestroy. onModulesBlockClicked uses it to delay the block sheet until the keyboard is
     * gone.
     */
    internal var attachmentMenu: KeyboardVisibilityDetector? = null
    /**
     * The listener registered while waiting for the keyboard to hide. halfExpandBottomSheet
     * removes it from the detector once the sheet opens.
     */
    internal var blockMenuCallback: KeyboardVisibilityDetector.KeyboardStateListener? = null
    private var contentRoot: ViewGroup? = null
    /**
     * Set when the user closes the tip bar. From then on refreshUi keeps the bar hidden for this
     * fragment's life, even when "don't remind again" was not selected.
     */
    private var rteConvertDismissed = false
    /**
     * True from openBlockPosition until closeNote. While set, the smart-table menu and icon are
     * used, and beginEditing and undo/redo visibility updates are skipped.
     */
    private var showBlockMenu = false
    /**
     * Set before reloadNote after a paywall or payment success. onNoteReloaded consumes it, so
     * only those reloads re-render the rich text.
     */
    private var pendingPaymentRefresh = false
    /**
     * Set when the last tracked block selection was the handwritten block. startEditing reads it
     * once to keep the formatting bar hidden, then clears it.
     */
    private var handwrittenBlockPending = false
    /**
     * Set for task or handwritten block inserts. The next STATE_HIDDEN of the sheet consumes it
     * instead of bringing the keyboard back.
     */
    private var blockInsertPending = false
    private val logger = LogRouter.tag("javaClass")
    /**
     * Allows only one draft save per resource download at a time. NoteReadyCallback clears it
     * after the reloaded draft has been searched.
     */
    private var resourceSyncing = false
    /**
     * onActivityResult does nothing for results with this code.
     */
    private val attachmentRequestCode = 1001
    /**
     * Paywall results with this code reload the note on RESULT_OK. keepsEditModeForRequest also
     * keeps edit mode for this code.
     */
    private val paywallRequestCode = 1002
    /**
     * -1 means no block is selected. This hides more_btn and statistics_btn. The value is passed
     * as is to the dispatcher's statistics, more-menu and deactivateSmartTable calls.
     */
    private var selectedPosition = -1

    open fun releaseResources() {
        // do nothing
    }

    /**
     * After the base close, the smart table at the current position is deactivated and block-menu
     * mode is reset. The dispatcher receives -1 when nothing was selected.
     */
    override fun closeNote() {
        super.closeNote()
        commandDispatcher?.deactivateSmartTable(selectedPosition)
        selectedPosition = -1
        showBlockMenu = false
    }

    override fun getLayoutResource(): Int {
        return R.layout.layout_super_note
    }

    /**
     * Needs contentRoot and returns early without it, so createContentView must assign contentRoot
     * before calling this. The layout must contain all five ids, since the lookups are used
     * without null checks.
     */
    private fun setupRteConvertBar() {
        val viewGroup = contentRoot ?: return
        val rteConvert = viewGroup.findViewById<TextView>(R.id.tv_convert_rte)
        val llNoTips = viewGroup.findViewById<LinearLayout>(R.id.ll_no_tips)
        val ivNoTips = viewGroup.findViewById<ImageView>(R.id.iv_hide)
        val llLearnMore = viewGroup.findViewById<LinearLayout>(R.id.ll_learn_more)
        val ivClose = viewGroup.findViewById<ImageView>(R.id.iv_rte_convert_close)
        // The "don't remind again" choice lives only in the icon's selected state. The close
        // button reads it.
        llNoTips.setOnClickListener {
            trackRteEvent("click_not_remind_again")
            ivNoTips.isSelected = !ivNoTips.isSelected
        }
        llLearnMore.setOnClickListener {
            val username = account.info().getUsername()
            // When logged in, the help page gets the app id, build revision and username as query
            // parameters. Otherwise the bare page is opened.
            val uri = if (account.isLoggedIn) {
                Uri.parse("https://help.example/hc/articles/rte").buildUpon()
                    .appendQueryParameter(
                        "application",
                        "YOUR_APP_ID"
                    ).appendQueryParameter(
                        "application_version",
                        BuildProperties.getInstance(Evernote.getAppContext())
                            .getInfo(BuildProperties.InfoKey.REVISION)
                    ).appendQueryParameter("requestor_username", username).build()
            } else Uri.parse("https://help.example/hc/articles/rte")
            (mActivity as EvernoteFragmentActivity).startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        ivClose.setOnClickListener {
            trackRteEvent("click_close")
            rteConvertDismissed = true
            // Only with the toggle selected is the note's guid written to the hidden list.
            // refreshUi checks only that the key is present, not its value.
            if (ivNoTips.isSelected) {
                val preference = Evernote.getAppContext().getSharedPreferences("rte_convert_hidden_list", Context.MODE_PRIVATE)
                preference.edit().putString(getGuid(), "").apply()
            }
            // Hides the bar now. rteConvertDismissed keeps it hidden on later refreshUi calls.
            getRteConvertBar()?.visibility = View.GONE
        }
        rteConvert.setOnClickListener {
            trackRteEvent("click_rte_tip_bar")
            convertManually()
        }
    }

    /**
     * The base view is created first and stored in contentRoot before setupRteConvertBar, which
     * reads contentRoot.
     */
    override fun createContentView(
        inflater: LayoutInflater, group: ViewGroup?,
        bundle: Bundle?
    ): ViewGroup {
        val root = super.createContentView(inflater, group, bundle)
        contentRoot = root
        titleField?.hint = getTitleHint()
        rteTipBar = root.findViewById<ViewGroup>(R.id.cl_convert_rte)
        setupRteConvertBar()
        // A title passed in the activity's intent replaces whatever the base view put in the title
        // field.
        val title = requireActivity().intent.getStringExtra("EXTRA_TITLE_FROM_REAL_TIME")
        if (title != null) {
            titleField.setText(title)
        }
        // A new view can be created for the same fragment, so the previous detector is detached
        // before it is replaced.
        attachmentMenu?.detach()
        attachmentMenu = KeyboardVisibilityDetector(requireActivity())
        bottomSheet = root.findViewById(R.id.bottom_sheet)
        bottomSheetScroller = root.findViewById(R.id.bottom_sheet_scroller_list)
        smartTableMask = root.findViewById(R.id.mask)
        bottomSheet?.apply {
            findViewById<ImageView>(R.id.note).setOnClickListener(ToolbarClickListener(this@SuperNoteFragment))
            findViewById<ImageView>(R.id.video).setOnClickListener(InsertVideoClickListener(this@SuperNoteFragment))
        }

        // Throws if the layout has no bottom_sheet view. Every later sheet method relies on this
        // behavior.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // EXPANDED lets the list fill the whole sheet. HIDDEN either absorbs a pending
                // block insert or brings the keyboard back. COLLAPSED and HALF_EXPANDED limit the
                // list to the peek height.
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        resetBottomSheetLayout()
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        // Task and handwritten inserts open their own UI, so the keyboard is not
                        // restored for them. The flag covers exactly one hide.
                        if (blockInsertPending) {
                            blockInsertPending = false
                        } else {
                            showKeyboardForBlock()
                        }
                    }
                    BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        resetBottomSheetHeight()
                    }
                    else -> {}
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // Set before the hidden state is requested, because the behavior only hides a sheet that
        // is hideable.
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

        formattingBar = root.findViewById<FormattingBarView>(R.id.bar)
        // The dispatcher listener is attached only if the composer already gives a dispatcher at
        // this point.
        if (commandDispatcher != null) {
            formattingBar?.setCeCommandDispatcher(FormattingBarListener(this))
        }
        formattingBar?.let { formattingBar ->
            formattingBar.setModulesBlock {
                onModulesBlockClicked()
            }
            // The first callback tracks block selections. The second tracks editor actions under
            // note_editor_action.
            formattingBar.setTrackDataCallback({ trackValue: String ->
                trackBlockSelection(trackValue)
            }, { trackValue: String ->
                Tracker2.trackEvent(
                        "supernote", "note_editor_action", trackValue,
                        getTrackingData()
                )
            })
            // Starts hidden. Keyboard changes, startEditing and showKeyboardForBlock decide when
            // it appears.
            formattingBar.visibility = View.GONE
            formattingBar.setShowKeyBoardBlock { showKeyboardForBlock() }
        }

        // The first callback receives chosen attachment types: it always hides the sheet, then
        // launches the type if one was given. The second updates both pending flags before
        // tracking the selection.
        bindInsertButtons(
                root, commandDispatcher, { type: NoteAttachmentDialog.AttachmentType? ->
            hideBottomSheet()
            if (type != null) {
                launchAttachment(type)
            }
        }, { trackValue: String ->
            updateBlockInsertPending(trackValue)
            updateHandwrittenPending(trackValue)
            Tracker2.trackEvent(
                    "supernote", "block_selection", trackValue,
                    getTrackingData()
            )
        }
        )
        (mRichTextComposer as? RichTextComposerCe)?.let {
            // Throws if the composer is a RichTextComposerCe but the layout has no bar.
            it.styleStateHolder.addListener(formattingBar!!)
        }
        return root
    }

    /**
     * Only "insert_block_handwritten" gives true. Any other value clears a pending flag left by an
     * earlier selection.
     */
    private fun updateHandwrittenPending(trackValue: String) {
        handwrittenBlockPending = trackValue == "insert_block_handwritten"
    }

    /**
     * For example, "insert_block_task" gives true and "insert_block_text" gives false, so only the
     * latest selection counts.
     */
    private fun updateBlockInsertPending(trackValue: String) {
        blockInsertPending = trackValue == "insert_block_task" || trackValue == "insert_block_handwritten"
    }

    internal fun trackBlockSelection(trackValue: String) {
        Tracker2.trackEvent("supernote", "block_selection", trackValue, getTrackingData())
    }

    /**
     * The list and its first child take the sheet's measured height, and the list scrolls back to
     * the top. Nested scrolling lets the list scroll inside the expanded sheet.
     */
    private fun resetBottomSheetLayout() {
        bottomSheetScroller?.layoutParams?.height = bottomSheet!!.measuredHeight
        bottomSheetScroller?.getChildAt(0)?.layoutParams?.height = bottomSheet!!.measuredHeight
        bottomSheetScroller?.smoothScrollTo(0, 0)
        bottomSheet?.requestLayout()
        bottomSheetScroller?.isNestedScrollingEnabled = true
    }

    /**
     * The list is held to the peek height (half the screen after halfExpandBottomSheet), while its
     * child wraps its content so the list can scroll within that height.
     */
    private fun resetBottomSheetHeight() {
        bottomSheetScroller?.layoutParams?.height = bottomSheetBehavior!!.peekHeight
        bottomSheetScroller?.getChildAt(0)?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        bottomSheet?.requestLayout()
        bottomSheetScroller?.isNestedScrollingEnabled = true
    }

    internal fun hideBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Posted to the UI thread so that callers on other threads can show the toast.
     */
    internal fun showFreeTrialTip() {
        mActivity.runOnUiThread { showUpgradeTip("Super note free trial.", false, false) }
    }

    /** Shows a tip about the account's upgrade state as a toast: long or short, centred or at the bottom. */
    fun showUpgradeTip(message: String, longDuration: Boolean, centered: Boolean) {
        ToastUtils.ToastBuilder(message, if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
                .setGravity(if (centered) Gravity.CENTER else 0)
                .show()
    }

    /** The title field's hint: the title that an untitled note gets. */
    open fun getTitleHint(): String = getString(R.string.untitled_note)

    /**
     * Focus comes before the keyboard request so the keyboard attaches to the editor. The bar is
     * shown together with the keyboard.
     */
    internal fun showKeyboardForBlock() {
        (mRichTextComposer as RichTextComposerCe?)?.requestFocus()
        (mRichTextComposer as RichTextComposerCe?)?.showKeyboard()
        formattingBar?.visibility = View.VISIBLE
    }

    // Opens the block sheet right away, or once the keyboard has been hidden.
    private fun onModulesBlockClicked() {
        // Every press is tracked first, whether the sheet opens now or later.
        Tracker2.trackEvent("supernote", "block_selection", "Click_Add", getTrackingData())
        val keyboardHelper = attachmentMenu
        // With the keyboard up, the bar's container is closed and opening waits for
        // SoftKeyboardListener. The listener is kept in blockMenuCallback so it can be removed
        // later.
        if (keyboardHelper != null && keyboardHelper.isKeyboardVisible()) {
            formattingBar?.hideContainer()
            val listener = SoftKeyboardListener(this)
            blockMenuCallback = listener
            attachmentMenu?.addListener(listener)
        } else {
            halfExpandBottomSheet()
        }
    }

    protected fun getRteConvertBar(): ViewGroup? {
        return rteTipBar
    }

    /**
     * Returns false without handling anything if the fragment is detached, has exited or has no
     * draft. Every other intent still reaches the base handler after the upload case.
     */
    override fun handleSyncEvent(context: Context, intent: Intent): Boolean {
        if (!isAttachedToActivity || mbIsExited || draft == null) {
            return false
        }
        // An uploaded resource refreshes each editor attachment in the group named by the intent's
        // hash, along with its linked state.
        if ("com.obnevio.action.ACTION_RESOURCE_UPLOADED" == intent.action) {
            val extras = intent.extras
            val attachments = arrayListOf<AttachmentCe>()
            // Without extras, isLinked is false and the list stays empty, but the update is still
            // sent.
            val isLinked = extras?.let {
                val hash = extras.getString("hash")
                val attachs = (mRichTextComposer as RichTextComposerCe).attachmentCache.getAttachmentsByGroup(hash)
                attachs?.filterIsInstance<AttachmentCe>()?.let {
                    attachments.addAll(it)
                }
                // Only a flag value of 1 counts as linked. A missing key reads as 0.
                val isLinkedFlag = extras.getInt("is_linked_flag")
                isLinkedFlag == 1
            } ?: false
            commandDispatcher!!.sendAttachmentUpdates(attachments, isLinked, true, true)
        }
        return super.handleSyncEvent(context, intent)
    }

    /**
     * Runs on the UI thread. A detached fragment does nothing, and an unreachable network only
     * shows a toast. The result returns through onActivityResult under paywallRequestCode.
     */
    fun showPaywall(code: String) {
        requireActivity().runOnUiThread {
            val context = context
            if (context != null) {
                if (NetworkUtils.isNetworkUnreachable(context)) {
                    ToastUtils.show(R.string.net_error)
                } else {
                    val noteGuid = getGuid()
                    val i = Intent(context, SuperNotePaywallActivity::class.java)
                    i.putExtra("paywall_block", code)
                    if (noteGuid != null) {
                        i.putExtra("note_guid", noteGuid)
                    }
                    startActivityForResult(i, paywallRequestCode)
                }
            }
        }
    }

    /**
     * Looks in the draft first. If the resource is missing, the draft is saved once with a sync
     * callback, and the lookup is repeated after the note reloads.
     */
    fun downloadResource(hash: String) {
        val logger = LogRouter.tag("javaClass")
        val resource = findDraftResource(hash)
        if (resource != null) {
            if (logger.isLoggable(3, null)) logger.log(
                    3, null, null,
                    "downloadResource():: get attachment from local is $hash"
            )
            attachResourceToComposer(resource)
        } else {
            if (logger.isLoggable(3, null)) logger.log(
                    3, null, null,
                    "downloadResource():: update local note in progress hash: $hash"
            )
            // Calls made while a sync is running only log. Only the hash of the call that started
            // the save is looked up when it finishes.
            if (!resourceSyncing) {
                if (logger.isLoggable(3, null)) logger.log(
                        3, null, null,
                        "downloadResource():: update local note start progress hash: $hash"
                )
                resourceSyncing = true
                saveDraft(false, true, ResourceSyncCallback(this@SuperNoteFragment, logger, hash))
            }
        }
    }

    /**
     * Ties one download to the draft save it started. onComplete and onBgSyncStarted do nothing,
     * so only the end of a sync moves on.
     */
    private class ResourceSyncCallback(
            private val fragment: SuperNoteFragment,
            private val logger: LogTree,
            private val hash: String
    ) : BaseDraft.DraftListener {
        override fun onComplete() {}

        override fun onBgSyncStarted(guid: String?) {}

        // The resource is looked up again however the sync ended, so the syncing flag is always
        // cleared.
        override fun onSyncError(errorDetail: ErrorDetail?) = onSyncDone()

        override fun onSyncCancelled() = onSyncDone()

        override fun onSyncDone() {
            if (logger.isLoggable(3, null)) logger.log(
                    3, null, null,
                    "downloadResource():: sync note callback."
            )
            // Reloads the draft, and the runnable runs the lookup directly once loading is done.
            fragment.loadDraft(Runnable { NoteReadyCallback(this).onInitialized() })
        }

        /**
         * Searches the reloaded draft with force=true first, then the database rows. The first hit
         * found is attached.
         */
        private class NoteReadyCallback(private val outer: ResourceSyncCallback) : NewNoteFragment.InitCallback {
            override fun onInitialized() {
                if (outer.logger.isLoggable(3, null)) {
                    outer.logger.log(
                            3, null, null,
                            "downloadResource():: init existing note callback."
                    )
                }
                var resource = outer.fragment.findDraftResource(
                        outer.hash,
                        true
                )
                if (resource == null) {
                    if (outer.logger.isLoggable(3, null)) outer.logger.log(
                            3, null, null,
                            "downloadResource():: enml res is null."
                    )
                    resource = outer.fragment.queryDraftResource(outer.hash)
                }
                // Cleared whether or not the resource turned up, so a later downloadResource can
                // start a new sync.
                outer.fragment.resourceSyncing = false
                if (resource == null) {
                    if (outer.logger.isLoggable(3, null)) outer.logger.log(
                            3, null, null,
                            "downloadResource():: meta in db res is null."
                    )
                }
                resource?.let {
                    if (outer.logger.isLoggable(3, null)) outer.logger.log(
                            3, null, null,
                            "downloadResource():: get attachment from server is $it"
                    )
                    outer.fragment.attachResourceToComposer(it)
                }
            }
        }
    }

    /**
     * Uses the same two-step lookup without syncing. A found resource goes to the editor with its
     * resource URL. A missing one makes the editor update its metadata for the hash.
     */
    fun fetchResourceStatus(hash: String) {
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "fetchResourceStatus()::hash: $hash")
        }
        var resource = findDraftResource(hash)
        if (resource == null) {
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "fetchResourceStatus():: draft resource is null.")
            }
            resource = queryDraftResource(hash)
        }
        val attachment = if (resource != null) {
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "fetchResourceStatus():: draft resource is not null finally.")
            }
            createAttachmentCe(resource)
        } else {
            null
        }
        if (attachment != null) {
            // The reference is built from the note guid, the linked flag and the attachment's
            // hash, so the editor can load the file.
            attachment.reference = RichTextComposerCe.buildResourceUrl(getNoteGuid(), mIsLinked, attachment.getHashHex())
        }
        if (attachment == null) {
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "fetchResourceStatus():: attachment is null. ")
            }
            commandDispatcher!!.updateResourceMeta(hash)
        } else {
            if (logger.isLoggable(3, null)) {
                logger.log(3, null, null, "fetchResourceStatus():: attachment is not null: $attachment")
            }
            commandDispatcher!!.sendAttachmentUpdates(listOf(attachment), mIsLinked, true, true)
        }
    }

    fun previewAttachment(
            hash: String?,
            guid: String?,
            resourceId: String?
    ) {
        // Looper.myLooper is null on a thread without a looper, which also differs from the main
        // looper, so those calls are posted too.
        val looper = Looper.myLooper()
        if (looper != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                showAttachmentPreview(
                        hash,
                        guid, resourceId
                )
            }
        } else showAttachmentPreview(hash,
                        guid, resourceId)
    }

    /**
     * Returns if the fragment has no context. The attachment loads asynchronously, and a null
     * result opens nothing.
     */
    private fun showAttachmentPreview(hash: String?, guid: String?, resourceId: String?) {
        val context = context ?: return
        (mRichTextComposer as? RichTextComposerCe)?.loadAttachment(hash, guid) { t: Any? ->
            val attachment = t as Attachment?
            if (attachment != null) {
                // The resource id is shown as the file name. The dialog gets an empty guid when
                // the note has none.
                attachment.fileName = resourceId
                RenameAttachmentDialog(
                        getGuid() ?: "", attachment, mIsBusiness, context,
                        commandDispatcher
                ).show()
            }
        }
    }

    // The chosen type goes on as NoteAttachmentDialog hands it on: request code 117, with the type
    // in ATTACHMENT_TYPE_EXTRA.
    private fun launchAttachment(type: NoteAttachmentDialog.AttachmentType) {
        // 117 is neither of this class's request codes and the data is non-null, so the call
        // reaches the base onActivityResult.
        onActivityResult(117, Activity.RESULT_OK, Intent().putExtra("ATTACHMENT_TYPE_EXTRA", type.value))
    }

    fun resetCommandState() {
        commandDispatcher?.resetState()
    }

    fun resetFormatState() {
        commandDispatcher?.removeFormat()
    }

    /**
     * While a block menu is open, editing is not started.
     */
    override fun beginEditing() {
        if (!showBlockMenu) {
            super.beginEditing()
        }
    }

    override fun updateUndoRedoVisibility(showUndoRedo: Boolean, rescheduleHide: Boolean) {
        if (!showBlockMenu) {
            super.updateUndoRedoVisibility(showUndoRedo, rescheduleHide)
        }
    }

    /**
     * Both style arguments are ignored. The bar reads the composer's full style state instead.
     */
    fun onSelectionChanged(p0: RichTextStyles.Style?, p1: RichTextStyles.Style?) {
        formattingBar?.onStyleUpdated((mRichTextComposer as RichTextComposerCe?)?.styleStateHolder)
    }

    /**
     * For example, 1001 does nothing, 1002 with RESULT_OK reloads the note, and 1002 with any
     * other result does nothing. Other codes reach the base class only with non-null data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != attachmentRequestCode) {
            if (requestCode == paywallRequestCode) {
                if (resultCode == Activity.RESULT_OK) {
                    pendingPaymentRefresh = true
                    reloadNote(SuperNoteDraftListener(this@SuperNoteFragment))
                }
            } else if (data != null) {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    fun handleCommand(command: Uri?) {}

    fun setPersistDraft(persist: Boolean) {
        // While set, the draft's saves keep the note's content class SUPER_NOTE.
        draft?.setPersist(persist)
    }

    /**
     * For example, a non-RTE note shared with two members is not solo-edited, while an unshared
     * one is.
     */
    fun isSoloEditing(): Boolean {
        return !isRteNote() && noteHeaderView.getSharedMemberCount() <= 1
    }

    override fun exitEditMode() {
        super.exitEditMode()
        formattingBar?.visibility = View.GONE
    }

    /**
     * A missing draft, meta info or content class counts as not RTE.
     */
    override fun isRteNote(): Boolean {
        return draft?.getMetaInfo()?.run {
            getContentClass()?.isRteNote()
        } ?: false
    }

    /**
     * The formatting bar is shown exactly while the soft keyboard is visible.
     */
    override fun onSoftKeyboardStateChanged(softKeyboardVisible: Boolean) {
        super.onSoftKeyboardStateChanged(softKeyboardVisible)
        formattingBar?.visibility = if (softKeyboardVisible) View.VISIBLE else View.GONE
    }

    fun onCeReady() {
        resetCommandState()
    }

    /**
     * The base class starts editing first. Then a pending handwritten block or an active block
     * edit keeps the bar hidden and consumes the flag. Otherwise the bar shows only in writable
     * edit mode.
     */
    override fun startEditing(onStarted: Runnable?, fromUi: Boolean) {
        super.startEditing(onStarted, fromUi)
        val active = (mRichTextComposer as RichTextComposerCe?)?.isBlockEditing() == true
        if (handwrittenBlockPending || active) {
            formattingBar?.visibility = View.GONE
            handwrittenBlockPending = false
        } else {
            formattingBar?.visibility = if (isInEditMode() && !isReadOnly()) View.VISIBLE else View.GONE
        }
    }

    /**
     * 获取指定Hash的[DraftResource]
     */
    private fun findDraftResource(hash: String?, force: Boolean = false): DraftResource? {
        return try {
            val drafts = draft.getResources(force)
            drafts.find { TextUtils.equals(it.getHashHex(), hash) }
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Reads the stored resource rows for one hash. A missing or empty uri is replaced by one built
     * from the user id, business flag and resource guid. Returns the first row, or null when there
     * are none.
     */
    private fun queryDraftResource(hash: String?): DraftResource? {
        val list = DraftResourceLookup.loadDraftResources(
                account, getGuid(), mIsLinked, listOf(hash),
                object : Converter<DraftResource> {
                    override fun convert(cursor: Cursor): DraftResource {
                        val resource = DraftResource(cursor, mIsBusiness)
                        if (resource.getUri() == null || TextUtils.isEmpty(resource.getUri().toString())) {
                            resource.setUri(
                                    ProviderUris.ResourceUriFactory.buildResourceUri(
                                            account.userId, mIsBusiness,
                                            resource.guid
                                    )
                            )
                        }
                        return resource
                    }
                })
        return if (list != null && list.size > 0) list[0] else null
    }

    /**
     * Inserts one new metadata row with a fresh guid, linking the resource to the note. The 25
     * only sizes the ContentValues.
     */
    private fun saveResourceMeta(resource: Resource, noteGuid: String) {
        val values = ContentValues(25)
        values.put("guid", Evernote.newGuid())
        values.put("note_guid", noteGuid)
        values.put("mime", resource.mime)
        values.put("width", resource.width)
        values.put("height", resource.height)
        values.put("usn", resource.usn)
        values.put("length", resource.length)
        values.put("hash", resource.hash)
        // The camera make and model stand in altText and linkedNotebookGuid (see NoteSaver).
        values.put("camera_make", resource.altText)
        values.put("camera_model", resource.linkedNotebookGuid)
        values.put("filename", resource.fileName)
        values.put("resource_file", resource.resourceFile)
        // The row starts dirty and not cached, with recognition data also not cached.
        values.put("dirty", true)
        values.put("cached", false)
        values.put("reco_cached", false)
        val list = ArrayList<ContentValues>(1)
        list.add(values)
        NetworkUtils.bulkInsert(account, list, true, ProviderUris.ResourceUris.CONTENT_URI)
    }

    override fun onOverflowButtonClick() {
        Tracker2.trackEvent("supernote", "note_editor_action", "click_more",
                getTrackingData())
        super.onOverflowButtonClick()
    }

    /**
     * Each tracked item logs its event and then goes to the base handler. The version list goes
     * there untracked. Statistics and more are sent to the dispatcher with selectedPosition and
     * return true without the base class.
     */
    override fun handleMenuItem(menuItem: MenuItem): Boolean {
        return when (menuItem?.itemId) {
            R.id.search_in_note -> {
                Tracker2.trackEvent("supernote", "note_more", "more_click_search_note",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.undo_btn -> {
                Tracker2.trackEvent("supernote", "note_editor_action", "undo",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.redo_btn -> {
                Tracker2.trackEvent("supernote", "note_editor_action", "redo",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.simplify_formatting -> {
                Tracker2.trackEvent("supernote", "note_more", "more_click_simplify_format",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.duplicate -> {
                Tracker2.trackEvent("supernote", "note_more", "more_click_copy",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.delete -> {
                Tracker2.trackEvent("supernote", "note_more", "more_click_trash",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.create_shortcut -> {
                Tracker2.trackEvent("supernote", "note_more", "more_click_shortcuts",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.create_android_shortcut -> {
                Tracker2.trackEvent("supernote", "note_more", "more_click_desk",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.create_template -> {
                Tracker2.trackEvent("supernote", "note_more", "more_click_save_custom_templates",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.create_summary -> {
                Tracker2.trackEvent("supernote", "note_more", "more_click_abstract",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.copy_note_link -> {
                Tracker2.trackEvent("supernote", "note_more", "more_click_copylink",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.note_view_share -> {
                Tracker2.trackEvent("supernote", "note_editor_action", "share_note_publicly",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.note_view_work_chat -> {
                Tracker2.trackEvent("supernote", "note_editor_action", "share_note",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.note_view_send -> {
                // The label follows isPublished as it stands before the base handler runs.
                Tracker2.trackEvent("supernote", "note_editor_action", if (isPublished) "publish" else "stop_publishing",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.convert_note_to_pdf -> {
                Tracker2.trackEvent("supernote", "note_more", "more_click_conver_pdf",
                        getTrackingData())
                super.handleMenuItem(menuItem)
            }
            R.id.goto_note_version_list -> {
                super.handleMenuItem(menuItem)
            }
            R.id.statistics_btn -> {
                commandDispatcher?.showStatistics(selectedPosition)
                true
            }
            R.id.more_btn -> {
                commandDispatcher?.showMoreMenu(selectedPosition)
                true
            }
            else -> {
                super.handleMenuItem(menuItem)
            }
        }
    }

    /**
     * Shows the alert only for an RTE note whose apply did not report success (null counts as
     * failure) and only when the preference is on (it defaults to false). Dismissing the alert
     * closes the note.
     */
    fun onApplyRteDone(event: ApplyRteDoneEvent) {
        if (!isRteNote()) {
            return
        }
        if (event.applyRteSuccess == true) {
            return
        }
        if (!AppPreferences.getDefaultPreferences().getBoolean("rte_show_ydoc_alert", false)) {
            return
        }
        if (logger.isLoggable(3, null)) {
            logger.log(
                    3, null, null,
                    "Apply rte done: $event. Error message: ${event.message} local ydoc is: " +
                            "${event.yDocLocal}, remote ydoc is: ${event.yDocRemote}"
            )
        }
        requireActivity().runOnUiThread {
            ENAlertDialogBuilder(requireContext())
                    .setMessage(R.string.fix_rte_note_message)
                    .setPositiveButton(R.string.fix_rte_note_confirm) { dialog, _ -> dialog.dismiss() }
                    .setOnDismissListener { closeNote() }
                    .create()
                    .show()
        }
    }

    /**
     * The edit and view options take the current edit mode before the dialog is built. event must
     * be non-null by the time the dialog is created.
     */
    fun showBlockOptions(options: List<SuperNoteOption>, event: CeEvent?) {
        for (action in options) {
            if (action == EditBlockOption) {
                action.updateState(isInEditMode())
            } else if (action == ViewBlockOption) {
                action.updateState(isInEditMode())
            }
        }

        // Only code-block menus and audio or video attachment menus are tracked. Other events open
        // the dialog untracked.
        if (event is ShowBlockMenuEvent) {
            if (BlockType.fromType(event.blockType) == BlockType.CODE_BLOCK) {
                trackRteAction("codeblock_fourspot_click")
            }
        } else if (event is OpenAttachmentMenuEvent) {
            if (MimeUtil.isAudio(event.mime)) {
                trackRteAction("audio_playing_click_more")
            } else if (MimeUtil.isVideo(event.mime)) {
                trackRteAction("video_click_more")
            }
        }
        OptionsDialogBuilder().createDialog(this, options, commandDispatcher, event!!) { trackValue: String ->
            trackRteAction(trackValue)
        }.show()
    }

    fun trackRteAction(action: String?) {
        Tracker2.trackEvent("supernote", "note_editor_block", action, getTrackingData())
    }

    fun showsDefaultToolbar(): Boolean {
        return false
    }

    fun usesCeEditor(): Boolean {
        return true
    }

    /**
     * openBlockPosition switches to the smart-table menu. closeNote's reset brings the task-note
     * menu back.
     */
    override fun getMenuResource(): Int {
        return if (showBlockMenu) R.menu.note_editor_smart_table else R.menu.task_note_menu
    }

    /**
     * The base class prepares the item first, then these rules override it per id. Items not
     * listed keep the base result.
     */
    override fun prepareMenuItem(menu: Menu, item: MenuItem) {
        super.prepareMenuItem(menu, item)
        when (item.itemId) {
            R.id.attach_btn -> {
                item.isVisible = false
            }
            R.id.format_btn -> {
                item.isVisible = false
            }
            R.id.last_attachment_btn -> {
                item.isVisible = false
            }
            R.id.more_btn -> {
                item.isVisible = selectedPosition != -1
            }
            // For example, one member with a pending invite shows the item with no number. Three
            // members show "3". An invalid shared state hides it.
            R.id.note_share_count -> {
                val shareCount = noteHeaderView.getSharedMemberCount()
                if (noteHeaderView.isSharedValid()) {
                    if (shareCount <= 1 && !noteHeaderView.hasPendingInvites()) {
                        item.isVisible = false
                    } else {
                        item.isVisible = true
                        val actionView = item.actionView
                        actionView.findViewById<TextView>(R.id.textView_note_share_count).run {
                            text = shareCount.toString()
                            visibility = if (shareCount <= 1) View.GONE else View.VISIBLE
                        }
                        actionView.setOnClickListener { onOptionsItemSelected(item) }
                    }
                } else {
                    item.isVisible = false
                }
                item.isEnabled = !isLockedByOtherUser()
                item.icon = getDrawableIcon(R.drawable.redesign_vd_profile_multiuser)
            }
            R.id.note_view_send -> {
                item.isEnabled = !isLockedByOtherUser()
                // Hidden only for linked RTE notes.
                item.isVisible = !isRteNote() ||
                        !mIsLinked
                item.icon = getSendIcon()
            }
            R.id.note_view_share -> {
                item.isEnabled = !isLockedByOtherUser()
                item.isVisible = true
                item.icon = getDrawableIcon(R.drawable.redesign_vd_note_share)
            }
            R.id.note_view_work_chat -> {
                val shareCount = noteHeaderView.getSharedMemberCount()
                if (noteHeaderView.isSharedValid()) {
                    if (shareCount <= 1 && !noteHeaderView.hasPendingInvites()) {
                        item.isVisible = false
                    }
                }
                item.isEnabled = !isLockedByOtherUser()
                // The base class runs a second time for this item after the visibility and enabled
                // changes. The icon is then chosen from the final enabled state.
                super.prepareMenuItem(menu, item)
                item.icon = getDrawableIcon(
                        R.drawable.redesign_vd_note_work_chat,
                        R.drawable.redesign_vd_note_work_chat_gray,
                        !item.isEnabled
                )
            }
            R.id.simplify_formatting -> {
                item.isVisible = false
            }
            R.id.statistics_btn -> {
                item.isVisible = selectedPosition != -1
            }
        }
    }

    /**
     * Without a gray resource, the drawable is wrapped and tinted with one of two fixed colors
     * depending on disabled. With one, the matching resource is loaded untinted. disabled defaults
     * to the note being locked by another user.
     */
    private fun getDrawableIcon(resId: Int, grayResId: Int? = null, disabled: Boolean = isLockedByOtherUser()): Drawable {
        val drawable: Drawable
        if (grayResId == null) {
            drawable = DrawableCompat.wrap(requireContext().resources.getDrawable(resId, null))
            drawable.setTint(Color.parseColor(if (disabled) "#9696A5" else "#00BF66"))
        } else {
            drawable = requireContext().resources.getDrawable(if (disabled) grayResId else resId, null)
        }
        return drawable
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        val itemId = menuItem.itemId
        // && binds tighter than ||. For example, share_count while locked returns true without the
        // base class, and share_count while unlocked, or any other item, goes to the base class.
        if (itemId != R.id.note_view_share
                && itemId != R.id.note_view_send
                && itemId != R.id.note_share_count
                && itemId != R.id.note_view_work_chat || !isLockedByOtherUser()) {
            return super.onOptionsItemSelected(menuItem)
        }
        return true
    }

    override fun shouldInterceptBack(): Boolean {
        // Editor command state is cleared before the base class decides on back handling.
        commandDispatcher?.resetState()
        return super.shouldInterceptBack()
    }

    /**
     * The paywall code and codes 1 and 2 keep edit mode. Every other code returns false.
     */
    override fun keepsEditModeForRequest(requestCode: Int): Boolean {
        if (requestCode == paywallRequestCode) {
            return true
        }
        return requestCode == 2 || requestCode == 1
    }

    /**
     * Registers the upload action so handleSyncEvent receives it.
     */
    override fun addSyncActions(syncIntent: IntentFilter) {
        super.addSyncActions(syncIntent)
        syncIntent.addAction("com.obnevio.action.ACTION_RESOURCE_UPLOADED")
    }

    @RxBusSubscribe
    @Keep
    fun onPaymentComplete(bean: PaymentResult2) {
        if (bean.isSuccess()) {
            pendingPaymentRefresh = true
            reloadNote(SuperNoteDraftListener(this@SuperNoteFragment))
        }
    }

    @RxBusSubscribe
    @Keep
    open fun recoveryHistory(recoveryEvent: RecoveryEvent) {
        val content: JSONObject
        val noteVersion: NoteVersion
        try {
            val builder = JsonBuilder.create()
            builder.put("content", recoveryEvent.content)
            val resourcesJson = JSONObject()
            recoveryEvent.resources?.forEach { resource ->
                val attachment = resource as AttachmentCe
                val hash = EnumConverter.bytesToHex(resource.hash)
                val src = RichTextComposerCe.buildResourceUrl(getNoteGuid(), mIsLinked, hash)
                val resourceJson = attachment.toMap(src, mIsLinked, true, true)
                // A resource the draft lacks gets a metadata row first and is marked metaexist
                // false. One already there is marked true.
                if (findDraftResource(hash) == null) {
                    saveResourceMeta(resource, getNoteGuid())
                    resourceJson.put("metaexist", false)
                    resourceJson.put("uploadstate", "uploaded")
                    resourcesJson.put(hash, resourceJson.json)
                } else {
                    resourceJson.put("metaexist", true)
                    resourceJson.put("uploadstate", "uploaded")
                    resourcesJson.put(hash, resourceJson.json)
                }
            }
            builder.put("resources", resourcesJson)
            content = builder.json
            // A missing version returns here, after any metadata rows have already been written.
            noteVersion = recoveryEvent.noteVersion ?: return
        } catch (e: Exception) {
            if (LogRouter.isLoggable(6, null)) {
                LogRouter.log(6, null, null, "###### recoveryHistory e = ${e.message}")
            }
            return
        }
        try {
            (mRichTextComposer as RichTextComposerCe).restoreVersion(content.toString()) { restored ->
                // Once the editor holds the restored content, the version is recovered on the server.
                if (restored == true) CeNoteFragment.recoverNoteWithSnapshot(this, noteVersion, null)
            }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({}, { e -> logger.log(6, null, e, "recoveryHistory") })
        } catch (e: Exception) {
            logger.log(6, null, e, "recoveryHistory")
        }
    }

    /**
     * The bar shows only if all of these hold: it was not dismissed, the note is not new, it is
     * convertible, it is not in the hidden list, it is not converting, and it is editable. Each
     * refresh that shows it also sends the tracking event.
     */
    override fun refreshUi() {
        super.refreshUi()
        val group = rteTipBar ?: return
        if (rteConvertDismissed) {
            group.visibility = View.GONE
            return
        }
        var convertible = false
        if (!isNewNote()) {
            val draft = this.draft
            val info = draft?.getMetaInfo()
            if (info != null) {
                // ENML notes are those outside the PESO content classes (see BaseDraft's save).
                val format = info.getContentClass()
                val isEnml = format != null && format != ContentClass.PESO_RTE &&
                        !format.value.startsWith(ContentClass.PESO_SUPER_NOTE.value)
                convertible = isEnml && !format.isRteNote()
            }
        }
        if (!convertible) {
            group.visibility = View.GONE
        } else if (Evernote.getAppContext().getSharedPreferences("rte_convert_hidden_list", Context.MODE_PRIVATE)
                        .contains(getGuid())) {
            group.visibility = View.GONE
        } else {
            val showTip = if (convertingToRte) {
                false
            } else {
                // Any exception while checking counts as not editable.
                runCatching {
                    var editable = !isReadOnly()
                    // Non-linked notes that are unshared, or shared with at most one person, need
                    // a writable notebook (full access) to stay editable.
                    if (!mIsLinked) {
                        val header = noteHeaderView
                        if ((header == null || header.getSharedMemberCount() <= 1) &&
                                !account.notebooks().isWritableNotebook(getNotebookGuid())) {
                            editable = false
                        }
                    }
                    editable
                }.getOrNull() == true
            }
            if (showTip) {
                group.visibility = View.VISIBLE
                trackRteEvent("show_rte_tip_bar")
            } else {
                group.visibility = View.GONE
            }
        }
    }

    override fun moveNote() {
        Tracker2.trackEvent("supernote", "note_more", "more_click_movenote",
                getTrackingData())
        super.moveNote()
    }

    override fun addReminder() {
        Tracker2.trackEvent("supernote", "note_more", "more_click_reminders",
                getTrackingData())
        super.addReminder()
    }

    /**
     * Acts only after a payment-driven reload. The current block is saved before the note's rich
     * text is reapplied, and any failure is ignored.
     */
    override fun onNoteReloaded() {
        if (pendingPaymentRefresh) {
            pendingPaymentRefresh = false
            try {
                (mRichTextComposer as? RichTextComposerCe)?.saveCurrentBlock()
                setRichTextFromNote(null, true)
            } catch (t: Throwable) {
                // ignore
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The bar's container is closed before the base class handles the new configuration.
        formattingBar?.hideContainer()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Detaching stops keyboard callbacks for this fragment. The field is nulled so later calls
     * skip the detector.
     */
    override fun onDestroy() {
        attachmentMenu?.detach()
        attachmentMenu = null
        super.onDestroy()
    }

    /**
     * Does nothing unless the composer is a RichTextComposerCe.
     */
    fun attachResourceToComposer(dr: DraftResource) {
        (mRichTextComposer as? RichTextComposerCe)?.insertAttachment(
                createAttachmentCe(dr), true
        )
    }

    private fun createAttachmentCe(dr: DraftResource): AttachmentCe {
        return AttachmentCe(context, 0, null, dr, false)
    }

    /**
     * The menu icon's color comes from one of two theme attributes depending on block-menu mode.
     * In that mode the icon is CHECK while editing and ARROW otherwise. Outside it, the base state
     * is used.
     */
    override fun getMenuIconState(): MaterialMenuDrawable.IconState {
        if (materialMenu != null && activity != null) {
            val activity = requireActivity()
            materialMenu.setColor(
                    ContextCompat.getColor(
                            activity,
                            activity.resolveResourceId(if (showBlockMenu) R.attr.checkboxBorder else R.attr.checkboxCheck
                            )
                    )
            )
        }
        if (showBlockMenu) {
            return if (isInEditMode()) MaterialMenuDrawable.IconState.CHECK else MaterialMenuDrawable.IconState.ARROW
        }
        return super.getMenuIconState()
    }

    /**
     * Enters block-menu mode for the given position, and refreshUi reapplies the UI for it.
     */
    fun openBlockPosition(position: Int, haveMoreMenu: Boolean) {
        showBlockMenu = true
        selectedPosition = position
        refreshUi()
    }

    fun isFullScreen() = false

    /**
     * 退出便签后回调
     */
    override fun onDestroyView() {
        // releaseResources runs after the base teardown, so subclasses free their own resources
        // last.
        super.onDestroyView()
        releaseResources()
    }

    override fun configureShareItem(item: MenuItem, alwaysVisible: Boolean) {
        val policy = notePermissions
        // An item is enabled when there is no policy. Otherwise the note must be editable, and
        // share items also need the right to share.
        item.isEnabled = policy == null || !policy.noUpdateContent && (!alwaysVisible || !policy.noShare)
        // Only always-visible items have their visibility changed, and it follows the account's
        // bootstrap sharing flag.
        if (alwaysVisible) {
            item.run {
                isVisible = account.info().getBootstrapNoteSharingEnabled()
            }
        }
    }

    /**
     * A collapsed sheet is left as it is. Otherwise editor state is reset and the peek height
     * becomes half the screen, for example 1200 px on a 2400 px display. The deferred keyboard
     * listener is then removed.
     */
    internal fun halfExpandBottomSheet() {
        bottomSheetBehavior?.let {
            if (it.state == BottomSheetBehavior.STATE_COLLAPSED) return
            commandDispatcher?.resetState()
            it.peekHeight = resources.displayMetrics.heightPixels / 2
            it.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            attachmentMenu?.removeListener(blockMenuCallback)
        }
    }

    /**
     * 拉起录音选择菜单
     */
    fun recordAudio() {
        // Uses the same path as the insert buttons: launchAttachment and request code 117.
        launchAttachment(NoteAttachmentDialog.AttachmentType.RECORD_AUDIO)
    }

    /**
     * 拉起文件选择菜单
     */
    fun attachFile() {
        launchAttachment(NoteAttachmentDialog.AttachmentType.ATTACH_FILE)
    }

    fun openWebPage(url: String?) {
        // A null url is ignored. The scheme is lowercased before the composer opens the link, and
        // any exception is swallowed.
        url ?: return
        try {
            mRichTextComposer.openLink(
                    Uri.parse(url).normalizeScheme(), false
            )
        } catch (e: Exception) {
            // do nothing.
        }
    }

    fun openUrl(url: String) {
        val context = context ?: return
        val i = Intent()
        i.setClass(context, SuperNoteWebActivity::class.java)
        i.putExtra("extra_url", url)
        context.startActivity(i)
        // The web page opens at once. A bookmark built from the page's title, description, image
        // and thumbnail is inserted later, if the bridge still exists.
        UrlPreviewFetcher(context).fetchPreview(url).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
            { preview: UrlPreviewFetcher.PreviewData ->
                val cmdDispatcher = commandDispatcher
                cmdDispatcher?.insertBookmark(
                    url,
                    preview.image,
                    preview.title,
                    preview.description,
                    preview.thumbnail,
                    preview.id
                )
            }, io.reactivex.functions.Consumer<Throwable> { e -> logger.log(6, null, e, "openUrl") }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()
        )
    }

    /**
     * Shows or hides the smart-table mask view.
     */
    fun setSmartTableMaskVisible(visible: Boolean) {
        smartTableMask?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun onEditTableColumnTitle(event: EditTableColumnTitleEvent) {
        val context = context ?: return

        // The bar ignores keyboard changes while the column-title dialog is open. On dismiss, the
        // bar's state is restored and it follows the keyboard again.
        formattingBar?.setConcernKeyboardListener(false)

        val formatDialog = SmartTableFormatDialog(
                context,
                FormattingBarListener(this@SuperNoteFragment),
                event
        )
        formatDialog.show()
        formatDialog.setOnDismissListener {
            formattingBar?.let {
                it.restoreState()
                it.setConcernKeyboardListener(true)
            }
        }
    }

    /**
     * Computed on every access, so callers must check for null each time.
     */
    internal val commandDispatcher: EditorCommands?
        get() = (mRichTextComposer as? RichTextComposerCe)?.commandDispatcher

    /**
     * Passes the command and status to the dispatcher's setDateTaskInfo, and does nothing without
     * a dispatcher.
     */
    fun applyCommand(command: String?, status: String?) {
        commandDispatcher?.setDateTaskInfo(command, status)
    }

    /** The note's tracking parameters, sent with each super note event. */
    private fun getTrackingData() = getTrackingParams()
}
