/*
 * Shows the members a note is shared with and lets the user change each member's permission.
 * onCreateView registers the fragment on the BadgeNotifier bus, creates a ProfileSharingPresenter
 * for the note, may show a progress dialog and asks SharingManager for the member list. The reply
 * later reaches fetchValidSharedPrivilegeList, which builds SharedMemberItems and hands them to
 * ProfileSharedAdapter. Permission changes picked in a row's spinner come back through
 * onPermissionSelected and go to the NoteSharePresenter held first in the CompositePresenter.
 * onDestroy undoes the bus registration.
 */
package com.evernote.sharing.profile

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import display.DisplayUtils
import eventbus.BadgeNotifier
import net.grandcentrix.thirtyinch.TiPresenter
import net.grandcentrix.thirtyinch.TiView
import presenter.CompositePresenter
import app.sharing.SharingManager
import com.evernote.client.SingleNoteShareClient
import com.evernote.client.tracker.Tracker2
import com.evernote.messaging.IdentityUtil
import com.evernote.sharing.NewSharingPresenter
import com.evernote.sharing.NoteSharePresenter
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.helper.ShareUtils
import com.evernote.util.ThreadHelper
import com.obnevio.c2t.C2tViewHelper
import com.obnevio.oldEverTask.R
import com.obnevio.profile.bean.EditPrivilege
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.rxbus.RxBusSubscribe
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

/**
 * Profile Start Sharing fragment
 */
class ProfileSharingListFragment : ProfileBaseFragment() {

    /**
     * These views are assigned in onCreateView, so reading any of them before it runs throws.
     * shareCountText is assigned only after the member request has already been sent.
     */
    protected lateinit var rootView: View
    protected lateinit var recyclerView: RecyclerView
    protected lateinit var shareCountText: TextView

    /**
     * Assigned in onCreateView. The adapter's sort and its row binding call it, so no rows can be
     * bound before then.
     */
    internal lateinit var presenter: ProfileSharingPresenter
    /**
     * Guards only the attached-and-not-finishing check in onCreateView.
     */
    private val lock = Any()

    override fun getDialogId(): Int = R.layout.profile_sharing_list_fragment

    /**
     * Relies on providePresenter placing NoteSharePresenter first in the CompositePresenter.
     * Reordering those arguments would make this cast fail.
     */
    val sharingPresenter: NewSharingPresenter
        get() = (getPresenter() as CompositePresenter<*>).presenters[0] as NewSharingPresenter

    override val toolbarTitle: String?
        get() = getString(R.string.profile_start_sharing_title)

    override fun getFragmentName(): String = "ProfileStartSharingFragment"

    /**
     * Argument order matters: sharingPresenter reads index 0, so the NoteSharePresenter must stay
     * ahead of ProfileSharingBridge.
     */
    override fun providePresenter(): TiPresenter<TiView> {
        val presenter = NoteSharePresenter(EvernoteFragment.LOG, ShareUtils(mActivity, account), NetworkUtils(mActivity), viewModel,
                SingleNoteShareClient.create(account), account, attachmentGuid, notebookGuid, notebookGuid, isLinked, isBusiness)
        val screen = ProfileSharingBridge()
        return CompositePresenter(presenter, screen)
    }

    /**
     * Rows come from the adapter fed by fetchValidSharedPrivilegeList, so this callback draws
     * nothing.
     */
    override fun showRecipients(shareItemList: List<NewSharingPresenter.ShareItem<*>>) {}

    /**
     * Pairs one membership from the server reply with the name found for its recipient in the
     * account's identities. The recipient id is read straight from the membership.
     */
    internal inner class SharedMemberItem {
        lateinit var membership: FetchValidSharedPrivilegeList.DataBean.MembershipsBean
        var displayName: String? = null
        fun getRecipientId(): Int {
            return membership.recipientUserId
        }
    }

    /**
     * Lists one row per member, followed by a single extra row. That extra row is the c2t footer
     * when members exist, or the empty-list row when there are none.
     */
    internal inner class ProfileSharedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Stays null until setMembers is called. Null and empty are treated alike by getItemCount
         * and getItemViewType.
         */
        private var members: List<SharedMemberItem>? = null

        open inner class SharedRowViewHolder(view: View, viewType: Int) : ProfileBaseViewHolder(view) {
            lateinit var avatarView: AvatarImageView
            lateinit var nameText: TextView
            lateinit var ownerTypeText: TextView
            lateinit var nameLayout: LinearLayout
            lateinit var c2tContainer: RelativeLayout
            lateinit var c2tText: TextView

            /**
             * Only types 1 and 2 look up views, and each type fills only its own fields. A holder
             * for any other type leaves these lateinit fields unset, so reading them throws.
             */
            init {
                if (viewType == 1) {
                    avatarView = view.findViewById<View>(R.id.profile_recipient_portrait) as AvatarImageView
                    nameLayout = view.findViewById<View>(R.id.profile_account_name_layout) as LinearLayout
                    nameText = view.findViewById<View>(R.id.profile_account_name) as TextView
                    ownerTypeText = view.findViewById<View>(R.id.profile_account_name_owner_type) as TextView
                    val emailText = view.findViewById<View>(R.id.profile_account_email) as TextView
                    spinner = view.findViewById<View>(R.id.profile_permission_dropdown) as Spinner
                } else if (viewType == 2) {
                    c2tContainer = view.findViewById<View>(R.id.c2t_container) as RelativeLayout
                    c2tText = view.findViewById<View>(R.id.tv_c2t_text) as TextView
                }
            }
        }

        /**
         * Throws if no members have been set or if position is at or past the last member, such as
         * the footer row's index.
         */
        fun getMember(position: Int): SharedMemberItem {
            return members!![position]
        }

        /**
         * The list is sorted in place, so the caller's list is reordered too. The comparator
         * compares item2's flag with item1's flag, so a true flag for item1 alone gives -1 and
         * moves it ahead. Collections.sort is stable, so all other members keep their incoming
         * order.
         */
        fun setMembers(members: List<SharedMemberItem>) {
            this.members = members

            // current user goes first
            Collections.sort(members, Comparator { memberItem1, memberItem2 ->
                presenter.isCurrentUser(memberItem2.getRecipientId()).compareTo(presenter.isCurrentUser(memberItem1.getRecipientId()))
            })

            notifyDataSetChanged()
        }

        /**
         * Always one more than the member count. With 3 members it returns 4, and with none it
         * returns 1 for the empty-list row.
         */
        override fun getItemCount(): Int {
            var count = 0
            if (members != null && members!!.size != 0) {
                count = members!!.size
            }

            return count + 1
        }

        // 1: member row, 2: c2t footer, 3: empty list
        override fun getItemViewType(position: Int): Int {
            if (members == null || members!!.size == 0) {
                return 3
            }
            // For example, with 3 members, positions 0 to 2 give 1 and position 3 gives 2. An
            // empty or unset list gives 3 for its only position.
            return if (position == members!!.size) {
                2
            } else 1

        }

        /**
         * The empty-list row (type 3) is never bound. Member rows and the footer are bound only
         * while members exist.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val baseItem = holder as ProfileBaseViewHolder
            var member: SharedMemberItem? = null

            if (members != null && members!!.size != 0) {
                if (position < members!!.size && getItemViewType(position) == 1) {
                    member = members!![position]
                    // A new callback wrapping this member is made on every bind and passed into
                    // the spinner binding below.
                    val listener = sharingPresenter.isPrivilegeEnabled(SharingPresenterCallback(this@ProfileSharingListFragment, member!!))

                    // isCurrentUser compares ids against the shared note's userId. isRecipientUser
                    // is therefore true for the member whose id matches it, and isOwner is true
                    // when the signed-in account's id matches it.
                    val isRecipientUser = presenter.isCurrentUser(member.getRecipientId())
                    val isOwner = presenter.isCurrentUser(account.userId)

                    val holderRow = baseItem as SharedRowViewHolder
                    holderRow.avatarView.loadUrl(member.displayName)
                    holderRow.nameText.text = IdentityUtil.formatName(member.membership.displayName, IdentityUtil.NameFormat.FULL)
                    val params = holderRow.nameLayout.layoutParams as LinearLayout.LayoutParams
                    // Holders are recycled, so both branches set the width and the visibility of
                    // both views. For that member the spinner is hidden and ownerTypeText is shown
                    // with a wrap-content name. Every other row gets a fixed-width name and a
                    // visible spinner.
                    if (isRecipientUser) {
                        params.width = LinearLayout.LayoutParams.WRAP_CONTENT
                        holderRow.spinner.visibility = View.GONE
                        holderRow.ownerTypeText.visibility = View.VISIBLE
                    } else {
                        params.width = mActivity.resources.getDimensionPixelSize(R.dimen.share_member_name_layout)
                        holderRow.spinner.visibility = View.VISIBLE
                        holderRow.ownerTypeText.visibility = View.GONE
                    }
                    holderRow.nameLayout.layoutParams = params

                    // Converts the member's privilege into the spinner position to preselect.
                    val itemPosition = sharingPresenter.toSpinnerIndex(member.membership.privilege)

                    bindSpinner(position, itemPosition, baseItem, listener, isRecipientUser, isOwner)
                } else if (getItemViewType(position) == 2) {
                    val holderRow = baseItem as SharedRowViewHolder
                    C2tViewHelper.bindC2tText("shareNotePage", holderRow.c2tText, mActivity)
                    // The height is fitted only when bindC2tText left the text visible. A hidden
                    // footer keeps its inflated size.
                    if (holderRow.c2tText.visibility == View.VISIBLE) {
                        val topPadding = mActivity.resources.getDimensionPixelSize(R.dimen.profile_shared_list_padding_top)
                        val bottomPadding = mActivity.resources.getDimensionPixelSize(R.dimen.profile_shared_list_padding_bottom)
                        C2tViewHelper.fitLayoutHeight(mActivity, recyclerView, holderRow.c2tContainer, holderRow.c2tText, topPadding, bottomPadding)
                    }
                }
            }
        }

        /**
         * onBindViewHolder casts both type 1 and type 2 holders to SharedRowViewHolder, so the
         * holders built here for those types must be instances of it. Any other view type gets the
         * empty-row layout.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 1) {
                val view = LayoutInflater.from(mActivity).inflate(R.layout.profile_shared_row, viewGroup, false)
                return ProfileSharedRowHolder(this, view, viewType)
            } else if (viewType == 2) {
                val view = LayoutInflater.from(mActivity).inflate(R.layout.layout_c2t, viewGroup, false)
                return ProfileSharedCellHolder(this, view, viewType)
            } else {
                val view = LayoutInflater.from(mActivity).inflate(R.layout.profile_empty_row, viewGroup, false)
                return ProfileSharedTileHolder(this, view, viewType)
            }
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder as ProfileBaseViewHolder)
        }
    }

    /**
     * Does nothing until onCreateView has created the adapter. The spinner's permission id is
     * turned into a privilege level and applied to the member at position. That position indexes
     * the adapter's sorted list, not the server's original order.
     */
    override fun onPermissionSelected(position: Int, permissionId: Int) {
        val adapter = adapter ?: return

        val privilege = NewSharingPresenter.toPrivilegeLevel(permissionId)

        val currentItem = adapter.getMember(position)

        val update = SharingPresenterCallback(this, currentItem)
        sharingPresenter.setItemPrivilege(update, privilege)
    }

    /**
     * Null until the end of onCreateView. fetchValidSharedPrivilegeList dereferences it with !!,
     * so a reply arriving before that point would throw.
     */
    private var adapter: ProfileSharedAdapter? = null

    /**
     * Dialog 33 shows the please-wait text and can be cancelled. Dialog 5477 shows the updating
     * text and cannot be cancelled. Every other id goes to the base class.
     */
    override fun buildDialog(id: Int): Dialog? {
        if (id == 33) {
            val progressDialog = ProgressDialog(mActivity)
            progressDialog.setMessage(mActivity.getString(R.string.please_wait))
            progressDialog.isIndeterminate = true
            progressDialog.setCancelable(true)
            return progressDialog
        }
        if (id == 5477) {
            val progressDialog = ProgressDialog(mActivity)
            progressDialog.setMessage(mActivity.getString(R.string.updating_share_settings))
            progressDialog.isIndeterminate = true
            progressDialog.setCancelable(false)
            return progressDialog
        }
        return super.buildDialog(id)
    }

    /**
     * Reached through the bus registration made in onCreateView. Open dialogs are removed for
     * every reply. Only code 200 replaces the member list and the count, and any other code leaves
     * both as they were.
     */
    @RxBusSubscribe
    @Keep
    fun fetchValidSharedPrivilegeList(bean: FetchValidSharedPrivilegeList) {
        this.betterRemoveAllDialogs()
        if (bean.code == 200) {
            val memberships = bean.data.memberships
            val memberItems = ArrayList<SharedMemberItem>()
            for (membership in memberships) {
                val sharedMemberItem = SharedMemberItem()
                sharedMemberItem.membership = membership
                sharedMemberItem.displayName = account.identities().findNameForUserId(membership.recipientUserId)
                memberItems.add(sharedMemberItem)
                // The toolbar menu is refreshed for each membership whose recipient is the
                // signed-in account.
                if (account.userId == membership.recipientUserId) {
                    membership.privilege.equals(2)
                    refreshToolbarMenu()
                }
            }
            adapter!!.setMembers(memberItems)
            // The count uses memberItems.size, which setMembers' sort does not change.
            shareCountText.text = viewModel.format(R.string.profile_shared_count, "N", memberItems.size.toString())
        }
    }

    /**
     * If the permission lookup throws, the error is printed and permissions is treated as null.
     * The config_link item is always enabled, every item other than add_contact and config_link is
     * hidden, and add_contact is left as it is.
     */
    override fun onPrepareToolbarMenu(menu: Menu?) {
        menu ?: return
        val permissions: NotePermissions? = try {
            NotePermissionHelper.getPermissions2(account, attachmentGuid)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.profile_add_contact) {
                if (permissions != null && !permissions.noShare) {
                    val noSharePublicly = permissions.noSharePublicly
                }
            } else if (item.itemId == R.id.profile_config_link) {
                item.isEnabled = true
            } else {
                item.isVisible = false
            }
        }
    }

    /**
     * Order matters here. The bus registration and the presenter must exist before the member
     * request is sent, and the adapter is attached last.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Tracker2.trackEvent("SHARING_NOTE", "Shared_Member_page", "ShowPage", null)
        rootView = inflater.inflate(R.layout.profile_sharing_list_fragment, container, false)

        setToolbar(rootView.findViewById<View>(R.id.toolbar) as Toolbar)

        recyclerView = rootView.findViewById<View>(R.id.profile_shared_list) as RecyclerView

        BadgeNotifier.getInstance().register(this)
        presenter = ProfileSharingPresenter(this, account, attachmentGuid, attachmentTitle)
        // The dialog is only shown while the fragment is attached and its activity is not
        // finishing. That check is read under lock.
        var showProgerssDialog: Boolean
        synchronized(lock) {
            showProgerssDialog = this.isAttachedToActivity() && !mActivity.isFinishing
        }

        if (showProgerssDialog) {
            EvernoteFragment.LOG.debug("showProgressDialog(): activity is attached", null)
            betterRemoveAllDialogs()
            // Any existing dialogs are removed first, and the new one is posted to run on the main
            // thread.
            ThreadHelper.runOnMainThread(ShowSharingDialogRunnable(this))
        }
        // Creates the SharingManager singleton if none exists yet, then sends the request. Its
        // reply comes back on the bus, not from this call.
        if (SharingManager.getInstance() == null) {
            synchronized(SharingManager::class.java) {
                SharingManager.setInstance(SharingManager())
            }
        }
        SharingManager.getInstance()!!.fetchValidSharedPrivilegeList(presenter.shareNote.guid, presenter.shareNote.shardId)
        positionCache = ProfileBaseFragment.SelectionCache()
        shareCountText = rootView.findViewById(R.id.profile_share_count)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.addItemDecoration(ProfileDividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL, R.drawable.simple_line, DisplayUtils.dpToPx(mActivity, 69f), DisplayUtils.dpToPx(mActivity, 17f)))
        adapter = ProfileSharedAdapter()
        recyclerView.adapter = adapter

        return rootView
    }

    /**
     * Undoes the bus registration made in onCreateView, so no more replies reach this fragment
     * after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        BadgeNotifier.getInstance().unregister(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.profile_add_contact) {
            return true
        } else if (item.itemId == R.id.profile_config_link) {
            // The click is tracked before the link settings open. The cast requires the host
            // activity to be a ProfileSharingActivity.
            Tracker2.trackEvent("SHARING_NOTE", "Shared_Member_page", "Click_Setting", null)
            (mActivity as ProfileSharingActivity).showShareLinkSetting(true,true, EditPrivilege.EDIT_ONLY.ordinal)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
