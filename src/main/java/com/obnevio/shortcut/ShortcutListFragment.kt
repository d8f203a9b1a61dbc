/*
 * Shows shortcuts in a RecyclerView and lets the user multi-select them to share or delete. The
 * presenter created in onViewCreated reports back through onLoaded or onEmpty, which fill the
 * fragment's items list and push it to the adapter. Selection mode starts from the edit menu item
 * or a long press: the adapter becomes selectable and the toolbar starts an ActionMode, whose
 * callback builds a bottom bar with share and remove buttons. toggleItemSelected keeps item flags,
 * selectedItems, the buttons and the title in step, and exitSelectionMode undoes all of it. The
 * presenter is released in onDestroy.
 */
package com.obnevio.shortcut

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.types.ItemType
import com.evernote.messaging.MessageComposerIntent
import com.evernote.util.DrawableTintUtil
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.obnevio.base.BaseFragment
import com.obnevio.main.activity.MainActivity
import com.obnevio.oldEverTask.R
import kotlin.jvm.internal.Ref
import shortcut.ShortcutItem
import shortcut.ShortcutPresenter
import shortcut.ShortcutPresenterImpl
import shortcut.ShortcutView
import app.message.AttachmentType
import android.widget.ImageView

/**
 * Implements ShortcutView so the presenter can deliver results through onLoaded and onEmpty.
 */
class ShortcutListFragment : BaseFragment(), ShortcutView {
    /**
     * Cached in onPrepareToolbarMenu; while still null, updateEditMenuItem does nothing.
     */
    private var editMenuItem: MenuItem? = null
    /**
     * Assigned only in onCreateActionMode, so reading it earlier throws
     * UninitializedPropertyAccessException; the same holds for removeButton.
     */
    private lateinit var shareButton: TextView
    private lateinit var removeButton: TextView
    /**
     * True while multi-select is active; NavigationClickListener reads it, and exitSelectionMode
     * and onDestroyActionMode reset it.
     */
    internal var selectionMode = false

    /**
     * Callbacks for multi-select mode. Every exit path, including the system destroying the mode,
     * ends in exitSelectionMode while the view exists.
     */
    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Registers the mode with the host activity so exitSelectionMode can later close it
            // through dismissActionMode.
            mActivity.setActionMode(mode)
            mode.menuInflater.inflate(R.menu.redesign_menu_shortcut, menu)
            // Title shows the size of selectedItems; toggleItemSelected updates it as rows change.
            mode.title = resources.getString(R.string.selected_n, selectedItems.size)
            // Inflated without a parent, so it carries no layout params until the next line gives
            // it full width and wrapped height.
            val bottomLayout: View = layoutInflater.inflate(R.layout.redesign_shortcut_multi_select_layout, null)
            bottomLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            shareButton = bottomLayout.findViewById(R.id.btn_shortcut_share)
            removeButton = bottomLayout.findViewById(R.id.btn_shortcut_remove)

            // Unlike share, removal does not end selection mode here; each deletion task reports
            // to a RemoveShortcutCallback.
            removeButton.setOnClickListener { deleteSelected() }
            val activity = mActivity
            // Under MainActivity the bar goes into the activity's own bottom area; under any other
            // host it goes into this fragment's placeholder.
            if (activity is MainActivity) {
                activity.showCustomBottomView(bottomLayout)
            } else {
                val vgBottomHolder = requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder)
                // Drops a bar left over from an earlier session so only one is shown.
                if (0 < vgBottomHolder.childCount) {
                    vgBottomHolder.removeAllViews()
                }
                if (null != bottomLayout.parent) {
                    (bottomLayout.parent as ViewGroup).removeView(bottomLayout)
                }
                vgBottomHolder.addView(bottomLayout)
                vgBottomHolder.visibility = View.VISIBLE
            }
            // Share is single-shot: once the selection has been handed off, selection mode ends at
            // once.
            shareButton.setOnClickListener {
                shareSelected()
                exitSelectionMode()
            }
            // Returning true lets the action mode start.
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // The edit item reappears in the action bar titled with the done string and tinted
            // green.
            val doneTitle = menu.findItem(R.id.shortcut_edit)
            val title = resources.getString(R.string.done)
            val color = resources.getColor(R.color.redesign_color_green)
            setStyledMenuItemTitle(color, title, doneTitle)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // Inside the action mode, the edit item works as Done and ends selection mode.
            if (item.itemId == R.id.shortcut_edit) {
                exitSelectionMode()
            }
            return false
        }

        // Also runs when the mode is closed from outside; exitSelectionMode needs requireView, so
        // without a view only the selection state is reset.
        override fun onDestroyActionMode(mode: ActionMode) {
            if (view != null) {
                exitSelectionMode()
            } else {
                selectionMode = false
                selectedItems.clear()
            }
        }
    }

    /**
     * Undoes enterSelectionMode: closes the action mode, restores the navigation icon, removes the
     * bottom bar, clears every selection flag and rebinds the adapter as non-selectable.
     */
    internal fun exitSelectionMode() {
        // 退出多选模式
        mActivity.dismissActionMode()
        resetToolbarNavigation()
        val activity = mActivity
        if (activity is MainActivity) {
            activity.clearMainTabMenu()
        } else {
            val vgBottomHolder = requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder)
            if (0 < vgBottomHolder.childCount) {
                vgBottomHolder.removeAllViews()
            }
            vgBottomHolder.visibility = View.GONE
        }
        selectionMode = false
        // Rows are rebound only when there are items; an empty list switches to the empty-state
        // views instead.
        if (items.isNotEmpty()) {
            selectedItems.clear()
            // Clears the flag on each item so the next bind shows no checked rows.
            items.forEach { shortcutItem ->
                if (shortcutItem.isSelected) {
                    shortcutItem.isSelected = false
                }
            }
            // selectionMode is false by now, so the adapter leaves selectable mode.
            adapter.setSelectable(selectionMode)
            adapter.setData(items)
        } else {
            onEmpty()
        }
    }

    private fun deleteSelected() {
        if (selectedItems.isNotEmpty()) {
            // Works from a copy, so the loop and every callback see one fixed batch even if
            // selectedItems changes later.
            val shallowCopy = ArrayList<ShortcutItem>()
            shallowCopy.addAll(selectedItems)
            // counter shared by all deletion callbacks
            val processed = Ref.IntRef()
            processed.element = 0
            for (item in shallowCopy) {
                var linkedNbGuid: String? = null
                // Notebooks and stacks always pass null; other types pass linkedNotebookGuid only
                // when the item is linked.
                if (item.type != ItemType.NOTEBOOK && item.type != ItemType.STACK) {
                    if (item.isLinked) {
                        linkedNbGuid = item.linkedNotebookGuid
                    }
                }
                // type!! throws NullPointerException for an item whose type is null, and no task
                // is started for the items after it.
                ShortcutDeletionTask(mActivity, this.account, item.type!!, item.guid, linkedNbGuid, false, RemoveShortcutCallback(this, item, processed, shallowCopy)).execute()
            }
        }

    }

    /**
     * Acts only when exactly one notebook is selected: it opens a new message composer with that
     * notebook attached by guid and title; any other selection does nothing.
     */
    private fun shareSelected() {
        if (null != selectedItems && 1 == selectedItems.size) {
            val selectedItem: ShortcutItem = selectedItems.get(0)
            val type = selectedItem.type
            if (type == ItemType.NOTEBOOK) {
                val builder = MessageComposerIntent.Builder(mActivity)
                builder.setIsNew(true)
                builder.setAttachmentType(AttachmentType.NOTEBOOK.value) 
                builder.setAttachmentTitle(selectedItem.title) 
                builder.setNotebookGuid(selectedItem.guid) 
                builder.setIsLinked(selectedItem.isLinked) 
                builder.setIsBusiness(selectedItem.updateCount > 0) 
                val messageCompose = builder.build() 
                mActivity.startActivity(messageCompose)
            }
        }
    }

    /**
     * Enables only the buttons that apply, tinting enabled ones with unSelectedColor and disabled
     * ones with selectedColor. Share needs exactly one notebook and remove needs at least one
     * item; for example, two selected notebooks leave share grey and disabled but remove active.
     */
    private fun updateBottomButtons() {
        val unSelectedColor: Int = resources.getColor(R.color.redesign_shortcut_color_clickable)
        val selectedColor: Int = resources.getColor(R.color.gray_cc)

        val shareDrawable = resources.getDrawable(R.drawable.redesign_vd_shortcut_share)
        // Example: one notebook gives true, while one note or two notebooks give false.
        val isImplemented = selectedItems.size == 1 && selectedItems[0].type == ItemType.NOTEBOOK 
        if (isImplemented) {
            DrawableTintUtil.tintDrawable(shareDrawable, unSelectedColor, false)
        } else {
            DrawableTintUtil.tintDrawable(shareDrawable, selectedColor, false)
        }
        shareButton.setCompoundDrawablesWithIntrinsicBounds(null, shareDrawable, null, null)
        shareButton.isClickable = isImplemented
        shareButton.isEnabled = isImplemented

        val removeDrawable = resources.getDrawable(R.drawable.redesign_vd_shortcut_remove)
        val selected = selectedItems.size > 0
        if (selected) {
            DrawableTintUtil.tintDrawable(removeDrawable, unSelectedColor, false)
        } else {
            DrawableTintUtil.tintDrawable(removeDrawable, selectedColor, false)
        }
        removeButton.setCompoundDrawablesWithIntrinsicBounds(null, removeDrawable, null, null)
        removeButton.isClickable = selected
        removeButton.isEnabled = selected
    }

    /**
     * Keeps the current title and tints it green if there are items, grey if not, matching
     * onOptionsItemSelected, which refuses selection mode on an empty list.
     */
    private fun updateEditMenuItem() {
        val menuItem = editMenuItem ?: return
        val title = menuItem.title.toString()
        val color: Int = if (items.isNotEmpty()) {
            resources.getColor(R.color.redesign_color_green)
        } else {
            resources.getColor(R.color.gray_cc)
        }
        setStyledMenuItemTitle(color, title, menuItem)
    }

    private fun resetToolbarNavigation() {
        // Only changes an icon that is already set: MainActivity gets no icon, other hosts get the
        // green back arrow.
        if (null != toolbar!!.navigationIcon) {
            val activity = mActivity
            if (activity is MainActivity) {
                toolbar!!.navigationIcon = null
            } else {
                toolbar!!.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)
            }
        }
    }

    /**
     * The action mode starts before updateBottomButtons because the buttons it styles are assigned
     * in onCreateActionMode.
     */
    private fun enterSelectionMode() {
        selectionMode = true
        adapter.setSelectable(true)
        toolbar!!.startActionMode(actionModeCallback)
        updateBottomButtons()
    }

    /**
     * Assigned in onViewCreated and released in onDestroy.
     */
    private lateinit var presenter: ShortcutPresenter
    /**
     * Assigned in onViewCreated; listeners and exitSelectionMode need the view to have been
     * created first.
     */
    internal lateinit var adapter: ShortcutListAdapter
    /**
     * The fragment's own list of rows; onLoaded replaces its contents but keeps this instance.
     */
    internal var items: ArrayList<ShortcutItem> = ArrayList()
    /**
     * Items currently flagged as selected, in the order they were chosen; exitSelectionMode clears
     * it.
     */
    internal var selectedItems: ArrayList<ShortcutItem> = ArrayList()

    /**
     * Entry point for long presses; always returns true.
     */
    fun startSelectionMode(): Boolean {
        selectionMode = true
        enterSelectionMode()
        return true
    }

    /**
     * Puts one colour span over the whole title, e.g. spanning 0..4 for a four-letter title; a
     * null or empty title leaves the item unchanged.
     */
    private fun setStyledMenuItemTitle(@ColorInt color: Int, title: String?, item: MenuItem) {
        if (TextUtils.isEmpty(title)) {
            return
        }
        val sb: Spannable = SpannableStringBuilder(title)
        val span = ForegroundColorSpan(color)
        sb.setSpan(span, 0, title!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        item.title = sb
    }

    override fun getFragmentName(): String {
        return TAG
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Edit starts selection mode only when there are items; for an empty list it returns false
        // and leaves the event unconsumed.
        if (item.itemId === R.id.shortcut_edit) {
            return if (items.isNotEmpty()) {
                enterSelectionMode()
                true
            } else {
                false
            }
        }
        return super.onOptionsItemSelected(item)
    }
    
    override fun getDialogId(): Int {
        return 0
    }
    
    override fun getToolbarMenuRes(): Int {
        return R.menu.redesign_menu_shortcut
    }
    
    /**
     * Caches the edit item so later loads and the empty state can recolour it.
     */
    override fun onPrepareToolbarMenu(menu: Menu?) {
        if (menu != null) {
            editMenuItem = menu.findItem(R.id.shortcut_edit)
            updateEditMenuItem()
        }
    }
    
    override val toolbarTitle: String? get() {
        return resources.getString(R.string.shortcuts)
    }
    
    /**
     * Updates the item's flag and selectedItems together, then refreshes the buttons and the
     * action mode title. For example, selecting rows 0 and then 2 gives selectedItems [item0,
     * item2] and a count of 2. Nothing happens on an empty list. Otherwise position must be a
     * valid index, and the action mode must already exist because updateBottomButtons reads
     * shareButton.
     */
    fun toggleItemSelected(position: Int, selected: Boolean) {
        if (items.isNotEmpty()) {
            val item: ShortcutItem = items[position]
            if (selected) {
                item.isSelected = selected
                selectedItems.add(item)
            } else {
                selectedItems.remove(item)
                item.isSelected = selected
            }
            items[position] = item
            updateBottomButtons()
            mActivity.setActionModeTitle(getString(R.string.selected_n, selectedItems.size))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar must be set before resetToolbarNavigation and the listener dereference it
        // with toolbar!!.
        setToolbar(requireView().findViewById<Toolbar>(R.id.shortcut_toolbar))
        resetToolbarNavigation()
        toolbar!!.setNavigationOnClickListener(NavigationClickListener(this))
        
        val list: RecyclerView = requireView().findViewById(R.id.shortcut_list)
        list.layoutManager = LinearLayoutManager(mActivity)
        
        // Built with the current selectionMode, which is false on a fresh fragment.
        adapter = ShortcutListAdapter(mActivity, this, selectionMode)
        list.adapter = adapter

        // The adapter is assigned before loading starts because results reach onLoaded, which
        // calls adapter.setData.
        val presenterImpl = ShortcutPresenterImpl(mActivity, this)
        presenter = presenterImpl
        presenterImpl.loadShortcuts()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.redesign_fragment_shortcut, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLoaded(items: ArrayList<ShortcutItem>) {
        // Replaces the contents in place rather than swapping the list, so every holder of
        // this.items sees the new rows.
        this.items.clear()
        this.items.addAll(items)
        adapter.setData(this.items)
        updateEditMenuItem()
    }

    override fun onEmpty() {
        // Sets up the shared empty-state layout for shortcuts: image and title shown, text icon
        // and body text hidden.
        val vgEmptyView = requireView().findViewById<LinearLayout>(R.id.empty_list_holder)
        vgEmptyView.visibility = View.VISIBLE
        (requireView().findViewById(R.id.empty_list_icon) as TextView).visibility = View.GONE
        (requireView().findViewById(R.id.empty_list_image_view) as ImageView).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.empty_list_title).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.empty_list_text).visibility = View.GONE
        (requireView().findViewById(R.id.empty_list_image_view) as ImageView).setImageResource(R.drawable.redesign_shortcut_empty)
        val title = requireView().findViewById<TextView>(R.id.empty_list_title)
        title.text = getString(R.string.redesign_empty_shortcut)

        // Recolours the edit item from the current items, but only once the toolbar menu has been
        // prepared.
        if (editMenuItem != null) {
            updateEditMenuItem()
        }
    }

    override fun onDestroy() {
        // presenter is lateinit, so this throws if onViewCreated never ran.
        presenter.onDone()
        super.onDestroy()
    }
    
    companion object {
        /**
         * Returned by getFragmentName.
         */
        private val TAG = ShortcutListFragment::class.java.name
    }
}
