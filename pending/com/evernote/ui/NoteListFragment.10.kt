package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.evernote.PreferenceRegistry
import com.evernote.android.room.types.ItemType
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment
import com.evernote.client.tracker.Tracker2
import com.evernote.help.Tutorial
import com.evernote.help.TutorialManager
import com.evernote.messages.FirstLaunchTutorialHelper
import com.evernote.messages.InspirationalCards
import com.evernote.messages.MessageManager
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.skittles.SkittlesController
import com.evernote.util.Global2
import com.evernote.util.ShortcutUtil
import com.evernote.util.SnackbarUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.oldEverTask.R
import app.draft.DraftLockManager
import logging.Logger
import weltanix.NoteMerger
import prompt.TutorialPrompt
import java.io.IOException

open class NoteListFragment : EvernoteFragment(), CursorListBase.CursorListListener, ShortcutUtil.ShortcutListener, MessageManager.Listener, Tutorial.StepLoader, SearchResultsView, ViewOptionsDialog.OptionListener, ProgressAsyncTask.ResultCallback, FreshmanChecker.Listener {


	var uiHandler: Handler = NoteListHandler(this, Looper.getMainLooper())


    private var receiver: BroadcastReceiver? = null

    protected var cardFooter: ViewGroup? = null


    protected var noteFilter: NoteFilter? = null




    protected var skittlesController: Skittle? = null

    private var savedValue: String? = null


    protected var activePrompt: TutorialPrompt? = null
    protected var activePopup: SkittlePromptHandler? = null



    protected var actionModeActive = false
    protected var listLoaded = false


    protected var notebookGuid2: String? = null
    protected var actionModeEnabled = false
    protected var moveMenuItem: MenuItem? = null




    protected var addNoteShortcutMenuItem: MenuItem? = null

    protected var containerView: ViewGroup? = null


    protected var menuItem: MenuItem? = null
    protected var needsRefresh = true
    protected var listAdapter: NoteListAdapter? = null
    @JvmField
    protected var listPosition = 0
    protected var sortOrder = NoteCursorList.SortCriteria.load("NoteListFragment", NoteCursorList.SortCriteria.BY_DATE_UPDATED_91)
    @JvmField
    protected var showSelection = false

    /**
     * Refreshes the applied notebook filter when the guid of the filtered notebook changes.
     * @param oldGuid
     * @param newGuid
     */
    protected fun handleGuidUpdated2(oldGuid: String?, newGuid: String?) {
        val intent = overrideIntent
        val filter = noteFilter
        // Without an override intent and an active filter there is nothing to update; null guids
        // are ignored too.
        if (intent == null || filter == null) {
            return
        }
        if (oldGuid == null || newGuid == null) {
            return
        }
        val filterBy = intent.getIntExtra("FILTER_BY", -1)
        // Only a FILTER_BY value of 2 carries a notebook guid in KEY.
        if (2 == filterBy) {
            val guid = intent.getStringExtra("KEY")
            val linkedGuid = intent.getStringExtra("LINKED_NB")
            LOGGER.info(String.format("onGuidUpdated(): Original(from intent):%s  Old= %s New=%s \nFiltered=%s mNotebookGuid=%s", guid, oldGuid, newGuid, filter.getGuid(), StringBuilder().append(notebookGuid2).toString()), null)
            // This only acts when the intent's original KEY was the old guid and the filter does
            // not already use the new one, so repeated updates for the same change are ignored.
            if (guid != null && guid == oldGuid && newGuid != filter.getGuid()) {
                // the filter now uses the new notebook guid
                filter.setTypeGuid(2, newGuid, if (guid == linkedGuid) newGuid else linkedGuid)
                if (listAdapter != null) {
                    if (mActivity != null) {
                        // clear the old cursor so the list is queried again with the new guid
                        (mActivity as EvernoteFragmentActivity).runOnUiThread {
                            // The fragment may detach before the posted block runs.
                            if (!isAttachedToActivity) {
                                return@runOnUiThread
                            }
                            // The cast picks the Cursor overload of setDataSource.
                            listAdapter!!.setDataSource(null as Cursor?)
                            updateSortByMenuVisibility()
                            setFloatingHeaderVisibility(View.GONE)
                        }
                    }
                }
                // The refresh is flagged even when there is no adapter or activity, so the list
                // reloads later.
                needsRefresh = true
                onAccountUpdated()
            }
        }
    }

    override fun onStorageStateChanged() {
        updateSsoSignInView()
        updateSkittleVisibility()
        onAccountUpdated()
    }

    protected fun bulkMoveReminders(notebookGuid: String?, linkedNotebookGuid: String?, currentReminderOrder: Long,
                                    movingDown: Boolean, decrementalFactor: Int) {
        // shifts the reminder order of the following notes by the increment
        // until the gap to the next note reaches the increment
        var whereClause: String
        val sortOrder: String
        if (movingDown) {
            whereClause = "task_date <= ?"
            sortOrder = " DESC"
        } else {
            whereClause = "task_date >= ?"
            sortOrder = " ASC"
        }
        var c: Cursor? = null
        try {
            if (FEATURE_ENABLED) {
                LOGGER.debug("bulk moving reminders given " + (if (movingDown) "down" else "up") + " with " + currentReminderOrder + ", and increment is: " + decrementalFactor, null)
            }
            var uri: Uri
            var selectionArgs: Array<String?>
            if (TextUtils.isEmpty(linkedNotebookGuid)) {
                whereClause += " AND notebook_guid= ?"
                uri = ProviderUris.NoteUris.notesUri
                selectionArgs = arrayOf("" + currentReminderOrder, notebookGuid)
            } else {
                whereClause += " AND linked_notebook_guid= ?"
                uri = ProviderUris.LinkedNoteUris.daldaRoUri
                selectionArgs = arrayOf("" + currentReminderOrder, linkedNotebookGuid)
            }
            // The first row is the note at currentReminderOrder itself, because both filters
            // include equality. The local sortOrder is only the SQL direction suffix and shadows
            // the field of the same name.
            c = account.reader().query(uri, arrayOf("guid", "task_date"), whereClause, selectionArgs, "task_date" + sortOrder)
            if (c != null && c.moveToFirst()) {
                var newReminderOrder = currentReminderOrder
                val values = ContentValues()
                var counter = 0
                // Rows are walked away from currentReminderOrder, and each one is pushed past the
                // previous new value until the gap is already wide enough. Moving up with current
                // 100 and increment 10 and rows 100, 115, 150: 100 becomes 120, 115 becomes 130,
                // and the loop stops at 150 because 150 - 130 >= 10. Moving down uses a negative
                // increment the same way: with -10 and rows 100, 85, 50, the new values are 80 and
                // 70, and the loop stops at 50.
                do {
                    val guid = c.getString(0)
                    val reminderOrder = c.getLong(1)
                    if (movingDown) {
                        if (reminderOrder - newReminderOrder <= decrementalFactor) {
                            break
                        }
                    } else {
                        if (reminderOrder - newReminderOrder >= decrementalFactor) {
                            break
                        }
                    }
                    newReminderOrder += decrementalFactor.toLong()
                    // The first row starts at currentReminderOrder, so one step would only move it
                    // off that value. The extra step leaves a full increment free next to
                    // currentReminderOrder.
                    if (counter == 0) {
                        // the first note is moved by twice the increment
                        newReminderOrder += decrementalFactor.toLong()
                    }
                    // The same ContentValues is reused for every row; each put overwrites the
                    // previous row's values. Setting dirty marks the note as changed.
                    values.put("task_date", newReminderOrder)
                    values.put("dirty", 1)
                    // The query has already run, so whereClause can be reused as the per-row
                    // update selection.
                    whereClause = "guid" + " = ?"
                    // The edit lock is released in finally even when the update throws. The
                    // exception then reaches the outer catch, which stops the walk, and rows
                    // already updated keep their new order.
                    try {
                        DraftLockManager.getInstance().lockEditing(guid)
                        NoteMerger.prepareForUpdate(account, guid, linkedNotebookGuid != null)
                        account.writer().update(uri, values, whereClause, arrayOf(guid))
                    } finally {
                        try {
                            DraftLockManager.getInstance().unlockEditing2(guid)
                        } catch (e: IOException) {
                            LOGGER.debug("failed to unlock note we expected to be locked in bulkMoveReminders " + guid, e)
                        }
                    }
                    counter++
                } while (c.moveToNext())
            }
        } catch (e: Exception) {
            LOGGER.error("error bulk moving note reminder orders", e)
        } finally {
            // The cursor is closed on every path, and failures while closing are ignored.
            try {
                c?.close()
            } catch (ignored: Exception) {
            }
        }
    }

    protected fun onAdapterItemClick(view: View?, position: Int, id: Long) {
        LOGGER.debug("onAdapterItemClick - position = $position; id = $id", null)
        // The adapter position is mapped to a child position before the click is handled;
        // listAdapter must be set.
        val childPosition = listAdapter!!.getChildItemIdAt(position)
        handleNoteClick2(childPosition, view, false)
    }

    override fun loadTutorialStep(step: Tutorial.TutorialStep, args: Bundle?): Tutorial.StepAction? {
        if (mActivity == null || !Global2.accountManager().hasAccount()) {
            return null
        }
        if (TutorialManager.INSTANCE.isTutorialDisabled()) { // if tutorials are disabled, skip this
            if (TutorialManager.DEBUG) {
                LOGGER.warn("loadTutorialStep - isTutorialDisabled() returned true; aborting", null)
            }
            return null
        }
        // StepActions are cached per step, so repeated loads reuse the same instance and its
        // state.
        var result: Tutorial.StepAction? = helpStates[step]
        if (result != null) {
            return result
        }
        when (step) {
            Tutorial.TutorialStep.SHOW_SKITTLES_DIALOG -> result = object : Tutorial.StepAction(step) {
                override fun onStepStarted() {
                    if (skittlesController != null) {
                        // markComplete is only reached when a skittle controller exists; otherwise
                        // the step stays open.
                        betterShowDialog(2111)
                        markComplete()
                    }
                }
            }
            Tutorial.TutorialStep.OPEN_SKITTLE -> result = object : Tutorial.StepAction(step) {
                override fun onStepStarted() {
                    uiHandler.postDelayed(object : Runnable {
                        override fun run() {
                            // The runnable can outlive the fragment, so it does nothing once the
                            // fragment has exited.
                            if (mbIsExited) {
                                // trying to show a dialog after the fragments finished execution
                                return
                            }
                            val skittlesController = skittlesController
                            if (skittlesController != null) {
                                skittlesController.setOpen(!skittlesController.isOpen())
                            } else {
                                LOGGER.warn("loadTutorialStep couldn't get usable skittle", null)
                            }
                            markComplete()
                        }
                    }, 500)
                }
            }
            Tutorial.TutorialStep.SHOW_NEW_TEXT_NOTE -> {
                if (SkittlesController.getSkittleIdFor(NoteType.TEXT) == View.NO_ID) {
                    // the skittle for text notes button is missing
                    LOGGER.error("The skittle button for text note is not present", null)
                    return null
                }
                result = object : Tutorial.StepAction(step) {
                    override fun onStepStarted() {
                        uiHandler.postDelayed(object : Runnable {
                            override fun run() {
                                if (mbIsExited) {
                                    // trying to show a dialog after the fragments finished execution
                                    return
                                }
                                if (skittlesController != null) {
                                    betterShowDialog(2119)
                                    markComplete()
                                }
                            }
                        }, 400)
                    }
                }
            }
            Tutorial.TutorialStep.CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE -> result = createTutorialStep(step, NoteType.TEXT, 2128)
            Tutorial.TutorialStep.REMINDER_STEP_1_HIGHLIGHT_SKITTLE -> result = createTutorialStep(step, NoteType.REMINDER, 2129)
            Tutorial.TutorialStep.SHOW_NEW_CAMERA_NOTE -> {
                if (SkittlesController.getSkittleIdFor(NoteType.CAMERA) == View.NO_ID) {
                    // the skittle for camera button is missing
                    LOGGER.error("The skittle button for camera is not present", null)
                    return null
                }
                result = object : Tutorial.StepAction(step) {
                    override fun onStepStarted() {
                        uiHandler.postDelayed(object : Runnable {
                            override fun run() {
                                if (mbIsExited) {
                                    // trying to show a dialog after the fragments finished execution
                                    return
                                }
                                if (skittlesController != null) {
                                    betterShowDialog(2120)
                                    markComplete()
                                }
                            }
                        }, 400)
                    }
                }
            }
            Tutorial.TutorialStep.SKITTLE_CLICK_TEXT_NOTE, Tutorial.TutorialStep.SKITTLE_CLICK_CAMERA, Tutorial.TutorialStep.SKITTLE_CLICK_REMINDER, Tutorial.TutorialStep.SKITTLE_CLICK_HANDWRITING -> result = if (step == Tutorial.TutorialStep.SKITTLE_CLICK_REMINDER) {
                TutorialStepCompletion(this, step, step)
            } else {
                SkittleTutorialStep(this, step, step)
            }
            Tutorial.TutorialStep.SKITTLE_CLICK_PLUS -> result = object : Tutorial.StepAction(step) {
                override fun onStepStarted() {
                    val action = getStatus()
                    // A restarted step waits 150 ms instead of the first-launch delay.
                    if (action == Tutorial.StepAction.StepStatus.RESTARTED) {
                        // retry after 150 ms
                        showPrompt(150L)
                    } else {
                        val pendingTime: Long = FirstLaunchTutorialHelper.getPromptDelay(true)
                        showPrompt(pendingTime)
                    }
                }

                private fun showPrompt(delay: Long) {
                    if (delay > 0L) {
                        // While a delayed prompt is pending, actionModeActive stays true so that
                        // onSkittleShown does not resume this step and start a second prompt.
                        actionModeActive = true
                        uiHandler.postDelayed(object : Runnable {
                            override fun run() {
                                // A delay of 0 takes the immediate branch, so this runs exactly
                                // once after the delay.
                                showPrompt(0L)
                            }
                        }, delay)
                    } else {
                        actionModeActive = false
                        val skittlesController = skittlesController
                        if (skittlesController == null || mbIsExited) {
                            // activity is gone!
                            return
                        }
                        val cf: ViewGroup? = cardFooter
                        // close skittles
                        skittlesController.setOpen(false)
                        // show the prompt
                        activePopup = SkittlePromptHandler(this, null)
                        val builder = TutorialPrompt.PromptBuilder(mActivity)
                        builder.setTargetProvider(activePopup)
                        builder.setBackgroundColour(R.color.new_evernote_green)
                        builder.setPrimaryTextColour(R.color.yxcommon_day_ffffff)
                        builder.setSecondaryTextColour(R.color.yxcommon_day_ffffff)
                        builder.setPrimaryText(R.string.skittle_tutorial_prompt_title_c)
                        builder.setSecondaryText(R.string.skittle_tutorial_prompt_message)
                        builder.setDismissible(true)
                        builder.setStateListener(activePopup)
                        activePrompt = builder.show()
                        // track it
                        trackTutorialStep(FirstLaunchTutorialHelper.TutorialStep.SKITTLE_INTRODUCTION_SHOWN, false)
                    }
                }
            }
            Tutorial.TutorialStep.SKITTLE_SUCCESS -> result = object : Tutorial.StepAction(step) {
                override fun onStepStarted() {
                    val skittlesController = skittlesController
                    skittlesController?.setOpen(false)
                    PreferenceRegistry.skittleFleCompleted.setValue(true)
                    InspirationalCards.showIntroCards(account)
                    if (FreeTrialPlacementWithBasicExperiment.showFreeTrialAfterFle()) {
                        openFreeTrialInterstitial(this@NoteListFragment)
                    }
                    // now show the snackbar
                    SnackbarUtils.showSnackbarInView(containerView, R.string.skittle_tutorial_description_success, 0)
                    markComplete()
                    // Removing the cached action means a later load of this step builds a new one.
                    helpStates.remove(step)
                    // track it
                    trackTutorialStep(FirstLaunchTutorialHelper.TutorialStep.COMPLETED, true)
                    listLoaded = false
                    if (cardFooter != null) {
                        countChildViews()
                    }
                }
            }
            else -> {
            }
        }
        // Steps that are not handled also store null here. Early null returns for a missing
        // skittle button are not cached, so they are checked again on the next call.
        helpStates[step] = result
        return result
    }

    override fun onPreferenceChanged(prefs: SharedPreferences, key: String?) {
        if ("SYNC_STATUSE" == key || "SYNC_STATUS_FLAGS" == key) {
            // checkStorageMigration always runs on the main looper that uiHandler is bound to.
            uiHandler.post(object : Runnable {
                override fun run() {
                    checkStorageMigration()
                }
            })
        }
    }

    protected fun setNoteSortOrder(order: NoteCursorList.SortCriteria) {
        // The identity check skips tracking, saving and reloading when the same criteria is chosen
        // again.
        if (sortOrder === order) {
            return
        }
        Tracker2.trackEvent("note_list", "note_list_sort", order.getAnalyaticsLabel(), 0L)
        ensureNoteSizeOption(order)
        sortOrder = order
        // This is saved under the same key that the field initializer loads from, so the choice
        // persists.
        NoteCursorList.SortCriteria.save("NoteListFragment", order)
        uiHandler.sendEmptyMessage(2)
    }

    override fun onSkittleShown(skittlesController: Skittle) {
        this.skittlesController = skittlesController
        skittlesController.setItemClickListener(skittleListener)
        updateSkittleVisibility()
        // A tutorial step is resumed only when no prompt is showing and none is pending, and only
        // if the current step is SKITTLE_CLICK_PLUS.
        if (activePrompt == null) {
            val manager: TutorialManager = TutorialManager.INSTANCE
            if (manager.isInTutorial() && !actionModeActive) {
                val step: Tutorial.StepAction? = manager.getCurrentTutorialStepImpl()
                if (step != null && step.getTutorialStep() === Tutorial.TutorialStep.SKITTLE_CLICK_PLUS) {
                    manager.getCurrentTutorial().resumeStep(this)
                }
            }
        }
    }

    protected fun refreshAddOrRemoveNoteShortcutsMenuItems(selectedNoteGuids: Collection<String>) {
        val currentShortcutsSet: Set<Any?>? = this.account.shortcutsHelper().getCurrentShortcutsSet()
        // With no shortcut set, or notes that cannot be moved, both shortcut items stay hidden.
        if (currentShortcutsSet == null) {
            LOGGER.warn("refreshAddOrRemoveNoteShortcutsMenuItems - getCurrentShortcutsSet returned null; aborting", null)
            hideActionMenuItems()
            return
        }
        if (!areSelectedNotesMovable()) {
            LOGGER.warn("refreshAddOrRemoveNoteShortcutsMenuItems - allMultiSelectedNotesExistOnServer returned false; aborting", null)
            hideActionMenuItems()
            return
        }
        var addShortcutMenuItemVisible = false
        for (selectedNoteGuid in selectedNoteGuids) {
            // Shortcut ids for notes have the form "<ItemType.NOTE value>_<guid>".
            val shortcutId: String = ItemType.NOTE.value.toString() + "_" + selectedNoteGuid
            if (!currentShortcutsSet.contains(shortcutId)) {
                addShortcutMenuItemVisible = true
                break
            }
        }
        // The add item is shown if any selected note is not yet a shortcut; the other item is
        // shown only when all of them are. An empty selection shows the other item.
        if (addShortcutMenuItemVisible) {
            addNoteShortcutMenuItem?.setVisible(true)
            menuItem?.setVisible(false)
        } else {
            addNoteShortcutMenuItem?.setVisible(false)
            menuItem?.setVisible(true)
        }
    }

    companion object {
        protected val LOGGER: Logger = Logger.create(NoteListFragment::class.java)
        /**
         * This is read once when the class loads, so a later change to the debug setting is not
         * seen.
         */
        val FEATURE_ENABLED: Boolean = Global2.features().isDebugEnabled()
    }
}
