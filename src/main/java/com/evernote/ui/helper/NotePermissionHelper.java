/*
 * Works out which note operations an account may perform and which session type each operation
 * must go through. getPermissions2 sorts the note by its list type. It then builds a
 * NotePermissions from the note's restrictions, from the notebook's restrictions, or from a fixed
 * table. Each xxxSession field holds either a session type that getSessionForType understands or
 * -1 for a blocked operation. getSessionForNote chains the two calls through the read session. The
 * canAny* methods and findAccountForNote call getPermissions2 once per note or per account, so
 * they do lookups that can block.
 */
package com.evernote.ui.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.PrivilegeConverter;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.NoteCursorList.NoteListType;
import com.evernote.util.Global2;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleFromCallable;
import logging.Logger2;
import io.reactivex.plugins.RxJavaPlugins;
import app.account.NoteRestrictions;
import app.model.NotebookRestrictions;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import app.sync.model.WorkspaceModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class NotePermissionHelper {

    protected static final Logger2 log = Logger2.forClass(NotePermissionHelper.class);

    /**
     * Operation codes for canPerformOperation; the codes start at 1 because that method treats 0
     * as no operation.
     */
    private static final int DELETE = 1;
    private static final int SHARE = 2;
    private static final int TAG = 3;
    private static final int MOVE = 4;
    private static final int CONVERT = 5;

    /**
     * Returns null for an unrecognised type, and for type 3 when the task helper finds no public
     * URL for the note. The argument is normally a xxxSession field from NotePermissions, so a
     * blocked value of -1 also gives null.
     */
    @Nullable
    public static BaseSession getSessionForType(int sessionType, String noteId, Account account) throws Exception {
        EvernoteSession globalSession = EvernoteService.getSession2(Evernote.getEvernoteApplicationContext(), account.getInfo());
        BaseSession baseSession = null;
        // session types: 0 account, 1 linked notebook, 2 single note, 3 public note, 4 co-space shared note
        switch (sessionType) {
            case 1:
                baseSession = globalSession.getLinkedNotebookSessionWithNote(Evernote.getEvernoteApplicationContext(), noteId);
                break;
            case 2:
                baseSession = globalSession.getSingleSessionWithNote(noteId);
                break;
            case 0:
                baseSession = EvernoteService.getSession2(Evernote.getEvernoteApplicationContext(), account.getInfo());
                break;
            case 3:
                PublicNoteUrl publicNoteUrl = account.getTaskHelper().getPublicNoteUrl(noteId);
                if (publicNoteUrl != null) {
                    baseSession = globalSession.getSingleSessionForPublicNote(publicNoteUrl);
                }
                break;
            case 4:
                baseSession = globalSession.getCoSpaceShareNoteSession(noteId);
                break;
        }
        return baseSession;
    }

    /**
     * Every step appends to sb, and the finally block logs sb, so the outcome is recorded even
     * when an exception escapes. In that case permissions is still null and is logged as null. An
     * empty guid and a PERSONAL note both get a freshly built NotePermissions with its default
     * values.
     */
    @NonNull
    @WorkerThread
    public static NotePermissions getPermissions2(Account account, String noteGuid) throws Exception {
        NotePermissions permissions = null;

        final StringBuilder sb = new StringBuilder();
        sb.append("getPermissions(): ").append(account.toString());
        sb.append(" noteGuid:").append(noteGuid);

        try {
            if (TextUtils.isEmpty(noteGuid)) {
                permissions = new NotePermissions();
                sb.append(" result:null_guid");
                return permissions;
            }

            final NoteListType noteType = account.noteHelper().getNoteType(noteGuid);

            if (noteType == NoteListType.PERSONAL) {
                permissions = new NotePermissions();
                sb.append(" result:null_guid");
                return permissions;
            }

            // Tells getNoteRestrictions whether the note sits in a business or linked notebook.
            boolean isBusinessNotebook = noteType == NoteListType.BUSINESS || noteType == NoteListType.LINKED;

            NoteRestrictions noteRestrictions = account.noteHelper().getNoteRestrictions(noteGuid, isBusinessNotebook);

            // For co-space share notes every operation goes through session type 4, and the no*
            // flags keep their defaults.
            if (noteType == NoteListType.COOPERATION_SPACE_SHARE_NOTE) {
                if (noteRestrictions == null) {
                    sb.append(" result:singleshare_missing_restrictions ");
                    noteRestrictions = new NoteRestrictions();
                }

                permissions = new NotePermissions();
                permissions.expungeNoteSession = 4;
                permissions.deleteSession = 4;
                permissions.setNotebookSession = 4;
                permissions.setTagsSession = 4;
                permissions.setNoteAttributesSession = 4;
                permissions.getNoteVersionSession = 4;
                permissions.readSession = 4;

                permissions.updateTitleSession = 4;
                permissions.updateContentSession = 4;
                permissions.emailSession = 4;
                permissions.shareSession = 4;
                permissions.sharePubliclySession = 4;

                sb.append(" result:singleshare");
                return permissions;
            } else if (noteType == NoteListType.SINGLE) {
                // A single-share note cannot be resolved without its own restrictions, so this
                // case throws instead of falling back to defaults.
                if (noteRestrictions == null) {
                    sb.append(" result:singleshare_missing_restrictions");
                    throw new IllegalStateException("single share note is missing note restrictions");
                }
                permissions = singleSharePermissions(noteRestrictions);
                sb.append(" result:singleshare");
                return permissions;
            } else if (noteType == NoteListType.PUBLIC_SHARE) {
                permissions = publicSharePermissions();
                sb.append(" result:publicshare");
                return permissions;
            } else if (noteType == NoteListType.BUSINESS || noteType == NoteListType.LINKED) {
                NoteRestrictions linkedNoteRestrictions = noteRestrictions;
                // blockingGet waits on the calling thread, which is why this method is marked for
                // a worker thread. The Single ends in onErrorReturn, so upstream failures arrive
                // here as fallback restrictions rather than as an exception.
                String notebookGuid = account.noteHelper().getNotebookGuidForNote2(noteGuid, true);
                NotebookRestrictions notebookRestrictions = getNotebookRestrictions(account, notebookGuid).blockingGet();
                // With no note-level restrictions the notebook alone decides. Otherwise the note's
                // own restrictions can re-open some operations through the single-note session.
                if (linkedNoteRestrictions == null) {
                    permissions =  permissionsFromNotebook(notebookRestrictions);
                    sb.append(" result:build_linked_note_permissions");
                    return permissions;
                } else {
                    permissions = mergePermissions(linkedNoteRestrictions, notebookRestrictions);
                    sb.append(" result:build_resolved_permissions");
                    return permissions;
                }
            } else {
                // This covers UNKNOWN and any other type. Callers such as canPerformAny catch the
                // exception and skip the note.
                sb.append(" result:unknown_note_type");
                throw new IllegalStateException("unknown note type: " + noteType);
            }
        } finally {
            sb.append(" permissions:").append(permissions != null ? permissions.toString() : null);
            log.info(sb.toString(), null);
        }
    }

    /**
     * Uses readSession as the session type. For example, a single-share note has readSession 2,
     * which leads to getSingleSessionWithNote; a value of -1 or an unmapped value gives null.
     */
    public static BaseSession getSessionForNote(String noteId, Account account) throws Exception {
        NotePermissions permissions = getPermissions2(account, noteId);
        return getSessionForType(permissions.readSession, noteId, account);
    }

    /**
     * Returns a lazy Single, so nothing is queried until something subscribes. On success, the
     * workspace's limits and the notebook's own permissions are intersected, and the result is
     * marked noSetInMyList.
     */
    @NonNull
    public static Single<NotebookRestrictions> getNotebookRestrictions(final Account account, final String notebookGuid) {
        // The restrictions that the notebook's workspace puts on its notebooks; a notebook in no
        // workspace fails here and takes the error path below.
        return account.workspaceDao().workspaceForNotebook(notebookGuid).flatMap(new Function<WorkspaceModel, SingleSource<NotebookRestrictions>>() {
            @Override public SingleSource<NotebookRestrictions> apply(WorkspaceModel workspace) throws Exception {
                return account.workspaceDao().getNotebookRestrictions(workspace.getGuid());
            }
        }).map(new Function<NotebookRestrictions, NotebookRestrictions>() {
            @Override public NotebookRestrictions apply(NotebookRestrictions restrictions) throws Exception {
                NotebookRestrictions notebookRestrictions = account.notebookHelper().getNotebookPermissions(notebookGuid);

                // both restriction sets are combined as bit masks
                NotebookRestrictions combinedRestrictions = PrivilegeConverter.fromFlags(PrivilegeConverter.toFlags(restrictions) & PrivilegeConverter.toFlags(notebookRestrictions));
                combinedRestrictions.setNoSetInMyList(true);
                return combinedRestrictions;
            }
        }).onErrorReturn(new Function<Throwable, NotebookRestrictions>() {
            // Any upstream error lands here, not only a missing workspace. The notebook's own
            // flags are then intersected with the default privilege mask.
            @Override public NotebookRestrictions apply(Throwable throwable) throws Exception {
                log.info("getNotebookRestrictions - No workspace found for this notebook", null);

                NotebookRestrictions notebookRestrictions = account.notebookHelper().getNotebookPermissions(notebookGuid);
                int defaultMask = PrivilegeConverter.toFlags(PrivilegeConverter.DEFAULT_PRIVILEGES);
                return PrivilegeConverter.fromFlags(PrivilegeConverter.toFlags(notebookRestrictions) & defaultMask);
            }
        });
    }

    /**
     * Notebook restrictions alone decide expunge, delete, move, tag and attribute changes, and
     * version history is always reached through session 1. For title, content, email, share and
     * public share, the notebook decides first. If it allows the operation, the session is 1. If
     * it forbids it, the note's own restriction decides: session 2 when the note allows it, or -1
     * with the no* flag set when it does not.
     */
    @NonNull
    private static NotePermissions mergePermissions(NoteRestrictions noteRestrictions, NotebookRestrictions notebookRestrictions) {

        NotePermissions permissions = new NotePermissions();

        permissions.noExpungeNote = notebookRestrictions.isNoExpungeNotes();
        permissions.expungeNoteSession = restrictionValue(permissions.noExpungeNote);

        // Delete, move, tagging and attribute changes all follow isNoUpdateNotes, not a
        // delete-specific flag.
        permissions.noDelete = notebookRestrictions.isNoUpdateNotes();
        permissions.deleteSession = restrictionValue(permissions.noDelete);

        permissions.noSetNotebook = notebookRestrictions.isNoUpdateNotes();
        permissions.setNotebookSession = restrictionValue(permissions.noSetNotebook);

        permissions.noSetTags = notebookRestrictions.isNoUpdateNotes();
        permissions.setTagsSession = restrictionValue(permissions.noSetTags);

        permissions.noSetNoteAttributes = notebookRestrictions.isNoUpdateNotes();
        permissions.setNoteAttributesSession = restrictionValue(permissions.noSetNoteAttributes);

        permissions.noGetNoteVersion = false;
        permissions.getNoteVersionSession = 1;

        // Example: the notebook blocks updates but the note allows title edits. Then
        // updateTitleSession becomes 2, so title edits go through the single-note session, and
        // noUpdateTitle keeps its default.
        if (notebookRestrictions.isNoUpdateNotes()) {
            if (noteRestrictions.isNoUpdateTitle()) {
                permissions.noUpdateTitle = true;
                permissions.updateTitleSession = -1;
            } else {
                permissions.updateTitleSession = 2;
            }
        } else {
            permissions.updateTitleSession = 1;
        }

        if (notebookRestrictions.isNoUpdateNotes()) {
            if (noteRestrictions.isNoUpdateContent()) {
                permissions.noUpdateContent = true;
                permissions.updateContentSession = -1;
            } else {
                permissions.updateContentSession = 2;
            }
        } else {
            permissions.updateContentSession = 1;
        }

        if (notebookRestrictions.isNoEmailNotes()) {
            if (noteRestrictions.isNoEmail()) {
                permissions.noEmail = true;
                permissions.emailSession = -1;
            } else {
                permissions.emailSession = 2;
            }
        } else {
            permissions.emailSession = 1;
        }

        if (notebookRestrictions.isNoShareNotes()) {
            if (noteRestrictions.isNoShare()) {
                permissions.noShare = true;
                permissions.shareSession = -1;
            } else {
                permissions.shareSession = 2;
            }
        } else {
            permissions.shareSession = 1;
        }

        // Public sharing is gated by the notebook's share flag, the same flag as ordinary sharing.
        if (notebookRestrictions.isNoShareNotes()) {
            if (noteRestrictions.isNoSharePublicly()) {
                permissions.noSharePublicly = true;
                permissions.sharePubliclySession = -1;
            } else {
                permissions.sharePubliclySession = 2;
            }
        } else {
            permissions.sharePubliclySession = 1;
        }

        permissions.readSession = 1;

        return permissions;
    }

    /**
     * Public-share notes are read-only: every operation is -1, and reading uses session type 3,
     * the public-note session.
     */
    private static NotePermissions publicSharePermissions() {
        NotePermissions permissions = new NotePermissions();
        permissions.noExpungeNote = true;
        permissions.noDelete = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noGetNoteVersion = true;

        permissions.expungeNoteSession = -1;
        permissions.deleteSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.getNoteVersionSession = -1;

        permissions.noUpdateTitle = true;
        permissions.noUpdateContent = true;
        permissions.noEmail = true;
        permissions.noShare = true;
        permissions.noSharePublicly = true;

        permissions.updateTitleSession = -1;
        permissions.updateContentSession = -1;
        permissions.emailSession = -1;
        permissions.shareSession = -1;
        permissions.sharePubliclySession = -1;

        permissions.readSession = 3;
        return permissions;
    }

    /**
     * Blocks every operation. Unlike the other builders, it leaves readSession at its
     * NotePermissions default.
     */
    public static NotePermissions restrictedPermissions() {
        NotePermissions permissions = new NotePermissions();
        permissions.noUpdateTitle = true;
        permissions.noUpdateContent = true;
        permissions.noDelete = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noExpungeNote = true;
        permissions.noShare = true;
        permissions.noSharePublicly = true;
        permissions.noEmail = true;
        permissions.noGetNoteVersion = true;

        permissions.updateTitleSession = -1;
        permissions.updateContentSession = -1;
        permissions.deleteSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.expungeNoteSession = -1;
        permissions.shareSession = -1;
        permissions.sharePubliclySession = -1;
        permissions.emailSession = -1;
        permissions.getNoteVersionSession = -1;
        return permissions;
    }

    /**
     * Notebook-level operations are always blocked for a single-share note. Per-note operations
     * follow the note's restrictions and, where allowed, use session type 2.
     */
    private static NotePermissions singleSharePermissions(NoteRestrictions noteRestrictions) {
        NotePermissions permissions = new NotePermissions();
        permissions.noExpungeNote = true;
        permissions.noDelete = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noGetNoteVersion = true;

        permissions.expungeNoteSession = -1;
        permissions.deleteSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.getNoteVersionSession = -1;

        permissions.noUpdateTitle = noteRestrictions.isNoUpdateTitle();
        permissions.noUpdateContent = noteRestrictions.isNoUpdateContent();
        permissions.noEmail = noteRestrictions.isNoEmail();
        permissions.noShare = noteRestrictions.isNoShare();
        permissions.noSharePublicly = noteRestrictions.isNoSharePublicly();

        permissions.updateTitleSession = permissions.noUpdateTitle ? -1 : 2;
        permissions.updateContentSession = permissions.noUpdateContent ? -1 : 2;
        permissions.emailSession = permissions.noEmail ? -1 : 2;
        permissions.shareSession = permissions.noShare ? -1 : 2;
        permissions.sharePubliclySession = permissions.noSharePublicly ? -1
                : 2;

        permissions.readSession = 2;
        return permissions;
    }

    /**
     * Uses notebook flags only; flags not set here keep their NotePermissions defaults, and
     * restrictionValue turns each flag into -1 or 1. noGetNoteVersion is never set here, so its
     * session comes from its default value.
     */
    private static NotePermissions permissionsFromNotebook(NotebookRestrictions notebookRestrictions) {
        NotePermissions permissions = new NotePermissions();
        if (notebookRestrictions.isNoUpdateNotes()) {
            permissions.noUpdateTitle = true;
            permissions.noUpdateContent = true;
            permissions.noDelete = true;
            permissions.noSetNotebook = true;
            permissions.noSetTags = true;
            permissions.noSetNoteAttributes = true;
        }

        if (notebookRestrictions.isNoExpungeNotes()) {
            permissions.noExpungeNote = true;
        }

        if (notebookRestrictions.isNoShareNotes()) {
            permissions.noShare = true;
            permissions.noSharePublicly = true;
        }

        if (notebookRestrictions.isNoEmailNotes()) {
            permissions.noEmail = true;
        }

        permissions.updateTitleSession = restrictionValue(permissions.noUpdateTitle);
        permissions.updateContentSession = restrictionValue(permissions.noUpdateContent);
        permissions.deleteSession = restrictionValue(permissions.noDelete);
        permissions.setNotebookSession = restrictionValue(permissions.noSetNotebook);
        permissions.setTagsSession = restrictionValue(permissions.noSetTags);
        permissions.setNoteAttributesSession = restrictionValue(permissions.noSetNoteAttributes);
        permissions.expungeNoteSession = restrictionValue(permissions.noExpungeNote);
        permissions.shareSession = restrictionValue(permissions.noShare);
        permissions.sharePubliclySession = restrictionValue(permissions.noSharePublicly);
        permissions.emailSession = restrictionValue(permissions.noEmail);

        permissions.getNoteVersionSession = restrictionValue(permissions.noGetNoteVersion);

        permissions.readSession = 1;
        return permissions;
    }

    // -1 marks a blocked operation
    private static int restrictionValue(boolean restrictionStatus) {
        // An allowed operation maps to 1, the linked-notebook session type in getSessionForType.
        return restrictionStatus ? -1 : 1;
    }

    /**
     * Picks a builder by which inputs are present: neither gives defaults, note only gives
     * single-share rules, notebook only gives notebook rules, and both are merged. Passing false
     * for isNeedNotebookRestrictions makes the notebook input count as absent.
     */
    public static NotePermissions buildPermissions(NoteRestrictions noteRestrictions, NotebookRestrictions notebookRestrictions,
            boolean isNeedNotebookRestrictions) {
        if (!isNeedNotebookRestrictions) {
            notebookRestrictions = null;
        }
        if (noteRestrictions == null && notebookRestrictions == null) {
            return new NotePermissions();
        } else if (noteRestrictions != null && notebookRestrictions == null) {
            return NotePermissionHelper.singleSharePermissions(noteRestrictions);
        } else if (noteRestrictions == null && notebookRestrictions != null) {
            return NotePermissionHelper.permissionsFromNotebook(notebookRestrictions);
        } else {
            return NotePermissionHelper.mergePermissions(noteRestrictions, notebookRestrictions);
        }
    }

    public static boolean canAnyShare(Account account, Collection<String> noteGuids) {
        return canPerformAny(account, noteGuids, SHARE);
    }

    /**
     * Loads permissions for each guid, logs and skips any guid whose lookup throws, and returns
     * true as soon as one note allows the operation. A null or empty collection gives false, as
     * does one where every lookup fails.
     */
    private static boolean canPerformAny(Account account, Collection<String> noteGuids, int operation) {
        List<NotePermissions> permissionsKeys =
                noteGuids == null || noteGuids.size() == 0 ? new ArrayList<NotePermissions>() : new ArrayList<NotePermissions>(noteGuids.size());

        if (noteGuids != null) {
            for (String guid : noteGuids) {
                try {
                    permissionsKeys.add(getPermissions2(account, guid));
                } catch (Exception e) {
                    log.error("getPermissions - exception thrown getting permissions: ", e);
                }
            }
        }

        for (NotePermissions permissions : permissionsKeys) {
            if (canPerformOperation(permissions, operation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When permissions is null or operation is 0, this logs a warning and returns false. A nonzero
     * code outside 1 to 5 returns false without a warning. CONVERT is allowed when expunging is
     * not blocked.
     */
    private static boolean canPerformOperation(@Nullable NotePermissions permissions, @Nullable int operation) {
        if (permissions != null && operation != 0) {
            switch (operation) {
                case DELETE:
                    return !permissions.noDelete;
                case SHARE:
                    return !permissions.noShare;
                case TAG:
                    return !permissions.noSetTags;
                case MOVE:
                    return !permissions.noSetNotebook;
                case CONVERT:
                    return !permissions.noExpungeNote;
            }
        } else {
            log.warn("canPerformOperation - permissions and/or operation is null; returning false", null);
        }
        return false;
    }

    public static boolean canAnyTag(Account account, Collection<String> noteGuids) {
        return canPerformAny(account, noteGuids, TAG);
    }

    public static boolean canAnyMove(Account account, Collection<String> noteGuids) {
        return canPerformAny(account, noteGuids, MOVE);
    }

    public static boolean canAnyConvert(Account account, Collection<String> noteGuids) {
        return canPerformAny(account, noteGuids, CONVERT);
    }

    /**
     * Null permissions give false.
     */
    public static boolean canChangeNotebook(@Nullable NotePermissions permissions) {
        return canPerformOperation(permissions, MOVE);
    }

    public static boolean canAnyDelete(Account account, Collection<String> noteGuids) {
        return canPerformAny(account, noteGuids, DELETE);
    }

    /**
     * Runs when the Single is subscribed, scans the accounts from getAccounts(true), and skips
     * those where the note type is UNKNOWN. The first known account that can share wins at once.
     * Otherwise the first known account is kept, and a later one replaces it if it can share or
     * edit content where the kept one cannot. Example: A (no share, no edit) is kept, B (no share,
     * edit) replaces it, C (share) then replaces B. With no known account the result is
     * defaultAccount, and an exception from getPermissions2 fails the Single.
     */
    public static Single<Account> findAccountForNote(@NonNull final String noteGuid, @NonNull final Account defaultAccount) {
        Callable<Account> callable = new Callable<Account>() {
            @Override
            public Account call() throws Exception {
                NotePermissions bestPermissions = null;
                Account bestAccount = null;

                for (Account next : Global2.accountManager().getAccounts(true)) {
                    NoteListType noteType = next.noteHelper().getNoteType(noteGuid);
                    if (noteType != NoteListType.UNKNOWN) {
                        NotePermissions curPermissions = getPermissions2(next, noteGuid);
                        if (bestPermissions == null) {
                            // Breaking here leaves bestPermissions null, which is fine because the
                            // loop ends at this point.
                            if (!curPermissions.noShare) {
                                bestAccount = next;
                                break;
                            }
                            bestAccount = next;
                            bestPermissions = curPermissions;
                        } else if ((bestPermissions.noShare && !curPermissions.noShare) || (bestPermissions.noUpdateContent && !curPermissions.noUpdateContent)) {
                            bestAccount = next;
                            bestPermissions = curPermissions;
                        }
                    }
                }

                if (bestAccount == null) {
                    bestAccount = defaultAccount;
                }

                return bestAccount;
            }
        };
        // onAssembly passes the Single through any registered RxJava assembly hooks before
        // returning it.
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable));
    }
}
