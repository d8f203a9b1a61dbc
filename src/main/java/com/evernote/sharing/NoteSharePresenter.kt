/*
 * Drives one note's sharing screen. It loads who the note is shared with and its public link,
 * changes or removes one recipient's privilege, stops all sharing, and creates or disables a
 * public link. fetchData runs first on an io thread and fills shareState, unshareEnabled,
 * publicLink and the recipient lists, then pushes them to the attached SharingView on the main
 * thread. Most checks read that state, so before it arrives canShare and the link checks return
 * false. Privilege changes and unshare-all record the affected rows in pendingItems, which
 * notifyMembersChanged reads to address its notification.
 */
package com.evernote.sharing

import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.RequestData
import com.evernote.android.plurals.PluralFormatter
import com.evernote.client.Account
import com.evernote.client.SingleNoteShareClient
import com.evernote.client.tracker.Tracker
import com.evernote.client.tracker.Tracker2
import com.evernote.sharing.NewSharingPresenter.ItemPermission
import com.evernote.sharing.NewSharingPresenter.ShareAction
import com.evernote.sharing.NewSharingPresenter.ShareItem
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NoteCursorList
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.NotePermissions
import com.evernote.ui.helper.NotesHelper
import com.evernote.ui.helper.ShareUtils
import com.evernote.util.FeatureAvailabilityChecker
import com.evernote.util.Global
import com.evernote.util.TextHighlightUtil
import com.evernote.util.ToastUtils
import com.google.gson.JsonArray
import com.obnevio.oldEverTask.R
import lifecycle.PresenterLifecycle
import logging.Logger2
import app.search.RecipientSettings
import app.search.SharedNotebookRecipient
import app.account.SharePrivilege
import app.sharing.SharingManager
import io.reactivex.Single
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * The constructor arguments are copied into the lateinit fields in init. isNoteLinked is kept here
 * too because the note-title and parent-notebook lookups need it.
 */
open class NoteSharePresenter constructor(
        logger: Logger2,
        shareUtils: ShareUtils,
        networkUtils: NetworkUtils,
        pluralFormatter: PluralFormatter,
        shareClient: SingleNoteShareClient,
        account: Account,
        noteGuid: String,
        protected var notebookGuid: String?,
        linkedNotebookGuid: String?,
        isNotebookLinked: Boolean,
        protected val isNoteLinked: Boolean

) : NewSharingPresenter(logger,
        noteGuid,
        linkedNotebookGuid,
        account,
        isNotebookLinked,
        isNoteLinked) {

    /**
     * Set by fetchData from hasSharedWithOthers. It gates unshareAll through supportsUnshare, and
     * when true it makes the loaded list call refreshRecipients.
     */
    protected var unshareEnabled: Boolean = false
    /**
     * Cached public link, null until fetchData or createPublicLink fills it. Whether it is set
     * decides the first test in isPublicLinkEnabled and whether createPublicLink calls the server.
     */
    @JvmField
    protected var publicLink: String? = null
    /**
     * Raw recipients last passed to setSharedRecipients. setItemPrivilege removes an unshared
     * recipient from it by casting it to a mutable list.
     */
    protected var sharedRecipients: List<NoteCursorList.ShareRecipient>? = null
    /**
     * Rows the view shows: one RecipientItem per recipient plus an optional parent-notebook row,
     * after anonymous merging. Null until the first load.
     */
    protected var recipientItems: MutableList<ShareItem<*>>? = null
    /**
     * Batch of rows whose users notifyMembersChanged will notify; it is reset to null after each
     * notification.
     */
    protected var pendingItems: MutableList<ShareItem<*>>? = null
    /**
     * Memberships keyed by recipient user id and invitations keyed by recipient identity id.
     * setItemPrivilege uses them to pass the matching server record to updateShare. Both are null
     * after the fallback load path, so lookups then give null.
     */
    protected var membershipsById: Map<Int, SharedNotebookRecipient>? = null
    protected var invitationsById: Map<Long, RecipientSettings>? = null

    protected lateinit var shareUtils: ShareUtils

    protected lateinit var pluralFormatter: PluralFormatter

    protected lateinit var networkUtils: NetworkUtils

    protected lateinit var shareClient: SingleNoteShareClient

    /**
     * Loaded permissions for the note. It stays null until fetchData loads it, which keeps
     * canShare and canShareWithEmail false.
     */
    protected var shareState: NotePermissions? = null

    protected lateinit var noteStore: NotesHelper
    /**
     * Set only through attachView. unshareAll falls back to it when attachedView() returns null.
     */
    internal var view: SharingView? = null

    protected val features: FeatureAvailabilityChecker

    @JvmField
    protected val tracker: Tracker

    /**
     * Only rows whose value is a ShareRecipient can match. Summary and parent-notebook rows give
     * false, and any exception during the comparison is logged and also gives false.
     */
    private fun isCurrentUser(item: ShareItem<*>): Boolean {
        try {
            if (item.value is NoteCursorList.ShareRecipient) {
                return (item.value as NoteCursorList.ShareRecipient).userId == account.userId()
            }
        } catch (e: Exception) {
            logger.error("isCurrentUser(): error", e)
        }
        return false
    }

    /**
     * Assigns every lateinit field from the constructor or the account before any method can run.
     * features and tracker come from Global, not from the constructor.
     */
    init {
        this.logger = logger
        noteStore = account.notesHelper()

        this.shareUtils = shareUtils
        this.networkUtils = networkUtils
        this.pluralFormatter = pluralFormatter
        this.shareClient = shareClient

        this.notebookGuid = notebookGuid

        features = Global.features()
        tracker = Global.tracker()
    }

     override fun getAttachGuid(): String? {
        return mAttachGuid
    }

    override fun getShareUrl(): String? {
        return publicLink
    }

    override fun getAttachLNBGuid(): String? {
        return mAttachLNBGuid
    }


    // should enable privilege item or not, for people in note share list currently
    override fun isPrivilegeEnabled(personItem: ShareItem<*>): Boolean {
        return canShare()
    }

    /**
     * Every row gets the same default permission, whoever it stands for.
     */
    override fun getPermissions(personItem: ShareItem<*>): ItemPermission {
        return ItemPermission.createDefault()
    }

    override fun isItemSelectable(personItem: ShareItem<*>): Boolean {
        return true
    }

    /**
     * Records the row in pendingItems. When offline it restores the list; otherwise it calls
     * updateShare on an io thread, applies the result to local storage and lists, and reports back
     * on the main thread. SharePrivilege is looked up by the ShareAction's ordinal, so that
     * ordinal must equal the matching privilege value.
     */
    override fun setItemPrivilege(personItem: ShareItem<*>, newPermission: ShareAction) {
        val personView = attachedView() as SharingView?

        // update pending items
        val items = ArrayList<ShareItem<*>>()
        items.add(personItem)
        // With one element the merge loop (i < size - 1 = 0) never runs, so pendingItems is
        // exactly this row.
        mergeAnonymousUsers(items)
        pendingItems = items

        val recipient = personItem.value as NoteCursorList.ShareRecipient
        val newPrivilege = SharePrivilege.findByValue(newPermission.ordinal)

        val isUnshare = newPermission == ShareAction.UNSHARE
        // Offline path: nothing is sent. showRecipients(recipientItems) redraws the unchanged
        // list, so the row shows its stored privilege again.
        if (networkUtils.isNetworkUnreachable()) {
            // if there's no network, restore old view
            if (personView != null) {
                // don't show network message if it's just restore to old value
                if (isUnshare || newPrivilege!!.value != recipient.privilege) {
                    personView.showToast(R.string.notebook_sharing_error_network)
                }
                personView.showRecipients(recipientItems)
            }
            logger.error("onPrivilegeChange(): Network unreachable.", null)
        } else {
            // Example: a recipient at privilege 2 and an action whose ordinal maps to 2 gives
            // privilegeChanged false, so a non-null lookup returns early with no server call. An
            // unshare never counts as a change here.
            val privilegeChanged = !isUnshare && newPrivilege!!.value != recipient.privilege
            if (newPrivilege != null && !privilegeChanged) {
                return
            }

            // remove privilege prompt in UI
            personView?.showEmptyState()
            // Lookups mirror how fetchData built the maps: memberships by user id, invitations by
            // identity id.
            val membership = if (membershipsById != null) membershipsById!![recipient.userId] else null
            val invitation = if (invitationsById != null) invitationsById!![recipient.identityId] else null
            val op = shareUtils.updateShare(mAttachGuid, recipient, membership, invitation, newPrivilege)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            // The timeout turns a slow server into an error that reaches onErrorReturn below, and
            // a result carrying errors is thrown inside map to take the same path. The zip below
            // emits only after both the timer and this operation finish, so the UI reacts no
            // sooner than mDebounceMillis even when the server answers faster.
            val opDone = op.timeout(NewSharingPresenter.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .map { result ->
                        if (result.isSetErrors) {
                            logger.error("Failed to update single note share permission:", null)
                            throw Exception("Failed to update single note share permission:" + result.errors)
                        }
                        // On unshare, the local shared-note rows are removed by user id when it is
                        // positive, otherwise by identity id. The row is then dropped from both
                        // in-memory lists, relying on RecipientItem.equals also matching the raw
                        // recipient.
                        if (isUnshare) {
                            if (recipient.userId > 0) {
                                account!!.notesHelper().removeSharedNotesForUser(mAttachGuid, recipient.userId)
                            } else if (recipient.identityId > 0) {
                                account!!.notesHelper().removeSharedNoteForRecipient(mAttachGuid, recipient.identityId.toInt())
                            }
                            (sharedRecipients as MutableList<Any>).remove(personItem)
                            recipientItems!!.remove(personItem)
                        } else if (privilegeChanged) {
                            account!!.notesHelper().updateSharedNotePrivilege(mAttachGuid, recipient.identityId.toInt(), newPrivilege!!.value)
                            recipient.privilege = newPrivilege.value
                        }
                        // Keeps the local recipient in step with the privilege that was sent,
                        // including a lookup made during an unshare.
                        if (newPrivilege != null) {
                            recipient.privilege = newPrivilege.value
                        }
                        true
                    }
            // wait at least the minimum delay before handing over the result
            io.reactivex.Maybe.zip(io.reactivex.Maybe.timer(mDebounceMillis, TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.computation()), opDone,
                    io.reactivex.functions.BiFunction<Long, Boolean, Boolean> { _, done -> done })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .onErrorReturn { e ->
                        logger.error("updateSingleNoteSharePrivilege(): Error", e)

                        // Failures become false, so the success consumer ignores them. Here the
                        // view is told the note share changed, shown the stored list again, and
                        // dismissed.
                        val sharingView = attachedView() as SharingView?
                        if (sharingView != null) {
                            val data = RequestData()
                            data.name = "com.obnevio.action.ACTION_SINGLE_NOTE_SHARE_CHANGED"
                            data.extras.put("note_guid", mAttachGuid)
                            sharingView.showNotebook(data)

                            sharingView.showToast(R.string.operation_failed)
                            // show back unshare failed item
                            sharingView.showRecipients(recipientItems)
                            sharingView.dismiss()
                        }
                        false
                    }
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe({ o ->
                        if (!o) return@subscribe
                        logger.debug("updateSingleNoteSharePrivilege(): success:" + o,
                                null)

                        val sharingView = attachedView() as SharingView?
                        if (sharingView != null) {
                            val data = RequestData()
                            data.name = "com.obnevio.action.ACTION_SINGLE_NOTE_SHARE_CHANGED"
                            data.extras.put("note_guid", mAttachGuid)
                            sharingView.showNotebook(data)
                            // Only an unshare redraws the list and notifies members, with change
                            // type 4. notifyMembersChanged reads the pendingItems set at the top
                            // of this method.
                            if (isUnshare) {
                                sharingView.showRecipients(recipientItems)

                                Tracker2.trackEvent("SPACE",
                                        "Share_Note_Page",
                                        "Remove_Member_Success",
                                        null)
                                val noteTitle = noteStore.getNoteTitle(mAttachGuid, isNoteLinked)
                                notifyMembersChanged(this@NoteSharePresenter, noteTitle, mAttachGuid, 4)
                            }
                            sharingView.showMessage(R.string.new_sharing_permission_changed)
                            sharingView.dismiss()
                        }
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION)
        }
    }

    /**
     * Needs account permission, a loaded share state that allows sharing, and the public-links
     * feature. Unlike isPublicLinkEnabled, it does not need a link to exist yet.
     */
    override fun canCreatePublicLink(): Boolean {
        return account != null && account!!.info().canSharePublicLinks()
                && canShare()
                && features.checkFeature(FeatureAvailabilityChecker.FeatureType.PUBLIC_LINKS, account)
    }

    /**
     * True only when a link is cached and sharing is still allowed; it does not check the feature
     * flag.
     */
    override fun isPublicLinkEnabled(): Boolean {
        return publicLink != null
                && account != null
                && account!!.info().canSharePublicLinks()
                && canShare()
    }

    override fun supportsUnshare(): Boolean {
        Log.d("profile", "profile unshare is enabled:" + unshareEnabled)
        return unshareEnabled
    }

    /**
     * Loads the note's internal link on an io thread, bound to the presenter lifecycle, and shows
     * it on the main thread. An error or an empty url only logs and hides the progress indicator.
     */
    override fun onUserClickPrivateLink() {
        account!!.notesHelper().getNoteLinkSingle(mAttachGuid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(PresenterLifecycle.bindSingle(this))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { url, e ->
                    if (e == null && !TextUtils.isEmpty(url)) {
                        (attachedView() as SharingView).showText(url)
                    } else {
                        logger.error("onUserClickPrivateLink ", e)
                        (attachedView() as SharingView).hideProgress2()
                    }
                }
    }

    override fun attachView(sharingView: SharingView?) {
        view = sharingView
    }

    /**
     * Example: a list holding one other recipient, the current user's own row and a
     * parent-notebook row returns 1. An anonymous summary row counts as one, however many users it
     * stands for.
     */
    override fun countSelected(shareItems: List<ShareItem<*>>): Int {
        var count = 0
        shareItems.forEach { personItem ->
            if (personItem is ParentNotebookItem) {
                // the parent notebook entry is not counted
            } else if (isCurrentUser(personItem)) {
                // the current user is not counted
            } else {
                count++
            }
        }
        return count
    }

    override fun getSelectableItems(): List<ShareItem<*>>? {
        return recipientItems
    }

    /**
     * Both flags come from shareState, so this is false until fetchData has loaded it.
     */
    override fun canShareWithEmail(): Boolean {
        return shareState != null && !shareState!!.noEmail && !shareState!!.noShare
    }

    /**
     * Copies the list, so later changes by the caller do not alter the batch to notify.
     */
    override fun markForUnshare(items: List<ShareItem<*>>) {
        pendingItems = ArrayList(items)
    }

    override fun unshareAll() {
        unshareAll(null)
    }

    /**
     * Copies every shown row into pendingItems first, because the success callback's notification
     * reads it. When online but supportsUnshare is false, nothing else happens.
     */
    override fun unshareAll(noteTitle: String?) {
        val noteView = attachedView() as SharingView?
        if (recipientItems != null) {
            pendingItems = ArrayList(recipientItems!!)
        }
        if (networkUtils.isNetworkUnreachable()) {
            noteView?.showToast(R.string.notebook_sharing_error_network)
            logger.error("unshareAll(): Network unreachable.", null)
        } else if (supportsUnshare()) {

            // update view state
            noteView?.showEmptyState()
            // The count is taken before the server call, so the result message reflects the rows
            // present when the user acted.
            val count = countSelected(filterItems(recipientItems))
            // Read before the callable runs, so the branch taken inside does not depend on the
            // link changing in between.
            val hasPublicLink = isPublicLinkEnabled()
            // Runs on an io thread. It stops sharing, disables the public link synchronously if
            // one existed, picks the result message, and reloads state through fetchData before
            // returning the message id.
            val op = Callable {
                shareClient.stopSharing(mAttachGuid)
                val messageResId: Int
                if (hasPublicLink) {
                    // disable the public link as well
                    disablePublicLink().blockingAwait()
                    // With a public link, the message depends on whether the note was shared with
                    // others.
                    messageResId = if (unshareEnabled) {
                        R.string.stop_sharing_with_everyone_note_success_and_unlink
                    } else {
                        R.string.public_link_disabled
                    }
                } else {
                    messageResId = R.string.stop_sharing_with_everyone_note_success
                }
                logger.debug("unshareAll(): success!", null)

                fetchData()
                messageResId
            }
            // Wraps op as a Single through the RxJava assembly hook, so a throw from stopSharing
            // or from removing the link reaches the error consumer.
            io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleFromCallable(op))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            io.reactivex.functions.Consumer<Int> { o ->
                                Log.d("profile", "profile note title is:" + noteTitle)
                                ToastUtils.show(R.string.profile_stop_share_success)
                                // The notification (change type 5) goes out only when a title was
                                // given; the no-argument unshareAll passes null and skips it.
                                if (!TextUtils.isEmpty(noteTitle)) {
                                    Log.d("profile", "profile before send notification")
                                    notifyMembersChanged(this@NoteSharePresenter, noteTitle, mAttachGuid, 5)
                                }

                                if (noteView != null) {
                                    noteView.dismiss()
                                    // The message resource is a plural with N filled by the count;
                                    // a count of 3 fills N with "3".
                                    noteView.showLink(pluralFormatter.format(o, "N", count.toString()))
                                } else {
                                    view!!.dismiss()
                                    view!!.showLink(pluralFormatter.format(o, "N", count.toString()))
                                }
                            },
                            io.reactivex.functions.Consumer<Throwable> { e ->
                                logger.error("unshareAll(): error!", e)
                                if (noteView != null) {
                                    noteView.dismiss()
                                    noteView.showMessage(R.string.stop_sharing_with_everyone_note_fail)
                                } else {
                                    view!!.showMessage(R.string.stop_sharing_with_everyone_note_fail)
                                }
                            })
        }
    }

    /**
     * Runs in order: permissions, public link, then recipients. The recipient step calls canShare,
     * which reads the shareState set in the first step. Each step logs its own errors, so a
     * failure leaves that field at its previous value.
     */
    override fun fetchData() {
        val loadData = Callable<Any> {
            logger.debug("fetchData(): start",
                    null)
            try {
                unshareEnabled = account!!.notesHelper().hasSharedWithOthers(mAttachGuid)
                shareState = NotePermissionHelper.getPermissions2(account, mAttachGuid)
            } catch (e: Exception) {
                logger.error("loadPermissions() failed ", e)
            }

            try {
                // get public link
                val shareProperties = shareUtils.shareNoteWithSync(mAttachGuid, !networkUtils.isNetworkUnreachable(), mAttachLNBGuid)
                if (shareProperties != null) {
                    publicLink = shareProperties.url
                }
            } catch (e: Exception) {
                logger.error("loadPublicLink(): get note sharing properties error", e)
            }

            // get share list
            var exception: Exception? = null

            try {
                logger.debug("loadShareRecipients(): first try", null)
                var success = false
                // Without share permission the server query is skipped and the fallback below
                // runs.
                if (canShare()) {
                    try {
                        logger.debug("loadShareRecipients(): second try",
                                null)
                        val relationship = shareClient.getSharedNoteInfo(mAttachGuid)
                        if (relationship != null) {
                            logger.debug("loadShareRecipients(): relationships not null",
                                    null)

                            val mergedRecipients = ArrayList<NoteCursorList.ShareRecipient>()
                            val memberRecipients = HashMap<Int, SharedNotebookRecipient>()
                            val invitationRecipients = HashMap<Long, RecipientSettings>()

                            // Memberships and invitations are merged into one list, memberships
                            // first. The maps keep the original records for later updateShare
                            // calls.
                            if (relationship.isSetMemberships) {
                                logger.debug("loadShareRecipients(): has memberships " + relationship.memberships.size,
                                        null)

                                for (m in relationship.memberships) {
                                    memberRecipients[m.recipientUserId] = m
                                    val item = shareUtils.toRecipient(m)
                                    mergedRecipients.add(item)
                                }
                            }
                            if (relationship.isSetInvitations) {
                                logger.debug("loadShareRecipients(): has invitations: " + relationship.invitations.size,
                                        null)

                                for (inv in relationship.invitations) {
                                    invitationRecipients[inv.recipientIdentityId] = inv
                                    val item = NoteCursorList.ShareRecipient.fromRecipient(inv)
                                    mergedRecipients.add(item)
                                }
                            }

                            // Only the current user's entry is adjusted to the locally loaded
                            // permissions, so their own row follows shareState even when the
                            // server record differs.
                            for (recipient in mergedRecipients) {
                                if (recipient.userId == account.userId()) {
                                    val oldPrivilege = SharePrivilege.findByValue(recipient.privilege)
                                    recipient.applyShareSettings(shareState)
                                    val newPrivilege = SharePrivilege.findByValue(recipient.privilege)
                                    if (oldPrivilege != newPrivilege) {
                                        logger.debug(
                                                "Updated privilege level for current user item, old "
                                                        + oldPrivilege + ", new " + newPrivilege,
                                                null)
                                    }
                                }
                            }
                            setSharedRecipients(mergedRecipients, memberRecipients, invitationRecipients)

                            success = true
                        }
                    } catch (e: Exception) {
                        // kept and rethrown after the fallback, unless the client says it need not be
                        exception = e
                        if (!shareClient.isPermissionError(e)) {
                            logger.error("loadShareRecipients(): error getting results from server", e)
                            exception = null
                        }
                    }

                }

                // Also reached when getSharedNoteInfo returned null or threw. The fallback passes
                // no maps, so later privilege updates get a null membership and a null invitation.
                if (!success) {
                    try {
                        logger.debug("loadShareRecipients(): not successful, get direct single note shared with", null)

                        // fallback - get the direct single note shares
                        val userDto = shareUtils.getNoteMembers(mAttachGuid)
                        setSharedRecipients(userDto, null, null)
                    } catch (e: Exception) {
                        logger.error("loadShareRecipients(): get note sharing properties error", e)
                    }

                }
            } catch (e: Exception) {
                // An error outside the inner handlers clears any kept exception.
                exception = null
                logger.error("loadShareRecipients(): get note sharing properties error", e)
            }

            // Throwing here fails the Completable, which reaches the error consumer that finishes
            // the activity; otherwise the load completes normally.
            exception?.let { throw it } ?: true
        }

        val updateViewOp = io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.completable.CompletableFromCallable(loadData))

        // Loads on an io thread, bound to the presenter lifecycle, and updates the view on the
        // main thread.
        updateViewOp
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(PresenterLifecycle.bindCompletable(this))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.internal.observers.CallbackCompletableObserver(
                        io.reactivex.functions.Consumer<Throwable> { error ->
                            logger.error("fetchData(): error encountered", error)
                            val sharingView = attachedView() as SharingView?
                            if (sharingView == null) {
                                logger.error("view in error handler is null, that's bad", null)
                            } else {
                                sharingView.finishActivity()
                            }
                        },
                        io.reactivex.functions.Action {
                            logger.debug("fetchData(): onSubscribe",
                                    null)
                            val sharingView = attachedView() as SharingView?
                            if (sharingView != null) {
                                logger.debug("fetchData(): onSubscribe(): call showPeople",
                                        null)
                                sharingView.showRecipients(recipientItems)
                                if (unshareEnabled) {
                                    sharingView.refreshRecipients()
                                }

                                if (!canShare()) {
                                    sharingView.showErrorMessage(R.string.only_people_with_access_internal_link)
                                    sharingView.setLoading(false)
                                } else {
                                    if (!features.checkFeature(FeatureAvailabilityChecker.FeatureType.PUBLIC_LINKS,
                                                    account)) {
                                        sharingView.showErrorMessage(R.string.only_people_with_access)
                                    } else {
                                        sharingView.setPublicLinkEnabled(isPublicLinkEnabled())
                                    }
                                    sharingView.setLoading(true)
                                }
                            }
                        }))
    }


    /**
     * Returns the cached link at once when present. Otherwise it creates one on an io thread,
     * rejects an empty result with IllegalArgumentException, and caches it so later calls and
     * isPublicLinkEnabled see it.
     */
    open fun createPublicLink(): Single<String> {
        return publicLink?.let {
            Single.just(it)
        } ?: io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleFromCallable(Callable {
            val link = shareUtils.startSharingNote2(mAttachGuid, mAttachLNBGuid)
            if (TextHighlightUtil.isEmpty(link)) {
                throw IllegalArgumentException("note link is empty")
            }
            publicLink = link

            // The link is written to the debug log only outside public builds.
            if (!Evernote.isPublicBuild()) {
                logger.debug("createPublicLink: got note sharing link: " + link,
                        null)
            }
            link
        })).subscribeOn(io.reactivex.schedulers.Schedulers.io())
    }

    /**
     * Reads shareState once into a local, so the null check and the flag check see the same object
     * even if a reload replaces the field.
     */
    open fun canShare(): Boolean {
        val state = shareState
        return state != null && !state.noShare
    }

    /**
     * Rebuilds the visible rows from scratch and replaces recipientItems with a new list.
     * fetchData calls it from an io thread.
     */
    open fun setSharedRecipients(recipients: List<NoteCursorList.ShareRecipient>,
                  memberships: Map<Int, SharedNotebookRecipient>?,
                  invitations: Map<Long, RecipientSettings>?) {
        logger.debug("setSharedRecipients(): " + recipients.size,
                null)
        sharedRecipients = recipients
        val items = ArrayList<ShareItem<*>>()
        for (recipient in recipients) {
            items.add(RecipientItem(recipient))
        }
        // A parent-notebook row is added only when the notebook is shared with at least one
        // person. It is counted neither by countSelected nor in notifications.
        if (notebookGuid != null) {
            // Example: a notebook shared with 2 people adds one row whose text is the plural
            // message with N set to "2" and NOTEBOOK set to the notebook's share name, or to empty
            // when that name is null.
            val count = account.notebooks().countNotebookRecipients(notebookGuid!!, isNoteLinked)
            if (count > 0) {
                val name = account.notebooks().getNotebookShareName(notebookGuid!!, isNoteLinked)
                val message = pluralFormatter.format(R.string.plural_parent_notebook_shared,
                        "N",
                        count.toString(),
                        "NOTEBOOK",
                        name ?: "")
                items.add(ParentNotebookItem(ParentNotebookMessage(message)))
            }
        }
        mergeAnonymousUsers(items)
        recipientItems = items
        membershipsById = memberships
        invitationsById = invitations
    }

    /**
     * For each unnamed RecipientItem, removes later unnamed RecipientItems with the same privilege
     * and replaces the first one with an AnonymousUsersItem whose text uses counter + 1. Example:
     * three unnamed readers and one named editor become one summary row for 3 plus the named row.
     * A lone unnamed recipient stays a plain RecipientItem.
     */
    private fun mergeAnonymousUsers(items: MutableList<ShareItem<*>>): MutableList<ShareItem<*>> {
        var mergedOption: ShareItem<*>?
        var i = 0
        // The last index has no later items to merge with, hence the bound of size - 1.
        while (i < items.size - 1) {
            mergedOption = items[i]
            // Type 0 marks a RecipientItem; other types are skipped, so the cast only ever sees
            // RecipientItem rows.
            if (mergedOption!!.type == 0) {
                val mergeTarget = mergedOption as RecipientItem
                if (!mergeTarget.recipient.contact.isSetName) {
                    val targetPrivilege = mergeTarget.recipient.privilege
                    var counter = 0
                    // Walks from the end, so each removal shifts only indexes already visited.
                    for (k in items.size - 1 downTo i + 1) {
                        val compared = items[k]
                        if (compared.type == 0) {
                            val rp = compared as RecipientItem
                            if (!rp.recipient.contact.isSetName) {
                                if (rp.recipient.privilege == targetPrivilege) {
                                    items.removeAt(k)
                                    counter++
                                }
                            }

                        }
                    }
                    if (counter > 0) {
                        val anonymousText = pluralFormatter.format(
                                R.string.plural_anonymous_user_shared,
                                "N", (counter + 1).toString())
                        items[i] = AnonymousUsersItem(AnonymousUserSummary(anonymousText, targetPrivilege))
                    }
                }
            }
            i++
        }
        return items
    }

    /**
     * With a cached link, runs UnsharePublicLinkAction on an io thread; with none, it returns
     * createPublicLink's completion instead.
     */
    open fun disablePublicLink(): io.reactivex.Completable {
        val link = publicLink
        return if (link == null) {
            createPublicLink().ignoreElement()
        } else link?.let {
            val action = UnsharePublicLinkAction(this)
            io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.completable.CompletableFromAction(action)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        } ?: io.reactivex.Completable.complete()
    }

    companion object {
        @JvmStatic
        internal fun notifyMembersChanged(presenter: NoteSharePresenter, noteTitle: String?, noteGuid: String?, changeType: Int) {
            // pendingItems must have been set by setItemPrivilege or unshareAll; it is cleared at
            // the end so one batch is never notified twice.
            val items = presenter.pendingItems
            // User ids are sent as strings, skipping the parent-notebook row and the current user.
            // A row that is neither a RecipientItem nor holds a ShareRecipient, such as an
            // anonymous summary, adds nothing.
            val userIds = JsonArray()
            for (item in items!!) {
                if (item is ParentNotebookItem || presenter.isCurrentUser(item)) {
                    continue
                }
                if (item is RecipientItem) {
                    userIds.add(item.recipient.userId.toString())
                    continue
                }
                (item.value as? NoteCursorList.ShareRecipient)?.let { userIds.add(it.userId.toString()) }
            }
            val username = presenter.account.info().username
            // Creates the SharingManager instance on first use.
            if (SharingManager.getInstance() == null) {
                synchronized(SharingManager::class.java) {
                    SharingManager.setInstance(SharingManager())
                }
            }
            val sender = SharingManager.getInstance()!!
            // The last argument is the user id of the account from the global account manager,
            // while username comes from the presenter's own account.
            sender.sendNotification(userIds, username, changeType, presenter.mAttachGuid,
                    Global.accountManager().getAccount().info().userId.toString())
            presenter.pendingItems = null
        }
    }

     /**
      * equals also accepts the wrapped ShareRecipient. This lets setItemPrivilege remove a row
      * from the raw recipient list with remove(personItem), because List.remove(Object) tests the
      * argument's equals against each element.
      */
     class RecipientItem(var recipient: NoteCursorList.ShareRecipient) : ShareItem<Any> {
        /**
         * Type codes: 0 for recipients, 3 for the parent-notebook row, 4 for anonymous summaries.
         * mergeAnonymousUsers relies on 0 to cast.
         */
        override fun getType() = 0
        override fun getValue(): Any = recipient

        override fun equals(other: Any?): Boolean {
            return when (other) {
                is NoteCursorList.ShareRecipient -> other == recipient
                else -> super.equals(other)
            }
        }
    }

     /**
      * Like RecipientItem, equality also matches the bare ParentNotebookMessage it wraps.
      */
     class ParentNotebookItem(var message: ParentNotebookMessage) : ShareItem<Any> {
        override fun getType() = 3
        override fun getValue(): Any = message

        override fun equals(other: Any?): Boolean {
            return when (other) {
                is ParentNotebookMessage -> other == message
                else -> super.equals(other)
            }
        }
    }

    class ParentNotebookMessage(@JvmField var text: String)


     /**
      * Holds the formatted summary text and the privilege value shared by the merged recipients.
      */
     class AnonymousUserSummary(@JvmField val text: String, @JvmField val privilege: Int)

     /**
      * Row standing for several unnamed recipients with one privilege; equals also matches its
      * summary object.
      */
     class AnonymousUsersItem @JvmOverloads constructor(
            private val summary: AnonymousUserSummary
                                                 ) : ShareItem<Any> {
        override fun getType(): Int {
            return 4
        }

        override fun getValue(): Any = summary

        override fun equals(other: Any?): Boolean {
            return when (other) {
                is AnonymousUserSummary -> other == summary
                else -> super.equals(other)
            }
        }
    }

}
