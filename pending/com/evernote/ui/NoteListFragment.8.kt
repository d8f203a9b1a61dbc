package com.evernote.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.EvernoteService
import com.evernote.client.gtm.tests.OfflineNbHeadlineExperiment
import com.evernote.client.gtm.tests.OfflineNbIncentiveExperiment
import com.evernote.client.tracker.Tracker2
import com.evernote.help.RectSpotlightView
import com.evernote.help.SpotlightDialog
import com.evernote.help.SpotlightView
import com.evernote.help.TextOnlyHelpDialog
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.messages.MessageCard2
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.SkittleTutorialPrompt
import com.evernote.ui.skittles.SkittleViews
import com.evernote.ui.skittles.SkittlesController
import com.evernote.util.DialogHelper
import com.evernote.util.ShortcutHelper
import com.evernote.util.ShortcutUtil
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.FreshmanHelper
import com.obnevio.main.activity.MainActivity
import com.obnevio.oldEverTask.R
import functions.ResultCallback
import io.reactivex.internal.operators.single.SingleFromCallable
import lifecycle.Transformers
import logging.Logger
import app.messaging.CommEngineManager
import prompt.PromptView
import reactive.ObservableFactory
import schedulers.SchedulerProvider
import textutil.EditTextUtil
import app.account.NotebookRestrictions
import ui.MainThreadScheduler
import api.types.Placement
import java.util.concurrent.Callable

open class NoteListFragment : EvernoteFragment(), CursorListBase.CursorListListener,
    ShortcutUtil.ShortcutListener, MessageManager.CardHolder, Tutorial.TutorialHandler,
    SearchResultsView, ViewOptionsDialog.OptionsProvider, ProgressAsyncTask.ResultCallback,
    FreshmanHelper.FreshmanCallback {
    private var broadcastReceiver: BroadcastReceiver? = null
    protected var bottomContainer: ViewGroup? = null
    protected var cardFooter: ViewGroup? = null
    protected var noteFilter: NoteFilter? = null
    var gtmTest: OfflineNbIncentiveExperiment? = null
    protected var isEmpty = false
    var gtmTest2: OfflineNbHeadlineExperiment? = null
    protected var skittlesController: SkittlesController? = null
    private var pendingTitle: String? = null
    protected var adapter: NoteCursorList? = null
    protected var reminderCreationInProgress = false
    protected var frameLayouts: List<FrameLayout>? = null
    protected var imageContext: NotebookRestrictions? = null
    protected var activePrompt: PromptView? = null
    protected var hasNotebook = false
    protected var activePopup: SkittlePromptHandler? = null
    protected var tutorialPrompt: SkittleTutorialPrompt? = null
    protected var listLoaded = false
    protected var isBusiness = false
    protected var currentFilterKey: String? = null
    protected var notebookGuid: String? = null
    protected var listView: ListView? = null
    protected var viewOptions = 0
    protected var remindersActionMode = false
    protected var contextMenuHelper: ViewOptionsDialog.ViewOptionsAdapter? = null
    protected var menuItem: MenuItem? = null
    protected var emptyContainer: RelativeLayout? = null
    protected var selectedGuid: String? = null
    protected var count = 0
    protected var isLinked = false
    protected var isCreateShortcut = false
    protected var selectedPosition = 0
    protected var firstVisibleIndex = 0
    protected var listPosition = 0
    protected var pendingCount = 0
    protected var showSelection = false
    /**
     * Messages sent by this class, such as 3 and 100, are handled on the main looper whichever
     * thread sends them.
     */
    var uiHandler: Handler = MainHandler(this, Looper.getMainLooper())

    override fun buildDialog(id: Int): Dialog? {
        return when (id) {
            // Lets the user save the current note list as a home screen shortcut.
            2105 -> try {
                val builder = ENAlertDialogBuilder(mActivity)
                val inflater = mActivity.layoutInflater
                val view: View = inflater.inflate(R.layout.note_list_shortcut_dialog, null)
                builder.setView(view)
                builder.setTitle(R.string.shortcut_title)
                val input = view.findViewById<EditText>(R.id.shortcut_title)
                // The prefill order is the fragment title, then currentFilterKey, then an empty
                // field with a logged warning.
                if (!TextUtils.isEmpty(title)) {
                    input.setText(title)
                } else if (!TextUtils.isEmpty(currentFilterKey)) {
                    input.setText(currentFilterKey)
                } else {
                    LOG65.warn("onPrepareDialog - no not-empty texts found to set EditText to", null)
                    input.setText("")
                }
                builder.setPositiveButton(
                        R.string.save,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                val context = Evernote.getAppContext()
                                val intentCallable = object : Callable<Intent> {
                                    @Throws(Exception::class)
                                    override fun call(): Intent {
                                        val intent = Intent("com.obnevio.action.VIEW_NOTELIST")
                                        val `in` = overrideIntent
                                        val extras: Bundle? = `in`?.extras
                                        if (extras != null) {
                                            intent.putExtras(extras)
                                            // A KEY guid copied from overrideIntent is replaced
                                            // with whatever EvernoteService.getUpdatedGuid returns
                                            // for the current account, rather than kept as passed
                                            // in.
                                            if (intent.hasExtra("KEY")) {
                                                intent.putExtra(
                                                        "KEY",
                                                        EvernoteService.getUpdatedGuid(
                                                                getAccount(),
                                                                intent.getStringExtra("KEY"),
                                                                0
                                                        )
                                                )
                                            }
                                        } else {
                                            // Without override extras, the shortcut targets
                                            // notebookGuid and currentFilterKey. The account id is
                                            // added only when an account exists, so the intent can
                                            // carry no EXTRA_ACCOUNT_ID.
                                            intent.putExtra("KEY", notebookGuid)
                                            intent.putExtra("NAME", currentFilterKey)
                                            if (getAccount() != null) {
                                                intent.putExtra(
                                                        "EXTRA_ACCOUNT_ID",
                                                        getAccount().getUserId()
                                                )
                                            }
                                            intent.putExtra("FILTER_BY", 2)
                                        }
                                        // Both branches reach this point, and these two puts run
                                        // after putExtras, so any FRAGMENT_ID copied from
                                        // overrideIntent is always overwritten with 2100.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        intent.putExtra("FRAGMENT_ID", 2100)
                                        return intent
                                    }
                                }
                                // The intent is built by the Callable on the io scheduler and
                                // delivered on the main thread, tied to this fragment through
                                // Transformers.bindToFragment. The dialog is dismissed right after
                                // subscribing, so the shortcut title is read from input only when
                                // the result arrives.
                                ObservableFactory.onAssembly(SingleFromCallable(intentCallable))
                                        .subscribeOn(SchedulerProvider.io())
                                        .observeOn(MainThreadScheduler.mainThread())
                                        .compose(Transformers.bindToFragment(this@NoteListFragment))
                                        .subscribe(object : ResultCallback<Intent, Throwable> {
                                            override fun accept(intent: Intent?, error: Throwable?) {
                                                if (error != null) {
                                                    ToastUtils.showToast(R.string.something_went_wrong)
                                                } else {
                                                    // An empty title falls back to
                                                    // shortcut_title_default, so the shortcut never gets
                                                    // a blank label.
                                                    val shortcutTitle = EditTextUtil.getText(input)
                                                    val finalShortcutTitle =
                                                        if (TextUtils.isEmpty(shortcutTitle)) context.getString(R.string.shortcut_title_default) else shortcutTitle
                                                    // Non-null here because the Callable always returns
                                                    // an Intent and this branch runs only when error is
                                                    // null.
                                                    intent!!.putExtra(
                                                            "shortcut_start_to_note_list",
                                                            true
                                                    )
                                                    ShortcutHelper.createShortcut(
                                                            getAccount(),
                                                            finalShortcutTitle,
                                                            intent,
                                                            0,
                                                            null,
                                                            false,
                                                            56
                                                    )
                                                    val filter = noteFilter
                                                    // The tracker event fires only when a filter is set
                                                    // and its type is 1; other filter types create the
                                                    // shortcut without tracking.
                                                    if (filter != null && filter.getType() == 1) {
                                                        Tracker2.trackEvent("tag-edited", "tag_menu", "app_shortcut")
                                                    }
                                                }
                                            }
                                        })
                                dialog.dismiss()
                            }
                        })
                builder.setNegativeButton(
                        R.string.cancel,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                dialog.dismiss()
                            }
                        })
                builder.create()
            } catch (e: Exception) {
                LOG65.error("Couldn't show Note List Create Shortcut Dialog", e)
                null
            }

            2111 -> {
                val fle = SpotlightDialog(mActivity, this)
                fle.setTitle(R.string.skittles_fle_new_note_title_phone_tap)
                fle.setBody(R.string.skittles_fle_new_note_body_phone_tap)
                val item: SpotlightView.Target = RectSpotlightView.RectTarget(
                        mActivity,
                        skittlesController?.getMainButtonId() ?: R.id.skittle_0
                )
                item.setEnabled(true)
                fle.setShowHeader(true)
                fle.addTarget(item)
                fle.setCancelable(false)
                fle
            }

            2113 -> getAccount().notebookHelper()
                    .buildShareDialog(notebookGuid, currentFilterKey, this, mActivity)

            2115 -> {
                val activity: Activity = mActivity
                val preferencesListener: DialogInterface.OnClickListener =
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, ok: Int) {
                            if (ok == DialogInterface.BUTTON_POSITIVE) {
                                val prefs = AppPreferences.get(activity)
                                // With -1 as the read default, a missing stored value counts as a
                                // change unless viewOptions is itself -1. Nothing is written or
                                // refreshed when the value is unchanged.
                                if (prefs.getInt("NoteListFragmentVIEW_OPTIONS", -1) != viewOptions) {
                                    // persist the chosen view options and refresh the list
                                    prefs
                                            .edit()
                                            .putInt("NoteListFragmentVIEW_OPTIONS", viewOptions)
                                            .apply()
                                    parentFragment
                                    // Message 3 goes through uiHandler, so the refresh runs on the
                                    // main looper after this click returns.
                                    uiHandler.sendEmptyMessage(3)
                                }
                            }
                        }
                    }
                val cancelListener: DialogInterface.OnClickListener =
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, ok: Int) {
                            if (ok == DialogInterface.BUTTON_NEGATIVE) {
                                // reset to the saved view options.
                                val prefs = AppPreferences.get(activity)
                                // Cancel restores the stored value, or 6 when nothing has been
                                // stored yet. This discards options picked in the dialog but not
                                // saved.
                                viewOptions = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6)
                            }
                        }
                    }
                // The options adapter is created on first use and reused by later builds of this
                // dialog.
                if (contextMenuHelper == null) {
                    LOG65.debug("buildDialog - mViewOptionsAdapter is null; calling initViewOptionsAdapter", null)
                    if (contextMenuHelper == null) {
                        contextMenuHelper =
                            ViewOptionsDialog.createOptionsAdapter(mActivity, this, NoteListSortListener(this))
                    }
                }
                ViewOptionsDialog.createOptionsDialog(
                        mActivity,
                        false,
                        isLinked,
                        contextMenuHelper,
                        preferencesListener, cancelListener
                )
            }

            2126 -> DialogHelper.buildTooltipDialog(
                    mActivity,
                    R.string.back_to_work_chat_from_notebook_tooltip_title
            )

            2119 -> {
                val textNote = SpotlightDialog(mActivity, this)
                textNote.setTitle(R.string.skittles_new_text_note_title)
                textNote.setBody(R.string.skittles_new_text_note_body)
                val skittlesButton: SpotlightView.Target = RectSpotlightView.RectTarget(
                        mActivity,
                        skittlesController?.getMainButtonId() ?: R.id.skittle_0
                )
                skittlesButton.setEnabled(true)
                textNote.setShowHeader(true)
                textNote.addTarget(skittlesButton)
                textNote.setCancelable(false)
                textNote
            }

            2120 -> {
                val cameraHelpDialog = SpotlightDialog(mActivity, this)
                cameraHelpDialog.setTitle(R.string.skittles_new_camera_note_title)
                cameraHelpDialog.setBody(R.string.skittles_new_camera_note_body)
                val skittlesButtonCamera: SpotlightView.Target = RectSpotlightView.RectTarget(
                        mActivity,
                        SkittleViews.getButtonId(NoteType.CAMERA)
                )
                skittlesButtonCamera.setEnabled(true)
                cameraHelpDialog.setShowHeader(true)
                cameraHelpDialog.addTarget(skittlesButtonCamera)
                cameraHelpDialog.setCancelable(false)
                cameraHelpDialog
            }

            2121 -> {
                val activity: EvernoteFragmentActivity = mActivity
                // Requires noteFilter to be set. A null filter throws here instead of building the
                // dialog.
                val tagGuid = noteFilter!!.getGuid()
                val currentName = title
                val view = activity.layoutInflater.inflate(R.layout.tag_rename_dialog, null)
                val text = view.findViewById<View>(R.id.name) as EditText
                text.setText(currentName)
                val errorView = view.findViewById<View>(R.id.tag_rename_error) as TextView
                // Tag names typed here are capped at 100 characters.
                text.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                val dialog = AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.rename_tag))
                        .setView(view)
                        .setNegativeButton(R.string.cancel, RenameTagCancelClickListener())
                        .setPositiveButton(
                                R.string.ok,
                                RenameTagClickListener(text, this, errorView, activity, tagGuid)
                        )
                        .setOnCancelListener(RenameTagCancelListener(text, this))
                        .create()
                // The show listener is attached after create() because it takes the built dialog.
                dialog.setOnShowListener(RenameTagShowListener(dialog, text, this, currentName, errorView))
                dialog
            }

            2122 -> {
                val activity: EvernoteFragmentActivity = mActivity
                val tagGuid = noteFilter!!.getGuid()
                AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.delete_tag))
                        .setMessage(activity.getString(R.string.delete_tag_confirmation))
                        .setNegativeButton(R.string.cancel, DialogDismissListener())
                        .setPositiveButton(
                                R.string.ok,
                                DeleteTagClickListener(activity, this, tagGuid)
                        )
                        .setOnCancelListener(DismissOnCancelListener())
                        .create()
            }

            2123 -> {
                buildErrorDialog(
                        mActivity.getString(R.string.error),
                        mActivity.getString(R.string.error_delete_tag_no_network),
                        mActivity.getString(R.string.ok), true
                )
            }

            2128 -> {
                val checklistHelpDialog: SpotlightDialog =
                    TextOnlyHelpDialog(mActivity, this, false)
                checklistHelpDialog.setBody(R.string.skittles_new_text_note_body_checklist_flow)
                val skittlesButtonChecklist: SpotlightView.Target = RectSpotlightView.RectTarget(
                        mActivity,
                        skittlesController?.getMainButtonId() ?: R.id.skittle_0
                )
                skittlesButtonChecklist.setEnabled(true)
                checklistHelpDialog.setShowHeader(false)
                checklistHelpDialog.addTarget(skittlesButtonChecklist)
                checklistHelpDialog.setCancelable(false)
                checklistHelpDialog.setCloseListener(object : SpotlightDialog.DialogCloseListener {
                    override fun onClick(dialog: DialogInterface, decision: Int) {
                        // Closing marks the checklist highlight step complete whatever the
                        // decision. A missing step entry is skipped.
                        helpStates[Tutorial.TutorialStep.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE]
                                ?.markComplete()
                    }
                })
                checklistHelpDialog
            }

            2129 -> {
                // Without a skittles controller this prompt is not built and null is returned.
                if (skittlesController == null) {
                    return null
                }
                val reminderPrompt: SpotlightDialog = TextOnlyHelpDialog(
                        mActivity,
                        this, false
                )
                reminderPrompt.setBody(R.string.skittles_reminder_body_tutorial)
                val skittlesButtonReminder: SpotlightView.Target = RectSpotlightView.RectTarget(
                        mActivity,
                        SkittleViews.getButtonId(NoteType.REMINDER)
                )
                skittlesButtonReminder.setEnabled(true)
                reminderPrompt.setShowHeader(false)
                reminderPrompt.addTarget(skittlesButtonReminder)
                reminderPrompt.setCancelable(false)
                reminderPrompt.setCloseListener(object : SpotlightDialog.DialogCloseListener {
                    override fun onClick(dialog: DialogInterface, decision: Int) {
                        // Closing the prompt marks the reminder step complete and flags reminder
                        // creation, whichever button closed it. A missing step entry is skipped.
                        helpStates[Tutorial.TutorialStep.REMINDER_STEP_1_HIGHLIGHT_SKITTLE]?.markComplete()
                        reminderCreationInProgress = true
                    }
                })
                reminderPrompt
            }

            2130 -> {
                val reminderTutorialCompletePrompt =
                    SpotlightDialog(mActivity, this)
                reminderTutorialCompletePrompt.setLayoutPolicy(
                        SpotlightDialog.SpotlightLayoutPolicy.createWide()
                )
                reminderTutorialCompletePrompt.setTitle(R.string.reminder_tutorial_complete_title)
                reminderTutorialCompletePrompt.setBody(R.string.reminder_tutorial_complete_body)
                reminderTutorialCompletePrompt.setButtonText(R.string.reminder_tutorial_complete_ok)
                reminderTutorialCompletePrompt.setCancelable(false)
                reminderTutorialCompletePrompt.setImageVisible(true)
                reminderTutorialCompletePrompt.setImage(
                        mActivity.resources.getDrawable(R.drawable.desktop_sync)
                )
                reminderTutorialCompletePrompt
                        .setCloseListener(object : SpotlightDialog.DialogCloseListener {
                            override fun onClick(dialog: DialogInterface, decision: Int) {
                                // Closing removes this dialog by its own id.
                                mActivity.betterRemoveDialog(2130)
                            }
                        })
                reminderTutorialCompletePrompt
            }

            2131 -> getAccount().notebookHelper()
                    .buildOfflineNotebookDialog(
                            mActivity,
                            "rglr_offline_notebook_view_toggle",
                            gtmTest,
                            gtmTest2
                    )

            else -> super.buildDialog(id)
        }
    }

    protected fun refreshNoteCount() {
        if (!hasNotebook) {
            // Without a notebook, the count is reset to 0 and the reload happens synchronously.
            count = 0
            loadWorkspaceThenRefresh()
        } else {
            // The count is computed off the main thread and applied on it, bound to the activity
            // rather than the fragment.
            getAccount().notebookHelper()
                    .countNotes(buildNotebookFilter().guid, isLinked)
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(MainThreadScheduler.mainThread())
                    .compose(Transformers.bindToActivity(mActivity))
                    .subscribe(object : ResultCallback<Int, Throwable> {
                        override fun accept(aInteger: Int?, throwable: Throwable?) {
                            if (throwable == null) {
                                // On success the callback assumes a non-null count.
                                count = aInteger!!
                            } else {
                                LOG65.error(throwable, null)
                            }
                            // The workspace reload runs whether or not the count succeeded. On
                            // failure, count keeps its previous value.
                            loadWorkspaceThenRefresh()
                        }
                    })
        }
    }

    override fun bindItemView(position: Int, view: View?) {
        handleNoteClick2(position, view, false)
    }

    protected val isTagListActive: Boolean
        protected get() {
            val filter = noteFilter
            // True only when a filter is set and isReminderState accepts its type.
            return filter != null && isReminderState(filter.getType())
        }

    override fun onSearchModeChanged(enabled: Boolean) {
        val container = emptyContainer
        if (container != null) {
            // The empty container is visible only while search mode is enabled.
            if (!enabled) container.setVisibility(View.GONE) else container.setVisibility(
                    View.VISIBLE
            )
        }
    }

    protected fun createTutorialStep(
            step: Tutorial.TutorialStep, type: NoteType,
            promptId: Int
    ): Tutorial.StepAction? {
        // A button id of -1 means the skittle button for this type is absent. In that case no step
        // is created and null is returned.
        if (SkittleViews.getButtonId(type) == -1) {
            LOG65.error(
                    "The skittle button for text note is not present",
                    null
            )
            return null
        }
        return NoteListStep(this, step, promptId)
    }

    override fun onCursorChanged(view: CursorListBase?) {
        // A selection past the end of the new cursor is clamped to the last row. With
        // selectedPosition 7 and 5 rows, it becomes 4. With 0 rows it becomes -1, and a negative
        // selection is never touched.
        if (selectedPosition >= 0 && selectedPosition >= adapter!!.getCount()) {
            setSelectedItem(adapter!!.getCount() - 1, selectedGuid)
        }
        // Message 100 is posted after any clamping, so the handler sees the adjusted selection.
        uiHandler.sendEmptyMessage(100)
    }

    override fun handleKeyEvent(code: Int, event: KeyEvent): Boolean {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back closes the most specific overlay first. The active prompt goes first, finishing
            // its popup before dismissing; then the tutorial prompt. Either one consumes the key.
            if (activePrompt != null) {
                if (activePopup != null) {
                    activePopup!!.finishPrompt(null, false)
                }
                activePrompt!!.dismiss(true)
                return true
            }
            if (tutorialPrompt != null) {
                tutorialPrompt!!.dismiss(false, false)
                return true
            }
        }
        // Otherwise the key goes to the skittles controller. Without a controller the key is not
        // consumed.
        return skittlesController != null && skittlesController!!.onKeyDown(code, event) || false
    }

    fun putScrollPosition(intent: Intent): Intent {
        var startupPos = 0
        var startupTop = 0
        if (listView != null) {
            startupPos = listView!!.firstVisiblePosition
            val v = listView!!.getChildAt(0)
            // The top offset of the first child is recorded so the list can be restored to the
            // same pixel position. For example, position 12 with a child top of -30 means 30 px of
            // row 12 are scrolled off. Both values are 0 when there is no list or no child.
            startupTop = if (v == null) 0 else v.top
        }
        intent.putExtra("SCROLL_POSITION", startupPos)
        intent.putExtra("SCROLL_OFFSET_TOP", startupTop)
        return intent
    }

    override fun getListView(): View? {
        return listView
    }

    override fun refreshCardViews() {
        // Returns while detached because resources and getAccount are used below.
        if (!isAdded) {
            return
        }

        // For the shortcut note list, don't show any placements at all.
        if (isCreateShortcut) {
            val layouts = frameLayouts
            if (layouts != null) {
                for (layout in layouts) {
                    layout.setVisibility(View.GONE)
                }
            }
            return
        }

        // If comm engine is showing a card, or has one ready while no card views exist, leave it to the comm engine.
        if (CommEngineManager.getInstance().isShowingPlacement(Placement.CARD)) {
            LOG65.debug("refreshCardViews - CommEngine is showing a CARD placement; aborting", null)
            return
        } else if (CommEngineManager.getInstance().isMessageAvailableForPlacement(Placement.CARD)
                && countChildViews() == 0
        ) {
            LOG65.debug(
                    "refreshCardViews - CommEngine says it has a CARD message ready to show; aborting",
                    null
            )
            return
        }
        var cardView: ViewGroup? = null
        val showTutorial = isFirstLaunchTutorialActive()
        // A card is chosen only when the first-launch tutorial is inactive or has reached
        // SKITTLE_SUCCESS. Otherwise cardView stays null and every layout is simply emptied.
        if (!showTutorial || TutorialManager.INSTANCE.currentTutorialStep === Tutorial.TutorialStep.SKITTLE_SUCCESS) {
            // Skip the share card for linked notebooks whose restrictions forbid creating shared notebooks.
            if (isNotebookFilterActive() && (!isLinked || imageContext != null && !imageContext!!.isNoCreateSharedNotebooks)) {
                cardView = if (isBusiness) {
                    MessageManager.getInstance().createCard(
                            mActivity,
                            getAccount(),
                            this,
                            MessageCard2.CardType.SHARE_BUSINESS_NOTEBOOK
                    )
                } else {
                    MessageManager.getInstance().createCard(
                            mActivity,
                            getAccount(),
                            this,
                            MessageCard2.CardType.SHARE_NOTEBOOK
                    )
                }
            }
            // If no share card was created, or none was eligible, the default card is tried. It
            // can still be null.
            if (cardView == null) {
                cardView = MessageManager.getInstance().createDefaultCard(mActivity, getAccount(), this)
            }
        }
        // Here frameLayouts must be non-null. Each layout is cleared before the card is added, so
        // a refresh never stacks cards.
        for (layout in frameLayouts!!) {
            layout.removeAllViews()
            if (cardView != null) {
                cardView.setBackgroundColor(resources.getColor(R.color.gray_fc))
                layout.addView(cardView)
            }
        }
        // When there is neither a card nor an empty list, the footer and bottom container keep
        // whatever visibility they had.
        if (!frameLayouts!!.isEmpty() && cardFooter != null && bottomContainer != null) {
            if (cardView != null) {
                // hide the ghost when there's a message card showing
                bottomContainer!!.setBackgroundColor(Color.TRANSPARENT)
                bottomContainer!!.visibility = View.GONE
                cardFooter!!.visibility = View.GONE
            } else if (isEmpty) {
                // show the ghost now that we're empty
                bottomContainer!!.visibility = View.VISIBLE
                // In MainActivity the footer shows even during the tutorial. Elsewhere it shows
                // only when the tutorial is not active.
                if (mActivity is MainActivity) {
                    cardFooter!!.visibility = View.VISIBLE
                } else if (!showTutorial) {
                    // outside the main activity, show the footer only if the tutorial is not being shown
                    cardFooter!!.visibility = View.VISIBLE
                }
            }
        }
        // Skittle visibility is updated on every path that gets past the early returns.
        updateSkittlesVisibility(isEmpty, false)
    }

    companion object {
        @JvmField
        protected val LOG65: Logger = Logger.getLogger(NoteListFragment::class.java)
    }
}
