/*
 * Builds reminder-filtered note cursor lists on an RxJava io thread and delivers the result to a
 * NotesListCallback on the main thread. loadNotes clones the current filter into six variants and
 * wraps the primary ones in NoteCursorList or TagCursorAdapter helpers. It merges those into one
 * grouped helper and renumbers the groups' raw positions. A second set of helpers, built only when
 * completed or upcoming reminders are hidden, decides the selected index. Each new load disposes
 * the previous subscription and destroy disposes the current one, so only the latest load can
 * reach the callback.
 */
package app.notes.list

import android.util.Log
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.TagCursorAdapter
import com.evernote.util.Global2
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.operators.single.SingleCreate
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date

/**
 * Holds at most one running load in disposable. Both CursorListListener callbacks are empty.
 */
class NotesListPresenter(private val callback: NotesListCallback<NoteCursorList>) :
    CursorListBase.CursorListListener {
    /**
     * Subscription of the latest load. It is null before the first load and after destroy.
     */
    private var disposable: io.reactivex.disposables.Disposable? = null


    fun loadNotes(
        currentOptions: ReminderDisplayOptions,
        currentFilter: NoteFilter,
        isTagMode: Boolean
    ) {
        // subscribeOn below runs this block on Schedulers.io, so the cursor lists are built off
        // the main thread.
        val single = SingleOnSubscribe<NotesListResult> { emitter: SingleEmitter<NotesListResult> ->
            val account = Global2.accountManager().account
            val helpers: MutableList<NoteCursorList> = ArrayList()
            val helpersToRegroup = ArrayList<NoteCursorList>()
            // The Orig filters use the user's showCompleted and end-date choices and feed the
            // displayed list. The other three always use true and 0 and only feed the follow-up
            // search.
            var upcomingFilterOrig: NoteFilter? = null
            var noDateFilterOrig: NoteFilter? = null
            var availabilityFilterOrig: NoteFilter? = null
            var upcomingFilter: NoteFilter? = null
            var upcomingNoDateFilter: NoteFilter? = null
            var availabilityFilter: NoteFilter? = null
            // A CloneNotSupportedException is logged and not rethrown, so any filter not yet
            // cloned is still null when the helpers below are built.
            try {
                upcomingFilterOrig = currentFilter.clone()
                noDateFilterOrig = currentFilter.clone()
                availabilityFilterOrig = currentFilter.clone()
                upcomingFilter = currentFilter.clone()
                upcomingNoDateFilter = currentFilter.clone()
                availabilityFilter = currentFilter.clone()
                val now = Date()
                // Stays 0 when showUpcoming is set. Otherwise it becomes today's date at 23:59:59,
                // keeping the current millisecond; for example, a load at 10:15 ends at 23:59:59
                // of the same day in the device time zone.
                var endDateTime: Long = 0
                if (currentOptions.showUpcoming) {
                    endDateTime = 0
                } else {
                    val endDateCal = Calendar.getInstance()
                    endDateCal[Calendar.HOUR_OF_DAY] = 23
                    endDateCal[Calendar.MINUTE] = 59
                    endDateCal[Calendar.SECOND] = 59
                    endDateTime = endDateCal.timeInMillis
                }
                upcomingFilterOrig.setTaskDueRange(0, endDateTime, now, currentOptions.showCompleted)
                noDateFilterOrig.setNoDueDate(now, currentOptions.showCompleted)
                availabilityFilterOrig.setTaskAvailability(now, endDateTime, currentOptions.showCompleted)
                // Unlike the Orig filters, these pass true for showCompleted and 0 for the end
                // regardless of the display options.
                upcomingFilter.setTaskDueRange(0, 0, now, true)
                upcomingNoDateFilter.setNoDueDate(now, true)
                availabilityFilter.setTaskAvailability(now, 0, true)
                // For filter type 7 all six clones get addSubscriptionFilter, so the displayed and
                // follow-up queries carry the same extra restriction.
                if (currentFilter.getType() == 7) {
                    upcomingFilterOrig.addSubscriptionFilter()
                    noDateFilterOrig.addSubscriptionFilter()
                    availabilityFilterOrig.addSubscriptionFilter()
                    upcomingFilter.addSubscriptionFilter()
                    upcomingNoDateFilter.addSubscriptionFilter()
                    availabilityFilter.addSubscriptionFilter()
                }
            } catch (e: CloneNotSupportedException) {
                e.printStackTrace()
                Log.e("createEntityHelper()", e.message ?: "")
            }
            val helper: NoteCursorList
            // Tag mode builds TagCursorAdapter instances and the other branch builds
            // NoteCursorList instances, with identical filters and sort criteria.
            if (isTagMode) {
                // Date-section sort yields two primary lists, due-dated then no-due-date. Any
                // other sort yields a single availability list sorted by notebook.
                if (currentOptions.sort == NoteCursorList.SortCriteria.BY_REMINDER_DATE_SECTIONS) {
                    helpers.add(
                        TagCursorAdapter(
                            account,
                            0,
                            NoteCursorList.SortCriteria.BY_TASK_DUE_DATE_19,
                            upcomingFilterOrig
                        )
                    )
                    helpers.add(
                        TagCursorAdapter(
                            account,
                            0,
                            NoteCursorList.SortCriteria.BY_TASK_DATE_19,
                            noDateFilterOrig
                        )
                    )
                    // if any one of them is not on, do the follow-up search
                    if (!currentOptions.showCompleted || !currentOptions.showUpcoming) {
                        // With showCompleted true and showUpcoming false, both follow-up lists are
                        // still added. Only when both options are true does helpersToRegroup stay
                        // empty, leaving selectedIndex at 0.
                        helpersToRegroup.add(
                            TagCursorAdapter(
                                account,
                                0,
                                NoteCursorList.SortCriteria.BY_TASK_DUE_DATE_19,
                                upcomingFilter
                            )
                        )
                        helpersToRegroup.add(
                            TagCursorAdapter(
                                account,
                                0,
                                NoteCursorList.SortCriteria.BY_TASK_DATE_19,
                                upcomingNoDateFilter
                            )
                        )
                    }
                } else {
                    helpers.add(
                        TagCursorAdapter(
                            account,
                            0,
                            NoteCursorList.SortCriteria.BY_REMINDER_NOTEBOOK,
                            availabilityFilterOrig
                        )
                    )
                    // if any one of them is not on, do the follow-up search
                    if (!currentOptions.showCompleted || !currentOptions.showUpcoming) {
                        helpersToRegroup.add(
                            TagCursorAdapter(
                                account,
                                0,
                                NoteCursorList.SortCriteria.BY_REMINDER_NOTEBOOK,
                                availabilityFilter
                            )
                        )
                    }
                }
                // Combines the primary lists into one adapter. The last argument is helpers.size -
                // 1, which is 1 for date sections and 0 otherwise.
                helper = TagCursorAdapter(account, helpers, helpers.size - 1)
            } else {
                if (currentOptions.sort == NoteCursorList.SortCriteria.BY_REMINDER_DATE_SECTIONS) {
                    helpers.add(
                        NoteCursorList(
                            account,
                            0,
                            NoteCursorList.SortCriteria.BY_TASK_DUE_DATE_19,
                            upcomingFilterOrig
                        )
                    )
                    helpers.add(
                        NoteCursorList(
                            account,
                            0,
                            NoteCursorList.SortCriteria.BY_TASK_DATE_19,
                            noDateFilterOrig
                        )
                    )
                    // if any one of them is not on, do the follow-up search
                    if (!currentOptions.showCompleted || !currentOptions.showUpcoming) {
                        helpersToRegroup.add(
                            NoteCursorList(
                                account,
                                0,
                                NoteCursorList.SortCriteria.BY_TASK_DUE_DATE_19,
                                upcomingFilter
                            )
                        )
                        helpersToRegroup.add(
                            NoteCursorList(
                                account,
                                0,
                                NoteCursorList.SortCriteria.BY_TASK_DATE_19,
                                upcomingNoDateFilter
                            )
                        )
                    }
                } else {
                    helpers.add(
                        NoteCursorList(
                            account,
                            0,
                            NoteCursorList.SortCriteria.BY_REMINDER_NOTEBOOK,
                            availabilityFilterOrig
                        )
                    )
                    // if any one of them is not on, do the follow-up search
                    if (!currentOptions.showCompleted || !currentOptions.showUpcoming) {
                        helpersToRegroup.add(
                            NoteCursorList(
                                account,
                                0,
                                NoteCursorList.SortCriteria.BY_REMINDER_NOTEBOOK,
                                availabilityFilter
                            )
                        )
                    }
                }
                helper = NoteCursorList(account, helpers, helpers.size - 1)
            }
            // regroupWithFilter runs before getGroups, so the loop below renumbers the sections of
            // the regrouped helper.
            helper.regroupWithFilter()

            // correct the raw position of the groups
            val groups = helper.getGroups()
            if (groups != null && groups.isNotEmpty()) {
                // Each section takes one extra row for its header. For example, sections with 3
                // and 5 items get raw positions 0 and 4 and indexes 0 and 1.
                var rtn = 0
                var ind = 0
                for (section in groups) {
                    section.rawPosition = rtn
                    rtn += section.itemCount + 1 // 1 for the group section view
                    // also set the index on the fly
                    section.index = ind++
                }
            }
            // Stays 0 unless the follow-up lists exist and allSatisfyFilter(0) returns true. In
            // that case it becomes their cached note count.
            var selectedIndex = 0
            if (helpersToRegroup.size > 0) {
                val searchHelper = NoteCursorList(account, helpersToRegroup, 0)
                if (searchHelper.allSatisfyFilter(0)) {
                    selectedIndex = searchHelper.countCachedNotes()
                }
            }
            // Carries the helper and the index across the thread switch to the main-thread
            // consumer.
            val retVal = NotesListResult().apply {
                this.notesHelper = helper
                this.setSelectedIndex(selectedIndex)
            }
            emitter.onSuccess(retVal)
        }
        // Disposing the earlier load first keeps a slower previous query from delivering after
        // this one.
        disposable?.dispose()
        // RxJavaPlugins.onAssembly(SingleCreate(...)) is what Single.create does. The query runs
        // on the io scheduler and the callback on the main thread.
        disposable = RxJavaPlugins.onAssembly(SingleCreate(single))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { res: NotesListResult ->
                    val notesListHelper = res.notesHelper
                    val index = res.getSelectedIndex()
                    // The count comes from the merged primary helper, not the follow-up lists.
                    // onEmpty therefore fires when the displayed query has no notes, even if the
                    // index is nonzero.
                    val noteCount = notesListHelper.countCachedNotes()
                    if (noteCount > 0) {
                        callback.onLoaded(notesListHelper, noteCount, index)
                    } else {
                        callback.onEmpty(index)
                    }
                },
                Consumer { e: Throwable ->
                    Log.e("gh.d", "throw error: $e")
                    // Any exception thrown while building the lists ends here and calls onFailure,
                    // not only clone failures, which are caught earlier.
                    callback.onFailure()
                })
    }

    /** Drops a load still running, so its result no longer reaches the callback. */
    fun destroy() {
        disposable?.dispose()
        disposable = null
    }

    /**
     * Cursor change and close events are ignored, so neither one triggers a reload.
     */
    override fun onCursorChanged(cursorList: CursorListBase) {}

    override fun onCursorClosed(cursorList: CursorListBase) {}


    /**
     * notesHelper is lateinit but is always assigned before onSuccess, so reading it in the
     * success consumer cannot throw.
     */
    class NotesListResult {
        lateinit var notesHelper: NoteCursorList
        private var selectedIndex = 0

        /**
         * Java callers see these accessors as getSelectedIndex1 and setSelectedIndex1.
         */
        @JvmName("getSelectedIndex1")
        fun getSelectedIndex(): Int {
            return selectedIndex
        }

        @JvmName("setSelectedIndex1")
        fun setSelectedIndex(index: Int) {
            selectedIndex = index
        }
    }

    companion object {
        /**
         * Exposed to Java callers as a static field.
         */
        @JvmField
        val defaultSortIndex: Int = 0
    }
}
