/*
 * Shows one saved version of a note as a detail page built on the super-note editor. A header
 * shows the version's timestamp and a horizontal row of its users, and the editor's convert bar,
 * footer and bottom sheet are hidden. The options menu opens VersionDetailBottomDialog. Its
 * callbacks check connectivity first, then either save the version as a note or confirm and
 * restore it. Both flows fill Ref.ObjectRef holders on the io scheduler and hand the same holders
 * to a main-thread step. The companion gives the helper classes access to fragment state and holds
 * the size and quota checks that set uploadedSize.
 */
package com.evernote.ui.note.history

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker2
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.noteversion.ItemHistoryPortraitAdapter
import com.evernote.ui.note.RtePortraitLayoutManager
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.FileUtils
import com.evernote.util.ToastUtils
import com.evernote.widget.PortraitPopupWindowUtil
import com.obnevio.oldEverTask.R
import com.obnevio.supernote.note.SuperNoteFragment
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import app.log2.LogRouter
import app.account.ServiceLevel
import com.evernote.client.AccountInfo2
import com.evernote.ui.NewTierCarouselActivity

class VersionDetailFragment : SuperNoteFragment() {

    /**
     * Set in onViewCreated from the fragment arguments; getSnapshotText and getNoteVersion throw
     * if they are called before that.
     */
    private lateinit var noteVersion: NoteVersion

    /**
     * The save-as-note progress dialog; dismissProgressDialog and onDestroyView close it.
     */
    private var versionProgressDialog: Dialog? = null

    /**
     * Subscription of the save-as-note chain, kept so that onDestroyView can dispose it.
     */
    private var saveDisposable: Disposable? = null

    /** The version's size (ENML characters plus resource bytes), set by the size checks. */
    private var uploadedSize = 0L

    // The version header and the chrome it hides, in the super note layout.
    private val containerVersionHistoryHeader: View
        get() = requireView().findViewById(R.id.containerVersionHistoryHeader)
    private val titleVersionHistoryHeader: TextView
        get() = requireView().findViewById(R.id.titleVersionHistoryHeader)
    private val rvVersionHistoryHeader: RecyclerView
        get() = requireView().findViewById(R.id.rvVersionHistoryHeader)
    /**
     * Nullable and read through view?, so hideEditorChrome works when the view or the footer is
     * missing.
     */
    private val footerLayout: View?
        get() = view?.findViewById(R.id.footerLayout)
    private val bannerContainer: ViewGroup
        get() = requireView().findViewById(R.id.bannerContainer)

    /**
     * Lays out the version's users horizontally. Tapping any item opens one popup anchored to the
     * list and showing every user; the tapped position is not used.
     */
    private fun setupVersionHeader(version: NoteVersion) {
        val layoutManager = RtePortraitLayoutManager(requireContext())
        layoutManager.orientation = RecyclerView.HORIZONTAL
        rvVersionHistoryHeader.layoutManager = layoutManager
        val adapter = ItemHistoryPortraitAdapter(requireContext())
        rvVersionHistoryHeader.adapter = adapter
        adapter.users = version.userInfos
        adapter.listener = object : ItemHistoryPortraitAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                PortraitPopupWindowUtil.createPortraitPopup(
                    requireContext(),
                    rvVersionHistoryHeader,
                    adapter.users
                )
            }
        }
    }

    /**
     * The confirmation message quotes the header title, which is the version's formatted
     * timestamp.
     */
    private fun showRestoreConfirmDialog() {
        val message = getString(R.string.note_history_restore_confirm_desc, titleVersionHistoryHeader.text)
        ENAlertDialogBuilder(mActivity)
            .setTitle(R.string.note_history_restore_confirm_title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, { dialog, _ ->
                dialog.dismiss()
                // Shows the host dialog registered under this id before the snapshot starts.
                showDialog(3386)
                // Both holders start empty. ContentSnapshotTask fills them on io, and
                // RestoreVersionTask gets the same holders on the main thread only after the
                // Completable finishes, so the reads always follow the writes.
                val draftEnml = Ref.ObjectRef<String>().apply { element = "" }
                val resourceList = Ref.ObjectRef<ArrayList<DraftResource>>().apply { element = arrayListOf() }
                Completable.fromAction(
                    ContentSnapshotTask(
                        this,
                        draftEnml,
                        resourceList
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        RestoreVersionTask(
                            this,
                            draftEnml,
                            resourceList
                        )
                    )
            })
            .setNegativeButton(R.string.cancel, DismissClickListener)
            .setOnCancelListener(EmptyCancelListener)
            .create()
            .show()
    }

    /**
     * Leaving this page finishes the whole activity.
     */
    override fun finishNote() {
        mActivity.finish()
    }

    /**
     * Every menu item opens the same bottom sheet. The item is not checked, and true is always
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val callback = object : VersionDetailBottomDialog.Callback {
            override fun saveToNote() {
                // When offline, only a toast is shown, so neither the save nor its tracking event
                // happens.
                if (NetworkUtils.isOffline(context)) {
                    ToastUtils.makeResourceToast(R.string.offline_check_your_connection, Toast.LENGTH_LONG).show()
                    return
                }
                // saveAsNote returns once its chain is subscribed, so the event is tracked when
                // the save starts, not when it succeeds.
                saveAsNote(this@VersionDetailFragment)
                Tracker2.trackEvent(
                    "RTE", "click_save_as_note", "",
                    "note_id=${noteId}," + "user_id=${account.userId()}"
                )
            }

            override fun restoreToNote() {
                // Same offline guard as saving: no restore and no tracking event.
                if (NetworkUtils.isOffline(context)) {
                    ToastUtils.makeResourceToast(R.string.offline_check_your_connection, Toast.LENGTH_LONG).show()
                    return
                }
                // This only opens the confirmation dialog, so the event records the click even if
                // the user later cancels.
                restoreVersion(this@VersionDetailFragment)
                Tracker2.trackEvent(
                    "RTE", "click_restore_this_version", "",
                    "note_id=${noteId}," + "user_id=${account.userId()}"
                )
            }
        }
        VersionDetailBottomDialog(callback).show(requireActivity().supportFragmentManager, "")
        return true
    }

    override fun onDestroyView() {
        // Disposing first stops SaveNoteConsumer from being called after the view is gone.
        saveDisposable?.dispose()
        saveDisposable = null
        // The progress dialog belongs to the activity window; closing it here keeps it from
        // outliving the view.
        versionProgressDialog?.dismiss()
        versionProgressDialog = null
        super.onDestroyView()
    }

    override fun getFragmentName(): String {
        return VersionDetailFragment::class.java.name
    }

    override fun handleKeyEvent(keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode != KeyEvent.KEYCODE_BACK
    }

    override fun getMenuResource(): Int {
        return R.menu.version_history_detail_menu
    }

    fun getSnapshotText(): String {
        return noteVersion.snapshot
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        containerVersionHistoryHeader.visibility = View.VISIBLE
        titleVersionHistoryHeader.visibility = View.VISIBLE
        rvVersionHistoryHeader.visibility = View.VISIBLE
        // Both hidden views are looked up with null-tolerant calls, so a missing bar or footer is
        // skipped.
        hideEditorChrome()

        // Unlike the footer, this lookup is not null-safe, so the layout must contain
        // bottom_sheet.
        view.findViewById<RelativeLayout>(R.id.bottom_sheet).visibility = View.GONE

        // The version arrives as a Serializable argument under this key. A missing bundle throws
        // in requireArguments, and a missing or wrongly typed value throws at the cast.
        noteVersion = requireArguments().getSerializable("RTE_HISTORY_CONTENT") as NoteVersion
        // Minute precision in the device locale. The restore confirmation later quotes the same
        // text.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        titleVersionHistoryHeader.text = format.format(noteVersion.ts)

        if (LogRouter.isLoggable(Log.DEBUG, null)) {
            LogRouter.log(Log.DEBUG, null, null, "###### snapShot = ${noteVersion.snapshot},,,,,${noteVersion.ts}")
        }

        setupVersionHeader(noteVersion)

        // This only warns. The page still loads offline, and the save and restore actions check
        // connectivity again.
        if (NetworkUtils.isOffline(context)) {
            ToastUtils.makeResourceToast(R.string.offline_check_your_connection, Toast.LENGTH_LONG).show()
        }

        Tracker2.trackEvent(
            "RTE", "show_version_detail_page", "",
            "note_id=${noteId}," + "user_id=${account.userId()}"
        )
    }

    private fun hideEditorChrome() {
        // The convert bar may be absent, hence the safe call.
        getRteConvertBar()?.visibility = View.GONE
        footerLayout?.visibility = View.GONE
    }

    /**
     * Cancelling the confirmation does nothing beyond the dialog's own dismissal.
     */
    private object EmptyCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
        }

    }

    /** Saving this version would pass the account's upload limit: the tier carousel offers the next plan. */
    fun showPayWall(info: AccountInfo2) {
        // A premium account is offered the PRO tier; any other account is offered PREMIUM.
        val level = if (info.isPremium()) ServiceLevel.PRO else ServiceLevel.PREMIUM
        startActivity(NewTierCarouselActivity.createCarouselIntent(account, requireContext(), true, level, "ctxt_note_history_quota"))
    }

    /**
     * Used for the confirmation's negative button; it only dismisses.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    companion object {
        const val requestCode = 0

        /**
         * Fetches the uploaded amount on io and stores it through UploadedSizeConsumer on the main
         * thread. The try covers only building and subscribing to the chain, because the fetch
         * itself runs later on the io scheduler.
         */
        fun updateUploadedSize(fragment: VersionDetailFragment) {
            try {
                Observable.create(UploadedSizeSubscriber(fragment))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UploadedSizeConsumer(fragment))
            } catch (e: Exception) {
                if (LogRouter.isLoggable(Log.DEBUG, null)) {
                    LogRouter.log(Log.DEBUG, null, null, "###### changeUploadedSize error：${e.message}")
                }
            }
        }

        /**
         * Only dismisses the dialog. The reference stays until onDestroyView clears it or the next
         * saveAsNote replaces it.
         */
        fun dismissProgressDialog(fragment: VersionDetailFragment) {
            fragment.versionProgressDialog?.dismiss()
        }

        /**
         * These accessors let the helper classes in this package reach the fragment's members and
         * views.
         */
        fun getNoteGuid(fragment: VersionDetailFragment): String = fragment.noteGuid
        fun getNoteId(fragment: VersionDetailFragment): String = fragment.noteId

        fun getEditTextContent(fragment: VersionDetailFragment): RichTextComposerCe {
            return fragment.mEditTextContent
        }

        fun getNoteVersion(fragment: VersionDetailFragment): NoteVersion {
            return fragment.noteVersion
        }

        fun getHeaderRecyclerView(fragment: VersionDetailFragment): RecyclerView {
            return fragment.rvVersionHistoryHeader
        }

        fun getHeaderTitleView(fragment: VersionDetailFragment): TextView {
            return fragment.titleVersionHistoryHeader
        }

        /**
         * Shows a progress dialog that cannot be cancelled by back or an outside touch. It then
         * runs SaveNoteOnSubscribe on io and SaveNoteConsumer on the main thread. Both get the
         * same two holders and the same temporary guid, so they share values and the id.
         */
        fun saveAsNote(fragment: VersionDetailFragment) {
            fragment.versionProgressDialog = ProgressDialog(fragment.mActivity).apply {
                isIndeterminate = true
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setMessage(fragment.mActivity.getString(R.string.saving_note))
                show()
            }

            val draftEnml: String = ""
            val enmlHolder = Ref.ObjectRef<String>().apply { element = draftEnml }
            val drafts: ArrayList<DraftResource> = arrayListOf()
            val draftResources = Ref.ObjectRef<List<DraftResource>>().apply { element = drafts }
            // Each call creates a new guid, so two saves never share an id.
            val tempGuid = Evernote.generateUuid()
            // Stored so that onDestroyView can dispose it; a second save replaces the reference
            // without disposing the earlier one.
            fragment.saveDisposable = Observable.create(
                SaveNoteOnSubscribe(
                    fragment,
                    enmlHolder,
                    draftResources,
                    tempGuid
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    SaveNoteConsumer(
                        fragment,
                        enmlHolder,
                        draftResources,
                        tempGuid
                    )
                )
        }

        /**
         * Restoring always goes through the confirmation dialog; nothing changes until OK is
         * pressed.
         */
        fun restoreVersion(fragment: VersionDetailFragment) {
            fragment.showRestoreConfirmDialog()
        }

        /**
         * Adds the ENML character count and every resource's length into uploadedSize. For
         * example, 1,200 characters and resources of 3,000 and 500 give 4,700. FileUtils then
         * decides whether that single-note size is over the account's limit; if it is, the note
         * size banner is shown and true is returned.
         */
        fun isArriveMaxWithSingleNote(
            fragment: VersionDetailFragment,
            enmlContent: String,
            drafts: List<DraftResource>
        ): Boolean {
            // Reset rather than added to, so each check counts only this version.
            fragment.uploadedSize = enmlContent.length.toLong()
            for (resource in drafts) {
                val size = resource.length
                fragment.uploadedSize += size
            }
            if (LogRouter.isLoggable(Log.DEBUG, null)) {
                LogRouter.log(
                    Log.DEBUG, null, null,
                    "###### isArriveMaxWithSingeNote total size: ${fragment.uploadedSize}"
                )
            }

            if (FileUtils.exceedsSizeLimit(fragment.account.info(), fragment.uploadedSize, true)) {
                EvernoteBanner.showNoteSizeBanner(fragment.mActivity, fragment, fragment.bannerContainer, false)
                return true
            }

            return false
        }

        /**
         * Computes the same total as isArriveMaxWithSingleNote, then adds it to what the account
         * has already uploaded. For example, 59,000 uploaded plus a 2,000 version is 61,000, which
         * is over a limit of 60,000, so the pay wall opens and true is returned. A sum equal to
         * the limit passes.
         */
        fun verifyPayWall(
            fragment: VersionDetailFragment,
            enmlContent: String,
            drafts: List<DraftResource>
        ): Boolean {
            fragment.uploadedSize = enmlContent.length.toLong()
            for (resource in drafts) {
                val size = resource.length
                fragment.uploadedSize += size
            }
            // This local is the account's total uploaded so far, while fragment.uploadedSize is
            // this version's size; the two only share a name.
            val uploadedSize = fragment.account.info().uploaded
            val uploadedLimit = fragment.account.info().uploadLimit
            if (LogRouter.isLoggable(Log.DEBUG, null)) {
                LogRouter.log(
                    Log.DEBUG, null, null,
                    "###### verifyPayWall uploadedSize: $uploadedSize ----uploadSize: " +
                            "${fragment.uploadedSize} ---uploadedLimit: $uploadedLimit"
                )
            }
            if (uploadedSize + fragment.uploadedSize > uploadedLimit) {
                if (LogRouter.isLoggable(Log.DEBUG, null)) {
                    LogRouter.log(Log.DEBUG, null, null, "###### verifyPayWall off limit size")
                }
                // The pay wall starts a new activity; the caller gets true and can stop its save
                // or restore.
                fragment.showPayWall(fragment.account.info())
                return true
            }
            return false
        }
    }

}
