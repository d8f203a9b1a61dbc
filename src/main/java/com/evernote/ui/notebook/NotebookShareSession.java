/*
 * Holds the session and sync connection used to read and change one notebook's sharing on the
 * service. The constructor starts from the account's session; for a linked notebook it switches to
 * a linked-notebook session built from the linked notebook record, then opens the sync connection
 * from whichever session it holds. Every remote method sends that session's authentication token,
 * and most also send notebookGuid. A few checks go to the account's local NotebookUtil instead of
 * the service. InvitationClient reads the account's own membership restrictions through
 * getSharingStatus.
 */
package com.evernote.ui.notebook;

import app.search.BusinessMember;
import app.search.SharingChanges;
import app.search.InvitedMember;
import app.search.NoteResult;
import app.search.PrivilegeChangeResult;
import app.search.ShareTemplate;
import app.search.ShareSettings;

import java.util.List;
import sharing.SharingStatus;

import types.RecipientUserIdentity;
import app.account.SyncedNotebook;
import app.account.ContactType;

import logging.Logger2;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SharedNotebookRecord;
import com.evernote.client.SyncConnection;
import com.evernote.messaging.IdentityUtil.ContactSearch;
import com.evernote.provider.DataQueries;
import com.evernote.provider.DataQueries.SqlQuery;

public class NotebookShareSession {
    static {
        new Logger2(NotebookShareSession.class.getSimpleName(), null);
    }
    public static final int DEFAULT_STATE = 0;
    private final Account account;
    /**
     * Its token authenticates every remote call: the account session, or the linked-notebook
     * session when linked.
     */
    private BaseSession linkedSession;
    private SyncConnection syncConnection;
    /**
     * Set to the original share key only when linked; otherwise it stays null, and that null is
     * what isSharedNotebookOffline passes on.
     */
    private String sharedNotebookGuid = null;
    private String notebookGuid = null;
    private boolean linked = false;
    private Context context;

    public NotebookShareSession(Context context, Account account, String shareKey, boolean linked) throws Exception {
        this(context, account, shareKey, linked, null);
    }

    public NotebookShareSession(Context context, Account account, String shareKey, boolean linked, SharedNotebookRecord rec) throws Exception {
        this.linkedSession = null;
        this.syncConnection = null;
        this.notebookGuid = shareKey;
        this.account = account;
        this.linked = linked;
        this.context = context;
        EvernoteSession session = EvernoteService.getSession2(context, account.getInfo());
        linkedSession = session;
        if (linked) {
            String notebookGuid = this.notebookGuid;
            this.sharedNotebookGuid = notebookGuid;
            // Without a record, one is loaded from local linked notebook info for the share key; a
            // supplied record instead has its linked notebook re-linked through the account
            // session and replaced by the returned one.
            if (rec == null) {
                rec = account.getNotebookUtil().getLinkedNotebookInfo(notebookGuid);
            } else {
                rec.linkedNotebook = session.linkSharedNotebook(rec.linkedNotebook);
            }
            // The cast holds because linkedSession still refers to the account's EvernoteSession
            // at this point.
            linkedSession = ((EvernoteSession) linkedSession).getLinkedNotebookSession(this.context, rec.linkedNotebook);
            // From here notebookGuid holds the record's username, and that is the value later
            // remote calls send as the notebook guid.
            this.notebookGuid = rec.username;
        }
        // Reached on both paths, so once the constructor returns, syncConnection is set for every
        // remote method.
        syncConnection = linkedSession.getSyncConnection();
    }

    @WorkerThread
    public void stopSync() {
        if (syncConnection != null) {
            syncConnection.close();
        }
    }

    /**
     * Sends the share template to the service with this session's token and returns the service's
     * result.
     */
    public NoteResult getSyncState(ShareTemplate shareTemplate) throws Exception {
        return syncConnection.getClient().applyShareTemplate(linkedSession.getAuthenticationToken(), shareTemplate);
    }

    public int countNotes() {
        return account.getNotebookUtil().getBusinessId(notebookGuid);
    }

    public SyncedNotebook getNotebook() throws Exception {
        return syncConnection.getClient().getNotebook(linkedSession.getAuthenticationToken(), notebookGuid);
    }

    public SharingStatus getSharingStatus() throws Exception {
        return syncConnection.getClient().getSharingStatus(linkedSession.getAuthenticationToken(), notebookGuid);
    }

    /**
     * Turns an invitee's recipient identity into a contact lookup: user ids and emails map
     * directly, while identity ids go through the local identities table, whose first row is
     * converted by RecipientCursorConverter. Returns null when no contact results, for example an
     * identity id with no table row or an identity type not in the switch.
     */
    public String getRecipientName(InvitedMember im) {
        String name;
        RecipientUserIdentity ui = im.getRecipientUserIdentity();
        ContactSearch contact = null;
        switch (ui.getType()) {
            case EVERNOTE_USERID:
                contact = new ContactSearch(String.valueOf(ui.getLongIdentifier()), ContactType.EVERNOTE);
                break;
            case EMAIL:
                contact = new ContactSearch(ui.getStringIdentifier(), ContactType.EMAIL);
                break;
            case IDENTITYID:
                contact = (ContactSearch) ((SqlQuery) ((SqlQuery) DataQueries.queryTable("identities")
                        .columns("contact_id", "contact_type"))
                        .where("identity_id", String.valueOf(ui.getLongIdentifier()))).execute(account)
                        .first(new RecipientCursorConverter(this)).orNull();
                break;
        }
        if (contact == null) {
            return null;
        }
        // The display name comes from the account's identities for the resolved contact.
        name = account.identities().findName(contact);
        return name;
    }

    public String getUserName(BusinessMember bm) {
        return account.identities().findNameForUserId(bm.getRecipientUserId());
    }

    public boolean isOffline() {
        return account.getNotebookUtil().hasBusinessId(notebookGuid);
    }

    public boolean isLinked() {
        return linked;
    }

    public boolean isSharedNotebookOffline() {
        return account.getNotebookUtil().isPublishedToBusiness(sharedNotebookGuid);
    }

    /**
     * Overwrites any guid the caller put on the request with this session's notebookGuid before
     * sending.
     */
    public PrivilegeChangeResult sendInvitations(SharingChanges request) throws Exception {
        request.setNotebookGuid(notebookGuid);
        return syncConnection.getClient().sendInvitations(linkedSession.getAuthenticationToken(), request);
    }

    public void setSyncEnabled(boolean enable) throws Exception {
        syncConnection.getClient().setSyncEnabled(linkedSession.getAuthenticationToken(), notebookGuid, enable);
    }

    public int updateNotebook(SyncedNotebook notebook) throws Exception {
        return syncConnection.getClient().updateNotebook(linkedSession.getAuthenticationToken(), notebook);
    }

    /** The share calls that need no notebook argument of their own. */
    public InvitationClient getClient() {
        return new InvitationClient();
    }

    /**
     * Inner class, so its methods reach the enclosing session's sharing status and account
     * directly.
     */
    public final class InvitationClient {

        /**
         * What the account may not grant when it invites people to this notebook: the restrictions
         * of the account's own membership in the notebook's sharing status; null when it has none.
         */
        public ShareSettings getInvitationRestrictions() throws Exception {
            // Memberships are matched by user id against the account's own id; the first match
            // wins, and a missing list or no match gives null.
            List<BusinessMember> members = getSharingStatus().getMemberships();
            if (members != null) {
                for (BusinessMember member : members) {
                    if (member.getRecipientUserId() == account.getUserId()) {
                        return member.getRestrictions();
                    }
                }
            }
            return null;
        }
    }
}
