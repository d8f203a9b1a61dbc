/*
 * Draws a header bar with a search field and three entrance icons for shortcuts, tags and
 * reminders, each of which opens its own activity on click. Every constructor inflates the same
 * layout into this view, makes this view the click listener, hides the reminder icon for premium
 * business accounts and sets the search text to a personal or business-name label. bindAccount and
 * setNoteBookName replace that label later. A search click scopes the search to
 * LastSelectedNotebook when its guid is non-empty, and the reminder click sends the linked flag
 * through bundle. Child views are found through a per-id cache.
 */
package com.obnevio.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.evernote.client.Account
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.SearchActivity
import com.evernote.util.Global
import com.obnevio.oldEverTask.R
import com.obnevio.reminder.ReminderListActivity
import com.obnevio.shortcut.ShortcutListActivity
import com.obnevio.tags.TagsListActivity

import java.util.HashMap

import selection.LastSelectedNotebook

class HomeHeaderSelectBarView : RelativeLayout, View.OnClickListener {

    /**
     * Filled on first lookup; the layout is inflated once in each constructor, so cached entries
     * stay valid for the life of the view.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Copied into bundle as IS_LINKED at click time, so the value set last before a reminder click
     * is the one sent.
     */
    var linked: Boolean = false
    /**
     * Extras for ReminderListActivity. The same Bundle is reused on every click, so any keys put
     * in earlier stay in it.
     */
    var bundle = Bundle()

    /**
     * A null result is stored but reads back as null, so that id is looked up again on the next
     * call.
     */
    fun findCachedView(id: Int) = run {
        if (null == viewCache) {
            viewCache = HashMap()
        }
        var cv: View? = viewCache!![id]
        if (null == cv) {
            cv = this.findViewById<View?>(id)
            viewCache!![id] = cv
        }
        cv
    }

    /**
     * The layout is attached to this view, and this must happen before any findCachedView call or
     * the casts would fail on null.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.home_header_select_bar_view, this, true)
        (findCachedView(R.id.home_header_select_bar_view_search) as TextView).setOnClickListener(this)
        (findCachedView(R.id.shortcut_entrance) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.tags_entrance) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.reminder_entrance) as ImageView).setOnClickListener(this)
        // Visibility and label come from the global current account, not from a passed-in one.
        val global = Global.accountManager()
        val account = global.account
        updateReminderVisibility(account)
        val searchView = findCachedView(R.id.home_header_select_bar_view_search) as TextView
        searchView.setText(context.getString(R.string.search_personal))
        // The business name replaces the personal label only when it is non-empty; otherwise
        // search_personal stays.
        if (global.account.info().isBusinessAccount()) {
            val info = global.account.info()
            val businessName = info.businessName
            if (!TextUtils.isEmpty(businessName)) {
                searchView.setText(context.getString(R.string.search_business, businessName))
            }
        }
    }

    /**
     * The icon is hidden only when the account is both premium and business; a premium personal
     * account or a non-premium business account keeps it visible.
     */
    private fun updateReminderVisibility(account: Account) {
        val premium = account.info().isPremium
        val businessOnly = premium && account.info().isBusinessAccount()
        val reminderEntrance = findCachedView(R.id.reminder_entrance) as ImageView
        reminderEntrance.visibility = if (businessOnly) View.GONE else View.VISIBLE
    }


    /**
     * Reminder visibility uses the given account, while the search label still comes from the
     * global current account.
     */
    fun bindAccount(account: Account) {
        updateReminderVisibility(account)
        val searchView = findCachedView(R.id.home_header_select_bar_view_search) as TextView
        searchView.setText(context.getString(R.string.search_personal))
        val global = Global.accountManager()
        if (global.account.info().isBusinessAccount()) {
            val info = global.account.info()
            val businessName = info.businessName
            if (!TextUtils.isEmpty(businessName)) {
                searchView.setText(context.getString(R.string.search_business, businessName))
            }
        }
    }

    /**
     * A null view, or any id other than the four wired in the constructors, does nothing.
     */
    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.home_header_select_bar_view_search -> {
                    val intent = Intent()
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.setClass(context, SearchActivity::class.java)
                    // A context of -1 means an unscoped search; it becomes 1 when a last-selected
                    // notebook guid exists.
                    intent.putExtra("SEARCH_CONTEXT", -1)
                    if (!TextUtils.isEmpty(LastSelectedNotebook.getGuid())) {
                        intent.putExtra("SEARCH_CONTEXT", 1)
                        val global = Global.accountManager()
                        intent.apply {
                            // This result decides which lookup gives the share name for
                            // SEARCH_CONTEXT_QUERY and whether the guid goes out as LINKED_NB or
                            // as NB_GUID.
                            val isLinked = global.account.notebooks().hasRemoteNotebook(LastSelectedNotebook.getGuid())
                            putExtra(
                                    "SEARCH_CONTEXT_QUERY",
                                    global.account.notebooks().getNotebookShareName(LastSelectedNotebook.getGuid() ?: "", isLinked))
                            if (isLinked) {
                                putExtra("LINKED_NB", LastSelectedNotebook.getGuid())
                            } else {
                                putExtra("NB_GUID", selection.LastSelectedNotebook.getGuid())
                            }
                        }
                    }
                    context.startActivity(intent)
                }

                R.id.reminder_entrance -> {
                    // Rewritten on every click, so the flag always matches the current value of
                    // linked.
                    bundle!!.putBoolean("IS_LINKED", linked)
                    val context = context
                    val intent = Intent()
                    intent.putExtras(bundle!!)
                    intent.setClass(context, ReminderListActivity::class.java)
                    context.startActivity(intent)
                    Tracker2.trackEvent("reminder", "reminder_organization", "collapse_header",0)
                }

                R.id.shortcut_entrance -> {
                    val intent = Intent()
                    intent.setClass(context, ShortcutListActivity::class.java)
                    context.startActivity(intent)
                    Tracker2.trackEventWithParams("redesign", "homepage", "shortcut_list_click",null)
                }
                R.id.tags_entrance -> {
                    // Shadows the lambda's it with the view's context for the rest of this branch.
                    val it = this.context
                    val intent = Intent()
                    intent.setClass(it, TagsListActivity::class.java)
                    it.startActivity(intent)
                    Tracker2.trackEvent("internal_android_click", "HomeDrawerFragment", "TagsList",0)
                }
            }
        }
    }

    /**
     * An empty name or the localized all-notes string restores the default label; any other name,
     * for example "Work", is formatted into the search_business string.
     */
    fun setNoteBookName(noteBookName: String) {
        if (TextUtils.isEmpty(noteBookName) || noteBookName == resources.getString(R.string.all_notes)) {
            val searchView = findCachedView(R.id.home_header_select_bar_view_search) as TextView
            searchView.setText(context.getString(R.string.search_personal))
            val global = Global.accountManager()
            if (global.account.info().isBusinessAccount()) {
                val info = global.account.info()
                val businessName = info.businessName
                if (!TextUtils.isEmpty(businessName)) {
                    searchView.setText(context.getString(R.string.search_business, businessName))
                }
            }
        } else {
            val searchView = findCachedView(R.id.home_header_select_bar_view_search) as TextView
            searchView.setText(context.getString(R.string.search_business, noteBookName))
        }
    }

    /**
     * Same setup as the one-argument constructor, for inflation from XML with attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.home_header_select_bar_view, this, true)
        (findCachedView(R.id.home_header_select_bar_view_search) as TextView).setOnClickListener(this)
        (findCachedView(R.id.shortcut_entrance) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.tags_entrance) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.reminder_entrance) as ImageView).setOnClickListener(this)
        val global = Global.accountManager()
        val account = global.account
        updateReminderVisibility(account)
        val searchView = findCachedView(R.id.home_header_select_bar_view_search) as TextView
        searchView.setText(context.getString(R.string.search_personal))
        if (global.account.info().isBusinessAccount()) {
            val info = global.account.info()
            val businessName = info.businessName
            if (!TextUtils.isEmpty(businessName)) {
                searchView.setText(context.getString(R.string.search_business, businessName))
            }
        }
    }


    /**
     * Same setup again, for inflation with a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.home_header_select_bar_view, this, true)
        (findCachedView(R.id.home_header_select_bar_view_search) as TextView).setOnClickListener(this)
        (findCachedView(R.id.shortcut_entrance) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.tags_entrance) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.reminder_entrance) as ImageView).setOnClickListener(this)
        val global = Global.accountManager()
        val account = global.account
        updateReminderVisibility(account)
        val searchView = findCachedView(R.id.home_header_select_bar_view_search) as TextView
        searchView.setText(context.getString(R.string.search_personal))
        if (global.account.info().isBusinessAccount()) {
            val info = global.account.info()
            val businessName = info.businessName
            if (!TextUtils.isEmpty(businessName)) {
                searchView.setText(context.getString(R.string.search_business, businessName))
            }
        }
    }

}
