/*
 * Shows the reminder notes matching a filter in a RecyclerView and keeps the toolbar title and
 * empty-state views in step with each load. onViewCreated builds the filter from the fragment
 * arguments, reads display options from saved preferences and creates the NotesListPresenter that
 * triggers the first load, so it must run before any other handler. The presenter answers through
 * onLoaded, onEmpty or onFailure, which set the two count fields before updating the title. A row
 * tap opens the note viewer, and a date tap opens the date picker. A checkbox toggle runs a
 * ReminderAsyncTask, while options chosen in the toolbar popup pass through
 * ReminderOptionsConsumer into applyDisplayOptions, which saves them and reloads.
 */
package com.obnevio.reminder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.ContentClass
import app.notes.list.NoteItemListener
import app.notes.list.NotesListCallback
import app.notes.list.NotesListPresenter
import app.prilator.TaskNavigation.NoteRouter
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.asynctask.AsyncTaskListener
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ReminderOptionsPopup
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import io.reactivex.Observable
import io.reactivex.internal.functions.Functions

/**
 * Acts as both the presenter's callback and the adapter's item listener, so loading results and
 * row events all end up in this one object.
 */
class ReminderListFragment : EvernoteFragment(), NotesListCallback<NoteCursorList>, NoteItemListener {

    /**
     * Check states of reminders whose done state change is still pending, keyed by note guid.
     */
    private val pendingStates = HashMap<String, Boolean>()


    /**
     * Built once from the account at construction; onViewCreated configures it, and the same
     * instance goes to every loadNotes call.
     */
    private val currentFilter = NoteFilter(account)
    /**
     * Taken from the hosting activity's intent, and added to the note viewer intent only when it
     * is non-empty.
     */
    private var storeUrl: String? = null
    /**
     * Both counters are read by formatToolbarText, so callbacks assign them before calling
     * updateToolbarState.
     */
    private var noteCount = 0
    private var totalCount = 0

    /**
     * Request code for the date picker, kept apart from ACTIVITY_VIEW so onActivityResult can tell
     * the two results apart.
     */
    private val requestDate = 4
    private lateinit var mReminderDisplayOptions: ReminderDisplayOptions
    /**
     * Set from IS_LINKED; when true, the note viewer gets linked-notebook extras and the
     * done/undone task gets the row's notebook guid.
     */
    private var isLinked = false

    private lateinit var mPresenter: NotesListPresenter

    /**
     * Stays null until the first onLoaded; the row handlers dereference it with !!, so they assume
     * a load has completed.
     */
    private var noteList: NoteCursorList? = null
    private lateinit var mAdapter: ReminderListAdapter

    /**
     * Format Toolbar Text
     */
    private fun formatToolbarText(): SpannableStringBuilder {
        // Builds the title followed by a count part: with noteCount 3 and totalCount 3 the suffix
        // is "(3)", but with totalCount 5 the difference 2 is positive, so the suffix comes from
        // redesign_reminder_title_desc formatted with 5 and 2.
        val title = (mActivity as EvernoteFragmentActivity).getString(R.string.reminders)
        var unDoneStr = "($noteCount)"
        val reminderCount = totalCount - noteCount

        if (reminderCount > 0) {
            unDoneStr = (mActivity as EvernoteFragmentActivity).getString(
                    R.string.redesign_reminder_title_desc,
                    totalCount,
                    reminderCount)
        }

        //construct the display text
        val concatenated = "$title$unDoneStr"

        val titleColor = (mActivity as EvernoteFragmentActivity).resources.getColor(R.color.gray_33)
        val countColor = (mActivity as EvernoteFragmentActivity).resources.getColor(R.color.gray_a6)

        val titleSize = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_18_sp)
        val countSize = (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_14_sp)

        // startNum - 1 equals title.length, so the count size span starts exactly where the title
        // spans end; e.g. a 9-character title with "(3)" gives spans 0–9 and 9–12.
        val startNum = title.length + 1
        val endNum = concatenated.length

        val spannableStringBuilder = SpannableStringBuilder(concatenated)
        spannableStringBuilder.setSpan(ForegroundColorSpan(titleColor), 0, title.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(AbsoluteSizeSpan(titleSize), 0, title.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannableStringBuilder.setSpan(ForegroundColorSpan(countColor), title.length, concatenated.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(AbsoluteSizeSpan(countSize), startNum - 1, endNum,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return spannableStringBuilder
    }

    /**
     * Uses view!!, so it is only valid while the fragment's view exists.
     */
    private fun updateEmptyView(needShow: Boolean) {
        val emptyView = view!!.findViewById<View>(R.id.empty_list_holder) as LinearLayout
        emptyView.visibility = if (needShow) View.VISIBLE else View.GONE

    }

    /**
     * A failed load is shown the same way as an empty result with a total of 0.
     */
    override fun onFailure() {
        onEmpty(0)
    }

    /**
     * toString drops the spans; the styled version is applied separately by updateToolbarState.
     */
    override val toolbarTitle: String? get() {
        return formatToolbarText().toString()
    }

    /**
     * With noteCount reset to 0, the title's difference equals totalCount. Of the four empty-state
     * views, only the image and the main text stay visible.
     */
    override fun onEmpty(totalCount: Int) {
        noteCount = 0
        this.totalCount = totalCount
        updateToolbarState()
        updateEmptyView(true)
        val view = requireView()

        val emptyHeaderTextTV = view.findViewById<View>(R.id.empty_list_icon) as TextView
        emptyHeaderTextTV.visibility = View.GONE
        val emptyImageView = view.findViewById<View>(R.id.empty_list_image_view) as ImageView
        emptyImageView.visibility = View.VISIBLE
        val emptyMainTextTV = view.findViewById<View>(R.id.empty_list_title) as TextView
        emptyMainTextTV.visibility = View.VISIBLE
        val emptyBottomTextTV = view.findViewById<View>(R.id.empty_list_text) as TextView
        emptyBottomTextTV.visibility = View.GONE
        emptyImageView.setImageResource(R.drawable.redesign_shortcut_empty)
        emptyMainTextTV.text = getString(R.string.redesign_empty_reminder)

    }

    override fun onItemClick(position: Int, view: View) {
        // A negative position, such as a row no longer bound to the list, is ignored.
        if (position < 0) {
            return
        }

        // Any exception while reading the row or starting the viewer is only logged, so a bad row
        // leaves the screen unchanged.
        try {
            // The content class comes from one column, and another column is used when the first
            // yields an empty class.
            var contentClass = ContentClass.forName(noteList!!.getString(position, 16))
            if (contentClass.isEmpty) {
                contentClass = ContentClass.fromPenultimateText(noteList!!.getString(position, 33))
            }

            val intent = Intent()
            intent.putExtra("note_guid", this.noteList!!.getString(position, 0))
            intent.putExtra("NOTE_TYPE", 4)
            intent.putExtra("NAME", noteList!!.getString(position, 1))
            intent.putExtra("NOTE_RESTRICTIONS", noteList!!.getInt(position, 25))
            if (!TextUtils.isEmpty(this.storeUrl)) {
                intent.putExtra("NOTE_STOREURL", this.storeUrl)
            }

            // Filter type 15 counts as business scope, which adds the linked-notebook extras even
            // when isLinked is false.
            val isBusinessScope = currentFilter != null && currentFilter.type == 15

            intent.putExtra("ACTION_CAUSE", 0)

            if (isLinked || isBusinessScope) {
                intent.putExtra("LINKED_NB", noteList!!.getNotebookGuid(position))
                intent.putExtra("LINKED_NB_RESTRICTIONS", noteList!!.getHeaderOffset(position))

                if (isBusinessScope) {
                    intent.putExtra("IS_BUSINESS_NB", true)
                    Tracker2.trackEvent("internal_android_show", "/businessNoteView", "", 0)
                }
            }

            contentClass.putIntoIntent(intent)
            intent.setClass(mActivity, NoteRouter.noteActivityClass())

            // Uses ACTIVITY_VIEW so that returning from the viewer reloads the list in
            // onActivityResult.
            startActivityForResult(intent, ACTIVITY_VIEW)

            // The analytics label is note_search when the filter carries a guid, and note
            // otherwise.
            if (currentFilter != null && !TextUtils.isEmpty(currentFilter.guid)) {
                // search result
                Tracker2.trackEvent(
                        "internal_android_click",
                        (mActivity as EvernoteFragmentActivity).javaClass.simpleName, "note_search", 0)
            } else {
                // note list
                Tracker2.trackEvent(
                        "internal_android_click",
                        (mActivity as EvernoteFragmentActivity).javaClass.simpleName, "note", 0)
            }

        } catch (ex: Exception) {
            Log.e(TAG, "handleNoteClick()::error= $ex")
        }

    }

    override fun getFragmentName(): String {
        return TAG
    }

    /**
     * The presenter's notebookCount is stored as totalCount. The counters are set before
     * updateToolbarState because the title is computed from them.
     */
    override fun onLoaded(result: NoteCursorList, noteCount: Int, notebookCount: Int) {

        val loadedList = result

        this.noteCount = noteCount
        this.totalCount = notebookCount

        updateToolbarState()
        updateEmptyView(false)
        this.noteList = loadedList

        this.mAdapter.updateHelper(loadedList)

    }

    /**
     * A RESULT_OK date result with a null intent throws. A return from the note viewer reloads
     * with the current options and filter, and any other request code goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == requestDate) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    throw NullPointerException()
                }
                data.getLongExtra("EXTRA_RESULT_DATE", 0L)


            }

        } else if (requestCode == ACTIVITY_VIEW) {
            mPresenter.loadNotes(mReminderDisplayOptions, currentFilter, isLinked)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.redesign_fragment_reminder, container, false)
    }

    /**
     * The presenter is destroyed before the superclass teardown.
     */
    override fun onDestroy() {
        if (mPresenter != null) {
            mPresenter.destroy()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The overflow item opens the options popup and reports the item as handled; any other item
     * goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.menu_reminder_icon_more -> {

            // The toolbar is set in onViewCreated, so this assumes the view has been created.
            val anchorView = toolbar!!
            // The popup is anchored to the toolbar. The chosen options are delivered on
            // the main thread and applied through ReminderOptionsConsumer.
            ReminderOptionsPopup.observeOptions(anchorView, mReminderDisplayOptions)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(ReminderOptionsConsumer(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Order matters: the toolbar is set first because updateToolbarState reads it, and mAdapter
     * and mReminderDisplayOptions are set before the presenter starts loading, since its callbacks
     * use both.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbar(view.findViewById<View>(R.id.reminder_toolbar) as Toolbar)

        view.findViewById<RecyclerView>(R.id.reminder_list).apply {
            layoutManager = LinearLayoutManager(mActivity)
        }
        this.mAdapter = ReminderListAdapter(this.mActivity, this)
        view.findViewById<RecyclerView>(R.id.reminder_list).adapter = mAdapter
        // Linked scope starts off before the arguments are applied.
        currentFilter.setLinkedScope(false)

        // read the filter from the fragment arguments
        val extra = arguments
        if (extra != null) {
            isLinked = extra.getBoolean("IS_LINKED")
            val key = extra.getString("KEY")
            val name = extra.getString("NAME")
            val hasLinkedNb = !TextUtils.isEmpty(extra.getString("LINKED_NB"))
            val hasKey = !TextUtils.isEmpty(key)
            val cls = ContentClass.listFromBundle(extra)
            currentFilter.setItems(cls)
            currentFilter.setTagClause(extra.getString("LOCATION_FILTER"))

            // The filter type is set only when a key, a name or FILTER_BY is present; a missing
            // FILTER_BY reads as 0.
            if (hasKey || !TextUtils.isEmpty(name) || extra.containsKey("FILTER_BY")) {
                val type = extra.getInt("FILTER_BY")
                // In this branch LINKED_NB is empty, so hasLinkedNb is always false when passed
                // here.
                if (TextUtils.isEmpty(extra.getString("LINKED_NB"))) {
                    currentFilter.setTypeWithLinked(type, key, hasLinkedNb)
                } else {
                    currentFilter.setTypeGuid(type, key, extra.getString("LINKED_NB"))
                }
            }
        }
        //reminder select menu default
        val reminderSort = NoteCursorList.SortCriteria.load("NoteListFragmentREMINDER",
                NoteCursorList.SortCriteria.BY_REMINDER_NOTEBOOK)
        // The sort comes from the saved criteria, defaulting to BY_REMINDER_NOTEBOOK. The two
        // flags are then replaced by preferences that default to true.
        mReminderDisplayOptions = ReminderDisplayOptions(reminderSort, false, false)

        //get saved group state

        val preferences = AppPreferences.getAppPreferences(mActivity)
        //set upcoming and completed state

        mReminderDisplayOptions = mReminderDisplayOptions.copy(mReminderDisplayOptions.sort,
                preferences.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true),
                preferences.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true)
        )
        // Created last, so the first load sees the finished filter and options.
        mPresenter = NotesListPresenter(this)
        mPresenter.loadNotes(mReminderDisplayOptions, currentFilter, isLinked)

        val parent = mActivity as EvernoteFragmentActivity
        val intent = parent.intent

        val extras = intent.extras
        // The store URL is read only from the hosting activity's intent, not from the fragment
        // arguments.
        if (intent.hasExtra("NOTE_STOREURL")) {
            storeUrl = intent.getStringExtra("NOTE_STOREURL")
        }
    }

    /**
     * Sets the styled title; requires the toolbar set in onViewCreated.
     */
    fun updateToolbarState() {
        val title = formatToolbarText()

        toolbar!!.title = title
    }

    /**
     * Passes the row's stored value as EXTRA_DATE. The tracking label is set_date when that value
     * is 0 and change_date otherwise.
     */
    override fun onItemSelected(view: View, position: Int) {
        val args = Intent(mActivity, DateTimePickerActivity::class.java)
        val reminderDate = noteList!!.getLong(position, 20)
        args.putExtra("EXTRA_DATE", reminderDate)
        val guid = noteList!!.getString(position, 0)
        Tracker2.trackEvent("reminder", "reminder_action", if (reminderDate == 0L) "set_date" else "change_date", 0)
        startActivityForResult(args, requestDate)
    }

    /**
     * On click reminder checkbox listener, marks it done or undone
     * in async task
     */
    override fun onItemCheckedChanged(view: View?, position: Int, isChecked: Boolean) {
        // A doneTime of 0 leads to completeReminder, and any other value leads to
        // undoReminderDone.
        Tracker2.trackEvent("reminder", "reminder_action", "mark_done", 0)
        var doneTime = noteList!!.getLong(position, 21)
        val guid = noteList!!.getString(position, 0)

        // Notebook guid; stays null unless we're viewing a linked notebook.
        var notebookGuid: String? = null
        if (isLinked) {
            notebookGuid = noteList!!.getNotebookGuid(position)
        }

        // If we've recently checked this item, then we'll invert
        // the action in order to restore the original state.
        if (!TextUtils.isEmpty(guid)) {
            // Inverts the action when the box flips back before the task starts: the cursor still
            // shows doneTime 0, the first check stores true and completes, and an uncheck then
            // finds true ≠ false, so doneTime becomes 1 and the task undoes it.
            val pendingState = pendingStates[guid]
            if (pendingState != null) {
                if (isChecked != pendingState) {
                    doneTime = if (isChecked) 0 else 1
                }
            }
            // The latest state is always recorded. An empty guid skips this bookkeeping entirely.
            pendingStates[guid] = isChecked
        }

        try {
            // Progress is forced on here; every callback path and the outer catch turn it off
            // again.
            setForceProgress(true)
            val async = ReminderAsyncTask(Evernote.getAppContext(), account, guid,
                    notebookGuid,
                    object : AsyncTaskListener<Any> {
                        override fun onCompleted(exception: Exception?, result: Any?) {
                            try {
                                // Results that arrive after the fragment has detached are dropped.
                                if (!isAttachedToActivity) {
                                    return
                                }
                                setForceProgress(false)
                                if (exception != null) {
                                    ToastUtils.showResourceAtGravity(R.string.operation_failed,
                                            Toast.LENGTH_LONG, 0)
                                } else {
                                    // The toast follows the doneTime captured when the toggle
                                    // began, including any inversion.
                                    if (doneTime == 0L) {
                                        ToastUtils.showResourceAtGravity(R.string.reminder_done,
                                                Toast.LENGTH_LONG, 0)
                                    } else {
                                        ToastUtils.showResourceAtGravity(R.string.reminder_undone,
                                                Toast.LENGTH_LONG, 0)
                                    }
                                    Evernote.getSvgCrashCount()
                                    ReminderUtil.touchReminderService()
                                }
                            } catch (e: Exception) {
                                setForceProgress(false)
                                ToastUtils.showResourceAtGravity(R.string.operation_failed,
                                        Toast.LENGTH_LONG, 0)
                            }

                        }

                        // The pending entry is removed before the attach check, so it is cleared
                        // even after the fragment detaches.
                        override fun onStarted() {
                            try {
                                // Remove pending item
                                pendingStates.remove(guid)

                                if (!isAttachedToActivity) {
                                    return
                                }

                                setForceProgress(false)
                                ToastUtils.showResourceAtGravity(R.string.operation_failed,
                                        Toast.LENGTH_LONG, 0)
                            } catch (e: Exception) {
                                setForceProgress(false)
                                ToastUtils.showResourceAtGravity(R.string.operation_failed,
                                        Toast.LENGTH_LONG, 0)
                            }

                        }
                    })

            if (doneTime == 0L) {
                async.completeReminder(true, true)
                Tracker2.trackEvent(
                        "internal_android_click",
                        "NoteListFragment", "done_reminder", 0)
            } else {
                async.undoReminderDone(true, true)
                Tracker2.trackEvent(
                        "internal_android_click",
                        "NoteListFragment", "undone_reminder", 0)
            }
        } catch (e: Exception) {
            // Errors while creating or starting the task reset progress and show the failure
            // toast.
            setForceProgress(false)
            ToastUtils.showResourceAtGravity(R.string.operation_failed,
                    Toast.LENGTH_LONG, 0)
        }

    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun getToolbarMenuRes() = R.menu.redesign_menu_reminder


    companion object {

        /**
         * Used as the log tag and returned as the fragment name.
         */
        private val TAG = ReminderListFragment::class.java.name

        /**
         * Request code for the note viewer; its result triggers a reload.
         */
        private const val ACTIVITY_VIEW = 2101

        /**
         * Sort and upcoming changes are tracked, saved and broadcast only when they differ from
         * the fragment's current options, but the completed flag is handled on every call. So
         * changing only showUpcoming from true to false sends two broadcasts. Finally, the options
         * are stored and the list reloads.
         */
        internal fun applyDisplayOptions(fragment: ReminderListFragment,
                                         displayOptions: ReminderDisplayOptions) {
            val newSort = displayOptions.sort
            val oldSort = fragment.mReminderDisplayOptions.sort
            if (oldSort != newSort) {
                when (newSort) {
                    NoteCursorList.SortCriteria.BY_REMINDER_NOTEBOOK -> Tracker2.trackEvent("reminder", "reminder_organization", "sort_date_off", 0)
                    NoteCursorList.SortCriteria.BY_REMINDER_DATE_SECTIONS -> Tracker2.trackEvent("reminder", "reminder_organization", "sort_date_on", 0)
                    else -> throw NoWhenBranchMatchedException()
                }
                NoteCursorList.SortCriteria.save("NoteListFragmentREMINDER", newSort)
                ReminderUtil.sendReminderViewOrderChanged(Evernote.getAppContext())
            }
            val showUpcoming = displayOptions.showUpcoming
            val oldShowUpcoming = fragment.mReminderDisplayOptions.showUpcoming
            if (showUpcoming != oldShowUpcoming) {
                if (showUpcoming) {
                    Tracker2.trackEvent("reminder", "reminder_organization", "sort_upcoming_on", 0)
                } else {
                    Tracker2.trackEvent("reminder", "reminder_organization", "sort_upcoming_off", 0)
                }
                val preferences = AppPreferences.getAppPreferences(fragment.mActivity)
                preferences.edit().putBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", showUpcoming).apply()
                ReminderUtil.sendReminderViewOrderChanged(Evernote.getAppContext())
            }
            val showCompleted = displayOptions.showCompleted
            if (showCompleted) {
                Tracker2.trackEvent("reminder", "reminder_organization", "sort_completed_on", 0)
            } else {
                Tracker2.trackEvent("reminder", "reminder_organization", "sort_completed_off", 0)
            }
            val preferences = AppPreferences.getAppPreferences(fragment.mActivity)
            preferences.edit().putBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", showCompleted).apply()
            ReminderUtil.sendReminderViewOrderChanged(Evernote.getAppContext())
            // Stored before reloading so the next call compares against these options.
            fragment.mReminderDisplayOptions = displayOptions
            fragment.mPresenter.loadNotes(displayOptions, fragment.currentFilter, fragment.isLinked)
        }
    }
}
