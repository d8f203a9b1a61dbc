package com.evernote.client;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import app.account.Contact2;
import app.account.ContactType;
import app.account.NotebookPrivilegeLevel;
import app.account.SharePrivilege;
import app.account.SharedNote;
import app.message.Attachment2;
import app.message.AttachmentType;
import app.message.Message2;
import app.message.ThreadRecipients;
import app.search.NotebookShare;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.TException;
import com.evernote.ui.notebook.NotebookShareSession;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import logging.Logger2;
import error.EDAMSystemException;
import error.ErrorCode;
import error.EvernoteApiException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageSyncService extends EvernoteJobIntentService {

    protected static final Logger2 LOG;

    public static final long JOB_ID;

    public static class SyncException extends Exception {
        public SyncException(String message) {
            super(message);
        }
    }

    private boolean syncInProgress;

    //This is saved in memory. A completely new process would send this to 0.
    long lastRunTime = 0;

    private static final long[] FAST_INTERVALS;

    private static final long[] retryDelays;

    private static final Object SYNC_LOCK;

    /**
     * Collects thread ids and deleted note ids for a sync. The sets do not hold duplicates, and
     * hasChanges() is false only when both are empty.
     */
    private static class PendingChanges {

        public final Set<Long> threadIds = new HashSet<>();
        public final Set<Long> deletedNoteIds = new HashSet<>();
        public boolean failed = false;

        public boolean hasChanges() {
            return threadIds.size() > 0 || deletedNoteIds.size() > 0;
        }
    }

    /**
     * Reads the attachment rows of an outbound message, shares notes and notebooks that still
     * carry a privilege, and appends the kept attachments to msg. If the cursor is null, it
     * returns without adding anything.
     */
    private void shareAttachments(@NonNull final Account account, final Message2 msg, long outboundMessageId, final ThreadRecipients recipients) throws Exception {
        Cursor cursor = null;
        try {
            // get attachments
            Uri uri = ProviderUris.OutboundMessageUris.outboundMessagesUri.buildUpon()
                    .appendPath(Long.toString(outboundMessageId)).appendPath("attachments").build();

            cursor = account.getDataProvider().query(uri,
                    new String[]{"guid", "shard_id", "type", "title",
                            "snippet", "privilege", "id",
                            "user_id"},
                    null, null, null);

            if (cursor == null) {
                LOG.error("Cannot get attachments cursor");
                return;
            }

            while (cursor.moveToNext()) {
                Attachment2 attachment = new Attachment2();
                boolean removeAttachment = false;
                attachment.setGuid(cursor.getString(0));
                attachment.setShardId(cursor.getString(1));
                attachment.setType(AttachmentType.findByValue(cursor.getInt(2)));
                attachment.setUserId(cursor.getInt(7));

                if (!cursor.isNull(3)) {
                    attachment.setTitle(cursor.getString(3));
                }

                if (!cursor.isNull(4)) {
                    attachment.setSnippet(cursor.getString(4));
                }

                // Only rows with a stored privilege still need sharing. The privilege is wiped
                // once the share is handled, so a row with a null privilege is added to the
                // message as it stands and is not shared again.
                if (!cursor.isNull(5)) {

                    // set once the share was handled, so the stored privilege gets cleared
                    boolean clearPrivilege = false;

                    //Share the attachments
                    try {
                        Set<Contact2> shareRecipients;

                        //Check to see if recipients are already in the recipient payload
                        if (recipients.getRecipients() != null && !recipients.getRecipients().isEmpty()) {
                            shareRecipients = new HashSet<>(recipients.getRecipients());
                        } else {
                            shareRecipients = loadParticipants(account, recipients.getMessageThreadId());
                        }
                        // With no recipients nothing is shared, but the privilege is still
                        // cleared, so this attachment is not shared on a later run.
                        if (shareRecipients == null) {
                            LOG.error("Couldn't share attachment, recipients were null");
                            clearPrivilege = true;

                        } else if (attachment.getType() == AttachmentType.NOTE) {
                            // on failure, retry once with the updated guid of the note
                            boolean success = processNoteAttachment(account, attachment);
                            // A second attempt is made after looking up an updated guid. If no
                            // different guid is found, the same guid is simply tried again.
                            if (!success) {
                                String replacementGuid = EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0);
                                if (replacementGuid != null && !replacementGuid.equals(attachment.getGuid())) {
                                    attachment.setGuid(replacementGuid);
                                }
                                success = processNoteAttachment(account, attachment);
                            }

                            // After both attempts fail, the attachment is left out of the message
                            // and reported. The privilege below is still cleared.
                            if (!success) {
                                LOG.warn("Removing attachment because of error");
                                removeAttachment = true;

                                ErrorReporter.reportCrash(new Exception("Had to strip attachment"));
                            }

                            if (!removeAttachment) {

                                SingleNoteShareClient noteShareClient = account.getTaskHelper();

                                List<SharedNote> notes = null;
                                // When the payload carries a thread id, the share targets the
                                // thread. Otherwise it targets the recipient set collected above.
                                if (recipients.isSetMessageThreadId()) {
                                    LOG.info("Sharing note to thread id: " + recipients.getMessageThreadId());
                                    notes = noteShareClient.listRecipientsInThread(attachment.getGuid(), shareRecipients, SharePrivilege.findByValue(cursor.getInt(5)),
                                            recipients.getMessageThreadId());
                                } else {
                                    LOG.info("Sharing note to recipients");
                                    notes = noteShareClient.listRecipients(attachment.getGuid(), shareRecipients, SharePrivilege.findByValue(cursor.getInt(5)));

                                }

                                // This logs only whether a non-empty list of shared notes came
                                // back.
                                LOG.info("Successfully shared note: " + (notes != null && !notes.isEmpty()));

                                // failures while storing the shared notes are ignored
                                try {
                                    account.getUiHelper().saveSharedNotes(attachment.getGuid(), notes);
                                } catch (Throwable ignored) {
                                }
                            }

                            // This is reached whether or not the note was shared, so a dropped
                            // note is not retried.
                            clearPrivilege = true;

                        } else if (attachment.getType() == AttachmentType.NOTEBOOK) {
                            final String linkedNotebookGuid = account.getNoteProviderHelper().findLinkedNotebookGuid(attachment.getGuid());
                            boolean linked = !TextUtils.isEmpty(linkedNotebookGuid);
                            // A linked notebook opens its session under the linked guid. The share
                            // record itself keeps the attachment's own guid.
                            String notebookGuid = linked ? linkedNotebookGuid : attachment.getGuid();

                            NotebookShareSession session = new NotebookShareSession(getApplicationContext(), account, notebookGuid, linked);

                            NotebookShare share = new NotebookShare();
                            share.setNotebookGuid(attachment.getGuid());
                            share.setPrivilege(NotebookPrivilegeLevel.findByValue(cursor.getInt(5)));

                            if (recipients.isSetMessageThreadId()) {
                                LOG.info("Sharing notebook to thread id: " + recipients.getMessageThreadId());
                                share.setRecipientThreadId(recipients.getMessageThreadId());
                            } else {
                                LOG.info("Sharing notebook to recipients");
                                share.setRecipientContacts(new ArrayList<>(shareRecipients));
                            }

                            try {
                                session.getSyncState(share);

                                // manual sync options are built here, no sync is started
                                SyncService.SyncMode syncMode = SyncService.SyncMode.MANUAL;
                                new SyncService.SyncOptions(false, syncMode);
                                String[] syncKeys = SyncService.SYNC_KEYS;
                            } finally {
                                // The session is stopped even when getSyncState throws.
                                session.stopSync();
                            }

                            clearPrivilege = true;
                        }
                    } catch (EvernoteApiException e) {

                        LOG.errorWithCause("Error setting share permissions on attachment code=" + e.getErrorCode() + " param=" + e.getParameter() + ".  Will not try again.", e);
                        if (e.getErrorCode() == ErrorCode.PERMISSION_DENIED) {
                            try {
                                // wipe the value from the db
                                Uri wipeUri = ProviderUris.OutboundMessageUris.outboundMessagesUri.buildUpon()
                                        .appendPath(Long.toString(outboundMessageId)).appendPath("attachments").build();
                                ContentValues values = new ContentValues();
                                values.putNull("privilege");

                                account.getClockedProvider().update(wipeUri, values, "id=?",
                                        new String[]{Long.toString(cursor.getLong(6))});
                            } catch (Exception ex) {
                                LOG.errorWithCause("Error wiping the value from the db", ex);
                            }
                        }

                    } catch (TException e) {
                        LOG.errorWithCause("Error setting share permissions on attachment, will try again", e);
                        throw e;
                    } catch (EDAMSystemException e) {
                        LOG.errorWithCause("Error setting share permissions on attachment EDAMSystemException ErrorCode: "
                                + e.getErrorCode() + "  message: " + e.getMessage(), e);
                        throw e;
                    } catch (Exception e) {
                        LOG.errorWithCause("Error setting share permissions on attachment, will try again", e);
                        throw e;
                    }

                    // Column 6 is the attachment row id, so only this attachment's privilege is
                    // nulled.
                    if (clearPrivilege) {
                        try {
                            // wipe the value from the db
                            Uri wipeUri = ProviderUris.OutboundMessageUris.outboundMessagesUri.buildUpon()
                                    .appendPath(Long.toString(outboundMessageId)).appendPath("attachments").build();
                            ContentValues values = new ContentValues();
                            values.putNull("privilege");

                            account.getClockedProvider().update(wipeUri, values, "id=?",
                                    new String[]{Long.toString(cursor.getLong(6))});
                        } catch (Exception ex) {
                            LOG.errorWithCause("Error wiping the value from the db", ex);
                        }
                    }
                }

                if (!removeAttachment) {
                    msg.addToAttachments(attachment);
                }

            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Appends one Contact2 per participant row of the outbound thread to msg. If the cursor is
     * null, msg is left unchanged. A null name or photo URL leaves that field unset.
     */
    private void loadRecipients(@NonNull Account account, ThreadRecipients msg, long outboundThreadId) {
        Cursor cursor = null;
        try {

            // get participants
            Uri uri = ProviderUris.OutboundThreadUris.outboundThreadsUri.buildUpon()
                    .appendPath(Long.toString(outboundThreadId)).appendPath("participants").build();

            cursor = account.getDataProvider().query(uri,
                    new String[]{"name", "contact_id",
                            "contact_type", "photo_url"},
                    null, null, null);

            if (cursor == null) {
                LOG.errorWithCause("Cannot get outbound message destination cursor", null);
                return;
            }

            while (cursor.moveToNext()) {
                Contact2 recipient = new Contact2();

                if (!cursor.isNull(0)) {
                    recipient.setName(cursor.getString(0));
                }
                recipient.setId(cursor.getString(1));
                recipient.setType(ContactType.findByValue(cursor.getInt(2)));
                if (!cursor.isNull(3)) {
                    recipient.setPhotoUrl(cursor.getString(3));
                }

                msg.addToRecipients(recipient);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Writes the ids as two parallel arrays, so index i of the thread ids pairs with index i of
     * the message ids. An empty list gives two empty arrays. A null element in a pair throws
     * NullPointerException when unboxed.
     */
    private void putIdExtras(Intent dummy, @NonNull Account account, ArrayList<Pair<Long, Long>> ids) {
        long[] threadIds = new long[ids.size()];
        long[] messageIds = new long[ids.size()];

        for (int i = 0; i < ids.size(); i++) {
            threadIds[i] = ids.get(i).first;
            messageIds[i] = ids.get(i).second;
        }

        Global2.accountManager().putAccountExtra(dummy, account);
        dummy.putExtra("EXTRA_THREAD_IDS", threadIds);
        dummy.putExtra("EXTRA_MESSAGE_IDS", messageIds);
    }

    /**
     * Schedules a poll sync with a new, empty PendingChanges, so its hasChanges() is false.
     */
    protected static void startShare(@NonNull Account account) {
        MessageSyncService.schedulePollSync(account, null, new PendingChanges(), true);
    }

}
