package com.evernote.ui

import account.Operation
import app.account.ServiceLevel
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import app.message.AttachmentType
import com.bumptech.glide.f_2
import com.evernote.Evernote
import com.evernote.asynctask.MoveNotesPreCheckAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.Account
import com.evernote.client.gtm.tests.OfflineNotebooksTest
import com.evernote.client.tracker.Tracker
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.messages.FirstLaunchTutorialHelper
import com.evernote.messages.InterstitialActivity
import com.evernote.messages.MessageManager
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity
import com.evernote.messaging.MessageComposerIntent
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.IntentBuilder
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.search.SearchResultsListFragment
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.util.ErrorReporter
import com.evernote.util.Global
import com.evernote.util.MemoryUtils
import com.evernote.util.ShortcutUtil
import com.evernote.util.SnackbarUtils
import com.evernote.util.TabletDetector
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.evernote.util.UpdateGuidManager
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.oldEverTask.R
import functions.ApplyFunction
import functions.ResultCallback
import helpers.LogHelper
import java.util.Calendar
import java.util.HashMap
import logging.Logger
import app.notelist.NoteListLoadingHelper
import prefs.LastSelectedNotebook
import screen.OrientationUtils
import ui.MainThreadScheduler

// This file holds part of the NoteListFragment class: tutorial steps, reminders, moving notes,
// the empty state, the sign-in banner and the skittles. Members used here but declared in other parts:
//   fun buildNotebookFilter(): NotebookFilterState
//   fun isTagsList(): Boolean
//   protected fun isNotebookFilterActive(): Boolean
//   protected fun updateActionModeTitle()
//   protected fun removeReminder(notebookGuid: String?, noteGuid: String?, showMessage: Boolean, messageRes: Int)
open class NoteListFragment : EvernoteFragment(),
    CursorListBase.CursorListListener,
    ShortcutUtil.ShortcutListener,
    MessageManager.CardHolder,
    Tutorial.TutorialHandler,
    SearchResultsView,
    ViewOptionsDialog.OptionsProvider,
    ProgressAsyncTask.ResultCallback,
    FreshmanChecker.FreshmanCallback {

    protected lateinit var emptyViewStub: ViewStub
    protected var bottomContainer: ViewGroup? = null
    protected var cardFooter: ViewGroup? = null
    protected var noteFilter: NoteFilter? = null

    private var pendingRunnable: Runnable? = null
    protected lateinit var emptyStateStub: ViewStub
    protected var bannerContainer: ViewGroup? = null
    protected var isEmpty = false
    protected var coverTopMargin = 0
    protected var skittlesController: Skittle? = null
    protected var isSelectionMode = false
    private var savedText: String? = null
    protected var adapter: NoteCursorList? = null
    protected lateinit var imageContext: Operation
    protected var listLoaded = false
    protected var isBusiness = false
    protected var isBusinessStack = false
    protected var currentFilterKey: String? = null
    protected lateinit var emptyListIcon: TextView
    protected lateinit var emptyListImage: ImageView
    protected var linkedGuid: String? = null
    protected lateinit var emptyListTitle: TextView
    protected lateinit var countView: TextView
    protected var selectedPosition = 0
    protected var highlightedPosition = -1
    protected var stateFlag = false
    protected var listView: ListView? = null
    protected var remindersActionMode = false
    protected var addNoteShortcutMenuItem: MenuItem? = null
    protected lateinit var containerView: ViewGroup
    protected var menuItem: MenuItem? = null
    protected lateinit var emptyContainer: RelativeLayout
    protected lateinit var headerView: View
    protected lateinit var headerTitle: TextView
    protected lateinit var contentView2: View
    protected lateinit var iconView: ImageView
    protected lateinit var offlineSwitch: SwitchCompatFix
    protected lateinit var mEmptyText: TextView
    protected var notebookOffline = false
    protected var lastSelectedId = -1L
    protected var listAdapter: NoteListAdapter? = null
    protected var isLinked = false
    protected var isEmpty2 = false

    /**
     * Keyed by adapter position; highlightedPosition of -1 means no highlighted entry.
     */
    protected var selectedNotes = HashMap<Int, String>()
    var uiHandler: Handler = MainHandler(this, Looper.getMainLooper())

    /**
    * Splits a string containing a comma seperated list of values into an ArrayList of related strings without any spaces.
    * @param list The comma seperated list of values.
     * @return An ArrayList containing the strings between the comma of the list with all whitespace trimmed.
     */
    private fun splitCommaList(list: String): ArrayList<String> {
        // For example, " a, ,b " gives ["a", "b"], and an empty string gives an empty list.
        val items = list.split(",")
        val returnList = ArrayList<String>()
        for (item in items) {
            val trimmedItem = item.trim()
            if (trimmedItem.isNotEmpty()) {
                returnList.add(trimmedItem)
            }
        }
        return returnList
    }

    internal fun trackTutorialStep(step: FirstLaunchTutorialHelper.TutorialStep, force: Boolean) {
        // Tracks the step only once unless forced
        if (!listLoaded || force) {
            FirstLaunchTutorialHelper.NO_FLAG
            Tracker.trackEventWithData("nau", "FLE", step.getLabel(), null)
            // listLoaded doubles as the "step already tracked" flag. applyTutorialClick always
            // forces the event and then clears this flag, so the next unforced call is tracked
            // again.
            listLoaded = true
        }
    }

    private val isFirstLaunchTutorialActive: Boolean
        get() {
            val manager = TutorialManager.INSTANCE
            val tutorial = manager.getCurrentTutorial()
            // True only while the first-launch skittle tutorial is the current one.
            return manager.isInTutorial() && tutorial != null && tutorial.getFeature() === TutorialManager.Feature.FIRST_LAUNCH_SKITTLE
        }

    private val isNotebookWritable: Boolean
        get() {
                // Notebooks that are not linked are always writable; linked ones depend on
                // f_2.e0(imageContext).
                return !isLinked || f_2.e0(imageContext)

        }

    private val isSsoRequired: Boolean
        get() {
            noteFilter?.let {
                // Only a filter of type 7 can require SSO sign-in. With no filter the answer is
                // false.
                if (it.getType() == 7) {
                    val session = getAccount().getSession()
                    return session.requiresSsoSignIn()
                }
            }

            return false
        }


    /**
     * This will query the server if needed to ensure we have the workspace for the current notebook and then
     * will refresh the offline header.
     */
    @UiThread
    private fun loadWorkspaceThenRefresh() {
        if (isBusiness && this.buildNotebookFilter().parentGuid != null) {
            getAccount().notebookDao
                .workspaceForNotebook(this.buildNotebookFilter().parentGuid)
                .onErrorResumeNext(ApplyFunction { throwable -> UpdateGuidManager.getInstance().getUpdateGuidObservable(this@NoteListFragment.getAccount(), this@NoteListFragment.buildNotebookFilter().parentGuid)
                    .filter(NoteListFilterPredicate(this))
                    .flatMap(NoteListSearchFunction(this)) }
                ).observeOn(MainThreadScheduler.instance()).subscribe(ResultCallback { workspace, throwable ->
                        if (workspace != null) {
                            refreshOfflineNotebookHeader()
                        } else {
                            LOGGER.info("No workspace was found for notebook. " + throwable, null)
                            // The header is refreshed even when no workspace is found, so it never
                            // stays stale after a failed lookup.
                            refreshOfflineNotebookHeader()
                        }
                    }
                )
        } else {
            refreshOfflineNotebookHeader()
        }
    }

    /**
     * Refreshes the status text to show if the notebook is marked for offline. As well as the notebook size.
     */
    @UiThread
    private fun refreshOfflineNotebookHeader() {
        val headerParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        headerParams.setMargins(0, coverTopMargin, 0, 0)

        iconView.visibility = View.INVISIBLE
        headerTitle.text = ""

        refreshToolbarMenu()

        contentView2.visibility = View.GONE
        contentView2.setOnClickListener(NoteListAddClickListener(this))


        val availableString = StringBuilder()
        if (notebookOffline) {
            availableString.append(mActivity.getString(R.string.available_offline_nb_header))
            // The switch is only changed when it disagrees with notebookOffline, and without
            // notifying its listener, so syncing the UI does not toggle the offline setting again.
            if (!offlineSwitch.isChecked) {
                offlineSwitch.setCheckedDontNotify(true)
            }
        } else {
            availableString.append(mActivity.getString(R.string.not_available_offline))
            if (offlineSwitch.isChecked) {
                offlineSwitch.setCheckedDontNotify(false)
            }
        }
        // A negative lastSelectedId (default -1) means no size is known, and only the availability
        // text is shown.
        if (lastSelectedId >= 0) {
            availableString.append(" ").append(MemoryUtils.formatKilobytes(lastSelectedId))
        }
        mEmptyText.text = availableString

        headerView.setVisibility(if (TabletDetector.isTablet()) View.GONE else View.VISIBLE)
        updateTitleVisibility()

        ToolbarUtils.refreshToolbarShadow(mActivity, this)
    }

    private fun toggleMultiSelectPosition(adapterPosition: Int, view: View?) {
        if (view == null) {
            // A null view is only logged; the selection map is still updated.
            LOGGER.warn("addMultiSelectPosition - view is null", null)
        }

        if (selectedNotes.containsKey(adapterPosition)) {
            LogHelper.logWithValue("multiselect map contains key = ", adapterPosition, LOGGER, null)
            // Tapping a selected position deselects it, except for the highlighted position. That
            // one stays selected and only the highlight is cleared.
            if (adapterPosition != highlightedPosition) {
                selectedNotes.remove(adapterPosition)
            } else {
                highlightedPosition = -1
            }
        } else {
            // Selection is capped at 20 notes. Past the cap a toast is shown and the action mode
            // title is left unchanged.
            if (selectedNotes.size >= 20) {
                ToastUtils.showText(
                    getString(
                        R.string.cannot_select_more_notes_multiselect,
                        20
                    ), 1
                )
                return
            }

            LogHelper.logWithValue("adding to multiselect map key = ", adapterPosition, LOGGER, null)
            // The map holds adapter position to the string in the adapter's column 0 for that row.
            // Positions shift if the cursor changes under an active selection.
            selectedNotes[adapterPosition] = adapter!!.getStringAt(adapterPosition, 0)
        }
        updateActionModeTitle()
    }

    private fun updateTitleVisibility() {
        // The container shows only when a last selected notebook is stored.
        emptyContainer.visibility =
            if (TextUtils.isEmpty(LastSelectedNotebook.get())) View.GONE else View.VISIBLE
    }

    private fun addOrRemoveReminder(reminderTime: Long, notebook: String?, nguid: String?) {
        // A reminder time of zero or less means remove; only a positive time adds. Both branches
        // post to uiHandler so the work runs on the main thread.
        if (reminderTime > 0) {
            uiHandler.post(object : Runnable {
                override fun run() {
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = reminderTime
                    val date = cal.time
                    try {
                        val time = date.time
                        LOGGER.debug("reminder:adding:$time", null)

                        // Progress is forced on before the task is built, and the catch turns it
                        // back off, so a failure does not leave the spinner showing.
                        setForceProgress(true)
                        ReminderAsyncTask(
                            Evernote.getAppContext(), getAccount(), notebook, nguid, ReminderAddCallback(
                                this@NoteListFragment,
                                time,
                                false
                            )
                        )
                            .setReminderTime(time, true, true, false)
                    } catch (e: Exception) {
                        setForceProgress(false)
                        ToastUtils.showResourceAtGravity(R.string.operation_failed, 1, 0)
                        LOGGER.error("reminder could not be added:", e)
                    }
                }
            })
        } else {
            uiHandler.post(object : Runnable {
                override fun run() {
                    Tracker.trackEvent("reminder", "reminder_action", "remove_date", 0L)
                    removeReminder(notebook, nguid, true, R.string.reminder_date_removed)
                }
            })
        }
    }

    private fun setSkittlesState(visibility: Int?, enabled: Boolean?) {
        // Posted, so the attachment and null checks run when the runnable executes rather than
        // when it is posted.
        uiHandler.post(object : Runnable {
            override fun run() {
                if (!isAttachedToActivity() || skittlesController == null) {
                    return
                }
                // A null argument leaves that property unchanged. Callers pass null for enabled
                // when writability should not be touched.
                if (visibility != null) {
                    skittlesController!!.setVisibility(visibility)
                }
                if (enabled != null) {
                    skittlesController!!.setEnabled(enabled)
                }
            }
        })
    }

    internal fun moveNotesWithCheck(
        fromAccount: Account?,
        toAccount: Account?,
        mapOfSelectedNotes: HashMap<Int, String>,
        linkAllowed: Boolean,
        newNotebookName: String?,
        linkedNotebookGuid: String?,
        isLinked: Boolean,
        targetNotebookLabel: String?
    ) {
        pendingRunnable = null
        MoveNotesPreCheckAsyncTask(
            this, fromAccount, toAccount, adapter, mapOfSelectedNotes, linkAllowed,
            newNotebookName, linkedNotebookGuid, isLinked, MoveNotesCallback(
                this, mapOfSelectedNotes, fromAccount,
                toAccount, linkAllowed, newNotebookName, linkedNotebookGuid, isLinked, targetNotebookLabel
            )
        )
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun areSelectedNotesMovable(): Boolean {
        val adapt = adapter
        // A null or empty adapter means nothing is movable. With a non-empty adapter, an empty
        // selection passes vacuously.
        if (adapt == null || adapt.isEmpty) {
            return false
        }
        // Every selected note must already be synced
        for (nos in selectedNotes.keys) {
            // Keys are adapter positions, which is what isSynced expects.
            val noteId = nos.toInt()
            if (!adapter!!.isSynced(noteId)) {
                return false
            }
        }
        return true
    }

    private fun updateTutorialState(animationEnabled: Boolean) {
        listAdapter?.let {
            it.setLoading(animationEnabled)
        }
    }

    private fun scheduleRefresh(restoreState: Int, delayMillis: Long, updateAdapterOnly: Boolean) {
        if (uiHandler != null) {
            LOGGER.debug(
                "refresh called -- " + restoreState + " delayMillis = " + delayMillis + " " +
                        ErrorReporter.getStackTraceString(5), null
            )
            // Message 5 is handled by MainHandler; arg1 carries restoreState and arg2 is 1 for an
            // adapter-only update, 0 otherwise.
            val msg = uiHandler.obtainMessage(5)
            msg.arg1 = restoreState
            msg.arg2 = (if (updateAdapterOnly) 1 else 0)
            uiHandler.sendMessageDelayed(msg, delayMillis)
        }
    }

    private fun updateSkittleVisibility() {
        if (skittlesController == null) {
            return
        }

        // Skittles are hidden outside the tags list. When a notebook filter is active, their
        // enabled state follows notebook writability.
        if (!isTagsList()) {
            setSkittlesState(View.GONE, null)
            return
        }
        if (isNotebookFilterActive()) {
            setSkittlesState(View.VISIBLE, isNotebookWritable)
        } else {
            setSkittlesState(View.VISIBLE, null)
        }
    }

    private fun updateEmptyState() {
        if (OfflineNotebooksTest.isShowOnEmptyState()) {
            showEmptyState(
                null,
                mActivity.getResources().getDrawable(R.drawable.emptystate_offlinenotebook),
                R.string.make_this_notebook_offline, mActivity.getString(R.string.upgrade)
            )


            // set the title and text colors
            if (emptyListTitle != null && countView != null) {
                androidx.appcompat.view.menu.b_2.n(
                    mActivity,
                    R.color.gray_ac,
                    emptyListTitle
                )

                androidx.appcompat.view.menu.b_2.n(
                    mActivity,
                    R.color.new_evernote_green,
                    countView
                )
                // The offline variant styles the text as an all-caps action label.
                countView.isAllCaps = true
            }

        } else if (TextUtils.isEmpty(LastSelectedNotebook.get())) {
            showEmptyState(
                null,
                mActivity.getResources().getDrawable(R.drawable.ic_note_list_empty),
                R.string.help_no_notes_notebook_title,
                mActivity.getString(R.string.help_no_notes_notebook_text)
            )
        } else {
            showEmptyState(
                null,
                mActivity.getResources().getDrawable(R.drawable.ic_note_list_empty),
                R.string.help_no_notes_notebook_text, ""
            )
        }

        if (cardFooter != null) {
            if (OfflineNotebooksTest.isShowOnEmptyState()) {
                cardFooter!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mActivity != null) {
                            (mActivity as EvernoteFragmentActivity).startActivity(
                                TierCarouselActivity.buildIntent(
                                    getAccount(),
                                    mActivity,
                                    true,
                                    ServiceLevel.PLUS,
                                    "rglr_notebook_empty_state_DRDNOTE-24611_plus"
                                ).also {
                                    TierCarouselActivity.addFeatureExtra(it, "OFFLINE")
                                }
                            )
                        }
                    }
                })
            } else {
                // The listener is cleared in the other empty-state variants, so a previous upgrade
                // click handler cannot fire after the state changes.
                cardFooter!!.setOnClickListener(null)
            }
        }
    }

    private fun updateSsoSignInView(): Boolean {
        if (isSsoRequired) {
            if (bannerContainer == null) {
                // A ViewStub can be inflated only once, so the banner is inflated on first need
                // and kept in bannerContainer; later calls only toggle its visibility.
                bannerContainer = emptyStateStub.inflate() as ViewGroup
                bannerContainer!!.findViewById<View>(R.id.enable_sso_sign_in_button)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val activity = mActivity
                            val builder = IntentBuilder(SSOLegacyWebActivity::class.java)
                            builder.putExtra("SOURCE_KEY", "NoteListFragment")
                            builder.start(activity)
                        }
                    })
            }
            bannerContainer!!.visibility = View.VISIBLE
            return true
        }

        if (bannerContainer != null) {
            bannerContainer!!.visibility = View.GONE
        }
        return false
    }

    private fun handleDrawerNoteList() {
        // Search results and the picker subclasses are excluded here.
        if (this is SearchResultsListFragment || this is NoteListPickerFragment) {
            return
        }

        val activity = mActivity
        if (activity != null) { val isDrawerActivity = activity is DrawerNoteListActivity
        }
    }

    private fun refreshSkittleVisibility(visibility: Int) {
        if (skittlesController == null) {
            LOGGER.warn("refreshSkittleVisibility - mSkittles is null; aborting", null)
            return
        }
        if (visibility == View.VISIBLE && isTagsList()) {
            LOGGER.debug("refreshSkittleVisibility - setting VISIBLE and sliding in", null)
            // setSkittlesState posts its change, so the visibility and enabled state are applied
            // after the slide call below has already run.
            setSkittlesState(View.VISIBLE, if (isNotebookFilterActive()) isNotebookWritable else null)

            if (isSelectionMode) {
                skittlesController!!.restoreAndSlideIn()
                // The selection-mode restore happens once; the flag is cleared so the next call
                // only slides in.
                isSelectionMode = false
            } else {
                skittlesController!!.slideIn()
            }
        } else {
            LOGGER.debug("refreshSkittleVisibility - setting GONE and sliding out", null)
            setSkittlesState(View.GONE, null)
            skittlesController!!.slideOut()
        }
    }

    private fun scrollToSelectedPosition() {
        if (selectedPosition >= 0 && listView != null) {
            // selectedPosition is mapped to a flat list position first; a negative result means it
            // has no row. The list scrolls only when the row is off screen. For example, with rows
            // 10 to 20 visible and k = 25, row 25 is moved to the top.
            val k = listAdapter!!.getFlatPosition(selectedPosition)
            if (k >= 0 && (listView!!.firstVisiblePosition > k ||
                        listView!!.lastVisiblePosition < k)
            ) {
                listView!!.setSelectionFromTop(k, 0)
            }
        }
    }

    private fun updateStatusIcon() {
        /* Set the status icon on the empty list view */
        if (bottomContainer != null) {
            if (emptyListImage != null) {
                // The image is hidden in landscape unless isEmpty2 is set. showEmptyState applies
                // the same rule.
                if (isEmpty && (!OrientationUtils.isLandscape(mActivity) || isEmpty2)) {
                    emptyListImage!!.visibility = View.VISIBLE
                } else {
                    emptyListImage!!.visibility = View.GONE
                }
            }
        }
    }

    private fun showEmptyState(
        emoji: String?,
        d: Drawable?,
        @StringRes title: Int,
        text: String?
    ) {
        if (bottomContainer == null) {
            // The stub is inflated on the first call only, and the lateinit empty-state views are
            // assigned here. updateEmptyState therefore reads emptyListTitle and countView only
            // after calling this.
            bottomContainer = emptyViewStub.inflate() as ViewGroup
            cardFooter = bottomContainer!!.findViewById<ViewGroup>(R.id.empty_list_holder)
            emptyListIcon = bottomContainer!!.findViewById<TextView>(R.id.empty_list_icon)
            emptyListImage =
                bottomContainer!!.findViewById<ImageView>(R.id.empty_list_image_view)
            emptyListTitle =
                bottomContainer!!.findViewById<TextView>(R.id.empty_list_title)
            countView = bottomContainer!!.findViewById<TextView>(R.id.empty_list_text)
            NoteListLoadingHelper.instance.attachTouchListener(
                getContext(),
                this,
                cardFooter
            )
        }

        emptyListTitle.setText(title)
        countView.text = text
        // This leaves 120 dp of bottom space below the empty-state card.
        val padding = NetworkUtils.dpToPx(120f)
        cardFooter!!.setPadding(0, 0, 0, padding)

        // Both icon views are hidden first so that only one of emoji or drawable shows. Emoji wins
        // when both are given.
        emptyListIcon.visibility = View.GONE
        emptyListImage.visibility = View.GONE

        if (emoji != null) {
            emptyListIcon.visibility = View.VISIBLE
            emptyListIcon.text = emoji
        } else if (d != null) {
            emptyListImage.setImageDrawable(d)
            if (!isEmpty2) {
                if (!OrientationUtils.isLandscape(mActivity)) {
                    emptyListImage.visibility = View.VISIBLE
                }
            } else {
                emptyListImage.visibility = View.VISIBLE
            }
        }
        cardFooter!!.setVisibility(View.VISIBLE)
    }

    companion object {
        protected val LOGGER: Logger = Logger.create(NoteListFragment::class.java)
        val FEATURE_ENABLED: Boolean = Global.features().isEnabled()
        var loadingInProgress = false
        internal fun createMessageComposerIntent(
            fragment: NoteListFragment,
            notebookGuid: String?,
            forceNoTabs: Boolean
        ): Intent? {
            val builder = MessageComposerIntent.Builder(fragment.mActivity)
            builder.setIsNew(true)
            builder.setAttachmentType(AttachmentType.NOTEBOOK.getValue())
            builder.setNotebookGuid(notebookGuid)
            builder.setIsLinked(fragment.isLinked)
            builder.setIsBusiness(fragment.isBusiness)
            builder.setAttachmentTitle(fragment.currentFilterKey)
            builder.setForceNoTabs(forceNoTabs)
            builder.setFragmentId(2100)
            return builder.build()
        }

        internal fun animateListIn(fragment: NoteListFragment, fromOfflineMsg: Boolean) {
            if (fromOfflineMsg) {
                // The list starts one full list height below its place and fully transparent, then
                // slides up and fades in over 400 ms. The snackbar is posted 1500 ms later.
                val sourceY = fragment.listView!!.height
                fragment.listView!!.translationY = sourceY.toFloat()
                fragment.listView!!.alpha = 0f
                fragment.listView!!.animate().translationY(0f).alpha(1f).duration = 400
                SnackbarUtils.postContextSnackbarDelayed(
                    fragment.mActivity,
                    fragment.getAccount(),
                    fragment.containerView,
                    1500
                )
            }
        }

        internal fun openFreeTrialInterstitial(fragment: NoteListFragment) {
            val activity = fragment.mActivity
            val intent = InterstitialActivity.intentFactory.createIntent(activity, FreeTrialInterstitialActivity::class.java, "ctxt_free_trial_modal", null, null)
            fragment.mActivity.startActivity(intent)
        }

        internal fun applyTutorialClick(
            nlf: NoteListFragment,
            clickType: Tutorial.TutorialStep,
            start: Boolean
        ) {
            when (clickType) {
                Tutorial.TutorialStep.SKITTLE_CLICK_TEXT_NOTE -> {
                    nlf.trackTutorialStep(
                        if (start) FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_1_STARTED else FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_1_CANCELED,
                        true
                    )
                }
                Tutorial.TutorialStep.SKITTLE_CLICK_CAMERA -> {
                    nlf.trackTutorialStep(
                        if (start) FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_2_STARTED else FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_2_SKIPPED,
                        true
                    )
                }
                // Reminder and handwriting clicks both count as tutorial 3.
                Tutorial.TutorialStep.SKITTLE_CLICK_REMINDER,
                Tutorial.TutorialStep.SKITTLE_CLICK_HANDWRITING -> {
                    nlf.trackTutorialStep(
                        if (start) FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_3_STARTED else FirstLaunchTutorialHelper.TutorialStep.TUTORIAL_3_SKIPPED,
                        true
                    )
                }
                else -> {
                }
            }
            // This runs for every step, including untracked ones, so the next unforced
            // trackTutorialStep call is recorded.
            nlf.listLoaded = false
        }
    }
}
