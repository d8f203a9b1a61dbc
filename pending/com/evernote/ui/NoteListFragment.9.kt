package com.evernote.ui

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.NonNull
import com.bumptech.glide.Glide
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.PreferenceRegistry
import com.evernote.asynctask.MoveNotesAsyncTask
import com.evernote.asynctask.ProgressAsyncTask
import com.evernote.client.Account
import com.evernote.client.tracker.Tracker2
import com.evernote.help.Tutorial
import com.evernote.messages.MessageManager
import com.evernote.messaging.MessageNotificationBadge
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.ViewOptionsDialog
import com.evernote.ui.search.SearchResultsView
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.FeatureToggles
import com.evernote.util.Global
import com.evernote.util.ShortcutUtil
import com.evernote.util.TabletDetector
import com.evernote.util.TextHighlightUtil
import com.obnevio.discoveryinxiang.util.FreshmanChecker
import com.obnevio.main.activity.MainActivity
import com.obnevio.oldEverTask.R
import logging.Logger2
import app.notebook.AppUtils
import app.account.NotebookRestrictions
import app.sharing.model.NotificationLevel
import target.ImageTarget
import transition.ImageTransition
import app.version.VersionChecker
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

open class NoteListFragment : EvernoteFragment(), CursorListBase.CursorListListener, ShortcutUtil.ShortcutListener, MessageManager.CardHolder, Tutorial.TutorialHandler, SearchResultsView, ViewOptionsDialog.OptionsProvider, ProgressAsyncTask.ResultCallback, FreshmanChecker.FreshmanCallback {
    protected var noteFilter: NoteFilter? = null
    private var messageBadge: MessageNotificationBadge? = null
    protected var canDeleteNotebook: Boolean = false
    private var storeUrl: String? = null
    protected var adapter: NoteCursorList? = null
    protected var imageContext: NotebookRestrictions? = null
    protected var notebookGuid: String? = null
    protected var mTagGuid: String? = null
    protected var hasNotebook: Boolean = false
    protected var actionModeActive: Boolean = false
    protected var isBusiness: Boolean = false
    protected var canShareNotebook: Boolean = false
    protected var shortcutCreationDisabled: Boolean = false
    protected var notebookGuid2: String? = null
    protected var linkedGuid: String? = null

    protected var mCountView: TextView? = null

    /**
     * List view
     */
    protected var mListView: ListView? = null

    /**
     * View option flags
     */
    protected var viewOptions: Int = 0

    /**
     * Are we in "Take reminder action" mode
     */
    protected var remindersActionMode: Boolean = false

    protected var menuItem: MenuItem? = null

    /**
     * The guid of the selected cursor item
     */
    protected var selectedGuid: String? = null
    private val appContext: Context = Evernote.getAppContext()

    protected var count: Int = 0

    protected var notebookOffline: Boolean = false

    @NonNull
    protected var filterMode = NotificationLevel.NONE

    /**
     * A callback used to resolve the position of a note after the note list has been updated.
     */
    protected var indexCallback: RowLoader? = null

    protected var isLinked: Boolean = false

    protected var isEmpty2 = false

    protected var selectedPosition: Int = 0

    protected var listPosition: Int = 0

    /**
     * The current sort order
     */
    protected var sortOrder = NoteCursorList.SortCriteria.load("NoteListFragment", NoteCursorList.SortCriteria.BY_DATE_UPDATED_91)

    /**
     * Controls whether or not we will be showing selection whatever that means for the subclass
     */
    protected var isShowSelection: Boolean = false

    protected var isAutoSelectFirst = true

    /**
     * Maintain a list of all items selected
     */
    protected var selectedNotes: HashMap<Int, String> = HashMap<Int, String>()

    /**
     * Bound to the main looper, so posted runnables touch views on the UI thread whatever thread
     * posts them.
     */
    var uiHandler: Handler = MainHandler(this, Looper.getMainLooper())

    private var canUpdate = true

    @Volatile
    protected var executor: ExecutorService = Executors.newSingleThreadExecutor()

    interface RowLoader {
        fun resolvePosition(cursorList: NoteCursorList, position: Int, guid: String?): Int
    }

    protected open fun ensureNoteSizeOption(@NonNull sort: NoteCursorList.SortCriteria) {
        if (sort == NoteCursorList.SortCriteria.BY_NOTE_SIZE) {
            val prefs = AppPreferences.getAppPreferences(mActivity)
            // Defaults to 6 when unset. Bit 16 is the flag this method ORs in whenever sorting by
            // note size.
            var opts = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6)
            var hasSize = (opts and 16) == 16
            // For linked notebooks the flag is treated as off, so it is always ORed in and written
            // back to preferences.
            if (isLinked && hasSize) {
                hasSize = false
            }

            // we sort by size and size is not on, so turn it on
            if (!hasSize) {
                LOG65.debug("changeSortCriteria - sorting by note size so adding note size to view options", null)
                opts = AppUtils.orFlags(opts, 16)
                viewOptions = opts
                prefs.edit().putInt("NoteListFragmentVIEW_OPTIONS", opts).apply()
            } else {
                LOG65.debug("changeSortCriteria - sorting by note size and note size is already on for view options", null)
            }
        }
    }

    /**
     * Updates the visibility and state of the note list menu items.
     */
    override fun onPrepareToolbarMenu(menu: Menu) {
        // When the item exists it starts visible but disabled. If sharing is not allowed on the
        // account, it stays that way unless the count badge below enables it.
        val shareItem = menu.findItem(R.id.note_list_share)
        if (shareItem != null) {
            shareItem.setVisible(true)
            shareItem.setEnabled(false)
            if (getAccount().info().isSharingAllowed()) {
                if (isLinked && isNotebookFilterActive() && notebookGuid != null) {
                    // Throws if imageContext is null while a linked notebook filter is active. The
                    // item is enabled only when neither restriction is set.
                    if (!(imageContext!!.isNoShareNotes() || imageContext!!.isNoCreateSharedNotebooks())) {
                        shareItem.setEnabled(true)
                    }
                } else if (isLinked) {
                    // no share icon for others linked notebook
                    shareItem.setVisible(false)
                } else if (isNotebookFilterActive()) {
                    // share non linked notebook
                    shareItem.setEnabled(true)
                } else {
                    shareItem.setVisible(false)
                }
            }

            val shareSettingsItem = menu.findItem(R.id.share_settings)
            var showSharSettings = false
            // hasNotebook is overwritten here, and the move_to visibility below reads the new
            // value, so this block must run first.
            if (shareItem.isEnabled) {
                showSharSettings = hasNotebook || (isBusiness && canShareNotebook)
                hasNotebook = showSharSettings
                // always show setting for Business Notebook
                if (isBusiness && canShareNotebook) {
                    showSharSettings = true
                }
            }
            val restrict = imageContext
            if (restrict != null) {
                // The no-create-shared-notebooks restriction overrides the business rule above.
                if (showSharSettings && restrict.isNoCreateSharedNotebooks()) {
                    showSharSettings = false
                }
            }
            shareSettingsItem?.setVisible(showSharSettings)
            // With more than one item, the action view is replaced by a count badge capped at
            // "99+", and the item is enabled even if the branches above left it disabled.
            if (count > 1) {
                val mView = LayoutInflater.from(mActivity).inflate(R.layout.menu_share_count, null)
                val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)
                params.gravity = Gravity.CENTER_VERTICAL
                mView.layoutParams = params
                var countV = mView.findViewById<TextView>(R.id.count)
                if (count > 99) {
                    countV.text = "99+"
                } else {
                    countV.text = count.toString()
                }
                var logInClick = LoginPromptClickListener(this)
                mView.setOnClickListener(logInClick)
                shareItem.actionView = mView
                shareItem.isEnabled = true
            }
            var icon = shareItem.icon
            if (icon != null) {
                val colorResId: Int
                if (mActivity is MainActivity) {
                    colorResId = R.color.redesign_home_bar_icon
                } else {
                    colorResId = R.color.redesign_color_green
                }
                // mutate() keeps the tint from changing other users of the same drawable.
                icon.mutate()
                icon.setColorFilter(mActivity.resources.getColor(colorResId), PorterDuff.Mode.SRC_ATOP)
            }
        }

        // The chat badge is shown only outside a notebook filter, only for no filter or filter
        // types 0, 13, 8 and 7, only when the list is not empty, and only when the preference is
        // on.
        val showMessageBadge = if (!isNotebookFilterActive()) {
            ((noteFilter == null || (noteFilter!!.type == 0 ||
                    noteFilter!!.type == 13 ||
                    noteFilter!!.type == 8 ||
                    noteFilter!!.type == 7)) && !isEmpty2 &&
                    PreferenceRegistry.showWorkChat.value())
        } else {
            false
        }

        if (showMessageBadge && messageBadge == null && mActivity != null) {
            messageBadge = MessageNotificationBadge(mActivity)
            messageBadge!!.setOnClickListener(onClickListener)
        }

        val mindMapMenu = menu.findItem(R.id.generate_mindmap)
        if (mindMapMenu != null) {
            // Mind map appears only for case 3: current account not limited, no limited account
            // signed in, and premium, plus an active notebook.
            val typeAccount = if (Global.accountManager().account.isLimited()) {
                1
            } else if (Global.accountManager().accounts.any { it.isLimited() }) {
                2
            } else if (Global.accountManager().account.info().isPremium()) {
                3
            } else {
                4
            }

            mindMapMenu.isVisible = typeAccount == 3 && getActiveNotebookGuid() != null
        }

        val moveTo = menu.findItem(R.id.move_to)
        if (moveTo != null) {
            val workspacesEnabled = isNotebookFilterActive()
                    && Global.features().isEnabled(FeatureToggles.Feature2.WORKSPACES, getAccount())
            moveTo.setVisible(
                    if (hasNotebook && (isLinked || !isNotebookFilterActive() || notebookGuid2 == null)) false else workspacesEnabled
            )
            val restrictions = imageContext
            if (restrictions != null) {
                AppUtils.canMoveToContainer(restrictions)
            }
            TextHighlightUtil.contentEquals(notebookGuid2, getAccount().info().getDefaultNotebookGuid())
        }
        val deleteNotebook = menu.findItem(R.id.delete_notebook)
        if (deleteNotebook != null) {
            // Own, non-linked notebooks show Delete, but it stays disabled unless
            // canDeleteNotebook is set.
            if (!isLinked
                && isNotebookFilterActive() && notebookGuid2 != null
            ) {
                deleteNotebook.setVisible(true)
                deleteNotebook.setEnabled(false)
                if (canDeleteNotebook) {
                    deleteNotebook.setEnabled(true)
                }
            } else {
                deleteNotebook.setVisible(false)
            }
        }

        // Test menus are revealed only in non-public builds; otherwise they keep their
        // menu-defined visibility.
        if (!Evernote.isPublicBuild()) {
            val testSettings = intArrayOf(R.id.test_settings, R.id.split_test_settings)
            for (testSetting in testSettings) {
                val menuItem = menu.findItem(testSetting)
                if (menuItem != null) {
                    menuItem.setVisible(true)
                }
            }
        }

        if (isLinked) {
            if (shortcutCreationDisabled) {
                val create_shortcut = menu.findItem(R.id.create_android_shortcut)
                if (create_shortcut != null) {
                    create_shortcut.setEnabled(false)
                }
            }

        }

        val moNBRG = menu.findItem(R.id.nb_reminder_notifications)
        if (moNBRG != null) {
            moNBRG.setVisible(
                    isLinked && notebookGuid != null && imageContext != null && !imageContext!!.isNoSetReminderNotifyInApp
            )
            // The title offers the opposite of the current state: enable when filterMode is NONE,
            // disable otherwise.
            moNBRG.setTitle(
                    if (filterMode === NotificationLevel.NONE) {
                        R.string.enable_reminder_notifications
                    } else {
                        R.string.disable_reminder_notifications
                    }
            )
        }
        val moShowAllNotes = menu.findItem(R.id.show_all_notes)
        val moShowAllDaldaRo = menu.findItem(R.id.show_all_linked_notes)
        val moShowAllAccountNotes = menu.findItem(R.id.show_all_account_notes)
        if (moShowAllNotes != null && moShowAllDaldaRo != null && moShowAllAccountNotes != null) {
            moShowAllNotes.setVisible(false)
            moShowAllDaldaRo.setVisible(false)
            moShowAllAccountNotes.setVisible(false)
        }

        val moCreateShortcut = menu.findItem(R.id.shortcuts)
        val moRemoveShortcut = menu.findItem(R.id.remove_shortcut)

        if (moCreateShortcut != null && moRemoveShortcut != null) {
            val map = getAccount().shortcutHelper.getShortcutMap()
            val type = (noteFilter?.type)?.let {
                resolveRoomType(it)
            }
            if (type != null) {
                // Shortcut keys have the form "<type value>_<guid>", for example "3_abc". A filter
                // type with no room type hides both items.
                if (map.containsKey(type.value.toString() + "_" + noteFilter?.guid)) {
                    moCreateShortcut.isVisible = false
                    moRemoveShortcut.isVisible = true
                } else {
                    moCreateShortcut.isVisible = true
                    moRemoveShortcut.isVisible = false
                }
            } else {
                moCreateShortcut.isVisible = false
                moRemoveShortcut.isVisible = false
            }

        }

        // -1 stands for no filter, so the check below is false and noteFilter is never
        // dereferenced when null.
        val filterType = if (noteFilter != null) noteFilter!!.type else -1
        val showDeleteRename = filterType == 1 &&
                !isLinked && noteFilter!!.guid != null
        val moRenameTag = menu.findItem(R.id.rename_tag)
        if (moRenameTag != null) {
            moRenameTag.setVisible(showDeleteRename)
        }
        val moDeleteTag = menu.findItem(R.id.delete_tag)
        if (moDeleteTag != null) {
            moDeleteTag.setVisible(showDeleteRename)
        }

        if (isMultiSelectMode()) {
            val items = intArrayOf(R.id.create_android_shortcut, R.id.search)

            for (item in items) {
                val menuItem = menu.findItem(item)
                menuItem?.isVisible = false
            }
            // In multi-select, empty trash is hidden only for a linked notebook whose restrictions
            // forbid expunging.
            val item = menu.findItem(R.id.empty_trash)
            if (item != null) {
                val show = !(isLinked && imageContext != null && imageContext!!.isNoExpungeNotes)
                item.isVisible = show
            }
        }

        val selectNotesMenu = menu.findItem(R.id.select_notes)
        if (selectNotesMenu != null) {
            selectNotesMenu.setVisible(true)
            selectNotesMenu.isEnabled = getItemCount() > 0
        }

        var renameNotebook = menu.findItem(R.id.rename_notebook)
        if (renameNotebook != null) {
            if (imageContext != null && imageContext!!.isNoRenameNotebook()) {
                renameNotebook.isVisible = false
            } else {
                renameNotebook.isVisible = true
            }
        }

        // These early returns also skip the promotion handling below, so the promotion item is
        // left untouched when no search item or icon exists.
        val itemSearch = menu.findItem(R.id.search) ?: return
        val icon = itemSearch.icon ?: return
        if (isNotebookFilterActive()) {
            val finalNotebookGuid = if (!TextUtils.isEmpty(notebookGuid2)) {
                notebookGuid2
            } else {
                notebookGuid
            }
            val hasNotebookGuid = !TextUtils.isEmpty(finalNotebookGuid)
            if (getHostActivity() is MainActivity) {
                // In MainActivity the search item is tinted and shown only while canUpdate is
                // false.
                if (!canUpdate) {
                    icon.mutate()
                    icon.setColorFilter(mActivity.resources.getColor(R.color.icons_primary), PorterDuff.Mode.SRC_ATOP)
                    itemSearch.isVisible = hasNotebookGuid
                }
            } else {
                icon.mutate()
                icon.setColorFilter(mActivity.resources.getColor(R.color.redesign_color_green), PorterDuff.Mode.SRC_ATOP)
                itemSearch.isVisible = hasNotebookGuid
            }
        } else {
            val isNotMainActy = mActivity !is MainActivity
            if (isNotMainActy) {
                icon.mutate()
                icon.setColorFilter(mActivity.resources.getColor(R.color.redesign_color_green), PorterDuff.Mode.SRC_ATOP)
                itemSearch.isVisible = true
            }
        }

        val promotionActivity = menu.findItem(R.id.promotion_activity)
        if (promotionActivity != null) {
            if (VersionChecker.isPromotionReached() && PromotionPreferenceFragment.isTopEnabled()) {
                promotionActivity.isEnabled = true
                // If the stored JSON fails to parse, icon stays null and the promotion item is
                // hidden.
                val promotionEntrance = config.AppPreferences.getInstance().getValue("promotion_entrance", "")
                var icon: String? = null
                var deeplink: String?
                try {
                    val object1 = JSONObject(promotionEntrance)
                    icon = object1.optString("icon")
                    deeplink = object1.optString("deeplink")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    deeplink = null
                }
                if (!TextUtils.isEmpty(icon) && !getAccount().info().isPromotionExcluded() && getAccount()
                        .info()
                        .isPremium() && config.AppPreferences.getInstance().getValue("promotion_entrance_enable", false)
                ) {
                    promotionActivity.isVisible = true
                    Tracker2.trackEvent("2020_double_11_promotion", "show_home_lottery_1", "", null)
                    // Throws if the fragment is detached. The icon is set asynchronously, only if
                    // the item has an action view.
                    Glide.with(context!!).load(icon).into(object : ImageTarget<Drawable>() {
                        override fun onResourceReady(
                                resource: Drawable,
                                transition: ImageTransition<in Drawable>?
                        ) {
                            val mDrawable = resource
                            val customView = promotionActivity.actionView
                            if (null != customView) {
                                val iconView = customView.findViewById<ImageView>(R.id.promotion_icon)
                                iconView.setImageDrawable(mDrawable)
                                customView.setOnClickListener(PromotionClickListener(this))
                            }
                        }
                    })
                } else {
                    promotionActivity.isVisible = false
                }
            } else {
                promotionActivity.isVisible = false
            }
        }
    }

    protected open fun moveNotes(srcAccount: Account, dstAccount: Account, noteGuids: HashMap<Int, String>,
                                 srcIsLinked: Boolean, dstNotebookGuidOrFakerGuid: String?,
                                 dstNotebookName: String?, dstIsLinkedOrFake: Boolean, dstLinkedNotebookGuid: String?) {
        // Only the guids are passed; their order follows HashMap iteration, not list position.
        val t = MoveNotesAsyncTask(this, srcAccount, dstAccount, ArrayList(noteGuids.values),
                srcIsLinked, dstNotebookGuidOrFakerGuid, dstNotebookName, dstIsLinkedOrFake,
                dstLinkedNotebookGuid)
        t.executeMultiNoteTask()
    }

    /**
     * Ignored once detached. Message 7 is handled on the main looper.
     */
    override fun onShortcutsChanged() {
        if (isAttachedToActivity) {
            setForceProgress(false)
            uiHandler.sendEmptyMessage(7)
        }

    }

    open fun openTaskHome2() {
        // Acts only on tablets hosted by TabletMainActivity.
        if (adapter != null && TabletDetector.isTablet2()) {
            val activity = mActivity
            if (activity is TabletMainActivity) {
                if (activity.isTopLevelLandscape()) {
                    val guid2: String? = adapter!!.getNoteGuid(0)

                    val intent = Intent(appContext, TaskHomeActivity::class.java)
                            .putExtra("FRAGMENT_ID", 300)
                    if (!TextUtils.isEmpty(storeUrl)) {
                        intent.putExtra("NOTE_STOREURL", storeUrl)
                    }

                    // Without a first note or list view, task home opens directly; otherwise the
                    // first row is selected, unless action mode is active.
                    if (guid2 == null || getListView() == null) {
                        openTaskHome()
                    } else {
                        selectedPosition = -1
                        onPullRefreshChanged(true)
                        if (!isActionModeActive()) {
                            setSelectedItem(0, guid2)
                            bindItemView(0, mListView)
                        }
                    }
                } else if (activity.getTopContainerNum() == 1 && activity.isSingleNoteShowing() && adapter!!.getNoteGuid(0) == null) {
                    openTaskHome()
                }

                // Runs in both the landscape and the portrait branch.
                activity.restoreDrawerIfOpened()
            }

        }
    }


    protected open fun onNoteListUpdated(noteCursorHelper: NoteCursorList, updLocation: Int, updGuid: String?) {
        // Reminder action mode is not treated as multi-select, so its selections are not re-keyed
        // here.
        val iAmMulti = isActionModeActive() && !this.remindersActionMode
        if (indexCallback != null) {
            RowPositionTask(this, indexCallback!!, noteCursorHelper, updLocation, updGuid, iAmMulti).start()
        }
        if ((isShowSelection || selectedNotes.size > 0) && updGuid != null) {
            // An empty list leaves nothing to select, so selection state is cleared on the main
            // thread and the outward search is skipped.
            if (adapter!!.getCount() < 1) {
                uiHandler.post {
                    LOG65.debug("noteListUpdated - mEntityHelper.getCount() is 0; calling finishActivity()", null)
                    selectedPosition = -1
                    selectedGuid = null
                    selectedNotes.clear()
                }
                return
            }
            val updCount = adapter!!.getCount()
            var gidfinally = -1
            // search outward from the updated location for the note's current position
            if (updCount >= 1) {
                val guidUpdCount: Int
                // Clamps the start into [0, updCount - 1] so a stale location from before rows
                // were removed still starts inside the list.
                if (updLocation < 0) {
                    guidUpdCount = 0
                } else if (updLocation >= updCount) {
                    guidUpdCount = updCount - 1
                } else {
                    guidUpdCount = updLocation
                }
                var i = 0

                // Searches outward from the clamped start, checking start-i and then start+i, so
                // the nearest match wins and the lower row wins a tie. For example, with 10 rows
                // and updLocation 5 the order is 5, 4, 6, 3, 7 and so on; with updLocation 12 the
                // search starts at row 9.
                while (true) {
                    val idx_minus = guidUpdCount - i

                    // Stops only once both directions have run past the ends; until then an index
                    // that is out of range on one side is skipped, not treated as the end.
                    if (idx_minus < 0 && guidUpdCount + i > updCount) {
                        break
                    }
                    if (idx_minus >= 0 && updGuid == adapter!!.getNoteGuid(idx_minus)) {
                        gidfinally = idx_minus
                        break
                    }
                    // At i == 0 both sides would be the same row, so only the lower check runs.
                    if (i > 0) {
                        val idx_plus = guidUpdCount + i
                        if (idx_plus < updCount && updGuid == adapter!!.getNoteGuid(idx_plus)) {
                            gidfinally = idx_plus
                            break
                        }
                    }
                    i++
                }
            }
            // The updated note is no longer in the list. Multi-select drops its stale position
            // key; single selection falls back to the old position, capped at the last row. For
            // example, with 4 rows and selectedPosition 6, row 3 is bound.
            if (gidfinally < 0) {
                if (iAmMulti) {
                    selectedNotes.remove(updLocation)
                    updateActionModeTitle()
                } else {
                    // default to the closest position available
                    val defaultIdx = if (selectedPosition >= adapter!!.getCount()) adapter!!.getCount() - 1 else selectedPosition
                    selectedPosition = -1
                    selectedGuid = null
                    uiHandler.post {
                        bindItemView(defaultIdx, null)
                        scrollToSelectedPosition()
                    }
                }
            } else if (gidfinally != updLocation) {
                if (iAmMulti) {
                    selectedNotes.remove(updLocation)
                    selectedNotes.put(gidfinally, updGuid)
                    updateActionModeTitle()
                } else {
                    setSelectedItem(gidfinally, updGuid)
                    scrollToSelectedPosition()
                }
            }
        }
        // The offline-notebook upsell appears at most once. It is shown only for the notebook guid
        // stored in preferences, only when that notebook is not offline and the network is
        // reachable, and the shown flag is set right after the dialog.
        val guid = getActiveNotebookGuid()
        if (guid != null && Global.features().isEnabled(FeatureToggles.Feature2.OFFLINE_NOTEBOOK, getAccount())) {
            if (!PreferenceRegistry.offlineNbUpsellOnNbOpenShown.value() && guid == PreferenceRegistry.nbGuidForOfflineNbUpsell.value() && !notebookOffline && !NetworkUtils.isNetworkUnreachable(mActivity)) {
                betterShowDialog(2132)
                PreferenceRegistry.offlineNbUpsellOnNbOpenShown.setValue(true)
            }
        }
    }


    /**
     * Starts the account sync before arming the refresh timeout. RefreshTask runs on its own
     * thread, off the main thread.
     */
    override fun startRefresh() {
        startManualSyncWithAccount()
        scheduleRefreshTimeout()
        MessageManager.getInstance().refresh()
        Thread(RefreshTask(this)).start()
        handleDrawerNoteList()
    }

    companion object {

        internal val LOG65 = Logger2.create(NoteListFragment::class.java)

        internal var loadingInProgress: Boolean = false
    }
}
