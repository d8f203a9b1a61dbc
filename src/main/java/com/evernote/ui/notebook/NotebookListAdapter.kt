/*
 * Binds a cursor of notebook rows to list item views in three selection modes (online, offline and
 * reminder). Each row can become a section header, a stack header, a collapsed placeholder, or a
 * plain or owned notebook row. getView moves the cursor and picks getPlainItemView or
 * getOwnedItemView by fragment type or cursor type; both call getSortedViewItem (or
 * getSortedViewItem2 when filter headers are on) and handleStacks to inflate a layout tagged with
 * a fresh NotebookEntry, then fill it from the cursor. Click listeners read that tag back and pass
 * actions to the NotebookFragment or NotebookListPageFragment, whose stack names, notification
 * levels, offline toggles and sync times act as shared state. Sizes, recent editors and offline
 * progress load off the main thread, and swapCursor and notifyDataSetChanged also start a
 * trash-count check.
 */
package com.evernote.ui.notebook

import com.evernote.ui.avatar.RecipientEntry
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.database.MergeCursor
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.PreferenceRegistry
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.asynctask.AsyncTaskWorker
import com.evernote.asynctask.GenericAsyncTask
import com.evernote.client.Account
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.notebook.NotebookQuery.NotebookInfo as NotebookEntry
import com.evernote.ui.notebook.NotebookQuery.NotebookCursorResult
import com.evernote.ui.phone.DrawerNoteListActivity
import com.evernote.ui.widget.SwitchCompatFix
import com.evernote.ui.widget.ViewPresenceLayout
import com.evernote.util.ActivityUtils
import com.evernote.util.TabletDetector
import com.evernote.util.ViewUtils
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import logging.Logger2
import io.reactivex.observers.DisposableObserver as BaseDisposableObserver
import selection.LastSelectedNotebook
import app.sharing.model.NotificationLevel
import app.sharing.model.SharePrivilege
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * The initializer dereferences activity and cursorData with !!, and refreshTrashState dereferences
 * the fragment, so construction throws if any of the three is null. Implements
 * ViewPresenceLayout.ViewerListener because getView registers this adapter as the owner of every
 * presence layout it finds.
 */
open class NotebookListAdapter(activity: EvernoteFragmentActivity?, fragment: NotebookFragment?, listFragment: NotebookListPageFragment?, cursorData: NotebookCursorResult?, mainFragmentType: Int, viewMode: Int, showFilterHeaders: Boolean) : BaseAdapter(), ViewPresenceLayout.ViewerListener {
    /**
     * Set after the first NullPointerException caught while binding over a MergeCursor, so
     * onAccountUpdated is called once per cursor; swapCursor clears it for the next cursor.
     */
    private var mMergeCursorWarned = false
    /**
     * Last viewMode passed to updateViewTypeCount. In getSortedViewItem, 3 switches to section
     * headers taken from column 4, and 1 sends owned and linked rows through handleStacks.
     */
    private var mViewMode = 0
    /**
     * Returned by getViewTypeCount and computed in updateViewTypeCount; it must stay above every
     * value getItemViewType returns (0, or 1 for the footer).
     */
    private var mViewTypeCount = 0
    /**
     * Held only by swapCursor, so closing the old cursor and installing the new one happen as one
     * step between concurrent swapCursor callers.
     */
    private val mCursorLock = Any()

    /**
     * Last trash count read for fragment type 2 through getCount(false); -1 means not read yet.
     * Volatile because refreshTrashState reads and writes it on a new worker thread each time.
     */
    @Volatile
    protected var mCachedCountA = -1

    /**
     * Same role as mCachedCountA for fragment type 1, read through getCount(true).
     */
    @Volatile
    protected var mCachedCountB = -1

    /**
     * Runs the recent-editor lookups started by fillPresenceView. Core and maximum size both equal
     * CPU_COUNT, and the unbounded LinkedBlockingQueue holds lookups waiting for a thread.
     * WORK_QUEUE lives in the companion object, so executors of all adapter instances take work
     * from that one queue object.
     */
    internal var mExecutor: ThreadPoolExecutor = ThreadPoolExecutor(
            CPU_COUNT,
            CPU_COUNT, 1L,
            KEEP_ALIVE_UNIT,
            WORK_QUEUE)

    /**
     * Opens DrawerNoteListActivity for a stack. It reads column 10, the column handleStacks treats
     * as the stack name, from the cursor's current row. It passes that value as both NAME and KEY
     * with FILTER_BY 5, and IS_BUSINESS_STACK is true when the cursor data counts any business
     * rows. inflateRowView attaches it only to footer layouts.
     */
    private val mFooterClickListener = View.OnClickListener { v ->
        val name = mCursorData!!.cursor.getString(10)
        val intent = Intent()
        intent.putExtra("NAME", name)
        intent.putExtra("KEY", name)
        intent.putExtra("FILTER_BY", 5)
        intent.putExtra("IS_BUSINESS_STACK", mCursorData!!.businessCount > 0)
        intent.setClass(mActivity, DrawerNoteListActivity::class.java)
        mFragment!!.launchIntentForResult(intent, -1)
    }
    /**
     * bindActionIcons attaches this to both the option and share icons and tags each with the
     * row's NotebookEntry, which is turned into a filter state for the context menu.
     */
    private val mOptionClickListener = View.OnClickListener { v ->
        val entry = v.tag as NotebookEntry
        mListFragment!!.showContextMenuFor(entry.toFilterState())
    }
    /**
     * A long press on a notebook row or a stack header bar opens the same context menu; returning
     * true consumes the event so no click follows it.
     */
    private val mLongClickListener = View.OnLongClickListener { v -> // trigger context menu
        val entry = v.tag as NotebookEntry
        mListFragment!!.showContextMenuFor(entry.toFilterState())
        true
    }
    /**
     * A row click hands the entry's filter state to the list fragment, which decides what opening
     * the notebook means.
     */
    private val mItemClickListener = View.OnClickListener { v ->
        val entry = v.tag as NotebookEntry
        mListFragment!!.handleClick(entry.toFilterState())
    }
    /**
     * savedStackNames holds the collapsed stacks, because handleStacks treats a contained name as
     * collapsed. This listener flips the tapped stack between collapsed and expanded and rebinds
     * every row. The initializer adds every stack from stackCounts, so stacks start collapsed.
     */
    private val mStackToggleListener = View.OnClickListener { v ->
        val entry = v.tag as NotebookEntry
        if (mFragment!!.savedStackNames!!.contains(entry.stack)) {
            mFragment!!.savedStackNames!!.remove(entry.stack)
        } else {
            mFragment!!.savedStackNames!!.add(entry.stack)
        }
        notifyDataSetChanged()
    }
    /**
     * Toggles reminders for a notebook. A level already edited in this session, held by the
     * fragment, wins over the subscriptionSettings the cursor stored. NONE becomes NOTIFICATION
     * and any other level removes the subscription. Example: stored EMAIL_AND_NOTIFICATION with no
     * edit leads to removeSubscription; stored NONE but edited to NOTIFICATION also leads to
     * removeSubscription.
     */
    private val mReminderClickListener = View.OnClickListener { view ->
        val entry = view.tag as NotebookEntry
        val frag = mFragment
        // getSyncModeFor returns null when the mode has not been edited.
        var curMode = frag!!.getNotificationLevel(entry.guid)
        if (curMode == null) { // Before edit, use stored value.
            curMode = entry.subscriptionSettings
        }
        if (curMode == NotificationLevel.NONE) {
            frag.setNotificationLevel(entry.guid, NotificationLevel.NOTIFICATION)
        } else {
            frag.removeSubscription(entry.guid)
        }
        // The rebind lets bindReminderView pick up the new level through getNotificationLevel in
        // getPlainItemView and getOwnedItemView; the toolbar is then refreshed.
        notifyDataSetChanged()
        frag.refreshToolbarMenu()
    }
    /**
     * Toggles email digests for one notebook. A REVOKED notebook ignores the tap. While digests
     * are off for the account, a tap only starts one EmailDigestAsyncTask, remembering the tapped
     * notebook, and changes no level; further taps do nothing while that task is stored. Once
     * digests are on, the level flips between EMAIL_AND_NOTIFICATION and NOTIFICATION on both the
     * entry and the fragment.
     */
    private val mSubscriptionClickListener = View.OnClickListener { view ->
        val entry = view.tag as NotebookEntry
        val privilege = entry.syncMode
        if (privilege == SharePrivilege.REVOKED) {
            // User doesn't have privileges to see or edit subscription status.
            return@OnClickListener
        }
        val frag = mFragment!!
        // The account-level digest flag is re-read from account info only while the fragment has
        // an activity; otherwise the flag last stored on the fragment decides.
        if (frag.mActivity != null) {
            frag.emailDigestEnabled = frag.account.info().isEmailDigestEnabled()
        }
        if (!frag.emailDigestEnabled) {
            // Fetch initial email digest toggle state.
            if (frag.emailDigestTask == null) {
                frag.selectedNotebook = entry.toFilterState()
                val task = frag.EmailDigestAsyncTask(Evernote.getAppContext(), frag.account.info())
                frag.emailDigestTask = task
                task.execute(true)
            }
            return@OnClickListener
        }
        // Disable or enable email digests.
        val curMode = entry.subscriptionSettings
        if (curMode == NotificationLevel.EMAIL_AND_NOTIFICATION) { // Email digests were on, turn them off.
            entry.subscriptionSettings = NotificationLevel.NOTIFICATION
            frag.setNotificationLevel(entry.guid, NotificationLevel.NOTIFICATION)
        } else {
            entry.subscriptionSettings = NotificationLevel.EMAIL_AND_NOTIFICATION
            frag.setNotificationLevel(entry.guid, NotificationLevel.EMAIL_AND_NOTIFICATION)
        }
        notifyDataSetChanged()
        mFragment!!.refreshToolbarMenu()
    }
    /**
     * Offline switch changes go to the fragment, together with a flag that is true for linked or
     * business notebooks. The binders remove this listener before calling setChecked, so only the
     * user's own changes reach it.
     */
    private val mOfflineCheckedListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        val entry = buttonView.tag as NotebookEntry
        mFragment!!.onOfflineSwitched(entry.guid, isChecked, entry.isLinked || entry.isBusiness)
        mFragment!!.refreshToolbarMenu()
    }

    protected lateinit var mActivity: EvernoteFragmentActivity
    protected lateinit var mAccount: Account
    private lateinit var mContext: Context
    protected var mFragment: NotebookFragment? = null
    private var mShowFilterHeaders = false
    private var mHasBusinessName = false
    private var mBusinessName: String? = null
    protected var mListFragment: NotebookListPageFragment? = null
    protected var mMainFragmentType = 0
    protected var mCursorData: NotebookCursorResult? = null
    private lateinit var mInflater: LayoutInflater
    /**
     * Reminder status labels indexed by NotificationLevel.value. The constructor fills slots for
     * NONE, NOTIFICATION and EMAIL_AND_NOTIFICATION, so their values must fall in 0..2 for this
     * size-3 array.
     */
    protected var mStatusLabels = arrayOfNulls<String>(3)
    /**
     * Minimum list width in pixels, from min_tablet_width_special_list_item; the initializer
     * compares the list fragment's last width against it to set mIsWideScreen.
     */
    private var mMinWidthPx = 0
    private var mActiveColor = 0
    private var mInactiveColor = 0
    private val mEmailsOffLabel: String?
    private val mEmailsOnLabel: String?
    private var mUseCompactLayout = false
    /**
     * True when the list fragment exists and its last width exceeds mMinWidthPx; it is computed
     * once in the initializer and logged there.
     */
    private var mIsWideScreen = false

    /**
     * The order matters. mShowFilterHeaders, mHasBusinessName and mMainFragmentType are set before
     * updateViewTypeCount, which reads all three, and mFragment and mAccount are set before
     * refreshTrashState at the end.
     */
    init {
        mActivity = activity!!
        ComponentLocator.find(mActivity, PluralFormatterProvider::class.java).getFormatter()
        mAccount = mActivity.account
        mContext = Evernote.getAppContext()
        mFragment = fragment
        mShowFilterHeaders = showFilterHeaders
        // The business name is read only for business accounts; getSortedViewItem2 uses it as the
        // header text of business sections.
        mHasBusinessName = mAccount.info().hasBusiness()
        if (mHasBusinessName) {
            mBusinessName = mAccount.info().businessName
        }
        mListFragment = listFragment
        mMainFragmentType = mainFragmentType
        updateViewTypeCount(viewMode)
        mCursorData = cursorData
        // Inflating through a ContextThemeWrapper applies SwitchCompatStyle to every row layout
        // this adapter creates, including the offline switch.
        val cwr = ContextThemeWrapper(mActivity, R.style.SwitchCompatStyle)
        mInflater = cwr.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mStatusLabels[NotificationLevel.NONE.value] = mActivity.getString(R.string.reminder_none)
        mStatusLabels[NotificationLevel.NOTIFICATION.value] = mActivity.getString(R.string.reminder_notifications_only)
        mStatusLabels[NotificationLevel.EMAIL_AND_NOTIFICATION.value] = mActivity.getString(R.string.reminder_notifications_emails)
        val res = mContext.resources
        mMinWidthPx = mActivity.resources.getDimension(R.dimen.min_tablet_width_special_list_item).toInt()
        mActiveColor = res.getColor(R.color.active)
        mInactiveColor = res.getColor(R.color.inactive)
        mEmailsOffLabel = res.getString(R.string.reminder_emails_off)
        mEmailsOnLabel = res.getString(R.string.reminder_emails_on)
        // The compact layout (a tablet in landscape) hides the share-name subtitle in bindSubtitle
        // and getOwnedItemView; onConfigurationChanged recomputes it.
        mUseCompactLayout = TabletDetector.isTablet() && ActivityUtils.isLandscape(activity.applicationContext)
        // Every stack listed in the result starts in savedStackNames, which handleStacks reads as
        // collapsed, so the list first shows stack headers only.
        val stackCounts = cursorData!!.stackCounts
        if (stackCounts != null) {
            fragment!!.savedStackNames!!.addAll(stackCounts.keys)
        }

        // grid mode: take into account the width of each special list item
        mIsWideScreen = (mListFragment != null
                && mListFragment!!.lastWidth > mMinWidthPx)
        LOG.debug("NotebookListAdapter - mIsWideScreen = $mIsWideScreen", null)
        // Starts the first trash-count check; it needs mFragment, mAccount and mMainFragmentType,
        // all set above.
        refreshTrashState()
    }

    /**
     * Shows a notebook's size text. A value cached in the fragment, where -1 means none, is shown
     * at once. Otherwise the view stays invisible, and unless the notebook is linked or business
     * with NONE or REVOKED privilege, a background task computes the value through the account's
     * notebooks, caches it in the fragment's syncTimes and shows it through formatSize.
     */
    private fun bindNotebookSize(nbParentView: ViewGroup, notebook: NotebookEntry) {
        val nbSizeView = nbParentView.findViewById<TextView>(R.id.nb_size)
        // The view starts hidden so a recycled view never shows the previous notebook's size while
        // the new one loads.
        nbSizeView.visibility = View.INVISIBLE
        val nbGuid = notebook.guid
        val syncTimePref = mFragment!!.getSyncTime(nbGuid)
        if (syncTimePref != -1L) {
            nbSizeView.text = formatSize(syncTimePref)
            nbSizeView.visibility = View.VISIBLE
            return
        }
        val isBusiness = notebook.isLinked || notebook.isBusiness

        // If it's a linked notebook and they don't have any privileges to see what's in the
        // notebook, don't bind the size.
        var bindSize = true
        if (isBusiness) {
            val priv = notebook.syncMode
            if (priv == SharePrivilege.NONE || priv == SharePrivilege.REVOKED) {
                bindSize = false
            }
        }
        // A weak reference keeps the pending task from holding the row view; if the view has been
        // collected, the result is only cached.
        val nbSizeWr = WeakReference(nbSizeView)
        if (bindSize) {
            // The view is tagged with the guid it is loading for. onCompleted writes only while
            // the tag still matches, because the view may be bound to another notebook by the time
            // the task ends.
            nbSizeView.tag = nbGuid
            GenericAsyncTask(object : AsyncTaskWorker<Any?> {
                private var calculatedSize: Long = 0
                override fun onStarted() {}
                override fun call(): Any? {
                    val prefValue = mFragment!!.getSyncTime(nbGuid)
                    if (prefValue != -1L) {
                        calculatedSize = prefValue
                    }
                    calculatedSize = mAccount.notebooks().getNotebookOrder(nbGuid, isBusiness)
                    return null
                }

                override fun onCompleted(exception: Exception?, o: Any?) {
                    if (exception != null) {
                        LOG.error("", exception)
                        return
                    }
                    // no size yet
                    if (calculatedSize == -1L) {
                        return
                    }
                    // Caching under a lock on syncTimes lets later binds of this notebook take the
                    // fast path above, even when this view has been reused.
                    synchronized(mFragment!!.syncTimes) { mFragment!!.syncTimes.putLong(nbGuid, calculatedSize) }
                    val sizeView = nbSizeWr.get() ?: return
                    if (nbGuid == sizeView.tag) {
                        sizeView.text = formatSize(calculatedSize)
                        sizeView.visibility = View.VISIBLE
                    }
                }
            }).execute(null)
        }
    }

    /**
     * Shows the notebook's share name under the title unless the name is empty or the compact
     * layout is active, in which case the subtitle is hidden. A null subTitle does nothing; a
     * non-null one requires a non-null notebook.
     */
    private fun bindSubtitle(subTitle: TextView?, notebook: NotebookEntry?, visibility: Boolean, syncView: TextView?) {
        if (subTitle != null) {
            if (!TextUtils.isEmpty(notebook!!.shareName) && !mUseCompactLayout) {
                subTitle.text = notebook.shareName
                subTitle.visibility = View.VISIBLE
                if (visibility) {
                    syncView?.text = syncView?.text
                }
            } else {
                subTitle.visibility = View.GONE
            }
        }
    }

    /**
     * Reads the trash count on a new thread for fragment types 2 and 1, and repaints only when the
     * count crosses between zero and non-zero. Example: cached -1 and count 0 gives no repaint,
     * since the count is 0 and the cache is at most 0. Cached 0 and count 4 repaints. Cached 4 and
     * count 7 does not, as both are positive. Other fragment types never repaint.
     */
    private fun refreshTrashState() {
        // Nothing runs while the fragment's action mode is active, so the cached counts are not
        // updated then either.
        if (mFragment!!.isActionModeActive()) {
            return
        }
        Thread(object : Runnable {
            override fun run() {
                var sameState = true
                if (mMainFragmentType == 2) {
                    val count = mAccount.trash().getCount(false)
                    if (count != mCachedCountA) {
                        // repaint only when the count changes between zero and nonzero
                        sameState = count > 0 && mCachedCountA > 0 || count == 0 && mCachedCountA <= 0
                        mCachedCountA = count
                    }
                } else if (mMainFragmentType == 1) {
                    val count = mAccount.trash().getCount(true)
                    if (count != mCachedCountB) {
                        // repaint only when the count changes between zero and nonzero
                        sameState = count > 0 && mCachedCountB > 0 || count == 0 && mCachedCountB <= 0
                        mCachedCountB = count
                    }
                }
                if (!sameState) {
                    LOG.debug("Trash state changed, repaint notebook list", null)
                    // The repaint is posted to the UI thread. It calls super because this class's
                    // notifyDataSetChanged would call refreshTrashState again and start another
                    // thread.
                    mActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            super@NotebookListAdapter.notifyDataSetChanged()
                        }
                    })
                }
            }
        }).start()
    }

    /**
     * Sets the reminder icon, label color and text for the entry's subscription level. For any
     * level other than NONE, a grandchild layout also shows the email-digest status text and icon,
     * both tagged with the entry and wired to mSubscriptionClickListener. The layout must contain
     * all four views, and subscriptionSettings must not be null.
     */
    private fun bindReminderView(parent: ViewGroup, notebook: NotebookEntry, hasGrandchildLayout: Boolean) {
        val reminderIcon = parent.findViewById<ImageView>(R.id.reminder_icon)
        val reminderStatus = parent.findViewById<TextView>(R.id.reminder_status)
        val subscriptionStatus = parent.findViewById<TextView>(R.id.subscription_status)
        val subscriptionIcon = parent.findViewById<TextView>(R.id.subscription_icon)
        reminderIcon.setOnClickListener(mReminderClickListener)
        reminderIcon.tag = notebook
        val state = notebook.subscriptionSettings
        if (state == NotificationLevel.NONE) {
            reminderIcon.setImageResource(R.drawable.ic_notebook_reminder)
            reminderStatus.setTextColor(mInactiveColor)
            subscriptionStatus.visibility = View.GONE
            subscriptionIcon.visibility = View.GONE
        } else {
            reminderIcon.setImageResource(R.drawable.ic_notebook_reminder_green)
            reminderStatus.setTextColor(mActiveColor)
            if (hasGrandchildLayout) {
                subscriptionStatus.visibility = View.VISIBLE
                subscriptionIcon.visibility = View.VISIBLE
                if (state == NotificationLevel.EMAIL_AND_NOTIFICATION) {
                    subscriptionStatus.text = mEmailsOnLabel
                    subscriptionStatus.setTextColor(mActiveColor)
                    subscriptionIcon.setTextColor(mActiveColor)
                } else {
                    subscriptionStatus.text = mEmailsOffLabel
                    subscriptionStatus.setTextColor(mInactiveColor)
                    subscriptionIcon.setTextColor(mInactiveColor)
                }
                // Both the status text and the icon toggle the subscription.
                subscriptionStatus.tag = notebook
                subscriptionStatus.setOnClickListener(mSubscriptionClickListener)
                subscriptionIcon.tag = notebook
                subscriptionIcon.setOnClickListener(mSubscriptionClickListener)
            } else {
                subscriptionStatus.visibility = View.GONE
                subscriptionIcon.visibility = View.GONE
            }
        }
        // The label index is NotificationLevel.value; see mStatusLabels for its range.
        reminderStatus.text = mStatusLabels.get(state!!.value)
    }

    /**
     * Compares a recycled entry's type with the plain-row type of the current mode: 1 for online,
     * 3 for offline, 2 for reminder. A match resets the entry and returns false; a mismatch
     * returns true and leaves the entry as it is. A mode outside the three returns false. Callers
     * in this class use only the reset side effect.
     */
    private fun shouldHideItem(cachedItem: NotebookEntry?): Boolean {
        val selectionMode = mFragment!!.selectionMode
        if (selectionMode == ONLINE_MODE_SELECTED) {
            return if (cachedItem!!.type != 1) {
                true
            } else {
                cachedItem.reset()
                false
            }
        } else if (selectionMode == OFFLINE_MODE_SELECTED) {
            return if (cachedItem!!.type != 3) {
                true
            } else {
                cachedItem.reset()
                false
            }
        } else if (selectionMode == REMINDER_MODE_SELECTED) {
            return if (cachedItem!!.type != 2) {
                true
            } else {
                cachedItem.reset()
                false
            }
        }
        return false
    }

    /**
     * Binds a row through the simple populate path; getView uses it for fragment type 1 and for
     * cursor types other than 1 and 2. getSortedViewItem supplies a new tagged layout, the tag is
     * filled from the cursor, and a pending notification level from the fragment overrides the
     * stored one. The steps after that depend on the mode: subtitle, note count and presence in
     * online and offline, action icons and clicks in online, switch and size in offline, reminder
     * views in reminder.
     */
    private fun getPlainItemView(convertView: View?, cursor: Cursor, position: Int, parent: ViewGroup?, hasGrandchildLayout: Boolean): View? {
        val itemView = getSortedViewItem(convertView as ViewGroup?, cursor, position, parent, true)
        // A null layout, from a failed cursor move, returns the old view, which can itself be
        // null; getView then falls back to an empty null_item.
        if (itemView == null) {
            return convertView
        }
        val cachedItem = itemView.tag as NotebookEntry
        val notebook = mAccount.notebooks().populateNotebookInfoSimple(cursor, cachedItem, hasGrandchildLayout)
        val test = mFragment!!.getNotificationLevel(notebook.guid)
        if (test != null) {
            notebook.subscriptionSettings = test
        }

        applyInfoAreaPadding(itemView, notebook)

        // Collapsed stack rows have no further details.
        if (notebook.isStack && mFragment!!.savedStackNames!!.contains(notebook.stack)) {
            return itemView
        }
        val title = itemView.findViewById<TextView>(R.id.title)
        title.text = notebook.name
        val privilege = notebook.syncMode
        // Offline state: REVOKED is always false; otherwise ALL counts as offline, and a pending
        // toggle held by the fragment for this guid wins. Example: privilege META with a pending
        // toggle of true gives true.
        var isOffline: Boolean
        if (privilege != SharePrivilege.REVOKED) {
            isOffline = privilege == SharePrivilege.ALL
            val nbSynced = mFragment!!.getOfflineToggle(notebook.guid, true)
            if (nbSynced != null) {
                isOffline = nbSynced
            }
        } else {
            isOffline = false
        }
        val noteCount = itemView.findViewById<TextView>(R.id.note_count)
        if (isMode(ONLINE_MODE_SELECTED, OFFLINE_MODE_SELECTED)) {
            val subTitle = itemView.findViewById<TextView>(R.id.owner)
            if (subTitle != null) {
                if (TabletDetector.isTablet()) {
                    subTitle.setTextSize(16f)
                }
                bindSubtitle(subTitle, notebook, false, noteCount)
            }
            if (noteCount != null) {
                // Column 3 is read as the note count.
                noteCount.text = cursor.getInt(3).toString()
                noteCount.visibility = View.VISIBLE
            }
            fillPresenceView(notebook, itemView, false)
        }
        // Passing the same mode twice makes isMode test that single mode.
        if (isMode(ONLINE_MODE_SELECTED, ONLINE_MODE_SELECTED)) {
            bindActionIcons(itemView, notebook)
            bindOfflineStatus(itemView, notebook.syncMode == SharePrivilege.ALL, notebook)
            itemView.setOnClickListener(mItemClickListener)
            itemView.setOnLongClickListener(mLongClickListener)
        } else if (isMode(OFFLINE_MODE_SELECTED, OFFLINE_MODE_SELECTED)) {
            bindOfflineStatus(itemView, false, null)
            val offlineSwitch = itemView.findViewById<SwitchCompatFix>(R.id.offline_switch)
            offlineSwitch.tag = notebook
            offlineSwitch.setOnCheckedChangeListener(null) // Don't let this trigger our event handler
            if (notebook.syncMode != SharePrivilege.REVOKED) {
                offlineSwitch.isEnabled = true
                offlineSwitch.setChecked(isOffline, false)
                offlineSwitch.setOnCheckedChangeListener(mOfflineCheckedListener)
            } else {
                offlineSwitch.isEnabled = false
            }
            bindNotebookSize(itemView, notebook)
        } else if (isMode(REMINDER_MODE_SELECTED, REMINDER_MODE_SELECTED)) {
            // A column 0 value of 3 selects the grandchild reminder layout, which shows the
            // email-digest controls in bindReminderView.
            val isBusinessType = cursor.getInt(0) == 3
            bindReminderView(itemView, notebook, isBusinessType)
            bindOfflineStatus(itemView, false, null)
        }
        // The row is highlighted only when the business flag of the pending shared notebook equals
        // isBusinessRow; see updateSelection.
        updateSelection(itemView, notebook.guid, notebook.isBusinessRow)
        return itemView
    }

    /**
     * Binds an owned or linked notebook row. Reused views are filled with the data at the
     * cursor position.
     */
    private fun getOwnedItemView(convertView: View?, cursor: Cursor, position: Int, parent: ViewGroup?, hasGrandchildLayout: Boolean): View? {
        @Suppress("NAME_SHADOWING") var convertView = convertView
        try {
            // A placeholder view from an earlier failure is not reused.
            if (convertView != null && convertView.tag is Boolean && !(convertView.tag as Boolean)) {
                // Dropping the placeholder makes getSortedViewItem treat this row as having no
                // recycled view.
                convertView = null
            }
            // Column 0 is the cursor type; below, 1 is treated as owned and any other value as
            // linked.
            val cursorType = cursor.getInt(0)
            // In reminder mode, rows of type 1 without the grandchild layout become an empty
            // null_item tagged with a type-4 business-group entry, and no notebook data is bound.
            if (!hasGrandchildLayout && isMode(REMINDER_MODE_SELECTED, REMINDER_MODE_SELECTED) && cursorType == 1) {
                val emptyEntry = NotebookEntry()
                val emptyView = mInflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                emptyEntry.isBusinessGroup = true
                emptyEntry.type = 4
                emptyView.tag = emptyEntry
                return emptyView
            }
            val itemView = getSortedViewItem(convertView as ViewGroup?, cursor, position, parent, false)
            if (itemView == null) {
                return convertView
            }
            val cachedItem = itemView.tag as NotebookEntry
            val notebook = mAccount.notebooks().populateNotebookInfo(cursor, cachedItem, hasGrandchildLayout)
            val test = mFragment!!.getNotificationLevel(notebook.guid)
            if (test != null) {
                notebook.subscriptionSettings = test
            }

            applyInfoAreaPadding(itemView, notebook)

            // Collapsed stack rows have no further details.
            if (notebook.isStack && mFragment!!.savedStackNames!!.contains(notebook.stack)) {
                return itemView
            }
            // A pending offline toggle held by the fragment overrides the state derived below.
            val pendingOffline = mFragment!!.getOfflineToggle(notebook.guid, notebook.isLinked)
            var isOffline: Boolean
            var isRevoked = false
            // Owned rows use the stored offline flag. Linked rows are offline only with ALL
            // privilege, and REVOKED also marks the switch to be disabled later. Example: a linked
            // notebook with META and no pending toggle shows off with an enabled switch.
            if (cursorType == 1) { // item is owned
                isOffline = notebook.isOffline
            } else { // item is linked
                val priv = notebook.syncMode
                if (priv == SharePrivilege.ALL) {
                    isOffline = true
                } else if (priv == SharePrivilege.REVOKED) {
                    isRevoked = true
                    isOffline = false
                } else {
                    isOffline = false
                }
            }
            if (pendingOffline != null) {
                isOffline = pendingOffline
            }

            val title = itemView.findViewById<TextView>(R.id.title)
            val noteCount = itemView.findViewById<TextView>(R.id.note_count)
            title.text = notebook.name

            // Text of the notebook becomes green if it is the last selected notebook
            if (notebook.guid.equals(LastSelectedNotebook.getGuid())) {
                title.setTextColor(title.resources.getColor(R.color.new_evernote_green))
            } else {
                title.setTextColor(title.resources.getColor(R.color.gray_33))
            }
            var subTitle: TextView?
            if (!hasGrandchildLayout && !isMode(ONLINE_MODE_SELECTED, OFFLINE_MODE_SELECTED)) {
                // This branch is reached only in reminder mode without the grandchild layout; no
                // subtitle, note count or offline icon is bound there.
                subTitle = null
            } else {
                if (isMode(ONLINE_MODE_SELECTED, ONLINE_MODE_SELECTED)) {
                    bindActionIcons(itemView, notebook)
                }

                // Note count is not synced for linked notebooks without full privileges
                val priv = notebook.syncMode
                val noteCounText: String
                if (notebook.isLinked && priv != SharePrivilege.ALL && priv != SharePrivilege.META) {
                    noteCounText = mContext.resources.getString(R.string.not_synced)
                } else {
                    noteCounText = cursor.getInt(3).toString()
                    // Presence is filled only when the count is synced. The share icon may appear
                    // for shared owned rows and for every type-2 row when nobody is shown.
                    fillPresenceView(notebook, itemView, cursorType == 1 && notebook.isShared || cursorType == 2)
                }
                noteCount?.text = noteCounText
                // Offline listings show the switch instead, so the icon, size and divider are
                // hidden.
                if (mFragment!!.selectionMode != OFFLINE_MODE_SELECTED) {
                    if (!notebook.isLinked) { // not linked notebook
                        bindOfflineStatus(itemView, notebook.isOffline, notebook)
                    } else { // linked notebook
                        bindOfflineStatus(itemView, notebook.syncMode == SharePrivilege.ALL, notebook)
                    }
                } else { // Disable offline icon and nb_size for offline listing
                    bindOfflineStatus(itemView, false, null)
                }
                subTitle = itemView.findViewById(R.id.owner)
                if (TabletDetector.isTablet()) {
                    subTitle!!.setTextSize(16f)
                }
            }
            // Non-online modes without the grandchild layout get the offline switch or the
            // reminder views. All other rows get the subtitle and row click handlers.
            if (!isMode(ONLINE_MODE_SELECTED, ONLINE_MODE_SELECTED) && !hasGrandchildLayout) {
                val selectionMode = mFragment!!.selectionMode
                if (selectionMode == OFFLINE_MODE_SELECTED) {
                    val offlineSwitch = itemView.findViewById<SwitchCompatFix>(R.id.offline_switch)
                    offlineSwitch.tag = notebook
                    offlineSwitch.setOnCheckedChangeListener(null) // Don't let this trigger our event handler
                    // A revoked notebook gets a disabled switch with no listener attached.
                    if (!isRevoked) {
                        offlineSwitch.isEnabled = true
                        offlineSwitch.setChecked(isOffline, false)
                        offlineSwitch.setOnCheckedChangeListener(mOfflineCheckedListener)
                    } else {
                        offlineSwitch.isEnabled = false
                    }
                    bindSubtitle(subTitle, notebook, false, noteCount)
                    bindNotebookSize(itemView, notebook)
                } else if (selectionMode == REMINDER_MODE_SELECTED) {
                    bindOfflineStatus(itemView, false, null)
                    bindReminderView(itemView, notebook, cursorType == 3)
                }
            } else {
                if (subTitle != null) {
                    if (!TextUtils.isEmpty(notebook.shareName) && !mUseCompactLayout) {
                        subTitle.text = notebook.shareName
                        subTitle.visibility = View.VISIBLE
                    } else {
                        subTitle.visibility = View.GONE
                    }
                }
                bindSubtitle(subTitle, notebook, true, noteCount)
                itemView.setOnClickListener(mItemClickListener)
                itemView.setOnLongClickListener(mLongClickListener)
            }
            updateSelection(itemView, notebook.guid, hasGrandchildLayout)
            return itemView
        } catch (e: NullPointerException) {
            // Only a NullPointerException raised over a MergeCursor is absorbed; with any other
            // cursor it is rethrown. The first one per cursor calls onAccountUpdated on the list
            // fragment.
            if (mCursorData!!.cursor !is MergeCursor) {
                throw e
            }
            if (!mMergeCursorWarned) {
                mMergeCursorWarned = true
                mListFragment!!.onAccountUpdated()
            }
            // Return an empty placeholder view; it is not reused later.
            val nullItem = View(mActivity)
            // The false tag is what the check at the top of this method looks for to discard the
            // placeholder.
            nullItem.tag = false
            return nullItem
        }
    }

    /**
     * Shows avatars of recent editors in recent_updaters. Unless the test pref fakes presence, or
     * entry.lastPresenceUpdate is within NotebookQuery's cache duration, the layout is hidden at
     * once and the share icon is shown if asked. Otherwise the editors are loaded on mExecutor. A
     * non-empty map sizes the layout for at most two avatars; an empty map hides it and may show
     * the share icon.
     */
    private fun fillPresenceView(entry: NotebookEntry, parentView: ViewGroup, showSharing: Boolean) {
        val presenceLayout = parentView.findViewById<ViewPresenceLayout>(R.id.recent_updaters)
        if (presenceLayout == null) {
            LOG.warn("fillPresenceView - presenceLayout is null; aborting", null)
            return
        }
        val fakeViewPresence = PreferenceRegistry.TestPrefs.testFakeViewPresence.value()
        // Fresh means lastPresenceUpdate is later than now minus getCacheDuration, both in
        // milliseconds.
        val cacheIsFresh = entry.lastPresenceUpdate > System.currentTimeMillis() - NotebookQuery.getCacheDuration()
        if (!fakeViewPresence && !cacheIsFresh) {
            if (showSharing && !setChildVisible(parentView, R.id.share_icon, true)) {
                LOG.warn("showSharingIcon - parentView is null; aborting!", null)
            }
            presenceLayout.visibility = View.GONE
            return
        }
        GenericAsyncTask(object : AsyncTaskWorker<Any?> {
            override fun onStarted() {}
            override fun call(): Any? {
                return mAccount.notebooks()
                    .getRecentNoteEditors(parentView.context, entry.guid, true)
            }

            override fun onCompleted(exception: Exception?, o: Any?) {
                val data = o as Map<*, *>?
                if (exception != null) {
                    LOG.error("fillPresenceView - error in getRecentNoteEditors: ", exception)
                } else if (data == null) {
                    LOG.warn("fillPresenceView - data is null; aborting", null)
                } else if (data.size > 0) {
                    val avatarSize = mActivity.resources.getDimension(R.dimen.notebook_presence_element_parent_size).toInt()

                    // One element has single size, more elements double size.
                    val singleElementWidth = if (data.size == 1) avatarSize else avatarSize * 2
                    val extraOverlap = mActivity.resources.getDimension(R.dimen.two_dp).toInt()
                    // Example: avatarSize 40 px, extraOverlap 2 px and three editors give a single
                    // width of 80, two visible elements and a total of 2*2+80 = 84 px wide by 40
                    // px high; one editor gives 2+40 = 42 px.
                    val visibleElements = min(2, data.size)

                    // Add a small spacing for each visible element.
                    val aggregateWidth = visibleElements * extraOverlap + singleElementWidth
                    val lp = LinearLayout.LayoutParams(aggregateWidth, avatarSize)
                    presenceLayout.layoutParams = lp
                    @Suppress("UNCHECKED_CAST")
                    presenceLayout.setViewers(data as Map<Int, RecipientEntry>)
                    presenceLayout.visibility = View.VISIBLE
                } else {
                    presenceLayout.visibility = View.GONE
                    if (showSharing) {
                        showSharingIcon(parentView)
                    }
                }
            }
        }).execute(mExecutor)
    }

    /**
     * Marks the row as selected when it shows the notebook that is pending in the sharing flow.
     */
    private fun updateSelection(parentView: ViewGroup, guid: String?, select: Boolean) {
        // The inner lyt_item is preferred so the selected state highlights the item area; the
        // whole row is the fallback.
        var selectedView: View = parentView
        val candidate = parentView.findViewById<View>(R.id.lyt_item)
        if (candidate != null) {
            selectedView = candidate
        }

        val fragment = mFragment!!
        // Only online mode sets or clears the selected state; other modes leave it unchanged.
        if (fragment.selectionMode == ONLINE_MODE_SELECTED) {
            val pendingItem = fragment.sharedPendingNotebook
            // Selected only in sharing mode when the guid matches the pending notebook and its
            // business flag equals select. Example: the same guid with a different business flag
            // stays unselected.
            if (mFragment!!.isInSharingMode && guid != null && pendingItem != null && guid == pendingItem.guid && pendingItem.business == select) {
                selectedView.isSelected = true
            } else {
                selectedView.isSelected = false
            }
        }
    }

    /**
     * Quick and dirty method for converting sizes of bytes to human readable sizes.
     *
     * @param sizeInBytes Note size in bytes.
     * @return Human readable size.
     */
    private fun formatSize(sizeInBytes: Long): String {
        if (sizeInBytes == 0L) {
            return mContext.getString(R.string.size_b, 0)
        }
        // Units are powers of 1024 and round down: 500 gives size_b 500, 1536 gives size_kb 1, and
        // 5,242,880 gives size_mb 5.
        if (sizeInBytes < 1024) {
            return mContext.getString(R.string.size_b, sizeInBytes.toInt())
        }
        if (sizeInBytes < 1024 * 1024) {
            // toInt is exact here because the value is below 1,048,576.
            var kb = sizeInBytes.toInt() / 1024
            if (kb == 0) {
                kb = 1
            }
            return mContext.getString(R.string.size_kb, kb)
        }
        // The division is done in Long before toInt, so sizes above 2 GB give the right megabyte
        // count.
        var mb = (sizeInBytes / (1024 * 1024)).toInt()
        if (mb == 0) {
            mb = 1
        }
        return mContext.getString(R.string.size_mb, mb)
    }

    companion object {
        protected val LOG = Logger2(NotebookListAdapter::class.java.simpleName, null)
        /**
         * These three values are compared with mFragment.selectionMode throughout the adapter and
         * the listeners.
         */
        private const val ONLINE_MODE_SELECTED = 0
        private const val OFFLINE_MODE_SELECTED = 1
        private const val REMINDER_MODE_SELECTED = 2

        /**
         * At least one thread, even if the runtime reports zero processors.
         */
        private val CPU_COUNT = max(Runtime.getRuntime().availableProcessors(), 1)
        private val WORK_QUEUE: BlockingQueue<Runnable> = LinkedBlockingQueue()
        private val KEEP_ALIVE_UNIT = TimeUnit.SECONDS
    }

    /**
     * Inflates a row layout and records its type on the given entry. The last row of fragment type
     * 3 gets the footer with type 1. Otherwise the mode picks a header or plain layout: online 7
     * or 1, offline 9 or 3, reminder 8 or 2. An unknown mode returns null. The entry must be
     * non-null whenever a layout is inflated.
     */
    private fun inflateRowView(isFirstInList: Boolean, currentPosition: Int, notebook: NotebookEntry?, parent: ViewGroup?): ViewGroup? {
        var convertView: ViewGroup? = null
        if (mMainFragmentType == 3 && mCursorData!!.isLastRow(currentPosition)) {
            convertView = mInflater.inflate(R.layout.notebook_list_item_footer_v6, parent, false) as ViewGroup
            notebook!!.rowIndex = 0
            convertView.findViewById<View>(R.id.lyt_footer).setOnClickListener(mFooterClickListener)
            notebook.type = 1
        } else {
            val selectionMode = mFragment!!.selectionMode
            if (selectionMode == ONLINE_MODE_SELECTED) {
                convertView = mInflater.inflate(
                    if (isFirstInList) R.layout.notebook_list_item_header_v6 else R.layout.notebook_list_item_v6, parent, false
                ) as ViewGroup
                notebook!!.rowIndex = 0
                notebook.type = if (isFirstInList) 7 else 1
            } else if (selectionMode == OFFLINE_MODE_SELECTED) {
                convertView = mInflater.inflate(
                    if (isFirstInList) R.layout.notebook_list_offline_header_item else R.layout.notebook_list_offline_item, parent, false
                ) as ViewGroup
                notebook!!.type = if (isFirstInList) 9 else 3
            } else if (selectionMode == REMINDER_MODE_SELECTED) {
                convertView = mInflater.inflate(
                    if (isFirstInList) R.layout.notebook_list_reminder_header_item else R.layout.notebook_list_reminder_item, parent, false
                ) as ViewGroup
                notebook!!.type = if (isFirstInList) 8 else 2
            }
        }
        return convertView
    }

    /**
     * Returns a new layout for a position with a typed NotebookEntry tag, checking in order:
     * filter headers (delegated), the special rows 0 to 3 of a merged cursor, a view mode other
     * than 3 (stack or plain row), then view mode 3 (a section header where column 4 changes). It
     * returns null when the cursor cannot be moved, and every success path leaves the cursor on
     * position.
     */
    private fun getSortedViewItem(cachedIt: ViewGroup?, cursor: Cursor, position: Int, parent: ViewGroup?, isPlain: Boolean): ViewGroup? {
        var cachedItem = cachedIt
        if (mShowFilterHeaders) {
            return getSortedViewItem2(cachedItem, cursor, position, parent)
        }
        if (!cursor.moveToPosition(position)) {
            LOG.error("cursor could not be moved to pos:$position", null)
            return null
        }

        // A stack applies when the cursor data counts any stacks and column 10, the stack name, is
        // set on this row.
        val hasStack = mCursorData != null && mCursorData!!.stackCount > 0 && cursor.getString(10) != null
        val mergeCursor = mCursorData!!.merged
        // Reminder and offline modes never show the merged-cursor section rows, even when the data
        // is merged.
        val bindViewSectionHeader = if (isMode(REMINDER_MODE_SELECTED, OFFLINE_MODE_SELECTED) && mergeCursor) false else mergeCursor
        if (bindViewSectionHeader && position <= 3) { // item is a "Recent" row or the "All notebooks" header
            if (position >= 0 && position < 3) { // position is in the "Recent notebooks" section
                // A recycled entry whose type matches is reset, but the view itself is replaced by
                // a new inflation below.
                if (cachedItem != null) {
                    val oldNbItem = cachedItem.tag as NotebookEntry
                    if (position == 0) {
                        if (oldNbItem.type == 7) {
                            oldNbItem.reset()
                        }
                    } else if (oldNbItem.type == 1) {
                        oldNbItem.reset()
                    }
                }
                val hNotebook = NotebookEntry()
                if (position == 0) {
                    cachedItem = mInflater.inflate(
                        R.layout.notebook_list_item_header_v6, parent, false
                    ) as ViewGroup
                    hNotebook.rowIndex = 0
                    hNotebook.type = 7
                } else {
                    cachedItem = inflateRowView(false, position, hNotebook, parent)
                }
                cachedItem!!.tag = hNotebook
                if (position == 0) {
                    val titleText = cachedItem.findViewById<TextView>(R.id.header_title)
                    if (titleText != null) {
                        titleText.setText(R.string.recent_notebooks_all_caps)
                        if (PreferenceRegistry.TestPrefs.overrideSectionLabelSize.value() <= 0 && TabletDetector.isTablet()) {
                            titleText.textSize = 16f
                        }
                    }
                    // The "Recent" header gets a 30 dp top margin, and the "All notebooks" header
                    // below gets 13 dp.
                    setHeaderTopMargin(cachedItem, 30)
                }
            } else if (position == 3 && mViewMode != 3) { // position 3 is the "All notebooks" header
                if (hasStack) {
                    // If row 3 is part of a stack, handleStacks draws the stack header combined
                    // with the section header (isLastUsed true).
                    cachedItem = handleStacks(cachedItem, cursor, position, parent, true)
                } else {
                    if (cachedItem != null) {
                        val oldNbItem = cachedItem.tag as NotebookEntry
                        if (oldNbItem.type == 7) {
                            oldNbItem.reset()
                        }
                    }
                    if (!isMode(REMINDER_MODE_SELECTED, OFFLINE_MODE_SELECTED)) {
                        val hNotebook = NotebookEntry()
                        cachedItem = mInflater.inflate(
                            R.layout.notebook_list_item_header_v6, parent, false
                        ) as ViewGroup
                        hNotebook.rowIndex = 0
                        hNotebook.type = 7
                        cachedItem.tag = hNotebook
                    } else {
                        // Reminder and offline modes get no header here, so position 3 falls
                        // through to the normal row handling below.
                        cachedItem = null
                    }
                }
                if (cachedItem != null) {
                    val titleText = cachedItem.findViewById<TextView>(R.id.header_title)
                    if (titleText != null) {
                        titleText.text = mContext.getString(R.string.all_notebooks).uppercase(Locale.getDefault())
                        if (PreferenceRegistry.TestPrefs.overrideSectionLabelSize.value() <= 0 && TabletDetector.isTablet()) {
                            titleText.textSize = 16f
                        }
                    }
                    setHeaderTopMargin(cachedItem, 13)
                }
            } else {
                // Position 3 with view mode 3 is expected here and falls through silently; only
                // other cases are logged.
                if (mViewMode != 3) {
                    LOG.error("loadListItemForRecentItemsPosition - reached end of method; this should NOT happen", null)
                }
                cachedItem = null
            }
            if (cachedItem != null) {
                return cachedItem
            }
        }
        if (mViewMode != 3) {
            // stack handling, if any
            if (hasStack) {
                return handleStacks(cachedItem, cursor, position, parent, false)
            }
            val cursorType = cursor.getInt(0)
            // In view mode 1 with stacks present, owned and linked rows (types 1 and 2) also go
            // through handleStacks. A RuntimeException from its cursor checks is logged and yields
            // null.
            if (mViewMode == 1 && mCursorData!!.stackCount > 0 && (cursorType == 1 || cursorType == 2)) {
                var result: ViewGroup? = null
                try {
                    result = handleStacks(cachedItem, cursor, position, parent, false)
                    if (result != null) {
                        return result
                    }
                } catch (e: RuntimeException) {
                    LOG.error("getNonOwnerSortedViewItem - exception thrown: ", e)
                    return result
                }
            }
            // A recycled entry is reset only when its type matches the mode; a new layout is
            // inflated either way.
            if (cachedItem != null) {
                val oldNbItem = cachedItem.tag as NotebookEntry
                shouldHideItem(oldNbItem)
            }
            val newItem = NotebookEntry()
            val result = inflateRowView(false, position, newItem, parent)
            result!!.tag = newItem
            return result
        }

        // View mode 3: a row gets a header when it is first, when it is position 3 of a merged
        // cursor, or when column 4 (the section title) differs from the previous row. Example:
        // titles A, A, B give headers at rows 0 and 2.
        val first = cursor.isFirst
        var last = cursor.isLast
        // For fragment type 1, the cursor data's own last-row test also counts as last, so no move
        // to the next row is tried.
        if (!last && mMainFragmentType == 1 && mCursorData!!.isLastRow(position)) {
            last = true
        }
        var hasHeader = false
        val cursorType = cursor.getInt(0)
        if (mCursorData!!.merged && position == 3) {
            hasHeader = true
        }
        // Only fragment types 1, 2 and 3 are supported on this path; any other throws.
        if (mMainFragmentType != 2 && mMainFragmentType != 3 && mMainFragmentType != 1) {
            throw RuntimeException("not handled")
        }
        var headerTitle: String? = cursor.getString(4)
        if (!hasHeader) {
            if (!first) {
                if (!cursor.moveToPosition(position - 1)) {
                    LOG.error("cursor could not be moved to prev-pos:" + (position - 1), null)
                    return null
                }
                if (!TextUtils.equals(cursor.getString(4), headerTitle)) {
                    hasHeader = true
                }
            } else {
                hasHeader = true
            }
        }
        // The next row is only checked for reachability; a failed move returns null.
        if (!last) {
            if (!cursor.moveToPosition(position + 1)) {
                LOG.error("cursor could not be moved to next-pos:" + (position + 1), null)
                return null
            }
        }
        // Return to position so the caller populates the entry from this row and not a neighbour.
        if (!cursor.moveToPosition(position)) {
            LOG.error("cursor could not be moved to pos-again:$position", null)
            return null
        }
        val newItem = NotebookEntry()
        val result = inflateRowView(hasHeader, position, newItem, parent)
        result!!.tag = newItem
        if (hasHeader) {
            // A header row with no section title gets one from its cursor type: 1 my notebooks, 2
            // joined notebooks, 3 business notebooks. Any other type with a null title throws on
            // the uppercase call below.
            if (headerTitle == null) {
                if (cursorType == 1) {
                    headerTitle = mActivity.resources.getString(R.string.my_notebooks)
                } else if (cursorType == 2) {
                    headerTitle = mActivity.resources.getString(R.string.joined_notebooks)
                } else if (cursorType == 3) {
                    headerTitle = mActivity.resources.getString(R.string.business_notebooks)
                }
            }
            val titleText = result.findViewById<TextView>(R.id.header_title)
            if (titleText != null) {
                titleText.text = headerTitle!!.uppercase(Locale.getDefault())
                if (PreferenceRegistry.TestPrefs.overrideSectionLabelSize.value() <= 0 && TabletDetector.isTablet()) {
                    titleText.textSize = 16f
                }
            }
        }
        return result
    }

    /**
     * Layout selection while filter headers are on. Without a business name every row is plain.
     * With one, a header appears at the first row and wherever rows cross into or out of business
     * type 3. The header text is the business name for types other than 1 and 2, otherwise "All
     * notebooks". Returns null when a cursor move fails.
     */
    private fun getSortedViewItem2(cachedItem: ViewGroup?, cursor: Cursor, position: Int, parent: ViewGroup?): ViewGroup? {
        var convertView: ViewGroup? = null
        if (!cursor.moveToPosition(position)) {
            LOG.error("applyFilterHeaders - cursor could not be moved to pos: $position", null)
        } else if (!mHasBusinessName) {
            if (cachedItem != null) {
                val oldNbItem = cachedItem.tag as NotebookEntry
                shouldHideItem(oldNbItem)
            }
            val newItem = NotebookEntry()
            convertView = inflateRowView(false, position, newItem, parent)
            convertView!!.tag = newItem
        } else { // has business name, load header pending current type
            val isFirst = cursor.isFirst
            val isLast = cursor.isLast
            val currentCursorType = cursor.getInt(0)
            val lfirst: Boolean
            if (!isFirst) {
                if (!cursor.moveToPosition(position - 1)) {
                    LOG.error("cursor could not be moved to prev-pos:" + (position - 1), null)
                    return convertView
                }
                // Example: previous 1 and current 2 give no header; previous 2 and current 3 give
                // a header; previous 3 and current 1 give a header; previous 3 and current 3 give
                // none.
                val prevCursorType = cursor.getInt(0)
                // a header is shown where business notebooks start or end
                lfirst = !(prevCursorType == currentCursorType || prevCursorType != 3 && currentCursorType != 3)
            } else {
                lfirst = true
            }
            // The next row is only checked for reachability; a failed move returns null.
            if (!isLast) {
                if (!cursor.moveToPosition(position + 1)) {
                    LOG.error("cursor could not be moved to next-pos:" + (position + 1), null)
                    return convertView
                }
                cursor.getInt(0)
            }
            if (!cursor.moveToPosition(position)) {
                LOG.error("cursor could not be moved to pos-again:$position", null)
            } else {
                if (cachedItem != null) {
                    val oldNbItem = cachedItem.tag as NotebookEntry
                    // On header rows, a recycled entry is reset when its type equals the header
                    // type of the mode (7, 9 or 8); on other rows shouldHideItem decides.
                    if (lfirst) {
                        val selectionMode = mFragment!!.selectionMode
                        if (selectionMode == ONLINE_MODE_SELECTED) {
                            if (oldNbItem.type == 7) {
                                oldNbItem.reset()
                            }
                        } else if (selectionMode == OFFLINE_MODE_SELECTED) {
                            if (oldNbItem.type == 9) {
                                oldNbItem.reset()
                            }
                        } else if (selectionMode == REMINDER_MODE_SELECTED && oldNbItem.type == 8) {
                            oldNbItem.reset()
                        }
                    } else {
                        shouldHideItem(oldNbItem)
                    }
                }
                val newItem = NotebookEntry()
                convertView = inflateRowView(lfirst, position, newItem, parent)
                convertView!!.tag = newItem
                if (lfirst) {
                    val headerTitle = if (currentCursorType != 1 && currentCursorType != 2) mBusinessName else mContext.getString(R.string.all_notebooks)
                    val titleText = convertView.findViewById<TextView>(R.id.header_title)
                    if (titleText != null) {
                        titleText.text = headerTitle
                        if (PreferenceRegistry.TestPrefs.overrideSectionLabelSize.value() <= 0 && TabletDetector.isTablet()) {
                            titleText.textSize = 16f
                        }
                    }
                }
            }
        }
        return convertView
    }

    /**
     * Generates a view for a row that belongs to a stack, with a stack header where the stack
     * begins.
     *
     * @param cursor     Should still be positioned on the original calling position.
     * @param isLastUsed If the stack header also carries the section header.
     */
    private fun handleStacks(cachedItem: ViewGroup?, cursor: Cursor, position: Int, parent: ViewGroup?, isLastUsed: Boolean): ViewGroup? {
        // Stack entries are marked as business groups for every fragment type except 1.
        val personal = mMainFragmentType == 1
        // Without a stack name there is nothing to do.
        val stackName = cursor.getString(10)
        if (TextUtils.isEmpty(stackName)) {
            return null
        }
        // A stack starts at the first row, at position 3 of a merged cursor, or where the previous
        // row has a different stack name. Example: stacks X, X, Y start at rows 0 and 2.
        var stackHead = cursor.isFirst
        val collapsed = mFragment!!.savedStackNames!!.contains(stackName)

        // If the previous position's stack name doesn't match, this row starts a new stack.
        if (!stackHead) {
            if (mCursorData!!.merged && position == 3) {
                stackHead = true
            } else if (!cursor.moveToPosition(position - 1)) {
                LOG.error("handleStacks - cursor post not moved to " + (position - 1), null)
                // A failed move throws; getSortedViewItem catches RuntimeException only in its
                // view-mode-1 branch.
                throw RuntimeException("handleStacks - cursor issue")
            } else {
                val prevStack = cursor.getString(10)
                if (!TextUtils.equals(stackName, prevStack)) {
                    stackHead = true
                }
            }
        }
        if (cachedItem != null) {
            val cachedColData = cachedItem.tag as NotebookEntry
            // A recycled entry is reset only when its type matches the layout about to be built:
            // 13 for a combined header, 10, 12 or 11 for a stack header by mode, 4 for a collapsed
            // member.
            if (stackHead && isLastUsed) {
                if (cachedColData.type == 13) {
                    cachedColData.reset()
                }
            } else if (stackHead) {
                val selectionMode = mFragment!!.selectionMode
                if (selectionMode == ONLINE_MODE_SELECTED) {
                    if (cachedColData.type == 10) {
                        cachedColData.reset()
                    }
                } else if (selectionMode == OFFLINE_MODE_SELECTED) {
                    if (cachedColData.type == 12) {
                        cachedColData.reset()
                    }
                } else if (selectionMode == REMINDER_MODE_SELECTED && cachedColData.type == 11) {
                    cachedColData.reset()
                }
            } else {
                // A collapsed member row becomes an empty null_item tagged as a type-4 stack
                // entry, so only the stack header stays visible.
                if (collapsed) {
                    if (cachedColData.type == 4) {
                        cachedColData.reset()
                    }
                    // Collapsed stack: show an empty row
                    val module = NotebookEntry()
                    val emptyView = mInflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                    emptyView.tag = module
                    module.type = 4
                    module.isStack = true
                    module.stack = stackName
                    return emptyView
                }
                shouldHideItem(cachedColData)
            }
        }
        // Types set here: 13 when the stack header also carries the section header, otherwise 10,
        // 12 or 11 by mode. Member rows get 1, 3 or 2, or 4 when collapsed.
        val module = NotebookEntry()
        val convertView: ViewGroup?
        if (stackHead && isLastUsed) {
            convertView = mInflater.inflate(R.layout.notebook_list_stack_header_with_header, parent, false) as ViewGroup
            module.rowIndex = 0
            module.type = 13
        } else if (stackHead) {
            val selectionMode = mFragment!!.selectionMode
            if (selectionMode == ONLINE_MODE_SELECTED) {
                convertView = mInflater.inflate(R.layout.notebook_list_stack_header, parent, false) as ViewGroup
                module.rowIndex = 0
                module.type = 10
            } else if (selectionMode == OFFLINE_MODE_SELECTED) {
                convertView = mInflater.inflate(R.layout.notebook_list_stack_header_offline, parent, false) as ViewGroup
                module.type = 12
            } else if (selectionMode == REMINDER_MODE_SELECTED) {
                convertView = mInflater.inflate(R.layout.notebook_list_stack_header_reminder, parent, false) as ViewGroup
                module.type = 11
            } else {
                convertView = null
            }
        } else {
            val selectionMode = mFragment!!.selectionMode
            if (selectionMode == ONLINE_MODE_SELECTED) {
                if (!collapsed) {
                    convertView = mInflater.inflate(R.layout.notebook_list_item_v6, parent, false) as ViewGroup
                    module.rowIndex = 0
                    module.type = 1
                } else {
                    convertView = mInflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                    module.type = 4
                }
            } else if (selectionMode == OFFLINE_MODE_SELECTED) {
                if (!collapsed) {
                    convertView = mInflater.inflate(R.layout.notebook_list_offline_item, parent, false) as ViewGroup
                    module.type = 3
                } else {
                    convertView = mInflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                    module.type = 4
                }
            } else if (selectionMode == REMINDER_MODE_SELECTED) {
                if (!collapsed) {
                    convertView = mInflater.inflate(R.layout.notebook_list_reminder_item, parent, false) as ViewGroup
                    module.type = 2
                } else {
                    convertView = mInflater.inflate(R.layout.null_item, parent, false) as ViewGroup
                    module.type = 4
                }
            } else {
                convertView = null
            }
        }
        // A null layout, from an unknown mode, throws here.
        convertView!!.tag = module
        module.isStack = true
        module.isBusinessGroup = !personal // business or personal
        module.stack = stackName
        // stackCounts must hold an entry for this stack name, or the !! throws.
        module.stackCount = mCursorData!!.stackCounts[stackName]!!
        // In a stack-header layout, lyt_item is the notebook part under the header bar; it is
        // hidden while the stack is collapsed.
        val newItemView = convertView.findViewById<ViewGroup>(R.id.lyt_item)
        if (stackHead) { // The header row handles expand/collapse clicks separately from the item row.
            val stackHeader = convertView.findViewById<ViewGroup>(R.id.stack_hdr_lyt)
            val imageView = stackHeader.findViewById<ImageView>(R.id.expand_collapse)
            imageView.tag = module
            imageView.setOnClickListener(mStackToggleListener)
            if (collapsed) {
                newItemView.visibility = View.GONE
                imageView.setImageResource(R.mipmap.icon_notebook_item_arrow_down)
            } else {
                newItemView.visibility = View.VISIBLE
                imageView.setImageResource(R.mipmap.icon_notebook_item_arrow_up)
            }
            val titleView = stackHeader.findViewById<TextView>(R.id.stack_title)
            titleView.text = stackName
            // The header bar gets its own entry marked isStackHeader. applyInfoAreaPadding does
            // not indent it, and its clicks and long presses pass this entry rather than the
            // row's.
            val headerModule = NotebookEntry()
            headerModule.isStackHeader = true
            headerModule.isStack = true
            headerModule.stack = stackName
            stackHeader.tag = headerModule
            stackHeader.setOnClickListener(mStackToggleListener)
            stackHeader.setOnLongClickListener(mLongClickListener)
        }
        // The cursor is restored, since the previous-row check may have moved it, so the caller
        // binds this row.
        if (!cursor.moveToPosition(position)) {
            LOG.error("handleStacks - cursor post not moved to $position", null)
            throw RuntimeException("handleStacks - cursor issue")
        }
        return convertView
    }

    /**
     * True when the fragment's selection mode equals either argument; passing the same mode twice
     * tests one mode.
     */
    private fun isMode(first: Int, second: Int): Boolean {
        val selectionMode = mFragment!!.selectionMode
        return selectionMode == first || selectionMode == second
    }

    /**
     * Builds a new NotebookEntry for the row, choosing the populate path much as getView does.
     * Without filter headers and outside fragment type 3, type 1 is simple, type 2 is full and any
     * other type gives null. Otherwise cursor types 1 and 2 are full and others simple. Returns
     * null for a missing or closed cursor or an unreachable position.
     */
    override fun getItem(position: Int): Any? {
        val cursor = mCursorData!!.cursor
        if (cursor != null && !cursor.isClosed && cursor.moveToPosition(position)) {
            val prop = mCursorData!!.isBusinessRow(position)
            if (!mShowFilterHeaders && mMainFragmentType != 3) {
                return when (mMainFragmentType) {
                    1 -> mAccount.notebooks().populateNotebookInfoSimple(cursor, NotebookEntry(), prop)
                    2 -> mAccount.notebooks().populateNotebookInfo(cursor, NotebookEntry(), prop)
                    else -> null
                }
            }
            val type = cursor.getInt(0)
            return if (type != 1 && type != 2) {
                mAccount.notebooks().populateNotebookInfoSimple(cursor, NotebookEntry(), prop)
            } else {
                mAccount.notebooks().populateNotebookInfo(cursor, NotebookEntry(), prop)
            }
        }
        return null
    }

    /**
     * Positions serve as ids, and hasStableIds reports them as stable.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Only the footer (the last row of fragment type 3) uses view type 1; every other row uses 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mCursorData!!.isLastRow(position) && mMainFragmentType == 3) {
            1
        } else 0
    }

    /**
     * The row count is the cursor data's totalCount, or 0 when there is no data or no cursor.
     */
    override fun getCount(): Int {
        if (mCursorData == null || mCursorData!!.cursor == null) {
            return 0
        }
        return mCursorData!!.totalCount
    }

    override fun getViewTypeCount(): Int {
        return mViewTypeCount
    }

    /**
     * Entry point for the list. It moves the cursor to position, dispatches to a binder, falls
     * back to an empty row on null, then configures any presence layout. A closed cursor skips
     * binding and also ends in the empty row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        @Suppress("NAME_SHADOWING") var convertView = convertView
        if (convertView != null) {
            // Clears any click listener left from the row this view last showed; the binders set
            // one again where needed.
            convertView.setOnClickListener(null)
        }
        val cursor = mCursorData!!.cursor

        // the cursor can be closed if notifyDataSetChanged happened earlier than expected
        if (cursor != null && !cursor.isClosed && cursor.moveToPosition(position)) {
            val prop = mCursorData!!.isBusinessRow(position)
            // Unmerged lists without filter headers pick the binder by fragment type. Merged
            // lists, filter headers and fragment type 3 pick it by column 0, where types 1 and 2
            // use getOwnedItemView.
            if (!mShowFilterHeaders && mMainFragmentType != 3 && !mAccount.info().isMergedNotebookList()) {
                convertView = when (mMainFragmentType) {
                    1 -> getPlainItemView(convertView, cursor, position, parent, prop)
                    2 -> getOwnedItemView(convertView, cursor, position, parent, prop)
                    else -> throw RuntimeException("getView - mMainFragmentType not handled!")
                }
            } else {
                val cursorType = cursor.getInt(0)
                convertView = if (cursorType != 1 && cursorType != 2) {
                    getPlainItemView(convertView, cursor, position, parent, prop)
                } else {
                    getOwnedItemView(convertView, cursor, position, parent, prop)
                }
            }
        }

        // A null result from any path becomes an empty null_item tagged with a blank entry, so the
        // list always receives a view.
        if (convertView == null) {
            LOG.error("getView - convertView is null; inflating an empty view to avoid crashing", null)
            val nullItem = mInflater.inflate(R.layout.null_item, parent, false)
            nullItem.tag = NotebookEntry()
            return nullItem
        }

        ViewUtils.setRippleHotspotListener(convertView.findViewById<View>(R.id.lyt_item))
        val tag = convertView.tag
        if (tag != null && tag is NotebookEntry) {
            val layout = convertView.findViewById<ViewPresenceLayout>(R.id.recent_updaters)
            if (layout != null) {
                // Presence layouts report to this adapter and show at most two avatars, matching
                // the width fillPresenceView computes.
                layout.setOwner(this)
                layout.setMaxElementsToShow(2)
                layout.setAvatarTemplates(R.layout.view_presence_avatar_nb, R.layout.view_presence_collapsed_nb)
            }
        }
        return convertView
    }

    /**
     * Also rechecks the trash count; refreshTrashState repaints through super, so the two never
     * call each other in a loop.
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        refreshTrashState()
    }

    /**
     * Both icons open the row's context menu. The share icon starts hidden, and fillPresenceView
     * or showSharingIcon may show it again.
     */
    private fun bindActionIcons(convertView: ViewGroup, notebook: NotebookEntry?) {
        val figurativeIcon = convertView.findViewById<ImageView>(R.id.option_icon)
        figurativeIcon.setOnClickListener(mOptionClickListener)
        figurativeIcon.tag = notebook
        val shareIcon = convertView.findViewById<ImageView>(R.id.share_icon)
        shareIcon.visibility = View.GONE
        shareIcon.setOnClickListener(mOptionClickListener)
        shareIcon.tag = notebook
    }

    /**
     * Closes the previous cursor, logging rather than throwing on errors. It then installs newData
     * and the filter-header flag, recomputes view types when data is present, clears the
     * merge-cursor warning, notifies, and rechecks the trash. With null data getCount returns 0
     * and the old view-type count is kept.
     */
    fun swapCursor(newData: NotebookCursorResult?, viewMode: Int, showFilterHeaders: Boolean) {
        synchronized(mCursorLock) {
            if (mCursorData != null && mCursorData!!.cursor != null) {
                try {
                    mCursorData!!.cursor.close()
                } catch (e: Throwable) {
                    LOG.error("notifyDataSetChanged - exception thrown closing cursor: ", e)
                }
            }
            mShowFilterHeaders = showFilterHeaders
            mCursorData = newData
            if (newData != null) {
                updateViewTypeCount(viewMode)
            }
            mMergeCursorWarned = false
            super.notifyDataSetChanged()
            refreshTrashState()
        }
    }

    /**
     * Sets the flag only; view types and the list are not updated until swapCursor runs.
     */
    fun setShowFilterHeaders(showFilterHeaders: Boolean) {
        mShowFilterHeaders = showFilterHeaders
    }

    /**
     * Filter headers give 1, or 2 with a business name, and skip the increment for fragment type
     * 1. Example: fragment type 1 with viewMode 0 gives 1 plus 1 for the group header, so 2.
     * Fragment type 2 with viewMode 1 gives 5, and viewMode 3 gives 2.
     */
    private fun updateViewTypeCount(viewMode: Int) {
        mViewMode = viewMode
        if (mShowFilterHeaders) {
            mViewTypeCount = if (!mHasBusinessName) {
                1
            } else {
                2
            }
            return
        }
        if (viewMode == 3) {
            mViewTypeCount = 2
        } else if (mMainFragmentType == 2 && viewMode == 1) {
            mViewTypeCount = 5
        } else if (mMainFragmentType == 3) {
            mViewTypeCount = 2
        } else {
            mViewTypeCount = 1
        }
        if (mMainFragmentType == 1) { // layout for group header in personal mode
            mViewTypeCount++
        }
    }

    /**
     * Recomputes the compact layout flag from the new orientation; rows pick it up on their next
     * bind.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        mUseCompactLayout = TabletDetector.isTablet() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Returns false only when the parent is null; a missing child is skipped but still returns
     * true.
     */
    private fun setChildVisible(parentView: ViewGroup?, childId: Int, visible: Boolean): Boolean {
        if (parentView == null) {
            return false
        }
        val childView = parentView.findViewById<View>(childId)
        if (childView != null) {
            childView.visibility = if (visible) View.VISIBLE else View.GONE
        }
        return true
    }

    /**
     * Shows the offline state of a row. The offline icon appears when isSynced and the entry is
     * fully offlined, or when no entry is given. A synced entry still downloading shows the
     * progress bar and gets a new OfflineProgressObserver on the account's download progress. When
     * isSynced, the size is also bound, which requires a non-null cachedItem.
     */
    private fun bindOfflineStatus(parentView: ViewGroup?, isSynced: Boolean, cachedItem: NotebookEntry?) {
        if (parentView == null) {
            LOG.warn("showOfflineStatus - parentView is null; aborting!", null)
            return
        }
        val progressBar = parentView.findViewById<ProgressBar>(R.id.offline_notebook_progress)

        // The offline icon is shown once the notebook is fully offlined; until then a
        // progress view is bound to the notebook.
        setChildVisible(parentView, R.id.offline_notebook_icon, isSynced && (cachedItem == null || cachedItem.isOfflined))
        // offlineable notebook that does not yet have all its contents
        if (isSynced && cachedItem != null && !cachedItem.isOfflined) {
            progressBar?.visibility = View.VISIBLE

            // Any earlier observer on the entry is disposed first, so one entry never has two
            // observers updating views.
            val oldObserver = cachedItem.offlineProgress
            if (oldObserver != null && !oldObserver.isDisposed) {
                cachedItem.offlineProgress.dispose()
            }
            val notebookGuid = cachedItem.guid
            // Linked and business notebooks request progress in estimates mode.
            val estimatesMode = cachedItem.isLinked || cachedItem.isBusiness
            val progress = mAccount.notebooks().observeNotebookDownloadProgress(notebookGuid, estimatesMode)
            // The observer needs a non-null progress bar, because its initializer registers on it.
            val offlineObserver = OfflineProgressObserver(parentView.findViewById(R.id.offline_notebook_icon),
                    progressBar)

            // Set up the observer that updates the UI with the progress.
            progress.subscribe(offlineObserver)

            // Keep the observer so it can be disposed later
            cachedItem.offlineProgress = offlineObserver
        } else {
            progressBar?.visibility = View.GONE
        }
        if (isSynced) {
            bindNotebookSize(parentView, cachedItem!!)
        }

        // The notebook size and divider only appear for offline items.
        setChildVisible(parentView, R.id.nb_size, isSynced)
        setChildVisible(parentView, R.id.offline_notebook_divider, isSynced)
    }

    /**
     * Replaces lyt_header's layout params with full width, wrapped height and a top margin
     * converted from dp; other margins on the old params are dropped.
     */
    private fun setHeaderTopMargin(parentView: ViewGroup, padding: Int) {
        val rootLytHeaderView = parentView.findViewById<View>(R.id.lyt_header)
        if (rootLytHeaderView == null) {
            LOG.warn("setHeaderTopMargin - rootLytHeaderView is null; aborting!", null)
            return
        }
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins(0, NetworkUtils.dpToPx(padding.toFloat()), 0, 0)
        rootLytHeaderView.layoutParams = lp
    }

    /**
     * Shows share_icon; the warning fires only for a null parent, since a missing icon is skipped
     * silently.
     */
    protected fun showSharingIcon(parentView: ViewGroup) {
        if (!setChildVisible(parentView, R.id.share_icon, true)) {
            LOG.warn("showSharingIcon - parentView is null; aborting!", null)
        }
    }

    /**
     * Stack member rows get a 30 dp left indent, while stack headers and plain rows get 0; the
     * other paddings are kept. It runs on every bind, so a view no longer in a stack loses its
     * indent.
     */
    internal fun applyInfoAreaPadding(parentView: ViewGroup, notebook: NotebookEntry) {
        val infoView = parentView.findViewById<ViewGroup>(R.id.info_area)
        if (infoView != null) {
            val paddingRight = infoView.paddingRight
            val paddingTop = infoView.paddingTop
            val paddingBottom = infoView.paddingBottom
            infoView.setPadding(if (notebook.isStack && !notebook.isStackHeader) NetworkUtils.dpToPx(30f) else 0, paddingTop, paddingRight, paddingBottom)
        }
    }

    /**
     * Ids are positions; see getItemId.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Always logs an error and returns null, so no viewers dialog is shown.
     */
    override fun buildAllViewersDialog(): Dialog? {
        LOG.error("buildAllViewersDialog: mLastClickedPresenceLayout is null", null)
        return null
    }

    /**
     * Reports the offline progress of a notebook back to the UI.
     */
    protected class OfflineProgressObserver(icon: ImageView?, progressBar: ProgressBar?) : BaseDisposableObserver<Any>(), View.OnAttachStateChangeListener {
        internal var mIcon: ImageView? = icon
        internal var mProgressBar: ProgressBar? = progressBar

        /**
         * Registering for attach-state changes lets the observer dispose itself once the progress
         * bar leaves the window; progressBar must not be null.
         */
        init {
            mProgressBar!!.addOnAttachStateChangeListener(this)
        }

        /**
         * The icon is always made visible; only its image switches between the offlined and the
         * in-progress drawable.
         */
        private fun updateOfflineIcon(isOfflined: Boolean) { // While less than full, show progress bar.
            // Full, hide progress bar.
            mProgressBar?.visibility = if (isOfflined) View.GONE else View.VISIBLE
            mIcon?.apply {
                this.visibility = View.VISIBLE
                if (isOfflined) {
                    mIcon?.setImageResource(R.drawable.ic_notebook_offlined)
                } else {
                    // Icon shown while offlining
                    mIcon?.setImageResource(R.drawable.ic_notebook_offlineing)
                }
            }
        }

        /**
         * Completion of the stream means the notebook is fully offlined, unless the observer was
         * already disposed.
         */
        override fun onComplete() {
            if (isDisposed) return
            updateOfflineIcon(true)
        }

        /**
         * Each value is a completion fraction. Below 1 it shows the bar at that percentage, so
         * 0.42 gives progress 42; 1 or more shows the offlined icon. A disposed observer ignores
         * values.
         */
        override fun onNext(o: Any) {
            val completion = o as Float?
            if (isDisposed) return
            if (completion!! < 1) {
                updateOfflineIcon(false)
                mProgressBar?.progress = (completion * 100).toInt()
            } else { // Remove progress bar, show offline icon.
                updateOfflineIcon(true)
            }
        }

        /**
         * Errors are ignored; the icon and progress bar keep their last state.
         */
        override fun onError(e: Throwable) {
        }

        override fun onViewAttachedToWindow(v: View) {
        }

        /**
         * After disposal the observer also unregisters itself, so the view no longer holds a
         * reference to it.
         */
        override fun onViewDetachedFromWindow(v: View) { // Dispose when the view is no longer required.
            if (!this.isDisposed) {
                dispose()
            }
            v.removeOnAttachStateChangeListener(this)
        }

    }
}
