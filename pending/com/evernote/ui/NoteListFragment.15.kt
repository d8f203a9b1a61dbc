package com.evernote.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import com.evernote.Evernote
import com.evernote.asynctask.CreateHomeShortcutsAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.engine.comm.CommEngineEmbeddedView
import com.evernote.engine.oem.JalriDex
import com.evernote.help.ThrottledScheduler
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.notebook.NotebookSubmitter
import com.evernote.ui.search.SearchResultsView
import com.evernote.util.Global2
import com.evernote.util.ShortcutUtil
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.experiment.firebase.FirebaseConfigCoordinator
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.oldEverTask.R
import com.google.android.material.appbar.CollapsingToolbarLayout
import app.messaging.CommEngineManager
import app.messaging.PlacementHandler
import app.notelist.NoteListLoadingHelper
import api.types.MessageCallback
import api.types.Placement
import logging.Logger2
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

public open class NoteListFragment : EvernoteFragment(), CursorListBase.CursorListListener, ShortcutUtil.ShortcutListener,
        MessageManager.CardHolder, Tutorial.TutorialHandler, SearchResultsView, ViewOptionsDialog.OptionsProvider,
        ProgressAsyncTask.ResultCallback, FreshmanChecker.FreshmanCallback {

    private var broadcastReceiver: BroadcastReceiver? = null
    internal var pluralFormatter: PluralFormatter? = null
    internal var experimentHelper: FirebaseConfigCoordinator? = null
    protected var helpCallback: ThrottledScheduler<Void>? = null
    protected var bottomContainer: ViewGroup? = null
    protected var isEmpty = false
    private var notebookHelper: NotebookSubmitter? = null
    protected var adapter: NoteCursorList? = null
    protected var frameLayouts: List<FrameLayout>? = null
    protected var commEmbeddedView: CommEngineEmbeddedView? = null
    protected var listView: ListView? = null
    protected var collapsingToolbar: CollapsingToolbarLayout? = null
    protected var contextMenuHelper: ViewOptionsDialog.ViewOptionsAdapter? = null
    protected var batchMenuItemPrimary: MenuItem? = null
    protected var moveMenuItem: MenuItem? = null
    protected var selectedGuid: String? = null
    private var appContext: Context = Evernote.getAppContext()
    protected var filterFlags = HashMap<String?, Boolean?>()
    protected var listAdapter: NoteListAdapter? = null
    protected var isLinked = false
    protected var selectedPosition: Int = 0

    protected var otherListPosition: Int = 0
    protected var firstVisibleIndex: Int = 0
    protected var pendingCount: Int = 0
    protected var showSelection: Boolean = false
    protected var selectedNotes = HashMap<Int?, String?>()
    protected var idToLabel = HashMap<Int?, String?>()

    var uiHandler: Handler = MainHandler(this, Looper.getMainLooper())

    // ExecutorService for background tasks
    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

    override fun onStart() {
        super.onStart()

        // experimentHelper must be assigned before onStart, or this throws.
        experimentHelper!!.refresh(false).subscribe()

        MessageManager.getInstance().setCardHolderActive(this, true)

        if (isAttachedToActivity()) {
            listAdapter?.collapseAll()
        }

        helpCallback?.run {
            setEnabled(true)
            if (adapter != null) {
                // Help is only scheduled once an adapter exists.
                enqueue(null)
            }
        }

        // Register for OEM and comm engine messages
        if (Global2.accountManager().isLoggedIn() && !isNotebookFilterActive()) {

            JalriDex.getInstance().registerInterfacer(NoteListFragment::class.java.simpleName,
                actionCallback)
            val jalriDex = JalriDex.getInstance()
            // Only the refresh call is serialized on the shared engine instance; the returned
            // stream is subscribed after the lock is released.
            val refreshResult = synchronized(jalriDex) {
                jalriDex.refresh(mActivity, NoteListFragment::class.java.simpleName, false)
            }
            refreshResult.subscribe()

            // The handler is keyed by the class simple name, the same key onStop uses to
            // deregister the interfacer and dispatch.
            CommEngineManager.getInstance().registerHandler(NoteListFragment::class.java.simpleName, object : PlacementHandler {
                override fun dismissMessage(placement: Placement): Boolean {
                    try {
                        if (Placement.FULLSCREEN == placement) {
                            return mActivity.dismissMessage(placement)
                        } else if (Placement.BANNER == placement) {
                            // With no embedded view, let yields null and control falls through to
                            // the final return false.
                            commEmbeddedView?.let {
                                it.visibility = View.GONE
                                return true
                            }
                        } else if (Placement.CARD == placement) {
                            // A null frameLayouts throws here; the catch logs it and the call
                            // reports false.
                            frameLayouts!!.forEach {
                                it.removeAllViews()
                            }
                            return true
                        } else {
                            return false
                        }
                    } catch (e: Exception) {
                        LOGGER.error("onStart/dismissMessage - exception thrown: ", e)
                    } finally {
                        if (bottomContainer != null && isEmpty) {
                            bottomContainer?.visibility = View.VISIBLE
                        }
                    }
                    return false
                }

                override fun show(placement: Placement, data: String, callback: MessageCallback): Boolean {
                    var activated = false
                    try {
                        if (Placement.FULLSCREEN == placement) {
                            activated = mActivity.show(placement, data, callback)
                        } else if (Placement.BANNER == placement) {
                            activated = showCommEngineBanner(this@NoteListFragment, data)
                        } else if (Placement.CARD == placement) {
                            activated = showCommEngineCard(this@NoteListFragment, data)
                        } else {
                            LOGGER.warn("onStart/show - unsupported placement passed = ${placement.name}", null)
                        }
                    } catch (e: Exception) {
                        LOGGER.error("onStart/show - exception thrown: ", e)
                    }

                    // Every show call ends in exactly one of these two notifications, and an
                    // exception counts as not visible because activated stays false.
                    if (activated) {
                        CommEngineManager.getInstance().placementIsVisible(placement)
                        // Only a card hides the bottom container; dismissMessage restores it when
                        // the list is empty.
                        if (bottomContainer != null && placement == Placement.CARD) {
                            bottomContainer?.visibility = View.GONE
                        }
                    } else {
                        CommEngineManager.getInstance().placementWillNotBeVisible(placement)
                    }
                    return activated
                }
            })

            // Fullscreen is always requested, while card and banner depend on the checks below.
            val placementsToRequest = hashSetOf(Placement.FULLSCREEN)

            val cardHolderEmpty = MessageManager.getInstance().isCardHolderEmpty(this@NoteListFragment)
            LOGGER.debug("onStart - cardHolderEmpty = $cardHolderEmpty", null)

            // Card and banner placements are only requested while the card holder is empty
            if (cardHolderEmpty) {

                // If listView is null this stays -1, so neither card nor banner is requested.
                var firstVisibleElement = -1
                listView?.let {
                    firstVisibleElement = it.firstVisiblePosition
                }
                LOGGER.debug("onStart - firstVisibleElement = $firstVisibleElement", null)

                if (0 == firstVisibleElement) {
                    if (!isFirstLaunchTutorialActive()) {
                        // Only ask for a comm engine card while the first-launch tutorial is not active
                        placementsToRequest.add(Placement.CARD)
                    }

                    LOGGER.debug("onStart - requesting a banner placement", null)
                    placementsToRequest.add(Placement.BANNER)
                }
            }

            CommEngineManager.getInstance().requestPlacements(placementsToRequest, mActivity)
        }
    }

    override fun onStop() {
        super.onStop()
        // Same condition as the registration in onStart, so teardown matches setup for an
        // unchanged login and filter state.
        if (Global2.accountManager().isLoggedIn() && !isNotebookFilterActive()) {
            JalriDex.getInstance().deregisterInterfacer(NoteListFragment::class.java.simpleName)
            CommEngineManager.getInstance().dispatchUrl(NoteListFragment::class.java.simpleName)
        }
        MessageManager.getInstance().setCardHolderActive(this, false)
        // Reverses the collapseAll done in onStart.
        listAdapter?.expandAll()
        helpCallback?.run {
            setEnabled(false)
            cancel()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // A loading failure is only printed and does not stop view creation.
            NoteListLoadingHelper.instance.showLoadingMoment(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onQueryChanged(query: String?) {
        // Dropping the cached flag makes lookupItem return null for this query until it is set
        // again.
        filterFlags.remove(query)
    }

    override fun onCursorClosed(closedCursor: CursorListBase<*>?) {
        LOGGER.debug("onNextChunk()", null)
        if (!mbIsExited && listAdapter != null && adapter != null && closedCursor != null
                && isAttachedToActivity()) {
            if (selectedPosition >= 0) {
                // Clamps a selection past the end to the last row: count 5 with selectedPosition 7
                // selects 4. A count of 0 passes -1.
                if (selectedPosition >= adapter?.count ?: 0) {
                    setSelectedItem(adapter?.count?.minus(1) ?: 0, selectedGuid)
                }
            }

            // A header is added whenever either value is positive, e.g. firstVisibleIndex 0 with
            // pendingCount 2.
            if (firstVisibleIndex + pendingCount > 0) {
                adapter?.insertHeader()
            }

            // Posted through the main-looper handler, so it is handled on the UI thread whatever
            // thread closed the cursor.
            uiHandler.obtainMessage(100).run {
                arg1 = 1
                uiHandler.sendMessage(this)
            }
        }
    }

    protected fun createHomeShortcuts() {
        CreateHomeShortcutsAsyncTask(
            this,
            account,
            getValueList(),
            appContext,
            isLinked
        ).executeMultiNoteTask()
    }

    final override fun onRefreshRequested() {
        scheduleRefresh(0, 0L, false)
    }

    companion object {
        protected val LOGGER = Logger2.forClass(NoteListFragment::class.java)
    }

    protected fun createListAdapter(showHeader: Boolean): NoteCursorList {
        return createEntityHelper2(showHeader, false)
    }

    protected fun updateActionModeTitle() {
        listAdapter!!.setCheckedNames(idToLabel.values)
        listAdapter!!.setSelectedNames(selectedNotes.values)
        getItemCount()
        // The selectedNotes count wins over idToLabel for the title, and when both are empty the
        // action mode ends.
        if (selectedNotes.size > 0) {
            mActivity.setActionModeTitle(
                getString(R.string.selected_n, selectedNotes.size)
            )
            if (batchMenuItemPrimary != null) {
                // The primary batch item is shown only for exactly one selected note.
                if (selectedNotes.size == 1) {
                    batchMenuItemPrimary!!.isVisible = true
                } else {
                    batchMenuItemPrimary!!.isVisible = false
                }
            }
            if (moveMenuItem != null) {
                val selectedNoteCount: Int = if (selectedNotes != null) selectedNotes.size else 0
                // The "N" placeholder in the plural string is replaced by the selected count, e.g.
                // "3".
                val moveMenuItemName = pluralFormatter!!.format(
                    R.string.plural_move_notes_title, "N", selectedNoteCount.toString()
                )
                moveMenuItem!!.title = moveMenuItemName
            }
            val selectedNotesTextCollection = selectedNotes.values
            refreshAddOrRemoveNoteShortcutsMenuItems(selectedNotesTextCollection)
        } else {
            if (idToLabel.size > 0) {
                mActivity.setActionModeTitle(
                    getString(R.string.selected_n, idToLabel.size)
                )
            } else {
                endMultiSelectNoteActionMode(true)
            }
        }
    }

    public override fun lookupItem(id: String?): Boolean? {
        // Null for any id never stored.
        return filterFlags[id]
    }
}
