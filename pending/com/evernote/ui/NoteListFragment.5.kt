package com.evernote.ui

import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import com.evernote.AppPreferences
import com.evernote.android.room.types.ItemType
import com.evernote.asynctask.CopyNoteLinksAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.asynctask.RestoreNoteAsyncTask
import com.evernote.help.HelpController
import com.evernote.messages.MessageController
import com.evernote.ui.helper.ListDataHelper
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.NoteListViewHelper
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.search.SearchCallback
import com.evernote.util.ChangeNotifier
import com.evernote.util.Global2
import com.evernote.util.SendLogWithNoteTask
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.home.view.HomeNoteListSelectMenuView
import com.obnevio.main.activity.MainActivity
import com.obnevio.oldEverTask.R
import app.content.ContentClass
import logging.Logger2
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class NoteListFragment : EvernoteFragment(),
        ListDataHelper.Callback, ChangeNotifier.Listener, MessageController.Listener, HelpController.Callback, SearchCallback,
        NoteListViewHelper.Listener, ProgressAsyncTask.ResultCallback, FreshmanChecker.FreshmanCallback {

    protected var adapter: NoteCursorList? = null

    protected var frameLayouts: List<FrameLayout>? = null

    protected var noteFilter: NoteFilter? = null

    protected var notebookGuid: String? = null

    protected var bottomContainer: ViewGroup? = null

    /**
     * -1 means no row is highlighted.
     */
    protected var highlightedPosition: Int = -1

    protected var actionModeActive = false

    protected var batchMenuItemPrimary: MenuItem? = null
    protected var moveMenuItem: MenuItem? = null
    protected var addNoteShortcutMenuItem: MenuItem? = null
    protected var menuItem: MenuItem? = null

    protected var iconView: ImageView? = null

    private var title: String? = null

    protected var headerCount = 1

    protected var showSelection: Boolean = false
    /**
     * Values are note guids. Permission checks and batch tasks read them.
     */
    protected var selectedNotes: HashMap<Int, String> = HashMap()

    protected var lastSelectedId: Long = -1

    protected var listAdapter: NoteListAdapter? = null

    protected var isLinked: Boolean = false

    protected var isEmpty2: Boolean = false

    /**
     * One worker thread runs submitted tasks one at a time, in submission order.
     */
    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Switches the list into multi-select mode.
     *
     * @param isInTrash use the trash menu instead of the regular note menu
     * @param autoselect when true the title asks to select notes; otherwise the highlighted note counts as selected
     */
    protected open fun startMultiSelectNoteActionMode(isInTrash: Boolean, autoselect: Boolean) {
        // Returns before touching any state, so a second call keeps the current selection and the
        // running mode.
        if (isActionModeActive()) {
            LOG.warn("startMultiSelectNoteActionMode - action mode is already started; aborting", null as Throwable?)
            return
        }
        val toolbar = this.toolbar
        // With no toolbar the mode can't start. Aborting here leaves swipe-refresh and the
        // selection unchanged.
        if (toolbar == null) {
            LOG.warn("startMultiSelectNoteActionMode - getToolbar() returned null; aborting", null as Throwable?)
            return
        }
        // Pull-to-refresh is turned off before entering selection.
        swipeRefreshLayout?.setEnabled(false)
        notifySkittleHelper()
        // Every action reads selectedNotes, so a new mode must start from an empty selection.
        selectedNotes.clear()
        toolbar.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode1: ActionMode, menu: Menu): Boolean {
                val inflater = mode1.getMenuInflater()
                if (isInTrash) {
                    inflater.inflate(R.menu.multiselect_note_action_trash, menu)
                    var itemPosition = highlightedPosition

                    // A highlightedPosition below zero means nothing is highlighted. In that case
                    // the first row supplies the restrictions when the list has rows. With an
                    // empty list the negative position is passed through as is.
                    if (0 > itemPosition && adapter!!.getCount() > 0) {
                        itemPosition = 0
                    }

                    // The trash path dereferences adapter with !!, so the adapter must be set
                    // before the mode starts in trash.
                    val restrictions = adapter!!.getRestrictions(itemPosition)
                    val permissions = NotePermissionHelper.buildPermissions(restrictions, if (isLinked) com.bumptech.glide.f_2.S(adapter!!.getHeaderOffset(itemPosition)) else null, isLinked)
                    val expungeItem = menu.findItem(R.id.expunge_note)
                    // Expunge is offered only when the built permissions allow it.
                    expungeItem.setVisible(!permissions.noExpungeNote)
                } else if (getHostActivity() is MainActivity) {
                    val customView = HomeNoteListSelectMenuView(context)
                    val mindmapItem = customView.findViewById<View>(R.id.generate_mindmap)
                    val mIsPartner = Global2.accountManager().activeAccount.isLimited()

                    // The order of checks decides the type: 1 if the active account is limited, 2
                    // if any primary account is limited, 3 if the active session is premium,
                    // otherwise 4. A premium user with a limited account therefore gets 1 or 2,
                    // not 3.
                    val mUserType = if (mIsPartner) {
                        1
                    } else {
                        var mIsPartnerPartner = false
                        Global2.accountManager().primaryAccounts.forEach { account -> if (account.isLimited()) mIsPartnerPartner = true }

                        if (mIsPartnerPartner) {
                            2
                        } else if (Global2.accountManager().activeAccount.session.isPremium()) {
                            3
                        } else {
                            4
                        }
                    }

                    // The mindmap entry shows only for type 3.
                    mindmapItem.isVisible = mUserType == 3

                    mindmapItem.setOnClickListener(MultiSelectMindmapClickListener(this, customView, mode1))

                    customView.setDeleteOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("delete_notes")
                            // Each bottom-view action rejects an empty selection with one toast
                            // and keeps the view open. Cancelling first stops repeated taps from
                            // stacking toasts.
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }

                            if (NotePermissionHelper.canAnyUpdate(mActivity.account, selectedNotes!!.values)) {
                                betterShowDialog(2103)
                            } else {
                                ToastUtils.showShortResource(R.string.no_permission_delete)
                            }

                            // The view is dismissed after a permission check, whether or not the
                            // action was allowed.
                            customView.dismiss()
                        }
                    })

                    customView.setMoveOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("change_notebook")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }

                            if (NotePermissionHelper.canAnyConvert(mActivity.account, selectedNotes!!.values)) {
                                moveSelectedNotes()
                            } else {
                                ToastUtils.showShortResource(R.string.no_permission_move)
                            }

                            customView.dismiss()
                        }
                    })

                    customView.setNoteTagOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("add_tag")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }

                            if (NotePermissionHelper.canAnyDelete(mActivity.account, selectedNotes!!.values)) {
                                startTagEditing()
                            } else {
                                ToastUtils.showShortResource(R.string.no_permission_tag)
                            }
                            customView.dismiss()
                        }
                    })

                    customView.setNoteQuickClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("add_note_shortcuts")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }
                            addShortcutsToNotes()
                            customView.dismiss()
                        }
                    })

                    customView.setRemoveShortCutClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("remove_note_shortcuts")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }
                            executeRemoveShortcuts()
                            customView.dismiss()
                        }
                    })

                    customView.setNoteAddToLauncherClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("add_android_homescreen")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }
                            createHomeShortcuts()
                            customView.dismiss()
                        }
                    })

                    customView.setNoteCopyClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("duplicate_notes")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }
                            startNotebookPicker()
                        }
                    })

                    customView.setNoteCopyLinkClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("copy_note_links")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }

                            CopyNoteLinksAsyncTask(this@NoteListFragment, getAccount(), getValueList(), isLinked).executeMultiNoteTask()
                            customView.dismiss()
                        }
                    })

                    customView.setNoteShareClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            logMultiselectAction("share_notes")
                            if (selectedNotes != null && selectedNotes!!.isEmpty()) {
                                ToastUtils.cancelAll()
                                ToastUtils.showShortResource(R.string.select_at_least_one_note)
                                return
                            }

                            if (NotePermissionHelper.canAnyShare(mActivity.account, selectedNotes!!.values)) {
                                shareSelectedNotes()
                                // A successful share also ends multi-select mode.
                                endMultiSelectNoteActionMode(true)
                            } else {
                                ToastUtils.showShortResource(R.string.no_permission_share)
                            }
                            customView.dismiss()
                        }
                    })

                    customView.setMenuInterface(object : HomeNoteListSelectMenuView.NoteMenuState {
                        override fun isShareable(): Boolean {
                            // Sharing is offered only when exactly one note is selected.
                            return selectedNotes.size == 1
                        }

                        // Copy is disabled when any selected note's file path starts with the
                        // PESO_RTE content prefix. If the lookup throws, copy is also reported as
                        // disabled.
                        override fun isCopyDisabled(): Boolean {
                            return try {
                                for (noteGuid in selectedNotes.values) {
                                    val noteSortDate = getAccount().getUiHelper().getNoteSortDate(noteGuid)
                                    val filePath = getAccount().getUiHelper().getNoteFilePath(noteGuid, noteSortDate)
                                    if (!TextUtils.isEmpty(filePath) && filePath.startsWith(ContentClass.PESO_RTE.value)) {
                                        return true
                                    }
                                }
                                false
                            } catch (e: Exception) {
                                e.printStackTrace()
                                true
                            }
                        }

                        override fun getNoteType(): Int {
                            val pinnedNotes = getAccount().getThumbnailHelper().getPinnedNotes()
                            // Returns 0 when there is no pinned set and the selection can't be
                            // moved. Returns 2 when any selected note is pinned, and 1 otherwise.
                            return if (pinnedNotes != null || areSelectedNotesMovable()) {
                                selectedNotes.entries.firstOrNull { (_, noteGuid) ->
                                    pinnedNotes != null && pinnedNotes.contains(ItemType.NOTE.value + "_" + noteGuid)
                                }?.let {
                                    2
                                } ?: 1
                            } else {
                                0
                            }
                        }
                    })
                    (getHostActivity() as MainActivity).showCustomBottomView(customView)
                    return true
                } else {
                    inflater.inflate(R.menu.multiselect_note_action, menu)
                }
                val exportItem = menu.findItem(R.id.export_enml)
                // Export appears only when the "send_note_specific_log" preference is set. The
                // preference defaults to off.
                if (exportItem != null && AppPreferences.getDefaultBoolean("send_note_specific_log", false)) {
                    exportItem.setVisible(true)
                    exportItem.setEnabled(true)
                }
                batchMenuItemPrimary = menu.findItem(R.id.share_notes)
                moveMenuItem = menu.findItem(R.id.move_notes)
                addNoteShortcutMenuItem = menu.findItem(R.id.add_note_shortcuts)
                this@NoteListFragment.menuItem = menu.findItem(R.id.remove_note_shortcuts)
                // Only the move, delete and tag icons are tinted.
                NoteListFragment.tintMenuIcons(this@NoteListFragment, menu, intArrayOf(R.id.move_notes, R.id.delete_notes, R.id.tag_notes))
                mActivity.setActionMode(mode1)
                hideActionMenuItems()
                // With autoselect the title asks the user to pick notes. Otherwise the highlighted
                // note already counts as one selection, and the shortcut items are refreshed for
                // it.
                if (autoselect) {
                    mode1.setTitle(R.string.select_notes)
                } else {
                    mode1.setTitle(getString(R.string.selected_n, 1))
                    // Refresh menu with selected note
                    val cursorList = this@NoteListFragment.adapter
                    if (cursorList != null) {
                        refreshAddOrRemoveNoteShortcutsMenuItems(listOf(cursorList.getSecondaryText(highlightedPosition)))
                    }
                }
                return true
            }

            // Returns true only when an item's visibility actually changed, so the menu is redrawn
            // only then.
            override fun onPrepareActionMode(mode1: ActionMode, menu: Menu): Boolean {
                var menuChanged = false

                val i = menu.findItem(R.id.add_to_homescreen)
                // 如果切换为多笔记选择状态则不允许进行该项操作
                val singleItemSelected = selectedNotes != null && selectedNotes!!.size == 1
                // Adding to the home screen needs exactly one selected note. The item is hidden as
                // soon as the count is not 1.
                if (i != null && singleItemSelected != i.isVisible()) {
                    i.setVisible(singleItemSelected)
                    menuChanged = true
                }

                if (AppPreferences.getDefaultBoolean("send_note_specific_log", false)) {
                    val exportItem = menu.findItem(R.id.export_enml)
                    // Export follows the same single-note rule, but only while the log preference
                    // is on.
                    if (exportItem != null && exportItem.isVisible() != singleItemSelected) {
                        exportItem.setVisible(singleItemSelected)
                        menuChanged = true
                    }
                }

                return menuChanged
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // An empty selection blocks every action. Returning true consumes the click so
                // nothing else handles it.
                if (selectedNotes != null && selectedNotes!!.size == 0) {
                    ToastUtils.cancelAll()
                    ToastUtils.showShortResource(R.string.select_at_least_one_note)
                    return true
                }
                val id = item.getItemId()

                if (id == R.id.move_notes) {
                    logMultiselectAction("change_notebook")
                    if (NotePermissionHelper.canAnyConvert(mActivity.account, selectedNotes!!.values)) {
                        moveSelectedNotes()
                    } else {
                        ToastUtils.showShortResource(R.string.no_permission_move)
                    }
                    return true
                } else if (id == R.id.delete_notes) {
                    logMultiselectAction("delete_notes")
                    if (NotePermissionHelper.canAnyUpdate(mActivity.account, selectedNotes!!.values)) {
                        betterShowDialog(2103)
                    } else {
                        ToastUtils.showShortResource(R.string.no_permission_delete)
                    }
                    return true
                } else if (id == R.id.tag_notes) {
                    logMultiselectAction("add_tag")
                    if (NotePermissionHelper.canAnyDelete(mActivity.account, selectedNotes!!.values)) {
                        startTagEditing()
                    } else {
                        ToastUtils.showShortResource(R.string.no_permission_tag)
                    }
                    return true
                } else if (id == R.id.share_notes) {
                    logMultiselectAction("share_notes")
                    if (NotePermissionHelper.canAnyShare(mActivity.account, selectedNotes!!.values)) {
                        shareSelectedNotes()
                        endMultiSelectNoteActionMode(true)
                    } else {
                        ToastUtils.showShortResource(R.string.no_permission_share)
                    }
                    return true
                } else if (id == R.id.expunge_note) {
                    logMultiselectAction("expunge_notes")
                    if (NotePermissionHelper.canAnyMove(mActivity.account, selectedNotes!!.values)) {
                        NoteListDialogHelper.showExpungeNoteDialog2(this@NoteListFragment, ArrayList(selectedNotes!!.values), isLinked)
                    } else {
                        ToastUtils.showShortResource(R.string.no_permission_delete)
                    }
                    return true
                } else if (id == R.id.restore_notes) {
                    logMultiselectAction("restore_notes")
                    val isDeletedNotes = noteFilter!!.getType() == 15
                    val guids = ArrayList<String>()
                    guids.addAll(selectedNotes!!.values)
                    // The filter type decides whether the restore task treats the guids as deleted
                    // notes.
                    RestoreNoteAsyncTask(this@NoteListFragment, account, guids, isDeletedNotes).executeMultiNoteTask()
                    return true
                } else if (id == R.id.export_enml) {
                    // Export needs exactly one note. The loop only pulls that single guid out of
                    // the map.
                    if (selectedNotes != null && selectedNotes!!.size == 1) {
                        for (s in selectedNotes!!.values) {
                            SendLogWithNoteTask(account, mActivity, s, isLinked).execute()
                            break
                        }
                    }
                    return true
                } else if (id == R.id.copy_note_links) {
                    logMultiselectAction("copy_note_links")

                    // Copies the links of every selected note in one task.
                    CopyNoteLinksAsyncTask(this@NoteListFragment, account, getValueList(), isLinked).executeMultiNoteTask()
                    return true
                } else if (id == R.id.add_note_shortcuts) {
                    logMultiselectAction("add_note_shortcuts")
                    addShortcutsToNotes()
                    return true
                } else if (id == R.id.remove_note_shortcuts) {
                    logMultiselectAction("remove_note_shortcuts")
                    executeRemoveShortcuts()
                    return true
                } else if (id == R.id.add_to_homescreen) {
                    logMultiselectAction("add_android_homescreen")
                    createHomeShortcuts()
                    return true
                } else if (id == R.id.duplicate_notes) {
                    logMultiselectAction("duplicate_notes")
                    startNotebookPicker()
                    return true
                }
                // Unknown ids return false so the click is not consumed.
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode) {
                // Closing the mode by any route, including the back button, goes through the same
                // teardown as an explicit end.
                endMultiSelectNoteActionMode(true)
            }
        })
        // The style is applied after the mode has started.
        setActionModeStyle(true, false)
        if (listAdapter != null) {
            // The adapter switches to selection rows and redraws every item.
            listAdapter!!.setSelectionMode(true)
            listAdapter!!.notifyDataSetChanged()

            getItemCount()
            if (context is MainActivity) {
                // Objects.requireNonNull throws NullPointerException if MainActivity has no home
                // fragment at this point.
                Objects.requireNonNull((context as MainActivity).getHomeFragment())
            }
        }
    }

    companion object {

        protected val LOG = Logger2.forClass(NoteListFragment::class.java)
    }
}
