/*
 * Dispatches the note list's messages on the given looper, mostly by starting worker threads that
 * build cursors and then post a runnable back through fragment.mHandler to install them. While the
 * fragment has exited or is detached, messages are dropped, except that a cursor refresh request
 * records its lowest position and force flag on the fragment. Cursor and reminder refreshes are
 * deferred and retried while a drag or pending writes are active.
 */
package com.evernote.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.helper.NoteCursorList
import com.evernote.util.Global

class NoteListHandler(internal val fragment: NoteListFragment, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        val log = NoteListFragment.LOG
        if (fragment.mbIsExited || !fragment.isAttachedToActivity()) {
            if (msg.what == MSG_REFRESH_CURSOR) {
                // Keeps the smallest position seen, with -1 meaning unset: from -1, arg1 7 gives
                // 7; arg1 3 then gives 3, and arg1 -1 leaves 3.
                fragment.minPosition = if (fragment.minPosition == -1) msg.arg1 else if (msg.arg1 == -1) fragment.minPosition else Math.min(fragment.minPosition, msg.arg1)
                // Only the latest request's arg2 sets the force flag.
                fragment.forceFlag = msg.arg2 == 1
            }
            // don't handle messages if not attached
            return
        }
        when (msg.what) {
            MSG_CHANGE_SORT_CRITERIA -> {
                log.info("MSG_CHANGE_SORT_CRITERIA::mCurrentSortCriteria=" + fragment.sortOrder, null)
                // Progress stays forced until ChangeSortPostRunnable turns it off after installing
                // the new cursor.
                fragment.setForceProgress(true)
                fragment.refreshPending = false
                Thread(ChangeSortWorker(this)).start()
                Tracker2.trackEvent("internal_android_view_opts", "NoteListFragment", "changeListSort" + fragment.sortOrder, 0L)
            }
            MSG_CHANGE_VIEW_OPTIONS -> {
                log.info("MSG_CHANGE_VIEW_OPTIONS::mCurrentViewOptions=" + fragment.viewOptions, null)
                fragment.refreshPending = false
                Thread(ChangeViewOptionsWorker(this)).start()
                Tracker2.trackEvent("internal_android_view_opts", "NoteListFragment", "changeListSort" + fragment.sortOrder, 0L)
            }
            // Runs only when an adapter exists; a NullPointerException while clearing is logged
            // instead of escaping the handler.
            MSG_CLEAR_CURSOR -> if (!fragment.mbIsExited && fragment.adapter != null) {
                try {
                    fragment.listAdapter?.clearData()
                    fragment.onAdapterChanged()
                    fragment.setListVisibility(View.GONE)
                } catch (e: NullPointerException) {
                    NoteListFragment.LOG.error("MSG_CLEAR_CURSOR::", e)
                }

            }
            7 -> fragment.refreshToolbarMenu()
            MSG_REMOVE_ALL, MSG_REFRESH_CURSOR -> {
                // MSG_REMOVE_ALL first drops every queued refresh, fetch and remove-all message,
                // then continues down the same path as a cursor refresh.
                if (msg.what == MSG_REMOVE_ALL) {
                    fragment.uiHandler.removeMessages(MSG_REFRESH_CURSOR)
                    fragment.uiHandler.removeMessages(MSG_REFRESH)
                    fragment.uiHandler.removeMessages(MSG_FETCH_NEXT)
                    fragment.uiHandler.removeMessages(MSG_REMOVE_ALL)
                    fragment.refreshPending = false
                }
                log.info("MSG_REFRESH_CURSOR::mbExited=" + fragment.mbIsExited + " arg1" + msg.arg1, null)
                if (!Global.accountManager().isLoggedIn()) {
                    log.debug("MSG_REFRESH_CURSOR: user not logged in", null)
                    return
                }

                // Queued refreshes and chunk fetches are dropped before this request proceeds, and
                // minPosition resets because this request is now being handled.
                fragment.uiHandler.removeMessages(MSG_REFRESH)
                fragment.uiHandler.removeMessages(MSG_FETCH_NEXT)
                fragment.minPosition = -1
                val cursorStyle = msg.arg1
                // While a drag or writes are pending, the load is rescheduled through scheduleLoad
                // with 0 and a 500 ms delay, so the check repeats until both clear.
                if (fragment.isDragInProgress || fragment.pendingOperationCount > 0) {
                    log.info("MSG_REFRESH_CURSOR: delaying refresh because " + (if (fragment.isDragInProgress) "drag in progress" else "") + " - writes pending: " + fragment.pendingOperationCount, null)
                    NoteListFragment.scheduleLoad(fragment, 0, 500L)
                    return
                }
                fragment.refreshPending = false
                val refreshAll = msg.arg2 == 1
                // arg1 selects the work: 0 builds a new cursor on a worker thread, 1 recreates the
                // adapter from the current one, and 2 does the same with true and also stops
                // refreshing. Any other value only clears refreshPending.
                if (cursorStyle == 0) {
                    log.debug("MSG_REFRESH_CURSOR: NEW_CURSOR", null)
                    Thread(CursorRefreshWorker(this, refreshAll)).start()
                } else if (cursorStyle == 1) {
                    fragment.createAdapter(fragment.adapter, false)
                    fragment.onAdapterChanged()
                } else if (cursorStyle == 2) {
                    fragment.createAdapter(fragment.adapter, true)
                    fragment.setRefreshing(false, refreshAll)
                    fragment.onAdapterChanged()
                }
            }
            MSG_REFRESH -> {
                log.info("MSG_REFRESH::mbExited=" + fragment.mbIsExited + " mbPaused=" + fragment.autoSync, null)
                if (fragment.adapter != null) {
                    // check if we are paused and defer until resume
                    if (fragment.autoSync) {
                        fragment.isPendingListRefresh = true
                    } else {
                        fragment.isPendingListRefresh = false
                        fragment.uiHandler.removeMessages(MSG_REFRESH)
                        // arg1 1 rebuilds the adapter; any other value just notifies the existing
                        // list adapter.
                        if (msg.arg1 == 1) {
                            fragment.createAdapter(fragment.adapter, false)
                        } else {
                            fragment.listAdapter!!.notifyDataSetChanged()
                            fragment.onAdapterChanged()
                        }
                        fragment.updateScreenTitle(fragment.toolbarTitle)
                        // Top values take precedence over bottom values; with neither, the single
                        // last key and value are restored.
                        if (fragment.topValues.size > 0) {
                            for ((key, value) in fragment.topValues) {
                                fragment.restoreEntry(fragment.adapter, key, value)
                            }
                        } else if (fragment.bottomValues.size > 0) {
                            for ((key, value) in fragment.bottomValues) {
                                fragment.restoreEntry(fragment.adapter, key, value)
                            }
                        } else {
                            fragment.restoreEntry(fragment.adapter, fragment.lastKey, fragment.lastValue)
                        }
                        // Notify list header
                        if (fragment.isBusinessNotebook) {
                            fragment.updateListHeader()
                        }
                    }
                }
            }
            MSG_FETCH_NEXT -> {
                log.info("FETCH_NEXT::mbExited=" + fragment.mbIsExited + " arg1" + msg.arg1, null)
                // obj may be null, in which case FetchNextChunkThread does nothing.
                val cursor = msg.obj as NoteCursorList?
                FetchNextChunkThread(this, cursor).start()
            }
            MSG_REFRESH_REMINDERS -> {
                // Earlier queued reminder refreshes are removed, so repeated requests collapse
                // into this one.
                fragment.uiHandler.removeMessages(MSG_REFRESH_REMINDERS)
                // arg1 2 marks the refresh as forced, which makes ReminderRefreshPostRunnable call
                // onRemindersRefreshed.
                val force = msg.arg1 == 2
                if (!fragment.isDragInProgress && fragment.pendingOperationCount <= 0) {
                    val task = ReminderRefreshRunnable(this, force)
                    Thread(task).start()
                } else {
                    if (NoteListFragment.FEATURE_ENABLED) {
                        log.info("delaying reminders refresh because " + (if (fragment.isDragInProgress) "drag in progress" else "") + " - writes pending: " + fragment.pendingOperationCount, null)
                    }
                    // Retried every 500 ms until no drag or pending write remains.
                    fragment.uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_REMINDERS, 500L)
                }
            }
            MSG_REMINDER_REFRESH_READY -> {
                removeMessages(MSG_REMINDER_REFRESH_READY)
                if (!fragment.isDragInProgress && fragment.pendingOperationCount <= 0) {
                    val crashCount = Evernote.svgCrashCount
                    return
                }
                // Reposted to this handler every 1000 ms while a drag or writes are pending.
                sendEmptyMessageDelayed(MSG_REMINDER_REFRESH_READY, 1000L)
            }
        }
    }

    /**
     * Message codes for what; code 7 has no named constant and is handled directly as a toolbar
     * menu refresh.
     */
    companion object {

        internal const val MSG_CHANGE_SORT_CRITERIA = 2
        internal const val MSG_CHANGE_VIEW_OPTIONS = 3
        internal const val MSG_REFRESH_CURSOR = 5
        internal const val MSG_CLEAR_CURSOR = 6
        internal const val MSG_REMOVE_ALL = 8
        internal const val MSG_REFRESH_REMINDERS = 9
        internal const val MSG_REMINDER_REFRESH_READY = 10
        internal const val MSG_REFRESH = 100
        internal const val MSG_FETCH_NEXT = 101
    }
}
