package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import app.account.Contact2;
import app.account.ContactConnection;
import app.account.ContactType;
import app.codes.SendFailType;
import app.codes.ThreadFailState;
import app.message.Attachment2;
import app.message.ChangeType;
import app.message.Message2;
import app.message.MessageChange;
import app.message.MessageThread;
import app.message.SyncChunk;
import app.message.ThreadSummary;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ErrorReporter;
import logging.Logger2;
import app.syvotro.NoteSyncManager;
import query.Converter;
import query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageSyncService extends EvernoteJobIntentService {
    protected static final Logger2 LOG;

    public static final long JOB_ID;

    private static final long[] FAST_INTERVALS;

    private static final long[] RETRY_INTERVALS;

    /**
     * Indexed by a message's send attempt count. Its length is the number of attempts allowed
     * before a message drops out of the retry query.
     */
    private static final long[] retryDelays;

    /**
     * Returns null, not an empty set, when the cursor is null or has no rows. Rows whose user_id
     * equals the account's own user are left out.
     */
    private Set<Contact2> loadParticipants(@NonNull Account account, long messageThreadId) {
        Uri uri = ProviderUris.MessageThreadUris.messageThreadsUri.buildUpon().appendPath(messageThreadId+"").appendPath("participants").build();
        Cursor c = null;

        try {
            Set<Contact2> participants = null;
            c = account.queryHelper().query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {

                int identityIdIndx = c.getColumnIndex("identity_id");
                int contactIdIndx = c.getColumnIndex("contact_id");
                int nameIndx = c.getColumnIndex("name");
                int typeIndx = c.getColumnIndex("contact_type");
                int photoUrlIndx = c.getColumnIndex("photo_url");
                int userIdIndex = c.getColumnIndex("user_id");
                int deactivatedIndex = c.getColumnIndex("deactivated");
                int sameBusinessIndex = c.getColumnIndex("same_business");

                participants = new HashSet<>();
                do {
                    String contactId = c.getString(contactIdIndx);
                    ContactType contactType = ContactType.findByValue((int) c.getLong(typeIndx));
                    int userId = (int)c.getLong(userIdIndex);

                    // skip the current user
                    if (userId != account.getUserId()) {
                        Contact2 contact = new Contact2();
                        contact.setId(contactId);
                        contact.setType(contactType);
                        contact.setName(c.getString(nameIndx));
                        contact.setPhotoUrl(c.getString(photoUrlIndx));

                        participants.add(contact);
                    }
                } while (c.moveToNext());

            }
            return participants;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns the delay to wait before the next send retry, or -1 when no outbound message is
     * eligible or the query throws. Only rows with fail_type 0 and fewer attempts than retryDelays
     * has entries are retried, so the attempt count used as an index always stays below
     * retryDelays.length. For example, with three delays and rows at counts 0 and 2, the delay is
     * retryDelays[0] and the counts become 1 and 3. The row at 3 is then no longer picked up.
     */
    private long getNextRetryDelay(Account account) {
        Cursor c = null;
        try {
            c = account.queryHelper().query(
                    ProviderUris.OutboundMessageUris.outboundMessagesUri,
                    new String[] {"send_attempt_count", "id"},
                    "send_attempt_count<? AND fail_type=0",
                    new String[] {Integer.toString(retryDelays.length)},
                    "send_attempt_count ASC");

            if (c != null && c.moveToFirst()) {
                // The cursor is sorted by attempt count ascending, so the first row holds the
                // smallest count. Its delay is the shortest wait among all pending retries.
                long delay = retryDelays[c.getInt(0)];

                // for everything we're about to retry, increase the send attempt count
                do {
                    // Every row that is returned is bumped by one attempt, not just the first, so
                    // each call moves all eligible messages one step closer to the cap.
                    markOutboundMessageFailed(account, c.getInt(1), c.getInt(0) + 1, SendFailType.NONE);
                } while (c.moveToNext());

                return delay;
            }

        } catch (Exception e) {
            LOG.error("Couldn't query for send attempts", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Updates the outbound thread row addressed by its id and logs when any count other than one
     * row is affected.
     */
    private void updateOutboundFailType(@NonNull Account account, long messageThreadId, ThreadFailState failState) {
        ContentValues values = new ContentValues();
        values.put("fail_type", failState.getValue());
        Uri uri = ProviderUris.OutboundThreadUris.outboundThreadsUri
                .buildUpon()
                .appendPath(messageThreadId+"")
                .build();
        int updated = account.updateHelper().update(uri, values, null, null);

        if (updated != 1) {
            LOG.error("markOutboundThreadAsFailed didn't go as expected.  RowsUpdated is " + updated, null);
        }
    }

    /**
     * Returns false only when uploading the note fails with a non-thrift error. Thrift errors
     * propagate to the caller. The second lookup uses the guid as it stands after the first check
     * may have replaced it.
     */
    private boolean processNoteAttachment(@NonNull Account account, Attachment2 attachment) throws com.evernote.thrift.d_2 {
        LOG.debug("processNoteAttachment guid=" + attachment.getGuid(), null);
        // resolve the guid again when the lookup returns -1
        if (account.noteHelper().getNotebookDao(attachment.getGuid()) == -1) {
            attachment.setGuid(EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0));
        }

        if (account.noteHelper().getNotebookDao(attachment.getGuid()) == 0) {
            try {
                NoteSyncManager.getInstance().updateServerNote(account, attachment.getGuid(), null, null, false);
            } catch (Exception e) {
                LOG.error("couldn't share attachment, failed to upload new note", e);
                if (e instanceof com.evernote.thrift.d_2) {
                    throw (com.evernote.thrift.d_2)e;
                } else {
                    ErrorReporter.reportCrash(new Exception(e));
                    return false;
                }
            }

            // the guid may have changed after the upload
            attachment.setGuid(EvernoteService.getUpdatedGuid(account, attachment.getGuid(), 0));
        }

        return true;
    }

    /**
     * Applies one sync chunk in a fixed order: threads, contacts, messages, thread changes, then
     * deletions. Deletions run after message inserts, so a message in this same chunk whose id is
     * at or below a thread's max deleted id is removed again. Ids of newly added messages are
     * appended to newMessageIds as (thread id, message id) pairs.
     */
    private SyncResult applySyncChunk(@NonNull Account account, SyncChunk chunk, ArrayList<Pair<Long,Long>> newMessageIds) throws Exception {
        SyncResult result = new SyncResult();

        //MessageThreadOperations
        List<app.message.MessageThread> messageThreads = chunk.isSetThreads() ? chunk.getThreads() : null;
        result.changed |= applyThreadOperations(account, messageThreads);

        // ContactOperations
        List<ContactConnection> connections = chunk.isSetIdentities() ? chunk.getIdentities() : null;
        result.hasNewIdentities |= applyContactOperations(account, connections);
        result.changed |= result.hasNewIdentities;

        // MessageOperations
        List<Message2> messages = chunk.isSetMessages() ? chunk.getMessages() : null;
        if (messages == null || messages.size() == 0) {
            result.hasNewAttachments = false;
            result.hadNewMessages = false;
        } else {
            for (Message2 message : messages) {
                SyncResult messageResult = processMessage(account, message);

                result.hadNewMessages = result.hadNewMessages || messageResult.hadNewMessages;
                result.hasNewAttachments = result.hasNewAttachments || messageResult.hasNewAttachments;

                if (messageResult.hadNewMessages) {
                    newMessageIds.add(new Pair<>(message.getMessageThreadId(), message.getId()));
                }
            }
        }
        result.changed = (result.hadNewMessages || result.hasNewAttachments);

        // MessageThreadChangeOperations
        List<MessageChange> changes = null;
        if (chunk.isSetThreadChanges()) {
            changes = chunk.getThreadChanges();
        }
        result.changed |= applyThreadChangeOperations(account, changes, result);

        // MessageThreadDeleteOperations
        result.changed |= applyThreadDeleteOperations(account, messageThreads);

        // The identity refresh runs once per chunk, after both contact operations and
        // participant-added changes have saved their identities.
        if (result.hasNewIdentities) {
            account.identityHelper().refresh();
        }

        if (chunk.isSetChunkMaxEventId() && chunk.getChunkMaxEventId() > 0) {
            long newMsgMaxEvent = chunk.getChunkMaxEventId();
            long currentMsgMaxEvent = SyncCounter.getMaxEventId(account);
            // The stored max event id only moves forward. A chunk with an equal or lower id leaves
            // both the id and the last sync time unchanged.
            if (newMsgMaxEvent > currentMsgMaxEvent) {
                SyncCounter.LOG.info("Setting max message event id to " + newMsgMaxEvent, null);
                ContentValues values = new ContentValues();
                values.put("msg_max_event_id", newMsgMaxEvent);
                account.updateHelper().update(ProviderUris.SyncStateUris.syncStateUri, values, null, null);
                // record the sync time
                account.accountInfo().setLastSyncTime(System.currentTimeMillis());
            }
        }

        return result;
    }

    /**
     * Apply thread operations
     *
     * @param account
     * @param threads
     * @return true if the thread list was processed, false if it was empty or the threads cursor was unavailable
     * @throws Exception
     */
    private boolean applyThreadOperations(@NonNull Account account, List<MessageThread> threads) throws Exception {
        if (threads == null || threads.size() == 0) {
            return false;
        }

        for (MessageThread thread : threads) {
            if (thread.isSetMessageThread()) {
                ThreadSummary header = thread.getMessageThread();

                if (header == null) {
                    LOG.error("No message thread on user thread", null);
                    continue;
                }

                long id = header.getId();
                Uri existingHeaderUri = ProviderUris.MessageThreadUris.messageThreadsUri.buildUpon().appendPath(Long.toString(id)).build();

                // Figure out if we are inserting  or updating
                boolean updating = false;
                Cursor c = null;
                try {
                    c = account.queryHelper().query(existingHeaderUri, null, null, null, null);
                    if (c == null) {
                        LOG.error("Cannot get message threads cursor", null);
                        // A null cursor ends the whole loop, so threads later in the list are not
                        // applied in this call.
                        return false;
                    }
                    updating = c.moveToNext();
                } finally {
                    try { if (c != null) { c.close(); } } catch (Exception e) {}
                }

                ContentValues v = new ContentValues();
                if (header.isSetSnippet()) {
                    v.put("snippet", header.getSnippet());
                }
                if (header.isSetThreadMaxMessageId()) {
                    v.put("max_message_id", header.getThreadMaxMessageId());
                }
                v.put("group_thread", header.isGroupThread());
                if (header.isSetName()) {
                    v.put("name", header.getName());
                }
                if (thread.isSetLastReadMessageId()) {
                    v.put("last_read_message_id", thread.getLastReadMessageId());
                }
                if (thread.isSetMaxDeletedMessageId()) {
                    v.put("max_deleted_message_id", thread.getMaxDeletedMessageId());
                }
                if (thread.isSetEventId()) {
                    v.put("event_id", thread.getEventId());
                }

                if (updating) {
                    int updated;
                    updated = account.updateHelper().update(
                            ProviderUris.MessageThreadUris.messageThreadsUri,
                            v,
                            "message_thread_id=?",
                            new String[]{Long.toString(id)});
                    if (updated != 1) {
                        LOG.error("Update of message thread didn't go as expected.  RowsUpdated is " + updated, null);
                    }
                } else {
                    // The thread id is added only on insert. On update it serves as the selection
                    // instead.
                    v.put("message_thread_id", id);
                    account.updateHelper().insert(ProviderUris.MessageThreadUris.messageThreadsUri, v);
                }

                List<Long> participantIds = null;
                if (header.isSetParticipantIds()) {
                    participantIds = header.getParticipantIds();
                }

                // A missing or empty participant list leaves the thread's stored participants
                // untouched. It does not clear them.
                if (participantIds != null && participantIds.size() != 0) {
                    // Build the delete selection with one placeholder per participant id.
                    final long messageThreadId = header.getId();
                    // Uses one placeholder per participant. For example, three ids give "NOT IN
                    // (?,?,?)" and a four-element args array with the thread id first.
                    String whereClause = "message_thread_id=? AND participant_id NOT IN (?";
                    for (int i = 1; i < participantIds.size(); i++) {
                        whereClause = whereClause + ",?";
                    }
                    final String deleteSelection = whereClause + ")";

                    String[] deleteArgs = new String[participantIds.size() + 1];
                    deleteArgs[0] = Long.toString(messageThreadId);
                    int deleteIndx = 1;
                    for (Long identityId : participantIds) {
                        deleteArgs[deleteIndx++] = Long.toString(identityId);
                    }

                    // try two things: delete all MTParticipant which not in this new list AND insert any new missing ones.
                    SQLiteDatabase db = null;

                    try {
                        db = account.databaseHelper().getWritableDatabase();
                        // The stale-participant delete and the inserts of new participants run in
                        // one transaction on this database. If setTransactionSuccessful is not
                        // reached, endTransaction rolls it back.
                        db.beginTransaction();
                        // delete any associated participant IDs that aren't in this new list
                        account.deleteHelper().delete(ProviderUris.ThreadParticipantUris.threadParticipantsUri,
                                deleteSelection, deleteArgs);

                        // now add any new participant IDs that are in this new list
                        Set<Long> existingParticipantIds = null;
                        try {
                            existingParticipantIds = QueryBuilder.from("message_thread_participants")
                                    .select("participant_id")
                                    .where("message_thread_id", Long.toString(messageThreadId))
                                    .execute(account.databaseHelper().getReadableDatabase())
                                    .toSet(Converter.LONG_VALUES);
                        } catch (Exception e) {
                            LOG.error(e, null);
                            // This skips to the next thread without marking the transaction
                            // successful. The finally block still ends it, so the transaction on
                            // db is rolled back.
                            continue;
                        }

                        ContentValues threadIdentityValues = new ContentValues(2);
                        for(Long participantId : participantIds) {
                            // Only ids not already stored are inserted, so a participant that
                            // already exists is never inserted a second time.
                            if (!existingParticipantIds.contains(participantId)) {
                                threadIdentityValues.clear();
                                threadIdentityValues.put("message_thread_id", messageThreadId);
                                threadIdentityValues.put("participant_id", participantId);
                                account.updateHelper().insert(ProviderUris.ThreadParticipantUris.threadParticipantsUri, threadIdentityValues);
                            }
                        }

                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        LOG.error("Error adding identities to thread", e);
                    } finally {
                        if (db != null) {
                            db.endTransaction();
                        }
                    }

                }
            } else {
                LOG.error("No message thread on user thread", null);
            }
        }
        return true;
    }

    /**
     * Save the identities of a chunk
     *
     * @param account
     * @param identities
     * @return true if there were identities to save otherwise false
     */
    private boolean applyContactOperations(@NonNull Account account, List<ContactConnection> identities) {
        if (identities == null || identities.size() == 0) {
            return false;
        }

        for (ContactConnection identity : identities) {
            saveIdentity(account, identity);
        }
        return true;
    }

    /**
     * Apply changes for thread operations
     *
     * @param account
     * @param threadChanges - MessageThreadChange
     * @param result - the changes are reported to the passed in result
     * @return true for changed otherwise false
     */
    private boolean applyThreadChangeOperations(@NonNull Account account, List<MessageChange> threadChanges, SyncResult result) {
        boolean changed = false;

        if (threadChanges != null && !threadChanges.isEmpty()) {
            for (MessageChange threadChange : threadChanges) {
                // Rows missing an id, a thread id or a change type are reported and skipped. The
                // remaining changes in the list are still applied.
                ContentValues values = new ContentValues();
                if (threadChange.isSetId()) {
                    values.put("id", threadChange.getId());
                } else {
                    LOG.error("Received messageThreadChange with no ID ...", null);
                    ErrorReporter.reportCrash(new IllegalArgumentException("Received messageThreadChange with no ID ..."));
                    continue;
                }

                if (threadChange.isSetMessageThreadId()) {
                    values.put("message_thread_id", threadChange.getMessageThreadId());
                } else {
                    LOG.error("Received messageThreadChange with no MESSAGE_THREAD_ID ...", null);
                    ErrorReporter.reportCrash(new IllegalArgumentException("Received messageThreadChange with no MESSAGE_THREAD_ID ..."));
                    continue;
                }

                if (threadChange.isSetChangeType()) {
                    values.put("change_type", threadChange.getChangeType().getValue());
                } else {
                    LOG.error("Received messageThreadChange with no CHANGE_TYPE ...", null);
                    ErrorReporter.reportCrash(new IllegalArgumentException("Received messageThreadChange with no CHANGE_TYPE ..."));
                    continue;
                }

                if (threadChange.isSetChangedByUserId()) {
                    values.put("changed_by_user_id", threadChange.getChangedByUserId());
                }

                if (threadChange.isSetChangedAt()) {
                    values.put("changed_at", threadChange.getChangedAt());
                }

                if (threadChange.isSetEventId()) {
                    values.put("event_id", threadChange.getEventId());
                }

                if (threadChange.isSetStringValue()) {
                    values.put("string_value", threadChange.getStringValue());
                }

                if (threadChange.isSetIdentityValue()) {
                    values.put("identity_id", threadChange.getIdentityValue().getId());
                    // Any change that carries an identity flags new identities, which triggers the
                    // identity refresh. Only PARTICIPANT_ADDED also saves the identity itself.
                    result.hasNewIdentities = true;

                    // Save the identity object for any participant added.
                    if (threadChange.getChangeType() == ChangeType.PARTICIPANT_ADDED) {
                        saveIdentity(account, threadChange.getIdentityValue());
                    }
                }

                account.updateHelper().insert(ProviderUris.MessageThreadChangeUris.messageThreadChangesUri, values);
                // True once at least one change row has been inserted.
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Apply threads operations
     *
     * @param account
     * @param threads
     * @return true for changed otherwise false
     */
    private boolean applyThreadDeleteOperations(@NonNull Account account, List<MessageThread> threads) {
        if (threads == null || threads.size() == 0) {
            return false;
        }

        boolean changed = false;
        for (MessageThread thread : threads) {
            if (thread.isSetMessageThread()) {
                ThreadSummary header = thread.getMessageThread();

                if (header != null) {
                    if (thread.isSetMaxDeletedMessageId()) {
                        long id = header.getId();
                        long maxDeleteId = thread.getMaxDeletedMessageId();
                        int deleteCount = account.deleteHelper().delete(ProviderUris.MessageUris.messagesUri,
                                "message_thread_id=? and message_id<= ?",
                                new String[]{id+"", maxDeleteId+""});
                        int deleteChangeCount = account.deleteHelper().delete(ProviderUris.MessageThreadChangeUris.messageThreadChangesUri,
                                "message_thread_id=? and id<= ?",
                                new String[]{id+"", maxDeleteId+""});
                        if (deleteCount + deleteChangeCount > 0) {
                            changed = true;
                        }
                    }

                } else {
                    LOG.error("No message thread on user thread", null);
                }
            } else {
                LOG.error("No message thread on user thread", null);
            }
        }
        return changed;
    }

    /**
     * Flags default to false and are combined with OR across the parts of a chunk.
     */
    public static class SyncResult {
        boolean changed;
        boolean hadNewMessages;
        boolean hasNewAttachments;
        boolean hasNewIdentities;
    }
}
