/*
 * Tracks an account's failed outbound messages in shared static lists and fills in attachment
 * details for the first one not seen before. refreshMessageList compares the account's current
 * failed messages with the snapshot from the previous call. It puts the difference into
 * newMessages, sets hasNewMessages, and then replaces the snapshot with the current list. For the
 * first new message it queries that message's attachments from the content provider and records
 * the attachment type, the note and notebook guids, the business flag, the note store URL and, for
 * linked notebooks, the shard id. Any exception during that lookup is logged and leaves the
 * message partly filled.
 */
package com.evernote.messaging;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.SharedNotebookRecord;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.helper.CursorRow;
import app.message.AttachmentType;
import logging.Logger2;
import com.evernote.provider.DataQueries;

import java.util.ArrayList;
import java.util.List;

public class MessageAttachmentLoader {

	/**
	 * Holds the snapshot from the last refresh. removeAll compares by FailedMessage equality, so
	 * that equality decides which messages count as new.
	 */
	public static List<MessageUtil.FailedMessage> knownMessages = new ArrayList<>();
	public static List<MessageUtil.FailedMessage> newMessages = new ArrayList<>();
	public static boolean hasNewMessages = false;

	/**
	 * Set at the start of every refresh, even when the account has no failed messages.
	 */
	public static boolean loaded = false;

	protected static final Logger2 logger = new Logger2(MessageAttachmentLoader.class.getSimpleName(), null);

	@WorkerThread
	private static void loadAttachmentInfo(@NonNull Account account, @NonNull MessageUtil.FailedMessage msg) {
		// get attachment information from content provider
		try {
			final Context c = Evernote.getAppContext();
			// Builds the URI outbound messages/<messageId>/attachments with the columns type then
			// guid. The reads below depend on that order: getInt(0) gives the type and
			// getString(1) gives the guid.
			DataQueries.UriQuery uriQuery = DataQueries.queryUri(ProviderUris.OutboundMessageUris.outboundMessagesUri.buildUpon()
					.appendPath(Long.toString(msg.messageId))
					.appendPath("attachments")
					.build())
					.selectColumns("type", "guid");
			// Only the first attachment row is read. When the query returns no row, the message's
			// fields are left untouched.
			CursorRow next = uriQuery.query(account)
					.first(CursorRow.CONVERTER)
					.orNull();

			if (next != null) {
				msg.attachmentType = next.getInt(0);
				if (msg.attachmentType == AttachmentType.NOTE.getValue()) {
					String noteGuid = next.getString(1);

					boolean isBusiness = account.getNoteHelper().isLinkedNote(noteGuid);
					msg.noteGuid = noteGuid;
					msg.isBusiness = isBusiness;
					msg.notebookGuid = isBusiness ?
							account.getNoteHelper().getLinkedNotebookGuidForNote2(noteGuid) :
							account.getNoteHelper().getNotebookGuidForNote2(noteGuid, false);
					// Must run after notebookGuid is set, because the lookups use it.
					msg.noteStoreUrl = findNoteStoreUrl(account, msg.notebookGuid, isBusiness);
					msg.notebookDetail = msg.noteStoreUrl;
					if (isBusiness) {
						msg.shardId = findShardId(account, msg.notebookGuid);
					}
				} else {
					// For any type other than a note, the guid column is taken as a notebook guid.
					// A non-null linked guid marks the notebook as business.
					String nbGuid = next.getString(1);
					String actualNotebookGuid = account.notebooks().getLinkedNotebookGuid(nbGuid);

					msg.isBusiness = actualNotebookGuid != null;
					if (msg.isBusiness) {
						msg.shardId = findShardId(account, actualNotebookGuid);
						msg.notebookGuid = actualNotebookGuid;
					} else {
						msg.notebookGuid = nbGuid;
					}
					msg.noteStoreUrl = findNoteStoreUrl(account, msg.notebookGuid, msg.isBusiness);
				}
			}
		} catch (Exception e) {
			logger.error("unable to get message attachment information " + e.getMessage(), null);
		}
	}

	/** The note store of a notebook: a linked notebook's own (by its linked guid), else the account's. */
	private static String findNoteStoreUrl(Account account, String notebookGuid, boolean linked) {
		// A notebook that is not linked uses the account's own note store URL whatever its guid. A
		// linked notebook returns null when no record or no linkedNotebook is stored.
		if (!linked) {
			return account.getInfo().getNoteStoreUrl();
		}
		SharedNotebookRecord record = account.getNotebookHelper().getLinkedNotebookInfo(notebookGuid);
		return record == null || record.linkedNotebook == null ? null : record.linkedNotebook.getNoteStoreUrl();
	}

	/** The shard of a linked notebook, by its linked guid; null when it is not stored here. */
	private static String findShardId(Account account, String linkedNotebookGuid) {
		SharedNotebookRecord record = account.getNotebookHelper().getLinkedNotebookInfo(linkedNotebookGuid);
		return record == null || record.linkedNotebook == null ? null : record.linkedNotebook.getShardId();
	}

	/**
	 * Runs the provider query on the caller's thread through loadAttachmentInfo, which is marked
	 * WorkerThread.
	 */
	public static synchronized void refreshMessageList(Account account) {
		// check account to see if we have failed outbound messages
		loaded = true;
		List<MessageUtil.FailedMessage> latest = account.getMessageUtil().getFailedMessages();
		// An empty or null result clears the snapshot, so on the next refresh every failed message
		// counts as new.
		if (latest != null && !latest.isEmpty()) {
			ArrayList<MessageUtil.FailedMessage> tempList = new ArrayList<>(latest);
			// Example: known holds {A,B} and latest holds {B,C}. The temp list becomes {C},
			// newMessages becomes {C}, hasNewMessages is set true, C's attachment is loaded and
			// known becomes {B,C}. If the same {B,C} arrives again, temp is empty, newMessages is
			// cleared and hasNewMessages turns false.
			tempList.removeAll(knownMessages);
			newMessages.clear();
			newMessages.addAll(tempList);
			if (tempList.size() > 0) {
				hasNewMessages = true;
				// Attachment details are loaded only for the first new message, not for the
				// others.
				loadAttachmentInfo(account, tempList.get(0));
			} else {
				hasNewMessages = false;
			}

			knownMessages.clear();
			knownMessages.addAll(latest);
		} else {
			hasNewMessages = false;
			knownMessages.clear();
		}
	}

}
