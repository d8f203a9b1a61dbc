package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.account.Contact2;
import app.message.Attachment2;
import message.Message2;
import app.message.MessageStoreClient;
import app.message.ThreadRecipients;

import com.evernote.Evernote;
import com.evernote.android.job.JobRequest.Builder;
import com.evernote.android.job.JobRequest.NetworkType;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.ThreadMessage;
import com.evernote.publicinterface.ProviderUris.MessageThreadUris;
import com.evernote.publicinterface.ProviderUris.OutboundMessageUris;
import com.evernote.publicinterface.ProviderUris.OutboundThreadUris;
import com.evernote.thrift.TException;
import com.evernote.util.Global2;
import errors.ClaimAlreadyLinkedException;
import errors.EdamUserException;
import errors.EvernoteApiException;
import android.utils.ContextExtensionsKt;
import jobs.JobBundle;
import logging.Logger2;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class MessageSyncService extends EvernoteJobIntentService {

  protected static final Logger2 LOG;
  public static final long JOB_ID;

  private static final Object lock;
  /*
  * Poll intervals in seconds, indexed by the poll iteration.
  */
  private static final long FAST_INTERVALS[];
  private static final long RETRY_INTERVALS[];
  private static final long retryDelays[];

  private static final Object STATE_LOCK;
  long lastRunTime;
  private boolean syncInProgress;
  public static class SyncException extends Exception {

    public SyncException(String detailMessage) {
      super(detailMessage);
    }

  }

  /**
   * Adds a privilege to an attachment. -1 means none, and it is then not written with the outbound
   * attachment.
   */
  public static class AttachmentInfo extends Attachment2 {
    public int privilege = -1;
  }

  /**
   * Schedules the next message poll job. Threads without a recently received message
   * and pending deletions switch to the longer polling intervals.
   */
  @SuppressLint("CommitPrefEdits")
  private static void schedulePollSync(final @NonNull Account account, Intent intent, PendingChanges pending, boolean isPollSyncAlarm) {

    boolean longPollingDelay = false;

    if (pending.hasChanges()) {
      if (pending.deletedNoteIds.size() > 0) {
        longPollingDelay = true;
      } else if (pending.threadIds.size() > 0) {
        for (final long threadId : pending.threadIds) {
          final Uri messages = MessageThreadUris.messageThreadsUri.buildUpon()
            .appendPath(threadId + "")
            .appendPath("messages")
            .build();

          Cursor c = null;
          try {
            // strftime('%s') gives epoch seconds from received_at, and the multiplication turns
            // them into milliseconds to compare with currentTimeMillis. Only the first row
            // returned is read.
            c = account.getDataProvider().query(messages, new String[] {"(strftime('%s', received_at) * 1000)"}, null, null, null);

            boolean isMessageRecent = false;
            if (c == null) {
              LOG.error("Can't get cursor for messageRecentlyReceivedFromThread", null);
            } else if (!c.moveToNext()) {
              LOG.error("messageRecentlyReceivedFromThread: Cannot move to next", null);
            } else if (!c.isNull(0)) {
              long received = c.getLong(0);

              // 1000 * 60 * 20 = 1,200,000 ms, so a message counts as recent if it was received
              // within the last 20 minutes.
              long receivedThreshold = System.currentTimeMillis() - 1000L * 60 * 20;

              isMessageRecent = received > receivedThreshold;
            } else {
              LOG.error("No received_at", null);
            }

            // A missing cursor, no rows or a null received_at also count as not recent. One such
            // thread is enough to switch to the long intervals, so the loop stops there.
            if (!isMessageRecent) {
              longPollingDelay = true;
              break;
            }
          } finally {
            if (c != null) {
              c.close();
            }
          }
        }
      }
    }

    if (longPollingDelay) {
      LOG.info("Using long delay polling", null);
        account.getClientHelper().longPollingPref.set(true);
    }
    int iteration = -1;
    if (intent != null && "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION".equals(intent.getAction())) {
        iteration = account.getClientHelper().pollIterationPref.get();
      if (iteration != -1) {
        // Resuming replaces the value worked out above. A true result from above was already
        // stored at the line before, so it is kept.
        longPollingDelay = account.getClientHelper().longPollingPref.get();
        LOG.info("This is a polling sync action, previous iteration is " + iteration + " and long sync polling is " + longPollingDelay, null);
      }
    }

    // New changes or a restart begin polling from the first interval
    if (pending.hasChanges() || isPollSyncAlarm) {
      iteration = 0;
    } else if (iteration != -1) {
      iteration++;
    }

    // -1 here means there are no changes, this is not the poll alarm, and no poll was in progress,
    // so nothing is scheduled.
    if (iteration == -1) {
      return;
    }

    long[] intervals = longPollingDelay ? RETRY_INTERVALS : FAST_INTERVALS;
    if (iteration < intervals.length) {
        account.getClientHelper().pollIterationPref.set(iteration);
      long delaySeconds = intervals[iteration];
      long delayMs = TimeUnit.SECONDS.toMillis(delaySeconds);

      Builder builder = new Builder("MessagePollSyncJob");
      // put account param
      AccountManager accountManager = Global2.accountManager();
      JobBundle extras = new JobBundle();
      accountManager.putAccountParam(extras, account);
      builder.setExtras(extras);

      // The job may run anywhere from half the delay to the full delay. For example, 60 s gives a
      // window of 30,000 to 60,000 ms.
      builder.setExecutionWindow(delayMs / 2, delayMs);
      builder.setRequiredNetworkType(NetworkType.CONNECTED);
      builder.build().schedule();

    } else {
      // Past the last interval no job is scheduled, and the long-polling flag is reset for the
      // next round.
      if (longPollingDelay) {
        account.getClientHelper().longPollingPref.set(false);
      }
    }
  }

  /**
   * Thread ids and deleted note ids collected during a sync. Either set being non-empty starts
   * polling again from the first interval.
   */
  private static class PendingChanges {

    public final Set<Long> threadIds = new HashSet<Long>();
    public final Set<Long> deletedNoteIds = new HashSet<Long>();
    public boolean failed = false;

    public boolean hasChanges() {
      return threadIds.size() > 0 || deletedNoteIds.size() > 0;
    }

  }

  public static long queueMessage(@NonNull Account account, Message2 message, long threadId) {
    return insertOutboundMessage(account, message, null, threadId);
  }

  /**
   * Queue up a message for sending. This should get pushed to the server in the background
   * 
   * @return the rowId of the queued message
   */
  public static long queueMessageWithSpec(Account account, Message2 message, ThreadRecipients destination) {
    
    return insertOutboundMessage(account, message, destination, -1);
  }

  /*
   * Insert the message into the local database.
   */
  private static long insertOutboundMessage(@NonNull Account account, Message2 message, ThreadRecipients destination,
      long outboundThreadId) {

    // Stays -1 on any failure, because every exception is caught and only logged.
    long rv = -1;

    try {

      ContentValues values = new ContentValues();
      Uri outboundThreadUri = null;

      long threadId = findThreadForOutboundThread(account, outboundThreadId);
      int participantCount = 0;

      /*
      * if we were given recipients instead of a specific thread, check to see
      * if we have an existing thread to match that set of recipients.
      */
      synchronized (STATE_LOCK) {
        if (threadId == -1 && outboundThreadId == -1
            && destination != null && !destination.isSetMessageThreadId() && destination.isSetRecipients()) {
          if (destination.getRecipients().size() == 1) {
            MessageUtil.IdRange idRange = account.getMessageUtil().getIdRange(destination.getRecipients().get(0));

            // minId is used as an existing thread id. When there is none, maxId is used as an
            // existing outbound thread id, and -1 in either means not found.
            threadId = idRange.minId;
            if (threadId == -1) {
              outboundThreadId = idRange.maxId;
              if (outboundThreadId != -1) {
                outboundThreadUri = OutboundThreadUris.outboundThreadsUri.buildUpon()
                    .appendPath(String.valueOf(outboundThreadId))
                    .build();
              }
            }
          }
        }

        // A known thread replaces the destination with one that holds only the thread id. The
        // recipients are dropped, so the participant inserts below are skipped for it.
        if (threadId != -1) {
          destination = new ThreadRecipients();
          destination.setMessageThreadId(threadId);

          List<ThreadMessage> messages = account.getMessageUtil().getMessagesForThread(threadId);

          if (messages != null && messages.size() > 0) {
            participantCount = messages.size();
            outboundThreadId = -1;
          } else {
            participantCount = 0;
            outboundThreadId = -1;
          }
        }

        if (destination != null && destination.isSetMessageThreadId()) {
          LOG.info("queuing send to " + destination.getMessageThreadId(), null);
          values.put("destination_message_thread_id", destination.getMessageThreadId());
          if (message.isReshareMessage()) {
            values.put("reshare_message", 1);
          }
          // This replaces the count set from getMessagesForThread above.
          participantCount = account.getMessageUtil().loadThreadMessages(Evernote.getAppContext(),
              destination.getMessageThreadId()).size();
        } else {

          //we need to create the new thread
          if (outboundThreadId == -1) {
            ContentValues threadValues = new ContentValues();
            boolean isGroupThread = destination != null && destination.isSetRecipients() && destination.getRecipients().size() > 1;
            threadValues.put("group_thread",
                isGroupThread);
            outboundThreadUri = account.getClockedProvider().insert(OutboundThreadUris.outboundThreadsUri, threadValues);
            // Path segment 1 of the inserted row's URI is the new id. A parse failure is caught
            // below and the call returns -1.
            outboundThreadId = Long.parseLong(outboundThreadUri.getPathSegments().get(1));

          }
          values.put("outbound_message_thread_id", outboundThreadId);
        }

        values.put("sent_at", message.isSetSentAt() ? message.getSentAt()
            : System.currentTimeMillis());
        if (message.isSetBody()) {
          values.put("message_body", message.getBody());
        }

        values.put("send_attempt_count", 0);
        values.put("last_send_attempt", 0);

        Uri uri = account.getClockedProvider().insert(OutboundMessageUris.outboundMessagesUri, values);

        // We need to track the number of participants for the send-message tracking.
        boolean isGroup = false;
        // This runs after the message row is inserted. The throw is caught by the outer catch, and
        // the call returns -1.
        if (destination != null && !destination.isSetMessageThreadId()) {
          if (!destination.isSetRecipients() || destination.getRecipients().size() == 0) {
            throw new IllegalArgumentException("You can't have no destination message thread id and no recipients");
          }
          if (outboundThreadUri == null) {
            LOG.error("No dest thread id and no outboundMessageThreadUri", null);
            // Returning here releases STATE_LOCK and skips the tracking, broadcast and send
            // action.
            return -1;
          }
          participantCount = destination.getRecipients().size();

          isGroup = threadId < 0;
          Uri outboundThreadParticipantsUri = outboundThreadUri.buildUpon().appendPath("participants").build();
          for (Contact2 contact : destination.getRecipients()) {
            values.clear();
            if (contact.isSetName()) {
              values.put("name", contact.getName());
            }
            values.put("contact_id", contact.getId());
            values.put("contact_type", contact.getType().getValue());
            if (contact.isSetPhotoUrl()) {
              values.put("photo_url", contact.getPhotoUrl());
            }
            account.getClockedProvider().insert(outboundThreadParticipantsUri, values);
          }
        }

        boolean hasNewAttachments = message.isSetAttachments();
        if (hasNewAttachments) {

          Uri outboundMessageAttachmentsUri = uri.buildUpon().appendPath("attachments").build();
          int i = 0;
          for (Attachment2 attachment : message.getAttachments()) {
            values.clear();
            values.put("guid", attachment.getGuid());
            // Keeps the attachments' list order, starting at 0.
            values.put("ordering", i++);
            values.put("shard_id", attachment.getShardId());
            values.put("type", attachment.getType().getValue());
            if (attachment.isSetTitle()) {
              values.put("title", attachment.getTitle());
            }
            if (attachment.isSetSnippet()) {
              values.put("snippet", attachment.getSnippet());
            }
            if (attachment instanceof AttachmentInfo) {
              AttachmentInfo attachmentInfo = (AttachmentInfo) attachment;
              // -1 is the field's default and means no privilege was set, so the column is left
              // out.
              if (attachmentInfo.privilege != -1) {
                values.put("privilege", attachmentInfo.privilege);
              }
            }
            values.put("user_id", attachment.getUserId());
            account.getClockedProvider().insert(outboundMessageAttachmentsUri, values);
          }
        }

        com.evernote.messaging.MessageTracker.trackSendMessage(account, message,
            isGroup, participantCount);

        //notify listeners that sending has started
        Intent intent = new Intent("com.obnevio.action.MESSAGE_SEND_STARTED");
        intent.putExtra("EXTRA_HAS_NEW_ATTACHMENTS", hasNewAttachments);

        AccountManager accountManager = Global2.accountManager();
        accountManager.putAccountExtra(intent, account);
        ContextExtensionsKt.sendEvernoteBroadcast(Evernote.getAppContext(), intent);

        startServiceAction(account, "com.evernote.client.MessageStoreSyncService.SEND_MESSAGE_ACTION", null);
        // This is parsed after the broadcast and the send action have gone out, so a parse failure
        // still leaves them sent while returning -1.
        rv = Long.parseLong(uri.getPathSegments().get(1), 10);
      }

    } catch (Exception ex) {
      LOG.error("Error queuing message", ex);
    }
    return rv;
  }

  @SuppressLint("CommitPrefEdits")
  private int syncBlockedUsers(Account account, EvernoteSession session, MessageStoreClient messagingClient) {
    // Without valid credentials nothing is pushed, and the stored list is left as it is.
    if (!account.hasValidCredentials()) {
      return 0;
    }

    JSONArray blockedUsers;
    try {
      blockedUsers = new JSONArray(account.getClientHelper().blockedUsersPref.get());
    } catch (Exception e) {
      LOG.error("Unable to get JSONArray", e);
      return 0;
    }

    JSONArray failures = new JSONArray();
    int result = 0;
    // Declared outside the loop, so it can hold the previous entry's id. The finally block records
    // it only when userIdRetrieved shows it was read in this iteration.
    int userId = 0;

    for (int i = 0; i < blockedUsers.length(); i++) {
      boolean userIdRetrieved = false;
      boolean isSettingError = true;
      try {
        userId = blockedUsers.getInt(i);
        userIdRetrieved = true;
        if (userId != 0) {
          // push the locally stored block status of the user to the server
          boolean isBlocked = account.getMessagingHelper().isBlocked(userId);
          // Sends the block state stored now, not the state at the time the id was listed.
          messagingClient.setUserBlocked(session.getAuthenticationToken(), userId, isBlocked);
          LOG.info("Setting block status to " + isBlocked + " for user " + userId, null);
          result++;
        }
        isSettingError = false;
      } catch (EvernoteApiException exception) {
        LOG.error("", exception);
      } catch (EdamUserException exception) {
        LOG.error("", exception);
      } catch (TException exception) {
        LOG.error("", exception);
      } catch (ClaimAlreadyLinkedException claimExistsException) {
        LOG.error("", claimExistsException);
      } catch (Exception e) {
        LOG.error("Unexpected error syncing messages", e);
      } finally {
        // Only ids that were read but failed to push are kept for the next run. Entries that are
        // not ints are logged and dropped.
        if (isSettingError) {
          if (userIdRetrieved) {
            failures.put(userId);
          } else {
            LOG.error("Couldn't update user's blocked status. Also, unable to retrieve the userId at position " + i, null);
          }
        }
      }
    }

    // User id 0 is skipped without counting as a success or a failure, so it is left out of
    // failures and dropped from the pref. For example, [5, 0, 7] with both pushes succeeding gives
    // result 2 of 3, and the pref is rewritten to "[]".
    if (result != blockedUsers.length()) {
      LOG.error(String.format("Didn't manage to update all the blocked users. %d of %d updated", result, blockedUsers.length()), null);

      account.getClientHelper().blockedUsersPref.set(failures.toString());
    } else {
      account.getClientHelper().blockedUsersPref.clear();
    }

    return result;
  }

}
