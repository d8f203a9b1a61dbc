/*
 * Drives a notebook-sharing screen. It loads recipients (invitations, memberships and, for some
 * offline sessions, a business publish entry) into recipientItems on an io thread and shows them
 * on the main thread. It changes or revokes privileges through shareUtils.updateShareSettings.
 * recipientItems is the shared state: loadRecipients replaces it, processPrivilegeChangeResult
 * removes unshared entries from it, and the view is redrawn from it after each operation.
 * isModifiable, getPermissions and hasFullAccess decide what may be edited, and supportsUnshare
 * combines them; onStart reloads recipients on matching sync events, and onStop stops session sync
 * and disposes the pending load.
 */
package com.evernote.sharing

import app.account.NotebookPrivilegeLevel
import app.model.NotebookRestrictions
import app.search.BusinessMember
import app.search.InvitedMember
import app.search.PrivilegeChangeResult
import app.search.ShareSettings
import com.evernote.Evernote
import com.evernote.client.Account
import com.evernote.client.AccountInfo2
import com.evernote.client.SyncEvent
import com.evernote.client.SyncService
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.ShareUtils
import com.evernote.ui.notebook.NotebookShareSession
import com.evernote.util.CollectionUtil
import com.evernote.util.TextHighlightUtil
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.flowable.FlowableCreate
import io.reactivex.internal.operators.flowable.FlowableSubscribeOn
import io.reactivex.internal.operators.maybe.MaybeFromCallable
import io.reactivex.internal.operators.single.SingleFromCallable
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import lifecycle.PresenterLifecycle
import logging.Logger2

/**
 * @see NewSharingPresenter
 */
open class NotebookSharingPresenter constructor(
    logger: Logger2,
    protected var shareUtils: ShareUtils,
    protected var networkUtils: NetworkUtils,
    protected val session: NotebookShareSession,
    attachGuid: String,
    attachLnbGuid: String,
    linked: Boolean,
    businessEnabled: Boolean,
    account: Account
) : NewSharingPresenter(logger, attachGuid, attachLnbGuid, account, linked, businessEnabled) {

    /**
     * Current list shown in the view; loadRecipients swaps in a new list, while the unshare paths
     * remove or replace entries in place.
     */
    protected var recipientItems = mutableListOf<NewSharingPresenter.ShareItem<*>>()
    /**
     * Restrictions from shareUtils for a linked notebook; null when not linked or not yet loaded,
     * which isModifiable treats as admin.
     */
    protected var restrictions: NotebookRestrictions? = null
    /**
     * Subscription of the running load; it is disposed before a new load starts, when the load
     * finishes or fails, and in onStop.
     */
    protected var loadDisposable: Disposable? = null

    /**
     * Returns true for every item; editability is instead limited by isModifiable and
     * getPermissions.
     */
    override fun canEditPermission(item: NewSharingPresenter.ShareItem<*>): Boolean {
        return true
    }

    /**
     * Non-linked notebooks allow every item. For linked ones the signed-in user's own membership
     * is never modifiable, and other items are modifiable unless restrictions forbid creating
     * shared notebooks. Any exception, such as one from a null account, yields false.
     */
    override fun isModifiable(item: NewSharingPresenter.ShareItem<*>): Boolean {
        try {
            if (!mIsLinked) {
                return true
            }
            if (isCurrentUserRecipient(account!!.info(), item)) {
                return false
            }
            val restrictions = restrictions

            // A missing restrictions object counts as admin, so items stay editable before
            // restrictions are loaded.
            val isAdmin = restrictions == null || !restrictions.isNoCreateSharedNotebooks

            return when {
                isAdmin -> return true
                else -> false
            }
        } catch (e: Exception) {
            logger.log("isModifiable(): error", e)
            return false
        }
    }

    /**
     * Only a ShareRecipient value wrapping a BusinessMember can match; invitations and publish
     * items always give false. The match compares the account info's type field with the member's
     * recipientUserId.
     */
    private fun isCurrentUserRecipient(
        accountInfo: AccountInfo2,
        item: NewSharingPresenter.ShareItem<*>
    ): Boolean {
        // true when the item is a membership held by the signed-in user
        if (item.value !is ShareUtils.ShareRecipient) {
            return false
        }
        val recipient = (item.value as ShareUtils.ShareRecipient).recipient
        if (recipient !is BusinessMember) {
            return false
        }

        val recipientUserId = recipient.recipientUserId
        return accountInfo.type == recipientUserId
    }

    /**
     * Returns true only when some item can be removed: either a published business item the user
     * has full access to, or a non-business item that is modifiable and whose permissions allow
     * changing. An empty list, or a linked session that is online, gives false.
     */
    override fun supportsUnshare(): Boolean {
        if (recipientItems.isNotEmpty()) {
            if (session.isLinked && !session.isOffline) {
                return false
            }
            for (item: NewSharingPresenter.ShareItem<*> in recipientItems) {
                val isBusiness = item is BusinessPublishItem
                // Published business items are decided by hasFullAccess alone and never fall
                // through to the recipient checks below.
                if (item is BusinessPublishItem && item.isPublished) {
                    if (hasFullAccess(item)) {
                        return true
                    }
                    continue
                }
                // At least one item can be changed
                if (!isBusiness && isModifiable(item) && getPermissions(item).canChangePermission) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Revokes every recipient at once. It builds one removal request per recipient, optionally
     * adds a step that stops sync and unpublishes, merges them and reports the outcome. It does
     * nothing when supportsUnshare is false.
     */
    override fun unshareAll() {
        val view = attachedView() as SharingView?
        if (networkUtils.isNetworkUnreachable()) {
            // The network check runs first, so nothing is sent and no empty state is shown while
            // offline.
            view?.showToast(R.string.notebook_sharing_error_network)
            logger.log("unshareAll(): Network unreachable.", null)
            return
        }
        if (supportsUnshare()) {
            // The empty state stays until the completion or error handler calls dismiss and
            // showRecipients.
            view?.showEmptyState()
            val shareActions = ArrayList<io.reactivex.Maybe<*>>()
            for (item: NewSharingPresenter.ShareItem<*>? in recipientItems) {
                // Business publish items and the user's own membership are skipped. Every other
                // item gets a null-privilege change, which processPrivilegeChangeResult treats as
                // removal from recipientItems.
                if (item !is BusinessPublishItem &&
                    !isCurrentUserRecipient(account!!.info(), item!!)
                ) {
                    val recipient = item.value as ShareUtils.ShareRecipient
                    val changes = shareUtils.buildPrivilegeChanges(recipient, null as NotebookPrivilegeLevel?)
                    shareActions.add(
                        shareUtils
                            .updateShareSettings(session, changes)
                            .map { result -> processPrivilegeChangeResult(result, item, null) }
                    )
                }
            }
            // For offline shared notebooks an extra step disables sync and swaps the first
            // BusinessPublishItem for an unpublished copy with no privilege or description.
            if (session.isSharedNotebookOffline) {
                val stopSync = Callable<Any?> {
                    session.setSyncEnabled(false)
                    val syncOptions = SyncService.SyncOptions(false, SyncService.SyncReason.MANUAL)
                    for ((index, item) in recipientItems.withIndex()) {
                        if (item !is BusinessPublishItem) {
                            continue
                        }

                        val businessName = if (account != null) account!!.info().businessName else ""
                        val unpublished = BusinessPublishItem(businessName, false, null, null, false)
                        // Replacing at the same index keeps the list order, and the loop breaks
                        // right after, so iteration never continues over the modified list.
                        recipientItems.removeAt(index)
                        recipientItems.add(index, unpublished)
                        break
                    }
                    return@Callable true
                }

                shareActions.add(io.reactivex.plugins.RxJavaPlugins.onAssembly(MaybeFromCallable(stopSync)))
            }
            // Counts non-business recipients before any removal runs, so the message reports how
            // many were unshared; for example, two invitations plus one publish item gives 2.
            val numItems = countSelected(ArrayList(recipientItems))
            val unSharedMessageId: Int
            // Offline with recipients uses the unshare-and-unpublish text, offline with none uses
            // the unpublish-only text, and otherwise the plain success text is used.
            when {
                session.isSharedNotebookOffline && numItems > 0 -> {
                    unSharedMessageId =
                        R.string.stop_sharing_with_everyone_notebook_success_and_unpublish
                }
                session.isSharedNotebookOffline ->
                    unSharedMessageId = R.string.stop_sharing_with_everyone_notebook_unpublish
                else ->
                    unSharedMessageId = R.string.stop_sharing_with_everyone_notebook_success
            }

            // The merged stream completes only after every action finishes; a single failure goes
            // to the error handler instead.
            val merged = io.reactivex.Maybe.merge(shareActions)
            val scheduler = io.reactivex.schedulers.Schedulers.io()
            Objects.requireNonNull(scheduler, "scheduler is null")
            // Matches what subscribeOn does: upstream requests are issued on the io scheduler
            // unless the source is a FlowableCreate.
            val requestOn = merged !is FlowableCreate<*>
            io.reactivex.plugins.RxJavaPlugins.onAssembly(FlowableSubscribeOn(merged, scheduler, requestOn))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    io.reactivex.functions.Consumer<Any?> { result -> logger.debug("unshareAll(): onSuccess() " + result, null) },
                    io.reactivex.functions.Consumer<Throwable> { error ->
                        logger.log("unshareAll(): error", error)
                        // On error the view is restored from recipientItems, which may already
                        // lack entries whose requests succeeded.
                        view?.dismiss()
                        view?.showRecipients(recipientItems)
                    },
                    io.reactivex.functions.Action {
                        logger.debug("unshareAll(): onComplete()", null)
                        view?.dismiss()
                        view?.showRecipients(recipientItems)
                        // The plural formatter fills the N placeholder with numItems.
                        view?.showLink(
                            ComponentLocator
                                .find(
                                    Evernote.getAppContext(),
                                    PluralFormatterProvider::class.java
                                )
                                .getFormatter()
                                .format(unSharedMessageId, "N", numItems.toString())
                        )
                    },
                    io.reactivex.internal.operators.flowable.FlowableInternalHelper.RequestMax.INSTANCE
                )
        }
    }

    /**
     * Business publish items are never counted, so the result is the number of person recipients.
     */
    override fun countSelected(items: MutableList<NewSharingPresenter.ShareItem<*>>): Int {
        return items.filterNot { it is BusinessPublishItem }.size
    }

    /**
     * Ignored, since isLinkSharingEnabled returns false for notebooks.
     */
    override fun onLinkUpdated(link: String) {
    }

    /**
     * Maps the chosen action to a privilege (UNSHARE to null, any unlisted action to read access).
     * It then sends the change unless the network is down or the recipient already maps to that
     * action.
     */
    override fun setItemPrivilege(
        item: NewSharingPresenter.ShareItem<*>,
        action: NewSharingPresenter.ShareAction
    ) {
        val view = attachedView() as SharingView?
        val newPrivilege = when (action) {
            NewSharingPresenter.ShareAction.UNSHARE -> null
            NewSharingPresenter.ShareAction.MODIFY_NOTE ->
                NotebookPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY
            NewSharingPresenter.ShareAction.FULL_ACCESS -> NotebookPrivilegeLevel.FULL_ACCESS
            else ->
                NotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY
        }
        val recipient = item.value as ShareUtils.ShareRecipient
        // Offline, the toast shows for UNSHARE, or for another action only when its privilege
        // differs from the recipient's current one. The list is then redrawn so the selector
        // returns to the stored value.
        if (networkUtils.isNetworkUnreachable()) {
            //Network error
            var actionCausesChange = false
            if (view != null) {
                if (action != NewSharingPresenter.ShareAction.UNSHARE) {
                    if (newPrivilege != null) {
                        val recipientObject = recipient.recipient
                        // Invitations hold privilege and memberships hold bestPrivilege; any other
                        // recipient type counts as null, so any non-null choice differs.
                        val recipientPrivilege: NotebookPrivilegeLevel? = if (recipientObject is InvitedMember) {
                            recipientObject.privilege
                        } else if (recipientObject is BusinessMember) {
                            recipientObject.bestPrivilege
                        } else {
                            null
                        }
                        actionCausesChange = newPrivilege != recipientPrivilege
                    }
                    val toastStringId = if (actionCausesChange) {
                        R.string.notebook_sharing_error_network
                    } else {
                        null
                    }
                    toastStringId?.let {
                        view.showToast(it)
                    }
                } else {
                    view.showToast(R.string.notebook_sharing_error_network)
                }
                view.showRecipients(recipientItems)
            }
            logger.log("onPrivilegeChange(): Network unreachable.", null)
            return
        }
        // From here on the item must be a RecipientItem2.
        val shareRecipient = (item as RecipientItem2).shareRecipient
        val recipientObj = shareRecipient.recipient
        // Members and invitations store their level in different fields; isEvernoteUser chooses
        // which one is read.
        var existingPrivilege = if (shareRecipient.isEvernoteUser) {
            recipientObj as BusinessMember
            val bestPrivilege = recipientObj.bestPrivilege
            bestPrivilege
        } else {
            recipientObj as InvitedMember
            val privilege = recipientObj.privilege
            privilege
        }
        // Compares at action level: an existing FULL_ACCESS maps back to FULL_ACCESS and matches
        // that choice, and any unlisted level maps to READ_NOTE, so choosing read access sends
        // nothing.
        if (action == shareActionFor(existingPrivilege)) {
            logger.debug("onPrivilegeChange(): do nothing since the values are the same", null)
            return
        }
        view?.showEmptyState()
        val changes = shareUtils.buildPrivilegeChanges(recipient, newPrivilege)

        if (ShareUtils.hasPendingChanges(changes)) {
            val request = shareUtils.updateShareSettings(session, changes)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            // The update fails after TIMEOUT_MILLIS, and processPrivilegeChangeResult throws when
            // the service reports errors, so both cases reach onErrorReturn.
            val update =
                request.timeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                    .map { result -> processPrivilegeChangeResult(result, item, newPrivilege) }

            // Zipping with this timer means the handler runs no sooner than mDebounceMillis after
            // subscription, even when the update is quicker.
            val delay = io.reactivex.Maybe.timer(
                mDebounceMillis,
                TimeUnit.MILLISECONDS,
                io.reactivex.schedulers.Schedulers.computation()
            )
            io.reactivex.Maybe.zip(
                delay,
                update,
                io.reactivex.functions.BiFunction<Long, Boolean, Boolean> { _, result -> result }
            ).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturn { error: Throwable ->
                    logger.log(
                        "staticUpdateNotebookNotebookPrivilegeLevel(): Error",
                        error
                    )
                    // The view is fetched again because it may have detached while the request
                    // ran.
                    val sharingView = attachedView() as SharingView?
                    if (sharingView != null) {
                        sharingView.showToast(R.string.operation_failed)
                        sharingView.showRecipients(recipientItems)
                        sharingView.dismiss()
                    }
                    // Errors are mapped to false, so the success message is not shown after a
                    // failure toast.
                    false
                }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                    io.reactivex.functions.Consumer<Boolean> { result ->
                        logger.debug(
                            "staticUpdateNotebookNotebookPrivilegeLevel(): success:$result",
                            null
                        )
                        val sharingView = attachedView() as SharingView?
                        if (sharingView != null && result) {
                            // Only UNSHARE redraws the list, because processPrivilegeChangeResult
                            // removed that item; other changes just show the message and dismiss.
                            if (action == NewSharingPresenter.ShareAction.UNSHARE) {
                                sharingView.showRecipients(recipientItems)
                            }
                            sharingView.showMessage(R.string.new_sharing_permission_changed)
                            sharingView.dismiss()
                        }
                    },
                    io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                    io.reactivex.internal.functions.Functions.EMPTY_ACTION
                )
        }
    }

    /**
     * Returns the live list itself, so callers see later changes to it.
     */
    override fun getSelectableItems(): List<NewSharingPresenter.ShareItem<*>> = recipientItems

    /**
     * This and isLinkSharingEnabled return false, so this presenter offers neither a business
     * section nor link sharing.
     */
    override fun canShowBusinessSection(): Boolean = false

    override fun isLinkSharingEnabled(): Boolean = false

    /**
     * Reloads recipients whenever a rename or linked-notebook update arrives for either attached
     * guid. PresenterLifecycle binds the subscription to this presenter's lifecycle.
     */
    override fun onStart() {
        super.onStart()
        val lnbRenamed = SyncService.eventsOf(SyncEvent.NotebookRenamedEvent::class.java).map { event: SyncEvent.NotebookRenamedEvent ->
            event.guid ?: ""
        }
        val lnbUpdated = SyncService.eventsOf(SyncEvent.LinkedNotebookUpdatedEvent::class.java).map { event: SyncEvent.LinkedNotebookUpdatedEvent ->
            event.guid
        }

        io.reactivex.Observable.merge(lnbRenamed, lnbUpdated)
            .filter { guid -> TextHighlightUtil.contentEquals(guid, mAttachGuid) || TextHighlightUtil.contentEquals(guid, mAttachLNBGuid) }
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .compose(PresenterLifecycle.bindObservable(this))
            .subscribe(
                io.reactivex.functions.Consumer<String> {
                    loadRecipients()
                },
                io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * Throws when the result lists any errors, which turns the enclosing stream into an error.
     * Otherwise it writes the new level into the recipient object and, for a null level, removes
     * the item from recipientItems; the return value is always true.
     */
    protected fun processPrivilegeChangeResult(
        result: PrivilegeChangeResult,
        item: NewSharingPresenter.ShareItem<*>,
        privilege: NotebookPrivilegeLevel?
    ): Boolean {
        if (!CollectionUtil.isEmpty(result.errors)) {
            logger.log(
                "processPrivilegeChangeResult(): Failed to update notebook share permission:",
                null
            )
            throw Exception(
                "processPrivilegeChangeResult(): Failed to update notebook share permission:" +
                    result.errors
            )
        }

        val recipient = item.value as ShareUtils.ShareRecipient
        if (recipient.isEvernoteUser) {
            (recipient.recipient as BusinessMember).setBestPrivilege(privilege)
        } else {
            (recipient.recipient as InvitedMember).privilege = privilege
        }
        if (privilege == null) {
            recipientItems.remove(item)
        }

        logger.log("processPrivilegeChangeResult(): done()", null)

        return true
    }

    override fun getShareUrl(): String? = null

    override fun getAttachGuid(): String {
        return mAttachGuid
    }

    override fun getAttachLNBGuid(): String {
        return mAttachLNBGuid
    }

    /**
     * Members with isEvernoteUser set pass their membership restrictions and are marked not
     * editable, while invitations pass no settings and are editable. The session's linked and
     * offline flags pass through. A failed cast, as with a business publish item, returns the
     * default permission.
     */
    override fun getPermissions(item: NewSharingPresenter.ShareItem<*>)
        : ItemPermission {
        try {
            val recipient = item.value as ShareUtils.ShareRecipient
            var evernoteShareSettings: ShareSettings? = null
            if (recipient.isEvernoteUser) {
                evernoteShareSettings = (recipient.recipient as BusinessMember).restrictions
            }

            val canEditPermission = !recipient.isEvernoteUser
            return ItemPermission(
                evernoteShareSettings,
                canEditPermission,
                session.isLinked,
                session.isOffline
            )
        } catch (e: Exception) {
            logger.log("isModifiable(): error", e)
            return ItemPermission.createDefault()
        }
    }

    override fun refresh() {
        loadRecipients()
    }

    override fun onStop() {
        super.onStop()
        // Sync is stopped on a separate thread so onStop does not wait for it. Disposing the load
        // keeps its result from reaching a stopped view.
        Thread { session.stopSync() }.start()
        loadDisposable?.dispose()
    }

    /**
     * Rebuilds recipientItems on an io thread in this order: restrictions for linked notebooks, an
     * optional business publish item, invitations, then memberships. Exceptions are logged, and
     * the list built so far is still returned.
     */
    override fun loadRecipients() {
        loadDisposable?.dispose()
        val loader = Callable<MutableList<NewSharingPresenter.ShareItem<*>>> {
            try {
                // A fresh list is assigned first, so a failure midway still yields the items added
                // before it.
                recipientItems = ArrayList()
                if (mIsLinked) {
                    restrictions = shareUtils.getNoteRecipientInfo(mAttachLNBGuid)
                }
                val status = session.sharingStatus
                if (session.isOffline) {
                    // The publish item is added only for offline sessions of business accounts
                    // whose businessId equals session.countNotes().
                    if (account != null && account!!.info().isBusinessAccount() && account!!.info().businessId == session.countNotes()) {
                        addBusinessPublishItem()
                    }
                }
                addInvitedMembers(status.invitations)
                addBusinessMembers(status.memberships)
            } catch (e: Exception) {
                logger.log("failed to populate recipient items", e)
            }
            recipientItems
        }

        loadDisposable = io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleFromCallable(loader))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                io.reactivex.functions.Consumer<MutableList<NewSharingPresenter.ShareItem<*>>> { items ->
                    val view = attachedView() as SharingView?
                    if (view != null) {
                        view.showRecipients(items)
                        // setLoading receives false only when restrictions exist and forbid
                        // creating shared notebooks; null restrictions give true.
                        view.setLoading(restrictions?.isNoCreateSharedNotebooks != true)
                    }
                    loadDisposable?.dispose()
                },
                io.reactivex.functions.Consumer<Throwable> { loadDisposable?.dispose() }
            )
    }

    /**
     * Privilege and description are copied only when the notebook is published and has a business
     * notebook; otherwise the item carries nulls. Publishing is allowed only when restrictions are
     * loaded and do not forbid it.
     */
    private fun addBusinessPublishItem() {
        val notebook = session.notebook
        val isPublished = notebook.isPublished

        val nb = notebook.businessNotebook
        val businessName = if (account != null) account!!.info().businessName else ""
        val canPublishToBusiness =
            restrictions != null && !restrictions!!.isNoPublishToBusinessLibrary
        recipientItems.add(
            if (isPublished && nb != null) {
                BusinessPublishItem(
                    businessName, isPublished, nb.privilege,
                    nb.notebookDescription, canPublishToBusiness
                )
            } else {
                BusinessPublishItem(businessName, isPublished, null, null, canPublishToBusiness)
            }
        )
    }

    /**
     * Either full-access level grants this, and so does being allowed to publish, so
     * canPublishToBusiness alone makes a published item unsharable in supportsUnshare.
     */
    open fun hasFullAccess(item: BusinessPublishItem) =
        item.sharedPrivilegeLevel == NotebookPrivilegeLevel.FULL_ACCESS ||
            item.sharedPrivilegeLevel == NotebookPrivilegeLevel.BUSINESS_FULL_ACCESS ||
            item.canPublishToBusiness

    /**
     * Each membership becomes a RecipientItem2 whose ShareRecipient has isEvernoteUser true and
     * the session's user name; null or empty input adds nothing.
     */
    private fun addBusinessMembers(members: List<BusinessMember>?) {
        if (!CollectionUtil.isEmpty(members)) {
            for (member: BusinessMember in members!!) {
                val recipientName = session.getUserName(member)
                recipientItems.add(
                    RecipientItem2(
                        ShareUtils.ShareRecipient(
                            member.displayName,
                            true,
                            member,
                            recipientName
                        )
                    )
                )
            }
        }
    }

    /**
     * Each invitation becomes a RecipientItem2 whose ShareRecipient has isEvernoteUser false and
     * the session's recipient name; null or empty input adds nothing.
     */
    private fun addInvitedMembers(invitations: List<InvitedMember>?) {
        if (!CollectionUtil.isEmpty(invitations)) {
            invitations?.forEach { invitation: InvitedMember ->
                val recipientName = session.getRecipientName(invitation)
                recipientItems.add(
                    RecipientItem2(
                        ShareUtils.ShareRecipient(
                            invitation.displayName,
                            false,
                            invitation,
                            recipientName
                        )
                    )
                )
            }
        }
    }

    /**
     * Wraps a ShareRecipient with type code 0. equals is also true for a bare ShareRecipient equal
     * to the wrapped one; any other object falls back to identity.
     */
    open class RecipientItem2 constructor(@JvmField var shareRecipient: ShareUtils.ShareRecipient) : NewSharingPresenter.ShareItem<Any> {
        override fun getType(): Int {
            return 0
        }

        override fun getValue(): Any {
            return shareRecipient
        }

        override fun equals(other: Any?): Boolean {
            return if (other is ShareUtils.ShareRecipient) {
                other.equals(shareRecipient)
            } else super.equals(other)
        }
    }

    companion object {

        /**
         * Maps a stored privilege to the action that would set it: null to UNSHARE,
         * MODIFY_NOTEBOOK_PLUS_ACTIVITY to MODIFY_NOTE, FULL_ACCESS to FULL_ACCESS, and anything
         * else, such as BUSINESS_FULL_ACCESS, to READ_NOTE.
         */
        @JvmStatic
        fun shareActionFor(recipientPrivilege: NotebookPrivilegeLevel?): NewSharingPresenter.ShareAction {
            if (recipientPrivilege == null)
                return NewSharingPresenter.ShareAction.UNSHARE
            return when (recipientPrivilege) {
                NotebookPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY -> NewSharingPresenter.ShareAction.MODIFY_NOTE
                NotebookPrivilegeLevel.FULL_ACCESS -> NewSharingPresenter.ShareAction.FULL_ACCESS
                else -> NewSharingPresenter.ShareAction.READ_NOTE
            }
        }
    }
}
