package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import app.account.Contact2;
import app.account.ContactConnection;
import com.evernote.Prefs;
import com.evernote.android.job.JobRequest;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import java.util.List;
import java.util.concurrent.TimeUnit;
import log.Logger2;
import app.message.Attachment2;
import app.message.AttachmentType;
import app.message.Message2;
import notes.NoteLinks;

/**
 * Sync service for messages and message threads.
 */
public class MessageSyncService extends EvernoteJobIntentService {

    protected static final Logger2 LOG;

    private static final long[] FAST_INTERVALS;
    private static final long[] retryDelays;
    /**
     * This lock is static, so it is shared by every instance of the service.
     */
    private static final Object lock;
    private static final Object STATE_LOCK;
    private boolean syncInProgress;
    long lastRunTime;


    /**
     * Deletes an outbound thread and its participants.
     *
     * @param outboundThreadId - the ephemeral outbound thread id
     */
    public static void deleteOutboundThread(@NonNull Account account, long outboundThreadId) {
        Uri toDelete = Uri.withAppendedPath(ProviderUris.OutboundThreadUris.outboundThreadsUri, "" + outboundThreadId);

        int deleted = account.getSyncHelper().delete(toDelete, null, null);

        // A count other than 1 is only logged. The participants are still deleted below.
        if (deleted != 1) {
            LOG.warn("Removing outbound thread found not 1 thread for " + toDelete + " :" + deleted, null);
        }

        // This builds the participants path under the same thread, for example
        // outbound-threads/7/participants.
        toDelete = Uri.withAppendedPath(toDelete, "participants");
        account.getSyncHelper().delete(toDelete, null, null);
    }

    private void saveIdentity(@NonNull Account account, @NonNull ContactConnection id) {
        ContentValues values = new ContentValues();
        // Without an id there is no row key, so nothing is written.
        if (!id.isSetId()) {
            LOG.warn("Identity has no id!", null);
            return;
        }

        boolean insert = true;
        Uri uri = ProviderUris.IdentityUris.identitiesUri.buildUpon().appendPath(Long.toString(id.getId())).build();
        Cursor c = null;

        try {
            c = account.getDataProvider().query(uri, null, null, null, null);

            if (c != null) {
                // An existing row means update, none means insert. A null cursor aborts the whole
                // save.
                insert = !c.moveToNext();
            } else {
                LOG.warn("Cannot get identities cursor", null);
                return;
            }
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignore) {
                }
            }
        }

        if (id.isSetContact()) {
            Contact2 contact = id.getContact();
            LOG.info(new StringBuilder("jdoe - ").append(contact.getId()).append(" - ").append(contact.getName()).toString(), null);

            if (contact.isSetId()) {
                values.put("contact_id", contact.getId());
            }
            if (contact.isSetName()) {
                values.put("name", contact.getName());
            }
            if (contact.isSetPhotoUrl()) {
                values.put("photo_url", contact.getPhotoUrl());

                if (contact.isSetPhotoLastUpdated()) {
                    long newlastUpdated = contact.getPhotoLastUpdated();

                    // Only invalidate if we have new data
                    Cursor cursor = null;
                    try {
                        // The stored timestamp must be read before the row is updated below.
                        // Otherwise the comparison would always see the new value.
                        cursor = account.getDataProvider().query(uri, new String[]{"photo_last_updated"}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            long oldLastUpdated = cursor.getLong(0);
                            LOG.info("Deciding whether or not to invalidate cache: old:" + oldLastUpdated
                                + " new:" + newlastUpdated, null);
                            // The cached avatar is dropped only for a strictly newer photo. With
                            // no stored row, nothing is invalidated.
                            if (oldLastUpdated < newlastUpdated) {
                                LOG.info("Invalidating: " + contact.getPhotoUrl(), null);
                                account.getAvatarImageFetcher().invalidate(contact.getPhotoUrl());
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
            if (contact.isSetPhotoLastUpdated()) {
                values.put("photo_last_updated", contact.getPhotoLastUpdated());
            }
            if (contact.isSetType()) {
                values.put("contact_type", contact.getType().getValue());
            }
        }

        values.put("deactivated", id.isDeactivated());
        values.put("same_business", id.isSameBusiness());
        values.put("blocked", id.isBlocked());
        // This is stamped with the current time on every save, whether or not the blocked flag
        // changed.
        values.put("blocked_timestamp", System.currentTimeMillis());

        if (id.isSetEventId()) {
            values.put("event_id", id.getEventId());
        }

        if (id.isSetUserId()) {
            values.put("user_id", id.getUserId());
            // The blocked state is propagated only for identities that carry a user id.
            account.getMessagingHelper().setUserBlocked(id.getUserId(), id.isBlocked());
        }

        if (insert) {
            values.put("identity_id", id.getId());
            account.getClockedProvider().insert(ProviderUris.IdentityUris.identitiesUri, values);
        } else {
            String[] whereParams = {Long.toString(id.getId())};
            int rowsUpdated = account.getClockedProvider().update(
                ProviderUris.IdentityUris.identitiesUri, values,
                "identity_id=?", whereParams);

            // The update is keyed by identity id, so anything other than one row is reported as an
            // error, though the save still returns normally.
            if (rowsUpdated != 1) {
                String msg = "Update of identity didn't go as expected.  RowsUpdated is " + rowsUpdated;
                LOG.warn(msg, null);
                ErrorReporter.reportCrash(new Exception(msg));
            }
        }
    }

    private SyncResult processMessage(@NonNull Account account, Message2 m) throws Exception {
        ContentValues values = new ContentValues();
        SyncResult result = new SyncResult();

        long currentMessageThreadId = m.getMessageThreadId();
        long currentMessageId = m.getId();

        // event id of the locally stored copy of this message, -1 if there is none
        long eventId = -1;
        if (m.isSetId() && m.isSetMessageThreadId()) {
            Cursor maxMessageIdCursor = null;
            try {

                Uri uri = ProviderUris.MessageThreadUris.messageThreadsUri.buildUpon()
                    .appendPath("" + m.getMessageThreadId())
                    .appendPath("messages").appendPath("" + m.getId()).build();

                maxMessageIdCursor = account.getDataProvider().query(uri, new String[]{"event_id"}, null, null, null);

                if (maxMessageIdCursor != null && maxMessageIdCursor.moveToFirst()) {
                    eventId = maxMessageIdCursor.getLong(0);
                }
            } finally {
                if (maxMessageIdCursor != null) {
                    try {
                        maxMessageIdCursor.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        } else {
            LOG.warn("Received message with no ID or thread id...", null);
        }

        // The -1 sentinel also covers a message without id or thread id, so such a message is
        // never treated as already stored.
        boolean messageAlreadyExists = eventId != -1;
        // An existing row is rewritten only when its stored event id is 0 and the incoming message
        // carries a positive one. Any other existing message stops after the read-status check, so
        // repeated syncs never duplicate rows.
        boolean shouldUpdateEventId = messageAlreadyExists && m.isSetEventId() && m.getEventId() > 0 && eventId == 0;

        if (messageAlreadyExists) {
            // if the message was already sent by this client, update its read status

            if (m.getSenderId() == account.getUserId()) {
                boolean shouldUpdate = false;
                Cursor cursor = null;
                try {
                    // messages might come out of order, so don't update the max read message id if it's greater
                    long currentMaxReadMessageId = account.getMessageUtil().getMessageThread(currentMessageThreadId).getLastReadMessageId();
                    // Only a message above the current last-read id can move it forward. For
                    // example, with last-read 50, message 40 is skipped.
                    if (currentMaxReadMessageId < currentMessageId) {
                        String[] projection = new String[]{"message_id", "sender_id"};
                        String selection = "message_id" + ">?";
                        String selectionArgs[] = {Long.toString(currentMaxReadMessageId)};
                        String sortOrder = null;
                        Uri uri = ProviderUris.MessageThreadUris.messageThreadsUri.buildUpon()
                            .appendPath("" + currentMessageThreadId).appendPath("messages").build();
                        cursor = account.getDataProvider().query(uri, projection, selection, selectionArgs, sortOrder);
                        if (cursor != null && cursor.moveToFirst()) {
                            // The walk stops at the first row from another sender. The read
                            // position advances only if every row reached before this message was
                            // sent by this user.
                            do {
                                if (cursor.getInt(1) != account.getUserId()) {
                                    break;
                                }
                                if (cursor.getLong(0) == currentMessageId) {
                                    shouldUpdate = true;
                                    break;
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                } catch (Exception e) {
                    LOG.warn("shouldUpdateMaxReadMessageId didn't go as expected.", e);
                    shouldUpdate = false;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                if (shouldUpdate) {
                    // The third argument depends on whether a sync pass is currently running.
                    updateReadStatus(account, currentMessageThreadId, currentMessageId, syncInProgress ? 1 : 2);
                    LOG.info("updated read state of message that was sent from this client", null);
                }
            }
            if (!shouldUpdateEventId) {
                return result;
            }
        }

        if (m.isSetId()) {
            values.put("message_id", m.getId());

            if (m.isSetMessageThreadId()) {
                values.put("message_thread_id", m.getMessageThreadId());

                if (m.isSetBody()) {
                    values.put("message_body", m.getBody());
                }


                if (m.isSetSenderId()) {
                    values.put("sender_id", m.getSenderId());
                }

                if (m.isSetSentAt()) {
                    values.put("sent_at", m.getSentAt());
                }

                values.put("reshare_message", m.isReshareMessage());

                if (m.isSetEventId()) {
                    values.put("event_id", m.getEventId());
                }

                // Updating in place keeps the existing row. Inserting here for an existing message
                // would add a second copy.
                if (shouldUpdateEventId) {
                    account.getClockedProvider().update(ProviderUris.MessagesUris.messagesUri, values, "message_id=? AND message_thread_id=?",
                        new String[]{String.valueOf(m.getId()), String.valueOf(m.getMessageThreadId())});
                } else {
                    account.getClockedProvider().insert(ProviderUris.MessagesUris.messagesUri, values);
                }

                // Track this message as the thread's max message id
                values.clear();
                values.put("max_message_id", m.getId());

                // The guarded update only ever raises max_message_id, so out-of-order arrival
                // cannot lower it. For example, with a stored max of 50, message 40 leaves it at
                // 50 and message 60 sets it to 60.
                String[] where = {m.getMessageThreadId() + "", m.getId() + ""};
                account.getClockedProvider().update(ProviderUris.MessageThreadUris.messageThreadsUri, values,
                        "message_thread_id=? and (max_message_id is null or max_message_id<?)", where);

                result.hadNewMessages = true;

                // Wipe the existing attachments (we need to relink them)
                if (m.getAttachments() != null && !m.getAttachments().isEmpty()) {
                    // Only an existing message has stored attachments. Clearing them first keeps
                    // the re-insert below from doubling them.
                    if (messageAlreadyExists) {
                        account.getSyncHelper().delete(ProviderUris.MessageAttachmentUris.messageAttachmentsUri,
                            "message_id=? AND message_thread_id=?",
                            new String[]{String.valueOf(m.getId()), String.valueOf(m.getMessageThreadId())});
                    }
                }

                // Shared notes are refreshed only the first time a message is stored, not when an
                // existing one is rewritten.
                boolean sendAckRequest = !messageAlreadyExists;
                // Process attachments
                List<Attachment2> attachments = null;

                if (m.isSetAttachments()) {
                    attachments = m.getAttachments();
                }

                if (attachments != null && attachments.size() != 0) {
                    int order = 0;

                    ContentValues av = new ContentValues();
                    for (Attachment2 attachment : attachments) {
                        av.clear();
                        av.put("message_id", m.getId());
                        // Ordering follows list position starting at 0, so three attachments get
                        // 0, 1 and 2.
                        av.put("ordering", order++);
                        av.put("message_thread_id", m.getMessageThreadId());
                        av.put("user_id", attachment.getUserId());

                        if (attachment.isSetGuid()) {
                            av.put("guid", attachment.getGuid());
                        }
                        if (attachment.isSetType()) {
                            av.put("type", attachment.getType().getValue());
                        }
                        if (attachment.isSetShardId()) {
                            av.put("shard_id", attachment.getShardId());
                        }
                        if (attachment.isSetSnippet()) {
                            av.put("snippet", attachment.getSnippet());
                        }
                        if (attachment.isSetTitle()) {
                            av.put("title", attachment.getTitle());
                        }
                        if (attachment.isSetNoteStoreUrl()) {
                            av.put("note_store_url", attachment.getNoteStoreUrl());
                        }
                        if (attachment.isSetWebApiUrlPrefix()) {
                            av.put("web_prefix_url", attachment.getWebApiUrlPrefix());
                        }

                        account.getClockedProvider().insert(
                            ProviderUris.MessageAttachmentUris.messageAttachmentsUri, av);

                        // refresh notes shared by other users
                        if (!Prefs.TestPrefs.quickSync.isEnabled() && sendAckRequest &&
                            attachment.getType() == AttachmentType.NOTE &&
                            (m.isSetSenderId() && m.getSenderId() != account.getUserId())) {

                            SingleNoteShareClient taskHelper = account.getTaskHelper();
                            try {
                                NoteLinks.NoteLinkInfo noteLinkInfo = new NoteLinks.NoteLinkInfo(attachment.getGuid(), attachment.getShardId(),
                                        attachment.getNoteStoreUrl(), attachment.getUserId());

                                taskHelper.refreshNoteFromLink(noteLinkInfo, false);
                            } catch (Exception ex) {
                                // Expected or ignorable errors are swallowed. Any other error
                                // propagates, leaving the message and earlier attachments already
                                // written and the remaining attachments unprocessed.
                                if (!taskHelper.isExpectedError(ex)) {
                                    if (!SyncService.isIgnorableError(account, ex)) {
                                        throw ex;
                                    }
                                }
                            }
                        }
                    }
                    // This is set only for a non-empty attachment list.
                    result.hasNewAttachments = true;
                }

                return result;
            }
            LOG.warn("Received message with no ID thread id ...", null);
            return result;
        }

        LOG.warn("Received message with no ID ...", null);
        return result;
    }

    private void linkThreads(@NonNull Account account, long messageThreadId, long originalOutboundThreadId, boolean isGroupThread) {
        // The static lock serialises linking across all service instances, so two callers cannot
        // both insert the same thread.
        synchronized (MessageSyncService.lock) {
            // Check if the thread was already committed to the thread table
            if (doesThreadExist(account, messageThreadId, originalOutboundThreadId)) {
                setOriginalOutboundThread(account, messageThreadId, originalOutboundThreadId);
            } else {
                ContentValues values = new ContentValues();
                values.put("original_outbound_thread_id", originalOutboundThreadId);
                values.put("message_thread_id", messageThreadId);
                values.put("group_thread", isGroupThread);
                account.getClockedProvider().insert(
                    ProviderUris.MessageThreadUris.messageThreadsUri, values);
            }
            // Relinking must run before the outbound thread is deleted, while its id still
            // resolves.
            relinkOutboundThread(account, originalOutboundThreadId, messageThreadId);
            deleteOutboundThread(account, originalOutboundThreadId);
        }

    }

    // Deletes a thread's outbound messages and their attachments; returns the number of deleted messages
    public static int deleteThread(@NonNull Account account, long threadId) {
        Uri uri = ProviderUris.OutboundMessageUris.outboundMessagesUri.buildUpon().appendPath(Long.toString(threadId)).build();
        int result = account.getSyncHelper().delete(uri, null, null);

        Uri uri1 = ProviderUris.OutboundMessageUris.outboundMessagesUri.buildUpon().appendPath(Long.toString(threadId)).appendPath("attachments").build();
        account.getSyncHelper().delete(uri1, null, null);

        return result;
    }

    public static class SyncException extends Exception {
        public SyncException(String s) {
            super(s);
        }
    }

    public static class SyncResult {
        boolean changed;
        boolean hadNewMessages;
        boolean hasNewIdentities;
        boolean hasNewAttachments;
    }

    private void scheduleMessageSync(Account account, long delaySec) {
        // For example, a delay of 60 seconds gives 60000 ms, and the two arguments below are 30000
        // and 60000.
        long sync_end = TimeUnit.SECONDS.toMillis(delaySec);
        JobRequest.Builder jobBuilder = new JobRequest.Builder("MessageSyncJob");
        jobBuilder.x((sync_end / 2), sync_end);
        AccountManager accountManager = Global2.accountManager();
        downloadTask.JobBundle jobBundle = new downloadTask.JobBundle();
        accountManager.putAccountParam(jobBundle, account);
        jobBuilder.y(jobBundle);
        jobBuilder.A(JobRequest.NetworkType.CONNECTED);
        jobBuilder.v().D();
    }

}
