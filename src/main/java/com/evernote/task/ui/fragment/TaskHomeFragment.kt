/*
 * Drives the task home screen, a two-column grid of special lists, a title row with an add-list
 * action and task-list items, along with a profile header and an expired-task badge. Items come
 * from the TaskCountPresenter's list: per-class binders render them, a span lookup sizes them, and
 * an item decoration adds the column gap. Header and badge views are found through a lazily built
 * id-to-view cache, which onDestroyView clears. bindViews registers a profile broadcast receiver
 * and starts the input helper, and onDestroyView undoes both and disposes the reminder
 * subscription. onResume and sync completion both query the expired tasks again.
 */
package com.evernote.task.ui.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.account.ServiceLevel
import app.task.group.TaskListActions
import app.task.ui.TaskAdapter
import com.evernote.client.tracker.Tracker2
import com.evernote.task.helper.TaskRepository
import com.evernote.task.model.DefaultTaskItem
import com.evernote.task.model.SpecialTaskList
import com.evernote.task.model.TaskList
import com.evernote.task.ui.activity.TaskInputActivity
import com.evernote.task.ui.binder.TaskHomeTitleBinder
import com.evernote.task.ui.fragment.tasklistfragments.BaseTaskListFragment
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.Global2
import com.obnevio.discoveryinxiang.util.DiscoveryUtils
import com.obnevio.oldEverTask.R
import com.obnevio.task.MineActivity
import com.obnevio.task.TaskActivity
import contract.ListViewCallback
import tasksync.TaskMover
import creator.TaskListCreator
import queries.TaskFilters
import app.util.format.DateFormats
import tasklist.TaskCountPresenter
import task.presenter.TaskListHelper
import task.presenter.TaskShareSource
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import app.notebook.NotebookDbUtil
import app.ui.EnumConverter

@Suppress("UNCHECKED_CAST")
class TaskHomeFragment : BaseTaskListFragment<TaskCountPresenter>(), TaskListActions {
    /**
     * Runs the base handling first, then logs an add-list completion event only when the add
     * succeeded; failed adds are not tracked.
     */
    override fun onTaskListAdded(listGuid: String?, listTitle: String?, success: Boolean) {
        super.onTaskListAdded(listGuid, listTitle, success)
        if (success) {
            Tracker2.track("homepage",  "add_tasklist_done", " ", null);

        }
    }

    /**
     * Created in bindViews and stopped in onDestroyView; it is null before bindViews runs, so
     * every call on it uses safe access.
     */
    private var inputHelper: TaskListHelper? = null
    /**
     * Holds the subscription from the most recent observeReminders call so onDestroyView can
     * dispose it.
     */
    private var reminderSubscription: Disposable? = null

    override fun getLayoutId(): Int = R.layout.fragment_task_home

    override fun createPresenter(view: ListViewCallback): TaskCountPresenter = TaskCountPresenter(view)

    /**
     * Binders are registered before the presenter's items are handed to the adapter; if the
     * adapter is null, nothing else is set up.
     */
    override fun setupList() {
        registerItemBinders()
        val adapter = adapter ?: return
        adapter.setItems(getPresenter().getAdapter())

        // TaskHomeSpanSizeLookup gives special lists and default items one span each, so two share
        // a row, and gives every other item the full row.
        val spanCount = 2
        val manager = GridLayoutManager(context, spanCount).apply {
            spanSizeLookup = TaskHomeSpanSizeLookup(adapter)
        }

        addSpacingDecoration(manager)

        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
    }

    private fun addSpacingDecoration(manager: GridLayoutManager) {
        // Only the right edge is offset: SpecialTaskList and DefaultTaskItem get a gap from
        // getItemSpacing, while titles, TaskList items and anything else get none.
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // The layout position indexes the presenter's list directly, so that list must
                // stay in step with the adapter's items.
                var position = manager.getPosition(view)
                val item = getPresenter().getAdapter()[position]
                val specialLists: List<SpecialTaskList> = getPresenter().getAdapter().filterIsInstance(SpecialTaskList::class.java)
                val specialListCount = specialLists.size
                val titles = getPresenter().getAdapter().filterIsInstance(
                        String::class.java
                )
                val titleCount = titles.size
                var right = 0
                // Task list cards are counted from the first item after the special lists and titles
                if (item is SpecialTaskList) {
                    // Special lists count from position 0, so position 0 becomes 1 (odd, 5dp gap)
                    // and position 1 becomes 2 (no gap).
                    right = getItemSpacing(position + 1)
                } else if (item is DefaultTaskItem) {
                    // With 4 special lists and 1 title, position 5 gives 5+1-4-1=1, so it gets a
                    // gap, and position 6 gives 2, so it gets none.
                    right = getItemSpacing(position + 1 - specialListCount - titleCount)
                }
                outRect.set(0, 0, right, 0)
            }
        })
    }

    override fun setupToolbar() {
        titleBar.visibility = View.GONE
    }

    override fun bindViews(view: View) {
        super.bindViews(view)
        // The lambda builds the TaskInputActivity Intent preset to the Today list's guid and
        // title, a due time at the start of today, and a homepage source marker.
        inputHelper = TaskListHelper(TaskShareSource(this, view.findViewById<ImageView>(R.id.iv_input_task)) {
            val context = this@TaskHomeFragment.context
            val dueTime = DateFormats.startOfToday()
            val todayList = SpecialTaskList.TODAY
            val guid = todayList.guid
            val string = getString(todayList.title)
            val intent = Intent(context, TaskInputActivity::class.java).putExtra("task_list_guid_extra", guid)
            intent.putExtra("task_list_title_extra", string)
            intent.putExtra("due_time_extra", dueTime)
            intent.putExtra("from", "from_homepage")
            intent
        }).apply {
            // This start() is paired with stop() in onDestroyView.
            start()
        }
        // Registered with the activity's local broadcast manager and unregistered in
        // onDestroyView; the action string must match the sender's.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(profileReceiver, IntentFilter("action_request_profile_complete"))
    }

    /**
     * Rebuilds the header each time the profile-complete broadcast arrives.
     */
    private val profileReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshHeaderFromProfile(this@TaskHomeFragment)
        }
    }

    /**
     * Greets the user by nickname, then sets the name badge and business avatar by account state;
     * states other than 1 to 4 leave both as they were.
     */
    private fun updateHeader() {
        (getCachedView(R.id.home_header_view_name) as TextView).run {
            text = "Hi " + DiscoveryUtils.getInstance().nickname
        }
        // States 3 and 4 show a service-level badge beside the name; a level outside the four
        // listed yields no drawable, so the name keeps whatever drawable it had.
        if (EnumConverter.getAccountState() == 3 || EnumConverter.getAccountState() == 4) {
            val level = Global2.defaultAccount().info().serviceLevel
            val drawable = when (level) {
                ServiceLevel.BASIC -> {
                    resources.getDrawable(R.drawable.ic_account_basic, null)
                }
                ServiceLevel.PLUS -> {
                    resources.getDrawable(R.drawable.ic_account_plus, null)
                }
                ServiceLevel.PREMIUM -> {
                    resources.getDrawable(R.drawable.ic_account_premium, null)
                }
                ServiceLevel.PRO -> {
                    resources.getDrawable(R.drawable.ic_account_pro, null)
                }
                else -> {
                    null
                }
            }
            drawable?.run {
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // to its minimum size first.
                setBounds(0, 0, minimumWidth, minimumHeight)
                (getCachedView(R.id.home_header_view_name) as TextView).run {
                    setCompoundDrawables(null, null, drawable, null)
                    visibility = View.VISIBLE
                }
            }
            (getCachedView(R.id.home_header_view_avatar_business) as ImageView).run {
                visibility = View.GONE
            }
        } else if (EnumConverter.getAccountState() == 1) {
            (getCachedView(R.id.home_header_view_name) as TextView).setCompoundDrawables(null, null, null, null)
            (getCachedView(R.id.home_header_view_avatar_business) as ImageView).visibility = View.VISIBLE
        } else if (EnumConverter.getAccountState() == 2) {
            (getCachedView(R.id.home_header_view_name) as TextView).setCompoundDrawables(null, null, null, null)
            (getCachedView(R.id.home_header_view_avatar_business) as ImageView).visibility = View.GONE
        }

        (getCachedView(R.id.home_header_view_avatar) as AvatarImageView).run {
            // The discovery profile avatar is used when logged in there; otherwise the account's
            // photo URL is used.
            loadUrl(
                if (DiscoveryUtils.isLoggedIn()) DiscoveryUtils.getInstance().avatarUrl
                else Global2.accountManager().account.info().photoUrl
            )
        }
    }

    override fun renameTaskList(taskListGuid: String, taskListTitle: String) {
        // Opens the TaskListCreator with the list's current guid and title, passing this fragment
        // along.
        TaskListCreator(getOwnerActivity(), this, taskListGuid, taskListTitle).show()
    }

    override fun openTaskList(taskListGuid: String, taskListTitle: String) {
        TaskActivity.startTaskList(context, taskListTitle, taskListGuid)
    }

    override fun deleteTaskList(taskListGuid: String, taskListTitle: String) {
        // Only the guid is passed on; the title is not used.
        showDeleteDialog(taskListGuid)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Does nothing if bindViews has not yet created the helper.
        inputHelper?.refresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Only a successful result for request 1001 that carries a list title shows the
            // added-to-list toast; a 1001 OK result without that extra shows nothing and does not
            // reach super.
            requestCode == 1001 && resultCode == Activity.RESULT_OK -> {
                data?.takeIf { it.hasExtra("task_list_title_extra") }?.let {
                    val string = getString(R.string.task_add_to_list, it.getStringExtra("task_list_title_extra"))
                    Toast.makeText(requireActivity(), string, Toast.LENGTH_LONG)
                            .show()
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onDestroyView() {
        // Releases what bindViews and observeReminders set up, before the view is destroyed.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(profileReceiver)
        inputHelper?.stop()
        reminderSubscription?.dispose()
        super.onDestroyView()
        // Cleared once the view is gone so that getCachedView looks views up in the next view
        // hierarchy instead of returning old ones.
        viewCache?.clear()
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Builds the map on first use, then caches each findViewById result by id. Returns null
     * without caching when the fragment has no view; a null lookup is stored but retried on the
     * next call, because a null entry counts as absent.
     */
    fun getCachedView(id: Int): View? {
        var hashMap: HashMap<Int, View?>? = viewCache
        if (hashMap == null) {
            hashMap = HashMap()
            viewCache = hashMap
        }
        var view = hashMap!![id]
        if (view == null) {
            view = (getView() ?: return null).findViewById(id)

            hashMap[id] = view
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Counts and the expired-task badge are refreshed on every resume.
        presenter?.refreshCounts()
        observeReminders()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fills the header as soon as the view exists; later updates come from the profile
        // broadcast.
        updateHeader()
        view.findViewById<View>(R.id.task_home_top_layout).setOnClickListener {
            val context = requireActivity()
            context.startActivity(Intent(context, MineActivity::class.java))
        }
    }

    override fun syncCompleteRefresh(isRefreshEnable: Boolean) {
        super.syncCompleteRefresh(isRefreshEnable)
        // Queries expired tasks again after a sync so the badge reflects the synced data.
        observeReminders()
    }

    private fun observeReminders() {
        // An empty result hides the badge and removes its click listener. Otherwise the count
        // shows, capped at "99+": 7 shows "7" on ic_red_round, and 150 shows "99+" on
        // ic_red_round_4, which is used for any count of 10 or more. Errors go to
        // RxJavaPlugins.onError.
        reminderSubscription = TaskRepository().getCompleteTasksByQuery(TaskFilters.EXPIRED)
            .subscribe(Consumer<List<*>> {
                if (it.isEmpty()) {
                    (getCachedView(R.id.home_task_reminder_layout) as FrameLayout).visibility = View.GONE
                    (getCachedView(R.id.home_task_reminder_layout) as FrameLayout).setOnClickListener(null)
                } else {
                    (getCachedView(R.id.home_task_reminder_layout) as FrameLayout).visibility = View.VISIBLE
                    (getCachedView(R.id.tv_reminder_num) as TextView).text =
                        if (it.size > 99) "99+" else it.size.toString()
                    (getCachedView(R.id.tv_reminder_num) as TextView).setBackgroundResource(
                        if (it.size < 10) R.drawable.ic_red_round else R.drawable.ic_red_round_4
                    )
                    (getCachedView(R.id.home_task_reminder_layout) as FrameLayout).setOnClickListener(
                        ReminderClickListener(
                            this
                        )
                    )
                }
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    // Items in the left column of the two-column grid get a 5dp gap on their right side
    private fun getItemSpacing(position: Int): Int {
        // Callers pass a 1-based column index, so odd values are left-column cells.
        // requireActivity throws if the fragment is detached.
        return if (position % 2 == 0) 0 else NotebookDbUtil.dpToPx(
            requireActivity(), 5
        )
    }

    private fun getPresenter(): TaskCountPresenter {
        // Casts the base presenter to TaskCountPresenter; a null or different presenter makes this
        // cast throw.
        return presenter as TaskCountPresenter
    }

    private fun refreshHeaderFromProfile(fragment: TaskHomeFragment) {
        fragment.updateHeader()
    }

    private fun registerItemBinders() {
        // SpecialTaskList, DefaultTaskItem and TaskList each get their own TaskAdapter binder, and
        // String items are the section title whose tap starts the add-list flow.
        adapter.run {
            register(SpecialTaskList::class.java, TaskAdapter(this@TaskHomeFragment))
            register(String::class.java, TaskHomeTitleBinder(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Tracker2.track("homepage",  "add_tasklist_click", "add_tasklist_click", null)
                    //add task list tapped
                    TaskMover.getInstance().requestSyncCheck(this@TaskHomeFragment.context, object : TaskMover.SyncCheckCallback {
                        override fun onResult(b: Boolean) {
                            if (!b) {
                                this@TaskHomeFragment.createTaskList(null, null, true)
                            }
                        }
                    })
                }
            }))
            register(DefaultTaskItem::class.java, TaskAdapter(this@TaskHomeFragment))
            register(TaskList::class.java, TaskAdapter(this@TaskHomeFragment))
        }
    }
}
