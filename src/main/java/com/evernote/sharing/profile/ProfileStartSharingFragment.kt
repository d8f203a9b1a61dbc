/*
 * Runs the screen for sharing one note. It lists recently contacted users, offers a recipient
 * input field, and shows buttons for WeChat, QQ, Weibo, SMS, email and copy-link. Server replies
 * arrive as @RxBusSubscribe event methods, not as return values. onCreateView requests the first
 * contact page, and onContactedUserListReturned filters it and feeds ProfileRecentAdapter. A
 * channel click shows a progress dialog, calls presenter.publishLink and stores the channel in
 * pendingShareChannel, which the link-privilege reply later passes to shareToChannel. The toolbar
 * share action sends cached per-contact permissions plus typed recipients as JSON through
 * saveSharedPrivilege, and onSaveSharingRecipientsReturned reports the outcome.
 */
package com.evernote.sharing.profile

import enums.ActivationResult
import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.MessageSyncService
import com.evernote.client.tracker.Tracker2
import com.evernote.messaging.ThreadSuggestion
import com.evernote.messaging.recipient.RecipientItem
import com.evernote.messaging.ui.NewShareRecipientField
import com.evernote.messaging.ui.RecipientField
import com.evernote.sharing.NewSharingPresenter
import com.evernote.sharing.NoteSharePresenter
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.ShareUtils
import com.evernote.ui.widget.BackspaceEditText
import com.evernote.ui.widget.EditPrivilegePopup
import com.evernote.util.CollectionUtil
import com.evernote.util.ThreadHelper
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.profile.bean.FetchSharedEditPrivilege
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.profile.bean.SaveSharedPrivilege
import com.obnevio.rxbus.RxBusSubscribe
import app.account.ContactType
import display.DisplayUtils
import eventbus.BadgeNotifier
import app.message.Attachment2
import app.message.AttachmentType
import net.grandcentrix.thirtyinch.TiPresenter
import net.grandcentrix.thirtyinch.TiView
import presenter.CompositePresenter
import com.evernote.messages.MessageManager
import com.evernote.client.SingleNoteShareClient
import share2.ShareTarget
import app.sharing.SharingManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements RecipientField.ActivityCallback so the recipient field can report changes. Of its
 * callbacks, only recipient addition and removal do any work, and both just re-evaluate the
 * toolbar share item.
 */
open class ProfileStartSharingFragment : ProfileBaseFragment(), RecipientField.ActivityCallback {

    /**
     * Assigned in onCreateView and set to null in onDestroy. The event handlers dereference it
     * with !!, so they rely on running between those two calls.
     */
    protected var presenter: ProfileSharingPresenter? = null
    private var recentAdapter: ProfileRecentAdapter? = null
    protected lateinit var rootView: View
    /**
     * appendContacts adds each page's totalCount to this field, so two appended pages that each
     * report 30 leave it at 60.
     */
    internal var totalContactCount = 0
    /**
     * When true, the adapter shows every fetched contact plus a possible footer instead of at most
     * four rows, and the back key first leaves this mode.
     */
    private var showingAllRecent = false
    /**
     * Recomputed on every contact page as the server total compared with fetchedContactCount.
     * getItemCount reads it to decide whether to add the footer row.
     */
    private var hasMoreContacts = false
    /**
     * Running count of contacts received across pages, counted before the EXTRA_EXISTING_USER_ID
     * filter. onCreateView resets it to 0.
     */
    private var fetchedContactCount = 0
    private lateinit var recentRecyclerView: RecyclerView
    private lateinit var editPrivilegeIcon: ImageView
    protected lateinit var recipientField: NewShareRecipientField
    private lateinit var shareLinkSettingView: View

    /**
     * Privilege ordinal applied to every recipient typed into recipientField. It starts as the
     * MODIFY_NOTE ordinal and is replaced whenever an onChangeEditPrivilege event arrives. It is
     * also passed to EditPrivilegePopup and showShareLinkSetting.
     */
    private var privilegeType = NewSharingPresenter.ShareAction.MODIFY_NOTE.ordinal

    /**
     * Both values come from a successful FetchSharedPublicLinkPrivilege reply and are passed to
     * shareToChannel as decimal strings.
     */
    private var linkPrivilege = 0
    private var linkPermission = 0
    /**
     * Set by requestShareLinkPermission and read by onGetShareLinkPermissionBack, so it carries
     * the clicked channel across the asynchronous link requests.
     */
    internal var pendingShareChannel: ShareTarget? = null

    /**
     * Guards only the attach and finishing check in showProgressDialog.
     */
    private val syncLock = Any()

    override fun getDialogId(): Int {
        return R.layout.profile_sharing_fragment
    }

    override fun getFragmentName(): String {
        return "ProfileStartSharingFragment"
    }

    override fun onDismissRequested() {}
    override fun onSuggestionsVisibilityChanged(visible: Boolean) {}
    override fun onTextStateChanged(hasText: Boolean) {}
    override fun onThreadSelected(thread: ThreadSuggestion) {}

    override fun onRecipientRemoved(recipient: RecipientItem) {
        refreshToolbarMenu()
    }

    /**
     * A null context means the fragment is not attached, so the toolbar refresh is skipped.
     */
    override fun onRecipientsAdded(list: List<RecipientItem>) {
        if (context == null) return
        refreshToolbarMenu()
    }

    override val toolbarTitle: String?
        get() = getString(R.string.profile_start_sharing_title)

    /**
     * Builds the framework presenter as a CompositePresenter of a NoteSharePresenter and a
     * ProfileSharingBridge. This is separate from the ProfileSharingPresenter that onCreateView
     * stores in presenter. notebookGuid is passed for two consecutive arguments.
     */
    override fun providePresenter(): TiPresenter<TiView> {
        val sharePresenter = NoteSharePresenter(LOG, ShareUtils(mActivity, getAccount()), NetworkUtils(mActivity), viewModel,
                SingleNoteShareClient.create(getAccount()), getAccount(),
                attachmentGuid, notebookGuid, notebookGuid, isLinked, isBusiness)
        return CompositePresenter(sharePresenter, ProfileSharingBridge())
    }

    /**
     * Stores the chosen value under the adapter position in positionCache. A value of 3 deletes
     * the entry instead, so buildSelectedRecipients skips that contact and the list is redrawn.
     * For example, choosing 1 on row 2 leaves {2=1}, and then choosing 3 on row 2 leaves the cache
     * empty. The toolbar is refreshed in both cases, so the share item tracks the new selection.
     */
    override fun onPermissionSelected(position: Int, newValue: Int) {
        positionCache.positions[position] = newValue
        if (newValue == 3) {
            positionCache.positions.remove(position)
            recentAdapter?.notifyDataSetChanged()
        }
        refreshToolbarMenu()
    }

    /**
     * Logs one analytics event per channel. SMS is reported as "Click_Phone" and CopyLink as
     * "Click_URL", and any other target logs nothing.
     */
    protected fun trackShareChannelClick(channel: ShareTarget) {
        when (channel) {
            ShareTarget.WECHAT -> {
                Tracker2.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Wechat", null)
            }
            ShareTarget.QQ -> {
                Tracker2.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_QQ", null)
            }
            ShareTarget.WEIBO -> {
                Tracker2.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Weibo", null)
            }
            ShareTarget.CopyLink -> {
                Tracker2.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_URL", null)
            }
            ShareTarget.Email -> {
                Tracker2.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Email", null)
            }
            ShareTarget.SMS -> {
                Tracker2.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Phone", null)
            }
            else -> {
            }
        }
    }

    /**
     * Starts the channel-share sequence: it shows the channel progress dialog, then asks the
     * presenter to publish the note link, then remembers the channel. The reply handlers close the
     * dialog on every failure code.
     */
    fun requestShareLinkPermission(channel: ShareTarget) {
        LOG.debug("######## share.....getShareLinkPermission", null)
        showProgressDialog(SHARE_TO_CHANNEL_PROGRESS)
        presenter!!.publishLink()
        this.pendingShareChannel = channel
    }

    /**
     * The cast throws ClassCastException if the fragment is hosted by anything other than
     * ProfileSharingActivity. The false argument and the current privilegeType are passed through
     * unchanged.
     */
    protected fun setActivityExpanded(showExpanded: Boolean) {
        (getHostActivity() as ProfileSharingActivity).showShareLinkSetting(showExpanded, false, privilegeType)
    }

    /**
     * Does nothing once the fragment is detached or its activity is finishing. Otherwise it
     * removes every existing dialog, so only one progress dialog is up. It then shows the new one
     * on the main thread, so callers on other threads can use it; buildDialog supplies the dialog.
     */
    fun showProgressDialog(dialogId: Int) {
        synchronized(syncLock) {
            if (!isAttachedToActivity || mActivity!!.isFinishing)
                return
        }
        LOG.debug("showProgressDialog(): activity is attached", null)
        betterRemoveAllDialogs()
        ThreadHelper.runOnMainThread { betterShowDialog(dialogId) }
    }

    /**
     * Hides the blocks above and below the list in all-recent mode so the list stands alone.
     * notifyDataSetChanged is needed because getItemCount reads showingAllRecent. For example,
     * with 10 contacts the list shows 4 rows in normal mode, and 10 rows in all-recent mode, or 11
     * when hasMoreContacts is set.
     */
    fun setAllRecentMode(allRecentMode: Boolean) {
        showingAllRecent = allRecentMode
        rootView.findViewById<View>(R.id.layout_above_list).visibility = if (allRecentMode) View.GONE else View.VISIBLE
        rootView.findViewById<View>(R.id.layout_below_list).visibility = if (allRecentMode) View.GONE else View.VISIBLE
        recentAdapter!!.notifyDataSetChanged()
    }

    /**
     * Keeps contacts in arrival order. An adapter position is also the index into contactList, and
     * positionCache uses these positions as its keys.
     */
    inner class ProfileRecentAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
        private var contactList = ArrayList<FetchContactedUserList.DataBean.ContactUserListBean>()

        override fun getItemCount(): Int {
            return if (showingAllRecent) {
                // In all-recent mode one extra row is counted for the footer, but only while the
                // server reports more contacts than have been received so far.
                if (hasMoreContacts) {
                    contactList.size + 1
                } else {
                    contactList.size
                }
            } else {
                // Preview mode caps the list at four rows: 7 contacts give 4 rows and 2 contacts
                // give 2.
                if (contactList.size <= 4) contactList.size else 4
            }
        }

        /**
         * Replaces the list without notifying the RecyclerView. onCreateView calls it before any
         * contacts have been appended.
         */
        fun resetContacts() {
            contactList = ArrayList()
        }

        /**
         * Turns every position in positionCache into a SelectedRecipient. Each cached position
         * must be a valid index into contactList. The service starts as EVERNOTE, a non-empty
         * email replaces it with EMAIL, and a non-empty phone then replaces that with SMS. So a
         * contact with both email and phone is sent as SMS, using the phone as its id. A userId of
         * null or "0" leaves userLevel unset, and a non-numeric userId makes parseInt throw
         * NumberFormatException.
         */
        fun buildSelectedRecipients(): MutableList<SelectedRecipient> {
            val recipientList = ArrayList<SelectedRecipient>()
            for (position in positionCache.positions.keys) {
                val recipient = RecipientItem()
                val account = contactList[position]
                val userLevel = account.userId
                val email = account.email
                val phone = account.phone

                if (userLevel != null && userLevel != "0")
                    recipient.userLevel = Integer.parseInt(userLevel)

                recipient.service = ContactType.EVERNOTE
                if (!TextUtils.isEmpty(email)) {
                    recipient.recipientId = email
                    recipient.service = ContactType.EMAIL
                }
                if (!TextUtils.isEmpty(phone)) {
                    recipient.recipientId = phone
                    recipient.service = ContactType.SMS
                }

                // The cached dropdown value is mapped through
                // NewSharingPresenter.toPrivilegeLevel, and that level's ordinal is what gets
                // sent.
                val privilege = NewSharingPresenter.toPrivilegeLevel(positionCache.positions[position]!!).ordinal
                recipientList.add(SelectedRecipient(recipient, privilege))
            }
            return recipientList
        }

        override fun onViewRecycled(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
            super.onViewRecycled(holder as ProfileBaseViewHolder)
        }

        /**
         * Rows inside contactList are type 1 and the extra row after them is type 2. When the list
         * is empty, every row is type 3. For example, with 5 contacts and more pending in
         * all-recent mode, positions 0 to 4 are type 1 and position 5 is type 2. With 0 contacts
         * and more pending, getItemCount returns 1 and that single row is type 3.
         */
        override fun getItemViewType(position: Int): Int {
            return if (contactList.size != 0) {
                if (position <= contactList.size - 1) {
                    1// contact row
                } else {
                    2// footer
                }
            } else {
                3// empty
            }
        }

        /**
         * Does not notify the RecyclerView, so the caller must call notifyDataSetChanged
         * afterwards, as onContactedUserListReturned does.
         */
        fun appendContacts(contacts: FetchContactedUserList) {
            contactList.addAll(contacts.data.contactedUsers)
            totalContactCount += contacts.data.totalCount
        }

        override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            holder as ProfileBaseViewHolder
        }

        /**
         * Looks up views according to the view type. Only the permission spinner and the add icon
         * are kept as fields.
         */
        internal open inner class ContactRowViewHolder(itemView: View, viewType: Int) : ProfileBaseViewHolder(itemView) {
            var addIcon: ImageView? = null

            init {
                if (viewType == 1) {
                    val accountName = itemView.findViewById<TextView>(R.id.profile_account_name)
                    val accountEmail = itemView.findViewById<TextView>(R.id.profile_account_email)
                    val avatar = itemView.findViewById<AvatarImageView>(R.id.profile_recent_photo)
                    spinner = itemView.findViewById<Spinner>(R.id.profile_permission_dropdown)
                    addIcon = itemView.findViewById<ImageView>(R.id.profile_add_icon)
                } else if (viewType == 2) {
                    val footerText = itemView.findViewById<TextView>(R.id.profile_recent_footer)
                }
            }
        }

        /**
         * Inflates the contact-row layout for type 1, the footer layout for type 2, and the
         * empty-row layout for any other type. Each holder receives this adapter and the view
         * type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            if (viewType == 1)
                return RecentItemHolder(this, LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_recent_contact_row, parent, false), viewType)
            else if (viewType == 2)
                return RecentContactHolder(this, LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_recent_footer, parent, false), viewType)

            return RecentGroupHolder(this, LayoutInflater.from(getHostActivity()).inflate(R.layout.profile_empty_row, parent, false), viewType)
        }
    }

    @Keep
    @RxBusSubscribe
    fun onContactedUserListReturned(contacts: FetchContactedUserList) {
        //根据bundle中传递过来的人名ID进行过滤
        val recipientIds = arguments!!.getString("EXTRA_EXISTING_USER_ID")
        val total = contacts.data?.totalCount ?: 0
        val current = contacts.data?.contactedUsers?.size ?: 0
        fetchedContactCount += current
        // hasMoreContacts is computed from the server's total and the number of contacts received
        // so far, before any filtering, so excluded users still count towards "more". For example,
        // total 30 with 20 returned gives true even if all 20 are filtered out.
        hasMoreContacts = total > fetchedContactCount
        // Splits the excluded ids on commas and drops trailing empty pieces, so "12,34," gives
        // ["12", "34"]. Contacts whose userId matches one of them are then removed. The filtered
        // list is written back into the event object itself.
        if (recipientIds != null && !TextUtils.isEmpty(recipientIds) && contacts.data?.contactedUsers != null) {
            val filterIds = ArrayList<String>()
            for (id in recipientIds.split(",".toRegex()).dropLastWhile({ it.isEmpty() })) {
                filterIds.add(id)
            }
            val filterContacts = ArrayList<FetchContactedUserList.DataBean.ContactUserListBean>()
            for (contact in contacts.data.contactedUsers) {
                if (!filterIds.contains(contact.userId)) {
                    filterContacts.add(contact)
                }
            }
            contacts.data.contactedUsers = filterContacts
        }

        // contacts.data is read above with safe calls, so the null tests here guard the success
        // branch.
        if (contacts.code == 200 && contacts.data != null && contacts.data.contactedUsers != null && contacts.data.contactedUsers.size != 0) {
            recentAdapter!!.appendContacts(contacts)
            recentAdapter!!.notifyDataSetChanged()
        } else {
            // Hides the divider, the title and the list itself only when no rows are showing yet.
            // If an earlier page already filled the list, a later empty or failed page leaves the
            // section visible.
            if (recentAdapter!!.itemCount == 0) {
                rootView.findViewById<View>(R.id.line_above_recent_list).visibility = View.GONE
                rootView.findViewById<View>(R.id.profile_recent_title).visibility = View.GONE
                rootView.findViewById<View>(R.id.profile_recent_contact).visibility = View.GONE
            }
        }

    }

    /**
     * Inflates the layout, binds the views and wires up their listeners. It creates the
     * ProfileSharingPresenter and registers the fragment with BadgeNotifier, which onDestroy
     * undoes. It then requests the first contact page, which arrives later through
     * onContactedUserListReturned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Tracker2.trackEvent("SHARING_NOTE", "Add_Members_page", "ShowPage", null)

        rootView = inflater.inflate(R.layout.profile_sharing_fragment, container, false)
        setToolbar(rootView.findViewById<View>(R.id.toolbar) as Toolbar)
        recentRecyclerView = rootView.findViewById<View>(R.id.profile_recent_contact) as RecyclerView
        val otherContacts = rootView.findViewById<View>(R.id.profile_other_text) as TextView
        val ivShareLink = rootView.findViewById<View>(R.id.profile_share_link_setting_text) as TextView

        presenter = ProfileSharingPresenter(this, getAccount(), attachmentGuid, attachmentTitle)
        BadgeNotifier.getInstance().register(this)

        recentAdapter = ProfileRecentAdapter()
        recentRecyclerView.adapter = recentAdapter
        // Creates the shared SharingManager if none exists yet. onOptionsItemSelected repeats the
        // same block before saving.
        if (SharingManager.getInstance() == null) {
            synchronized (SharingManager::class.java) {
                SharingManager.setInstance(SharingManager())
            }
        }
        val sharingManager = SharingManager.getInstance()
        // Requests the first page, at offset "0" with 20 contacts, both passed as strings.
        sharingManager!!.fetchContactedUsers("0", "20")
        recentAdapter!!.resetContacts()
        // A fresh SelectionCache drops any permissions chosen for a previously created view,
        // because the contact positions start over.
        positionCache = ProfileBaseFragment.SelectionCache()
        fetchedContactCount = 0

        rootView.findViewById<View>(R.id.profile_wechat).setOnClickListener(this)
        rootView.findViewById<View>(R.id.profile_qq).setOnClickListener(this)
        rootView.findViewById<View>(R.id.profile_weibo).setOnClickListener(this)
        rootView.findViewById<View>(R.id.profile_contact).setOnClickListener(this)
        rootView.findViewById<View>(R.id.profile_email).setOnClickListener(this)
        rootView.findViewById<View>(R.id.profile_link).setOnClickListener(this)
        editPrivilegeIcon = rootView.findViewById<ImageView>(R.id.ivShowEditPrivilege)
        editPrivilegeIcon.setOnClickListener(this)
        val ivShowEditPrivilegeDrown = rootView.findViewById<ImageView>(R.id.ivShowEditPrivilegeDrown)

        recipientField = rootView.findViewById<View>(R.id.profile_recipient_input) as NewShareRecipientField
        val field = recipientField.findViewById<BackspaceEditText>(R.id.bubble_field_edit_text)
        // Posting defers the call until the field has been laid out, so adjustAccountHint measures
        // its real width rather than 0.
        field.post { adjustAccountHint(this, field) }
        recipientField.setActivityInterface(this)

        shareLinkSettingView = rootView.findViewById(R.id.profile_share_link_setting)
        shareLinkSettingView.setOnClickListener(null)
        // The false flag is used until refreshRecipients installs a listener created with true.
        shareLinkSettingView.setOnClickListener(SharingChoiceClickListener(this, false))


        val moreButton = rootView.findViewById<View>(R.id.profile_contact_more)
        moreButton.setOnClickListener(StartSharingClickListener(this))

        recentRecyclerView.layoutManager = LinearLayoutManager(getHostActivity())
        recentRecyclerView.addItemDecoration(ProfileDividerItemDecoration(mActivity!!, DividerItemDecoration.VERTICAL, R.drawable.simple_line, DisplayUtils.dpToPx(mActivity, 60f), DisplayUtils.dpToPx(mActivity, 14f)))
        // Moves focus from the recipient field to the block below the list, so the screen does not
        // open with the input focused.
        recipientField.clearFocus()
        rootView.findViewById<View>(R.id.layout_below_list).requestFocus()

        MessageManager.getInstance().refresh()

        return rootView
    }

    /**
     * Releases the adapter and presenter and unregisters from BadgeNotifier, matching the setup in
     * onCreateView.
     */
    override fun onDestroy() {
        super.onDestroy()

        recentAdapter = null
        presenter = null
        BadgeNotifier.getInstance().unregister(this)
    }

    /**
     * Handles the published-link reply. Code 200 hands the link and the note title to the
     * presenter. Codes 4002 and 4013 each show their own toast, and any other code shows a generic
     * failure toast. The call after the chain runs in every case, including 200, so the progress
     * dialog closes once this reply is handled.
     */
    @Keep
    @RxBusSubscribe
    fun onGetPublicLinkReturned(link: GetPublicLink) {
        LOG.debug("######## ProfileStartSharingFragment onGetPublicLinkReturned", null)
        if (link.code == 200) {
            presenter!!.shareWithPublicLink(link, attachmentTitle)
        } else if (link.code == 4002) {
            ToastUtils.showShortResource(R.string.profile_get_link_failed_old_version)
            betterRemoveAllDialogs()
        } else if (link.code == 4013) {
            ToastUtils.showShortResource(R.string.profile_link_create_blocked)
            betterRemoveAllDialogs()
        } else {
            ToastUtils.showShortResource(R.string.profile_get_link_failed)
            betterRemoveAllDialogs()
        }
        betterRemoveAllDialogs()

    }

    /**
     * Each channel button follows the same order: set the channel, start the link request, then
     * log the click. The privilege icon opens EditPrivilegePopup under the recipient field's
     * top_layout, 30 pixels higher than the default drop-down position.
     */
    override fun onClick(v: View) {
        var pendingChannel: ShareTarget?
        when (v.id) {
            R.id.ivShowEditPrivilege -> {
                val linearLayout = recipientField.findViewById<LinearLayout>(R.id.top_layout)
                val pop = EditPrivilegePopup(getHostActivity()!!, privilegeType)
                pop.showAsDropDown(linearLayout, 0, -30)
            }

            R.id.profile_wechat -> {
                pendingChannel = ShareTarget.WECHAT
                requestShareLinkPermission(pendingChannel)
                trackShareChannelClick(pendingChannel)
            }

            R.id.profile_qq -> {
                pendingChannel = ShareTarget.QQ
                requestShareLinkPermission(pendingChannel)
                trackShareChannelClick(pendingChannel)
            }

            R.id.profile_weibo -> {
                pendingChannel = ShareTarget.WEIBO
                requestShareLinkPermission(pendingChannel)
                trackShareChannelClick(pendingChannel)
            }

            R.id.profile_contact -> {
                pendingChannel = ShareTarget.SMS
                requestShareLinkPermission(pendingChannel)
                trackShareChannelClick(pendingChannel)
            }

            R.id.profile_email -> {
                pendingChannel = ShareTarget.Email
                requestShareLinkPermission(pendingChannel)
                trackShareChannelClick(pendingChannel)
            }

            R.id.profile_link -> {
                pendingChannel = ShareTarget.CopyLink
                requestShareLinkPermission(pendingChannel)
                trackShareChannelClick(pendingChannel)
            }

            else -> {
            }
        }
    }

    /**
     * On code 200 it reads privilege.data, stores the link privilege and permission, and forwards
     * them with pendingShareChannel to the presenter. Any other code only logs the code and closes
     * the progress dialog.
     */
    @Keep
    @RxBusSubscribe
    fun onGetShareLinkPermissionBack(privilege: FetchSharedPublicLinkPrivilege) {
        LOG.debug("######## ProfileStartSharingFragment onGetShareLinkPermissionBack === " + lifecycleState, null)
        if (privilege.code == 200) {
            linkPrivilege = privilege.data.privilege
            linkPermission = privilege.data.permission

            presenter!!.shareToChannel(pendingShareChannel, linkPrivilege.toString(), linkPermission.toString())
        } else {
            LOG.debug("######## ProfileStartSharingFragment " + privilege.code, null)
            betterRemoveAllDialogs()
        }
    }

    /**
     * Stores the new privilege and picks the icon: read-only when it equals
     * ActivationResult.ordinal(1), editable when it equals ActivationResult.ordinal(2), and the
     * invitation icon for any other value.
     */
    @Keep
    @RxBusSubscribe
    fun onChangeEditPrivilege(privilege: FetchSharedEditPrivilege) {
        privilegeType = privilege.privilege
        if (privilegeType == ActivationResult.ordinal(1)) {
            editPrivilegeIcon.setImageResource(R.drawable.ic_profile_edit_read_only)
        } else if (privilegeType == ActivationResult.ordinal(2)) {
            editPrivilegeIcon.setImageResource(R.drawable.ic_profile_edit_editable)
        } else {
            editPrivilegeIcon.setImageResource(R.drawable.ic_profile_edit_invitation)
        }
    }

    /**
     * Hides every toolbar item except share. Share is enabled only when at least one contact has a
     * cached permission or at least one recipient has been typed. A null menu is ignored.
     */
    override fun onPrepareToolbarMenu(menu: Menu?) {
        menu ?: return
        for (x in 0 until menu.size()) {
            val item = menu.getItem(x)
            if (item.itemId == R.id.share) {
                item.isEnabled = !CollectionUtil.isEmpty(getSelectedRecipients())
            } else {
                item.isVisible = false
            }
        }
    }

    /**
     * In all-recent mode the back key returns to the preview list and is consumed. Otherwise the
     * base class decides.
     */
    override fun shouldInterceptBack(): Boolean {
        if (showingAllRecent) {
            setAllRecentMode(false)
            return true
        }
        return super.shouldInterceptBack()
    }


    /**
     * Cached contact selections come first, followed by every typed recipient with the current
     * privilegeType. The isInitialized check covers calls made before onCreateView has assigned
     * recipientField.
     */
    protected fun getSelectedRecipients(): MutableList<SelectedRecipient> {
        val selected = recentAdapter!!.buildSelectedRecipients()
        if (::recipientField.isInitialized) {
            for (recipient in recipientField.recipients) {
                selected.add(SelectedRecipient(recipient, privilegeType))
            }
        }
        return selected
    }

    /**
     * Replaces the share-link setting listener with one created with true, in place of the false
     * one installed by onCreateView.
     */
    override fun refreshRecipients() {
        shareLinkSettingView.setOnClickListener(null)
        shareLinkSettingView.setOnClickListener(SharingChoiceClickListener(this, true))
    }


    /**
     * For the share item, this builds a NOTE attachment from the note's guid and title and saves
     * it under that guid. It then sends the selection as {"recipientList":[{"userId":…, "email" or
     * "phone":…, "privilege":…}]}. userId is omitted when userLevel is 0, and SMS recipients put
     * recipientId under "phone" while all others put it under "email". A JSONException is only
     * printed, and the JSON built up to that point is still sent. Every path returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.share) {
            val account = getAccount()
            val guid = attachmentGuid
            val title = attachmentTitle
            val recipients = getSelectedRecipients()
            val attachment: Attachment2 = MessageSyncService.AttachmentInfo()
            attachment.setGuid(guid)
            attachment.setTitle(title)
            attachment.setType(AttachmentType.NOTE)
            account.messageUtil.saveAttachment(attachment, guid)
            val requestJson = JSONObject()
            val recipientArray = JSONArray()
            try {
                for (selected in recipients) {
                    val recipientJson = JSONObject()
                    val userId = selected.recipient!!.userLevel
                    if (userId != 0) {
                        recipientJson.put("userId", userId)
                    }
                    if (selected.recipient!!.service.equals(ContactType.SMS)) {
                        recipientJson.put("phone", selected.recipient!!.recipientId)
                    } else {
                        recipientJson.put("email", selected.recipient!!.recipientId)
                    }
                    recipientJson.put("privilege", selected.privilege)
                    recipientArray.put(recipientJson)
                }
                requestJson.put("recipientList", recipientArray)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val recipientListJson = requestJson.toString()
            if (SharingManager.getInstance() == null) {
                synchronized (SharingManager::class.java) {
                    SharingManager.setInstance(SharingManager())
                }
            }
            val sharingManager = SharingManager.getInstance()
            // The attachment's userId is turned into a string by concatenating it with "".
            sharingManager!!.saveSharedPrivilege(attachment.guid, "" + attachment.userId, attachment.shardId,
                    attachment.title, recipientListJson)
            // The dialog is shown after the request is issued. buildDialog counts the selected
            // recipients again to fill in its message.
            showProgressDialog(SHARE_TO_RECIPIENT_PROGRESS)
        }
        return false
    }

    @Keep
    @RxBusSubscribe
    fun onSaveSharingRecipientsReturned(privilege: SaveSharedPrivilege) {
        if (privilege.code == 200) {
            betterRemoveAllDialogs()
            Tracker2.trackEvent("SHARING_NOTE", if (showingAllRecent) "Recent_All_page" else "Add_Members_page", "Send_Success", null)
            ToastUtils.showShortResource(R.string.profile_share_success)
            getHostActivity()?.onBackPressed()

        } else if (privilege.code == 4011) {
            ToastUtils.showShortResource(R.string.profile_share_failed_exceed)
            betterRemoveAllDialogs()
        } else if (privilege.code == 4013) {
            ToastUtils.showShortResource(R.string.profile_link_create_blocked)
            betterRemoveAllDialogs()
        } else {
            ToastUtils.showShortResource(R.string.profile_share_failed)
            betterRemoveAllDialogs()
        }
    }

    /**
     * Returns null when there is no host activity or the id is unknown. Both known ids produce an
     * indeterminate, cancelable ProgressDialog. The recipient dialog's message replaces the "N"
     * placeholder with the number of recipients selected when the dialog is built, so 3 selected
     * recipients put "3" in the text.
     */
    override fun buildDialog(dialogId: Int): Dialog? {
        val activity = getHostActivity() ?: return null
        val progress = ProgressDialog(activity)
        when (dialogId) {
            SHARE_TO_RECIPIENT_PROGRESS -> {
                val count = getSelectedRecipients().size
                progress.setMessage(viewModel.format(R.string.profile_share_to, "N", count.toString()))
                progress.isIndeterminate = true
                progress.setCancelable(true)
                return progress
            }

            SHARE_TO_CHANNEL_PROGRESS -> {
                progress.setMessage(activity.getString(R.string.cspace_get_link_process))
                progress.isIndeterminate = true
                progress.setCancelable(true)
                return progress
            }
            else -> return null
        }
    }

    inner class SelectedRecipient {
        @JvmField
        var recipient: RecipientItem? = null
        @JvmField
        var privilege: Int = 0

        constructor()

        constructor(recipient: RecipientItem?, privilege: Int) {
            this.recipient = recipient
            this.privilege = privilege
        }
    }

    companion object {

        /**
         * Distinct dialog ids shared by showProgressDialog and buildDialog.
         */
        private const val SHARE_TO_RECIPIENT_PROGRESS = 326
        private const val SHARE_TO_CHANNEL_PROGRESS = 332

        // Uses the two-line hint when the one-line hint does not fit into the input field
        @JvmStatic
        fun adjustAccountHint(fragment: ProfileStartSharingFragment, editText: BackspaceEditText) {
            // Measures the one-line hint at a 16dp text size and compares it with the field width,
            // keeping the one-line hint only when the width is strictly greater. For example, a
            // 300px field with a 320px measured hint gets the two-line hint. An unmeasured field
            // reports width 0, which also selects the two-line hint.
            val viewWidth = editText.width

            val textPaint = Paint()
            val shortText = fragment.getString(R.string.profile_input_account)
            textPaint.textSize = NetworkUtils.dpToPx(16f).toFloat()
            val strWidth = textPaint.measureText(shortText)
            EvernoteFragment.LOG.debug("####### strWidth = $strWidth,,,viewWidth = $viewWidth", null)
            if (viewWidth > strWidth) {
                editText.setHint(R.string.profile_input_account)
            } else {
                editText.setHint(R.string.profile_input_account_two_line)
            }
        }
    }
}
