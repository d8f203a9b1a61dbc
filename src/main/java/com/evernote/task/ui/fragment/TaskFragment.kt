/*
 * Shows one task list on screen and routes every user action to a TaskListPresenter, which it
 * creates in onAttach and casts to on each call. onCreateView reads the starting list from the
 * host activity's intent and builds the views: a swipe-refresh layout, the title bar, and a
 * multi-type RecyclerView adapter with an ItemTouchHelper attached. The presenter then drives the
 * display back through the TaskView callbacks, such as showTaskList, showEmptyState, refreshItem
 * and resetTitleBar. Multi-select runs through an ActionMode whose actions go to the presenter,
 * and the actionItemClicked flag decides whether ending the mode also leaves multi-select. A
 * manual sync started by showProgressDialog sets syncRequested, which syncCompleteRefresh reads to
 * report failure or to audit the shared list.
 */
package com.evernote.task.ui.fragment

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.task.ui.TaskItemAdapter
import com.evernote.Evernote
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.client.tracker.Tracker2
import com.evernote.task.model.Task
import com.evernote.task.model.TaskOption
import com.evernote.task.sync.TaskSyncService
import com.evernote.task.ui.TaskItemHelper
import com.evernote.task.ui.binder.TaskCategoryBinder
import com.evernote.task.ui.widget.ShareTaskListView
import com.evernote.task.ui.widget.TaskTitleBar
import com.evernote.ui.helper.DimensionUtil
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.DialogHelper
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import task.view.TaskPresenter
import task.view.TaskView
import logging.Logger2
import me.drakeet.multitype.MultiTypeAdapter
import picker.DueTimePicker
import task.presenter.TaskListHelper
import task.presenter.TaskListPresenter
import task.presenter.TaskShareSource
import java.util.Objects

/**
 * Acts as its own refresh listener, TaskView and ActionMode callback, so the presenter and the
 * framework both call back into this one instance.
 */
class TaskFragment : BaseRefreshFragment(), SwipeRefreshLayout.OnRefreshListener, TaskView, ActionMode.Callback {

    private lateinit var taskRefreshLayout: CustomSwipeRefreshLayout
    private lateinit var titleBar: TaskTitleBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyLayout: LinearLayout
    private lateinit var inputTaskImage: ImageView
    private lateinit var emptyImage: ImageView
    private lateinit var emptyText: TextView
    private lateinit var shareToolbar: View
    private lateinit var shareViewStub: ViewStub

    /**
     * Stays null until showShareList first inflates the stub, and that inflated view is reused
     * after that.
     */
    private var shareListView: ShareTaskListView? = null

    /**
     * Set only by showProgressDialog and cleared only by a successful syncCompleteRefresh, so a
     * failed sync leaves it set.
     */
    private var syncRequested = false

    /**
     * Created lazily by showProgressDialog, reused on later calls, and dismissed when
     * syncCompleteRefresh runs.
     */
    protected var progressDialog: ProgressDialog? = null

    /**
     * Assigned in onAttach, so any view callback that runs after attach can rely on it being set.
     */
    internal lateinit var presenter: TaskPresenter

    /**
     * Built once by showDeleteDialog, and the same instance is reused for every later delete
     * prompt.
     */
    private var deleteDialog: AlertDialog? = null

    /**
     * Holds both TaskOption and Task rows, drawn from the list that onCreateView gets from the
     * presenter.
     */
    @JvmField val adapter = MultiTypeAdapter()
    /**
     * Null until onCreateView runs. Its isSelectionMode flag makes onRefresh skip syncing while
     * multi-select is active.
     */
    private var taskItemAdapter: TaskItemAdapter? = null
    private lateinit var sortMenu: PopupMenu

    /**
     * Started in onCreateView, refreshed in onActivityCreated and stopped in onDestroyView.
     */
    private var shareHelper: TaskListHelper? = null

    /**
     * Holds the list guid from the launching intent. It stays null when the screen is opened with
     * the "choice" extra or with no extra.
     */
    private var taskListGuid: String? = null
    /**
     * Together with taskListTitle, stores the list shown before the reminder jump: showReminder
     * sets it from listGuid and switchList restores it.
     */
    private var taskId: String? = null
    private var taskListTitle: String? = null

    /**
     * Set only when the move-to-list action is chosen. It stops onDestroyActionMode and
     * onSaveInstanceState from exiting multi-select, and showMultipleSelectTitle clears it again.
     */
    private var actionItemClicked: Boolean = false

    /**
     * Creates the presenter here so that it exists before onCreateView asks it for the list and
     * the items.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = TaskListPresenter(getContext(), this)
    }

    /**
     * Example: the screen was opened on list "A", and a reminder click saved A and switched to
     * "expired_task_id". Back then finds the presenter on the expired list while taskListGuid is
     * "A", so it returns to A. In every other case the activity finishes.
     */
    private fun switchList() {
        if ((presenter as TaskListPresenter).listGuid == "expired_task_id" && "expired_task_id" != taskListGuid) {
            (presenter as TaskListPresenter).resetPendingAction()
            // If taskId was never saved, setTaskList only exits multi-select and does not switch
            // lists.
            setTaskList(taskId, taskListTitle)

        } else {
            hostActivity().finish()
        }
    }

    /**
     * A null or empty id does not change the list; it only leaves multi-select. The share toolbar
     * is updated in both cases.
     */
    private fun setTaskList(listId: String?, listName: String?) {
        if (!StringUtils.isEmpty(listId)) {
            (presenter as TaskListPresenter).switchList(listId, listName)
        } else {
            (presenter as TaskListPresenter).exitMultiSelect()
        }
        updateShareToolbar()
    }

    /**
     * The share toolbar is visible only while the presenter reports a custom list.
     */
    private fun updateShareToolbar() {
        if ((presenter as TaskListPresenter).isCustomList) {
            shareToolbar.visibility = View.VISIBLE
        } else {
            shareToolbar.visibility = View.GONE
        }
    }

    /**
     * A "NONE" status renders the list as an image and saves it to the album. Without storage
     * permission it only asks for the permission and does not retry. "CONTENT_AUTO_AUDIT" shows
     * the sensitive-content tip, and any other status shows the network retry toast.
     */
    fun showShareList(shareStatus: String) {
        if ("NONE".equals(shareStatus)) {
            if (PermissionManager.get().isGranted(Permission.STORAGE)) {
                if (shareListView == null) {
                    shareListView = shareViewStub.inflate() as ShareTaskListView
                }
                shareListView?.showShareList((presenter as TaskListPresenter).listTitle, (presenter as TaskListPresenter).defaultTasks)
                shareListView?.saveBitmapToAlbum((presenter as TaskListPresenter).listTitle)
            } else {
                PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, requireActivity())
            }
        } else if (StringUtils.contentEquals(shareStatus, "CONTENT_AUTO_AUDIT")) {
            ToastUtils.showShortResource(R.string.sensitive_tip)
        } else {
            ToastUtils.showShortResource(R.string.net_error_retry_later)
        }
    }

    fun setInputTaskVisible(visible: Boolean) {
        inputTaskImage.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun dismissDeleteDialog() {
        deleteDialog?.dismiss()
    }

    /**
     * The isInitialized check keeps a call made before onCreateView from throwing
     * UninitializedPropertyAccessException.
     */
    fun stopRefreshing() {
        if (this::taskRefreshLayout.isInitialized && taskRefreshLayout.isRefreshing) {
            taskRefreshLayout.isRefreshing = false
        }
    }

    /**
     * The helper was already started in onCreateView, which runs before this callback.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        shareHelper?.refresh()
    }

    /**
     * For codes 1001 and 1002, an OK result reloads the tasks. For 1003 and 1004, an OK result
     * with data switches to the list whose guid and title come back as extras; a cancel or missing
     * data exits multi-select.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1001,
            1002 -> if (resultCode == RESULT_OK) {
                (presenter as TaskListPresenter).reloadTasks()
            }

            1003,
            1004 -> if (resultCode == RESULT_OK && data != null)
                setTaskList(data.getStringExtra("selected_task_list_guid_extra"), data.getStringExtra("selected_task_list_title_extra"))
            else
                (presenter as TaskListPresenter).exitMultiSelect()
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Reads the key code from the event. Back is consumed only when exitMultiSelect returns true,
     * and every other key returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            (presenter as TaskListPresenter).exitMultiSelect()
        } else {
            false
        }
    }

    /**
     * The intent's "choice" extra takes precedence over the title and guid extras, and the two are
     * never read together.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = View.inflate(context, R.layout.task_list_layout, null)
        taskRefreshLayout = root.findViewById(R.id.srl_task_list_wrapper)
        titleBar = root.findViewById(R.id.task_title_bar)
        recyclerView = root.findViewById(R.id.task_list_rv)
        inputTaskImage = root.findViewById(R.id.iv_input_task)
        emptyLayout = root.findViewById(R.id.ll_empty)
        emptyImage = root.findViewById(R.id.iv_empty)
        emptyText = root.findViewById(R.id.tv_empty)

        shareToolbar = root.findViewById(R.id.share_toolbar)
        root.findViewById<View>(R.id.task_generate_share_img).setOnClickListener { showProgressDialog(this, it) }
        shareViewStub = root.findViewById(R.id.task_share_view_stub)

        val toolbar: Toolbar = root.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_common_back)
        setToolbar(toolbar)

        taskRefreshLayout.setOnRefreshListener(this)
        taskRefreshLayout.setColorSchemeResources(R.color.pull_to_refresh)
        titleBar.setLeftIconVisibility(false)
        var choiceId: String? = null
        var listTitle: String? = null
        var listGuid: String? = null
        val intent = activity?.intent
        if (intent != null) {
            if (intent.hasExtra("choice")) {
                choiceId = intent.getStringExtra("choice")
                // Removing the extra means a later view creation in the same activity does not
                // apply the choice again.
                intent.removeExtra("choice")
            } else if (intent.hasExtra("task_list_title_extra")) {
                listTitle = intent.getStringExtra("task_list_title_extra")
                listGuid = intent.getStringExtra("task_list_guid_extra")
                taskListGuid = listGuid
            }
        }
        // Both the title and the guid must be present to open a named list. A title without a guid
        // falls back to restoreList(null).
        if (listTitle == null || listGuid == null) {
            (presenter as TaskListPresenter).restoreList(choiceId)
        } else {
            (presenter as TaskListPresenter).setList(listGuid, listTitle)
        }
        updateShareToolbar()

        // The new-task intent is passed as a lambda, so it is built from the presenter's state at
        // the moment it is used.
        shareHelper = TaskListHelper(TaskShareSource(this, inputTaskImage, { (presenter as TaskListPresenter).buildNewTaskIntent() }))
        shareHelper?.start()

        adapter.apply {
            register(TaskOption::class.java, TaskCategoryBinder(TaskCategoryChangeListener(this@TaskFragment)))
            val itemAdapter = TaskItemAdapter(TaskHolderActionListener(this@TaskFragment))
            taskItemAdapter = itemAdapter
            register(Task::class.java, itemAdapter)
            // Later changes to this item list reach the screen only through the notify calls in
            // refreshList, refreshItem and showTaskList.
            setItems((presenter as TaskListPresenter).getTaskItems().getItems())
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Swipe and drag gestures are handled by TaskItemTouchCallback, wrapped by TaskItemHelper
        // before being attached to the list.
        val callback = TaskItemTouchCallback(this)
        val helper = TaskItemHelper(callback, context)
        ItemTouchHelper(helper).attachToRecyclerView(recyclerView)
        return root
    }

    /**
     * No sync is started while the adapter is missing or in selection mode. If startSync returns
     * false, the spinner stops at once; otherwise it keeps spinning until stopRefreshing is
     * called.
     */
    override fun onRefresh() {
        var refreshed = false
        val itemAdapter = taskItemAdapter
        if (itemAdapter == null || itemAdapter.isSelectionMode) {
            refreshed = false
        } else {
            refreshed = TaskSyncService.startSync(false, true)
        }
        if (!refreshed) {
            stopRefreshing()
        }
    }

    /**
     * Reloads the tasks on every resume.
     */
    override fun onResume() {
        super.onResume()
        (presenter as TaskListPresenter).reloadTasks()
    }

    override fun onDestroyView() {
        shareHelper?.stop()
        super.onDestroyView()
    }

    /**
     * Hides the list and shows the given image and message in its place.
     */
    fun showEmptyState(@DrawableRes res: Int, @StringRes text: Int) {
        recyclerView.visibility = View.GONE
        emptyLayout.visibility = View.VISIBLE
        emptyImage.setImageResource(res)
        emptyText.setText(text)
    }

    /**
     * Rebinds every row. Only when the flag is true does the list jump back to the first position.
     */
    fun showTaskList(backTopIfExpired: Boolean) {
        recyclerView.visibility = View.VISIBLE
        emptyLayout.visibility = View.GONE
        adapter.notifyDataSetChanged()
        if (backTopIfExpired && recyclerView != null) {
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Returns without doing anything when there is no host activity. Because the dismiss listener
     * exits multi-select, choosing OK, choosing cancel or pressing back all end multi-select.
     */
    fun showDeleteDialog() {
        if (hostActivity() == null) {
            return
        }
        if (deleteDialog == null) {
            val builder = DialogHelper.createPaddedAlertDialogBuilder(hostActivity())
            builder.setTitle(getString(R.string.task_multiply_delete_dialog_title))
            builder.setMessage(getString(R.string.task_multiply_delete_dialog_message))
            builder.setPositiveButton(R.string.ok) { _, _ ->
                (presenter as TaskListPresenter).deleteSelectedTasks()
            }
            builder.setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            builder.setOnDismissListener {
                (presenter as TaskListPresenter).exitMultiSelect()
            }
            deleteDialog = builder.create()
        }
        // The isShowing check stops the same dialog from being shown a second time.
        if (!deleteDialog!!.isShowing) {
            deleteDialog!!.show()
        }
    }

    /**
     * The picker opens at the given due time. On dismiss, multi-select mode exits multi-select; in
     * single mode only the row at position is rebound.
     */
    fun showDueTimePicker(showMultiSelectBar: Boolean, position: Int, due: Long) {
        DueTimePicker.show(context,
                object : DueTimePicker.DueTimeListener {
                    override fun onDueTimeSelected(due: Long) {
                        (presenter as TaskListPresenter).setDueTime(showMultiSelectBar, due)
                    }

                    override fun dismiss() {
                        if (showMultiSelectBar) {
                            (presenter as TaskListPresenter).exitMultiSelect()
                        } else {
                            refreshItem(position)
                        }
                    }
                }, due)
    }

    /**
     * A task_time_order of 1 puts the check mark on due-time sorting, and any other value puts it
     * on create-time sorting. The other item gets -1 in place of a drawable.
     */
    fun showSortMenu(view: View, task_time_order: Int) {
        // A new PopupMenu replaces sortMenu on each call. It falls back to the application context
        // when the fragment has no context.
        sortMenu = PopupMenu(context ?: Evernote.getEvernoteApplicationContext(), view)
        sortMenu.apply {
            inflate(R.menu.task_sort_menu)
            if (task_time_order != 1) {
                menu.findItem(R.id.sort_by_create_time_desc).title = DimensionUtil.buildTitleWithIcon(context, R.string.task_sort_by_create_time_desc, R.drawable.ic_check_mark)
                menu.findItem(R.id.sort_by_due_time).title = DimensionUtil.buildTitleWithIcon(context, R.string.task_sort_by_due_time, -1)
            } else {
                menu.findItem(R.id.sort_by_create_time_desc).title = DimensionUtil.buildTitleWithIcon(context, R.string.task_sort_by_create_time_desc, -1)
                menu.findItem(R.id.sort_by_due_time).title = DimensionUtil.buildTitleWithIcon(context, R.string.task_sort_by_due_time, R.drawable.ic_check_mark)
            }
            setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    return when (item.itemId) {
                        R.id.sort_by_create_time_desc -> {
                            (presenter as TaskListPresenter).sortByCreateTime()
                            sortMenu.dismiss()
                            true
                        }

                        R.id.sort_by_due_time -> {
                            (presenter as TaskListPresenter).sortByDueTime()
                            sortMenu.dismiss()
                            true
                        }
                        else -> {
                            sortMenu.dismiss()
                            false
                        }
                    }
                }
            })
            show()
        }
    }

    /**
     * Needs onCreateView to have run first, because taskItemAdapter is dereferenced with !!.
     */
    fun setDraggable(isDraggable: Boolean) {
        taskItemAdapter!!.setShowTaskListTitle(isDraggable)
    }

    /**
     * Always reloads the current list. Example: after a manual sync fails, a toast is shown and
     * syncRequested stays true; after one succeeds, the flag is cleared and the current list's
     * shared inventory is audited.
     */
    override fun syncCompleteRefresh(success: Boolean) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }
        (presenter as TaskListPresenter).reloadCurrentList()
        if (syncRequested && !success) {
            ToastUtils.showShortResource(R.string.task_sync_failed_title)
        }
        if (success && syncRequested) {
            // Syncrequested is true on this branch, so the toggle always clears it.
            syncRequested = !syncRequested
            val listId = (presenter as TaskListPresenter).listGuid
            (presenter as TaskListPresenter).auditSharedInventory(listId)
        }
    }

    /**
     * Shows the selected count in the title bar and refreshes the right-hand menu. It then clears
     * actionItemClicked, dismisses the action mode and turns the adapter's selection mode off.
     */
    override fun showMultipleSelectTitle(selectedSize: String) {
        titleBar.setTitleState(selectedSize, true) {
            (presenter as TaskListPresenter).switchView()
        }
        updateRightMenu()
        actionItemClicked = false
        mActivity.dismissActionMode()
        taskItemAdapter?.isSelectionMode = false
    }

    /**
     * The guard avoids touching the title bar before onCreateView has assigned it.
     */
    fun updateCustomTitle(title: String) {
        if (this::titleBar.isInitialized) {
            titleBar.setCustomTitle(title)
        }
    }

    override fun refreshList() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Turning on selection mode also makes onRefresh skip syncing, and the pull gesture is
     * disabled as well.
     */
    override fun disableRefresh() {
        taskItemAdapter?.isSelectionMode = true
        taskRefreshLayout.isEnabled = false
    }

    override fun refreshItem(position: Int) {
        adapter.notifyItemChanged(position)
    }

    /**
     * Clicking the reminder saves the current list guid and title for switchList, switches to the
     * expired list and records a tracking event.
     */
    fun showReminder(num: Int) {
        titleBar.setReminderState(num) {
            taskId = (presenter as TaskListPresenter).listGuid
            taskListTitle = (presenter as TaskListPresenter).listTitle
            (presenter as TaskListPresenter).resetPendingAction()
            setTaskList("expired_task_id", hostActivity().getString(R.string.task_expired))
            Tracker2.trackEvent("listpage", "reminder_click", "reminder_click", null)
        }
    }

    /**
     * Sets the action mode's title from the task_chosen_hint string formatted with num.
     */
    fun setChosenCount(num: Int) {
        mActivity.setActionModeTitle(getString(R.string.task_chosen_hint, num))
    }

    /**
     * Returns false when the mode has no menu inflater, which stops the action mode from starting.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        if (mode?.menuInflater != null) {
            mode.menuInflater.inflate(R.menu.task_multiple_state_menu, menu)
            return true
        }
        return false
    }

    /**
     * Returns false because the menu is never changed after it is created.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false

    /**
     * Every item counts as handled. Only the move-to-list item sets actionItemClicked, so
     * destroying the mode afterwards leaves multi-select in place while the move is pending.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.delete -> (presenter as TaskListPresenter).onSwipeDelete()
            R.id.task_list -> {
                actionItemClicked = true
                (presenter as TaskListPresenter).moveSelectedToList()
            }
            R.id.due_time -> (presenter as TaskListPresenter).chooseDueTimeForSelection()
            else -> {
            }
        }
        return true
    }

    /**
     * Leaves multi-select only when the mode ends without a pending move to another list.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        if (!actionItemClicked) {
            (presenter as TaskListPresenter).exitMultiSelect()
        }
    }

    /**
     * The menu is shown when the presenter allows creating a task; otherwise -1 is passed. A click
     * forwards the clicked view to onSortClick.
     */
    fun updateRightMenu() {
        if (this::titleBar.isInitialized) {
            titleBar.setRightMenuState(if ((presenter as TaskListPresenter).canCreateTask()) View.VISIBLE else -1, R.drawable.ic_common_more,
                    View.OnClickListener {
                        (presenter as TaskListPresenter).onSortClick(it)
                    }, null)
        }
    }

    /**
     * Undoes disableRefresh: turns selection mode off, rebinds every row and re-enables
     * pull-to-refresh.
     */
    override fun resetListState() {
        taskItemAdapter!!.isSelectionMode = false
        adapter.notifyDataSetChanged()
        taskRefreshLayout.isEnabled = true
    }

    /**
     * Clears the right-hand menu and the reminder, then shows the title without the multi-select
     * state.
     */
    override fun resetTitleBar(title: String) {
        if (this::titleBar.isInitialized) {
            titleBar.setRightMenuState(-1, 0, null, null)
            titleBar.setReminderState(0, null)
            titleBar.setTitleState(title, false, null)
        }
    }

    /**
     * Goes back from the expired list to the list shown before it, otherwise closes the screen.
     */
    override fun onNavigateUp() {
        switchList()
    }

    /**
     * Closing takes the same path as navigating up.
     */
    override fun onCloseTask() {
        switchList()
    }

    /**
     * The isInitialized check covers a save that happens before onAttach. A pending move-to-list
     * keeps multi-select active.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (this::presenter.isInitialized && !actionItemClicked) {
            (presenter as TaskListPresenter).exitMultiSelect()
        }
    }

    @get:NonNull
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = super.defaultViewModelProviderFactory

    companion object {

        private val LOGGER = Logger2.getLogger(TaskFragment::class.java)

        /**
         * Run by the generate-share-image button. A null fragment fails at requireNonNull. The
         * sync starts before the dialog appears, and the dialog is built once, can be cancelled
         * and is shown on every call.
         */
        @JvmStatic
        fun showProgressDialog(fragment: TaskFragment?, msg: View?) {
            Objects.requireNonNull<TaskFragment?>(fragment)
            TaskSyncService.startSync(false, false)
            if (fragment!!.progressDialog == null) {
                fragment.progressDialog = ProgressDialog(fragment.mActivity)
                fragment.progressDialog!!.isIndeterminate = true
                fragment.progressDialog!!.setCancelable(true)
                fragment.progressDialog!!.setCanceledOnTouchOutside(true)
                fragment.progressDialog!!.setMessage(fragment.hostActivity().getString(R.string.redesign_mine_syncing))
            }
            fragment.progressDialog!!.show()
            // Syncrequested is read by syncCompleteRefresh to decide on the failure toast and the
            // shared-list audit.
            fragment.syncRequested = true
        }
    }
}
