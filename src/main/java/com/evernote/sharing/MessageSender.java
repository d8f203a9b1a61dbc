/*
 * Validates, converts and stores outgoing chat messages that carry a note or notebook attachment.
 * The static helpers take the sender as their first argument and are called from the small
 * predicate and function classes. Recipient items are turned into chat participants, then the
 * participant list is pruned and checked for count, external sharing, a blocked contact and access
 * to the attachment. Finally a message is escaped, size-checked and saved through the message sync
 * helper. Failures are thrown as MessageSendException subclasses, split into validation failures
 * and recipient failures that carry names or the offending participant.
 */
package com.evernote.sharing;

import android.text.TextUtils;

import app.account.Contact2;
import app.account.ContactType;
import app.account.NotebookPrivilegeLevel;
import app.account.SharePrivilege;
import app.message.Attachment2;
import app.message.AttachmentType;
import app.message.Message2;
import app.message.ThreadRecipients;

import com.evernote.client.Account;
import com.evernote.client.MessageSyncService;
import com.evernote.messaging.ChatParticipant;
import com.evernote.messaging.IdentityUtil;
import com.evernote.messaging.MessageSyncHelper;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.note.composer.richtext.SpannedHtmlWriter;
import com.evernote.ui.helper.NoteCursorList;

import logging.Logger2;

import messaging.recipient.providers.UserProfileSuggester;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * This is the model to send a message to a recipient(s)
 */
public class MessageSender
{
    /**
     * UTF-8 byte length of the empty "<msg></msg>" wrapper, set once in the static block below and
     * subtracted from the 2048-byte limit so that the wrapped body still fits.
     */
    private static final int emptyMessageSize;

    /**
     * Log output is tagged with the MessageSendPresenter class, not this one.
     */
    protected static final Logger2 LOGGER = Logger2.forClass(MessageSendPresenter.class);

    final Account account;
    /**
     * Used only by toThreadRecipient, to look up a user profile and read whether the recipient is
     * in the same business.
     */
    UserProfileSuggester publicLinkHelper;
    /**
     * Saves or loads messages for buildMessage and starts the thread sync requested by
     * unblockContact.
     */
    MessageSyncHelper messageService;

    static {
        int _emptyMessageSize;
        try {
            // The wrapper is 5 + 6 = 11 bytes, so the usual result is 11; the value 10 is used
            // only if getBytes throws.
            _emptyMessageSize = "<msg></msg>".getBytes("UTF-8").length;
        } catch (Exception e) {
            _emptyMessageSize = 10;
        }
        emptyMessageSize = _emptyMessageSize;
    }

    public MessageSender(Account account, UserProfileSuggester publicLinkHelper, MessageSyncHelper messageService) {
        this.publicLinkHelper = publicLinkHelper;
        this.account = account;
        this.messageService = messageService;
    }

    /**
     * Largest escaped body, in UTF-8 bytes, that buildMessage accepts; with the 11-byte wrapper
     * this is 2048 - 11 = 2037.
     */
    public int getMaxMessageBodySize()
    {
        return 2048 - emptyMessageSize;
    }

    /**
     * Base for failures of the message or the participant list as a whole, thrown by
     * validateParticipants and buildMessage.
     */
    public static class ValidationException extends MessageSendException {
    }

    /**
     * Thrown when the allowed-contact check in validateParticipants leaves no participant in the
     * list.
     */
    public static class NoValidRecipientsException extends ValidationException {
    }

    /**
     * Thrown when more than 49 participants remain after filtering.
     */
    public static class TooManyParticipantsException extends ValidationException {
    }

    /**
     * Thrown by buildMessage before anything is stored, when the escaped body is larger than
     * getMaxMessageBodySize bytes.
     */
    public static class MessageTooLargeException extends ValidationException {
    }

    /**
     * Thrown when validateParticipants receives an empty participant list.
     */
    public static class EmptyRecipientsException extends ValidationException {
    }

    /**
     * Carries the names validateParticipants collected for recipients outside the sender's
     * business when external sharing is restricted; the list may be empty.
     */
    public static class ExternalUsersException extends RecipientException
    {
        List<String> mNamesOfExternalUsers;

        public ExternalUsersException(List<String> list) {
            this.mNamesOfExternalUsers = list;
        }

        public List<String> getNamesOfExternalUsers() {
            return this.mNamesOfExternalUsers;
        }
    }

    /**
     * Carries the trimmed names, or ids when a name is null, of the participants that lack access
     * to the attachment; the list is empty when the attachment has no guid.
     */
    public static class RecipientsException extends RecipientException {
        List<String> recipients;

        public RecipientsException(List<String> list) {
            this.recipients = list;
        }

        public List<String> getRecipients() {
            return this.recipients;
        }
    }

    /**
     * Holds the single remaining participant that isContactPresent flagged; unblockContact reads
     * it back to clear the block.
     */
    public static class BlockedContactException extends RecipientException {
        public ChatParticipant mBlockedContact;

        public BlockedContactException(ChatParticipant chatParticipant) {
            this.mBlockedContact = chatParticipant;
        }
    }

    /**
     * Base for failures tied to particular recipients; ThreadCreateFunction keeps one and passes
     * it to unblockContact.
     */
    public static class RecipientException extends MessageSendException {
    }


    /**
     * Root of every send failure raised here; it is checked, so the calling pipeline steps declare
     * it.
     */
    public static class MessageSendException extends Exception {
    }

    /**
     * Unblocks the contact carried by a blocked-contact exception and requests a sync of the change.
     */
    static void unblockContact(MessageSender s, RecipientException blockedContact)
    {
        // only a blocked contact with a known user id can be unblocked
        BlockedContactException blockException;
        ChatParticipant participant;
        if (blockedContact instanceof BlockedContactException)
        {
            blockException = (BlockedContactException)blockedContact;
            participant = blockException.mBlockedContact;
            if (participant != null && participant.userId > 0)
            {
                s.account.identities().updateBlockedState(participant.userId, false);
                MessageSyncHelper store = s.messageService;
                // The blocked state is changed locally before the sync action is requested, so the
                // sync carries the change.
                store.syncThread("com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION");
            }
        }
    }

    /**
     * Builds a message, checks its size, stores it and returns it with the stored id. A negative
     * threadId starts a new thread defined by the recipients' contacts; otherwise the message
     * joins that thread. When threadId is negative and messageId is not, the message goes through
     * loadMessage with messageId instead of saveMessage. Example: threadId -1, messageId 7 loads
     * it under 7; threadId -1, messageId -1 saves it with the new recipients.
     */
    static Message2 buildMessage(MessageSender s, List<ChatParticipant> recipients, String body, long threadId, long messageId, Attachment2 attachment, SharePrivilege privilege, NotebookPrivilegeLevel notebookPrivilegeLevel) throws Exception
    {
        String permission;
        boolean lCCheck = false;
        ThreadRecipients threadRecipients = new ThreadRecipients();
        if (threadId < 0L) {
            ArrayList<Contact2> recipientIds = new ArrayList<Contact2>(recipients.size());
            for (ChatParticipant participant : recipients) {
                recipientIds.add(participant.contact);
            }
            threadRecipients.setRecipients(recipientIds);
        } else {
            threadRecipients.setMessageThreadId(threadId);
        }
        Message2 message2 = new Message2();
        message2.setSenderId(s.account.getUserId());
        message2.setSentAt(System.currentTimeMillis());
        // A null body is sent as an empty message rather than failing.
        if (body == null) {
            body = "";
        }
        // Line breaks are carried through escape as "\n" and turned back into "<br/>" afterwards,
        // and "&nbsp;" is rewritten to the numeric form "&#160;".
        String escaped2 = SpannedHtmlWriter.escape(body.replaceAll("<br/>", "\n"));
        String body2 = escaped2.replaceAll("\n", "<br/>").replaceAll("&nbsp;", "&#160;");
        byte[] messageBytes = body2.getBytes("UTF-8");
        // The limit applies to the escaped body without the wrapper: with an 11-byte wrapper, 2037
        // bytes pass and 2038 bytes throw.
        if (messageBytes != null && messageBytes.length > 2048 - emptyMessageSize) {
            throw new MessageTooLargeException();
        }
        message2.setBody("<msg>" + body2 + "</msg>");
        if (threadId >= 0) {
            message2.setMessageThreadId(threadId);
        }
        // The attachment must be non-null, since it is read here even when nothing is attached; a
        // null type means no attachment is added.
        AttachmentType attachType = attachment.getType();
        String type = attachment.getGuid();
        // For a notebook, a linked guid replaces the attachment's own guid when the lookup finds
        // one.
        if (attachType == AttachmentType.NOTEBOOK && (permission = s.account.notebooks().getLinkedGuid(type)) != null) {
            type = permission;
        }
        String guid = attachment.getTitle();
        if (attachType != null) {
            MessageSyncService.AttachmentInfo attachmentInfo_variable = new MessageSyncService.AttachmentInfo();
            attachmentInfo_variable.setGuid(type);
            attachmentInfo_variable.setType(attachType);
            attachmentInfo_variable.setTitle(guid);
            // A privilege is set only when it matches the attachment kind, SharePrivilege for
            // notes and NotebookPrivilegeLevel for notebooks; otherwise it is left unset.
            if (attachmentInfo_variable.getType() == AttachmentType.NOTE && privilege != null) {
                attachmentInfo_variable.privilege = privilege.getValue();
            } else if (attachmentInfo_variable.getType() == AttachmentType.NOTEBOOK && notebookPrivilegeLevel != null) {
                attachmentInfo_variable.privilege = notebookPrivilegeLevel.getValue();
            }
            // attachNote and attachNotebook fill in the rest of the attachment info, including the
            // user id checked below; any other type is only logged.
            if (attachType == AttachmentType.NOTE) {
                s.account.getMessageUtil().attachNote(attachmentInfo_variable, type);
            } else if (attachType == AttachmentType.NOTEBOOK) {
                s.account.getMessageUtil().attachNotebook(attachmentInfo_variable, type);
            } else {
                LOGGER.error("Don't know how to attach type: " + attachType, null);
            }
            // The attachment is added only when a user id was set on it; otherwise the message is
            // still stored, but without the attachment.
            if (!attachmentInfo_variable.isSetUserId() || !attachmentInfo_variable.isSetUserId()) {
                LOGGER.error("Couldn't attach to message because didn't find the shard id", null);
            } else {
                message2.addToAttachments(attachmentInfo_variable);
            }
        }
        if (threadId < 0 && messageId >= 0) {
            lCCheck = true;
        }
        MessageSyncHelper service = s.messageService;
        long id = lCCheck ? service.loadMessage(message2, messageId) : service.saveMessage(message2, threadRecipients);
        // The id from the store is written back so that the caller receives the persisted message.
        message2.setId(id);
        return message2;
    }

    /**
     * Removes the participants that cannot take part from the list and checks the rest.
     * @param sender The sender whose account is used for the checks
     * @param participants The participants of the thread
     * @param recipients The recipient items, used when the participant list is empty
     * @param thread The attachment to be sent (note or notebook)
     * @param checkExternal True to also check for external users and blocked contacts
     * @return True if the validating passed, will throw otherwise
     *
     */
    static boolean validateParticipants(MessageSender sender, List<ChatParticipant> participants, List<RecipientItem> recipients, Attachment2 thread, boolean checkExternal) throws MessageSendException
    {
        NoteCursorList.NoteListType type;
        boolean onlyMe = false;
        if (participants.isEmpty()) {
            throw new EmptyRecipientsException();
        }
        // Participants for which isContactAllowed returns true are removed from the caller's list
        // in place; the flag records whether at least one participant stayed.
        ListIterator<ChatParticipant> chatParticipantIterator = participants.listIterator();
        while (chatParticipantIterator.hasNext())
        {
            ChatParticipant participant = chatParticipantIterator.next();
            ContactType contactType = participant.contact.getType();
            String contactId = participant.contact.getId();
            if (sender.account.getMessagingHelper().isContactAllowed(contactId, contactType))
            {
                chatParticipantIterator.remove();
            } else {
                onlyMe= true;
            }
        }
        if (!onlyMe) {
            throw new NoValidRecipientsException();
        }
        // Counts the remaining participants only, so 49 pass and 50 throw.
        if (participants.size() > 49) {
            LOGGER.warn("Thread can't have greater than 50 participants (including you)", null);
            throw new TooManyParticipantsException();
        }
        if (checkExternal) {
            boolean sendExternal = false;
            // Only a note attachment can mark the send as external: a business or unknown note
            // type counts, and so does a failed type lookup.
            if (thread.getGuid() != null && thread.getType() == AttachmentType.NOTE) {
                try {
                    type = sender.account.notes().getNoteType(thread.getGuid());
                    sendExternal = type == NoteCursorList.NoteListType.BUSINESS || type == NoteCursorList.NoteListType.UNKNOWN;
                } catch (Exception e) {
                    LOGGER.error(e, null);
                    sendExternal = true;
                }
            }
            // Throws only when the account restricts external sharing, someone outside the
            // business is included and the note counts as external.
            if (sender.hasRemoteRecipients(participants, recipients) && sendExternal) {
                ArrayList<String> names = new ArrayList<String>();
                if (sender.hasRemoteRecipients(participants, recipients)) {
                    IdentityUtil.ContactSearch contactSearch = new IdentityUtil.ContactSearch();
                    // Names come from participants outside the business; the recipient items are
                    // used only when the participant list is empty, skipping those that
                    // isContactBlocked reports.
                    if (!participants.isEmpty()) {
                        for (ChatParticipant contact : participants) {
                            if (!contact.inSameBusiness) {
                                String nameOrId = contact.contact.getName();
                                // A missing name is looked up by contact id and type, and
                                // searchNameOrUnknown supplies the text to show.
                                if (TextUtils.isEmpty(nameOrId)) {
                                    contactSearch.query = "" + contact.contact.getId();
                                    contactSearch.contactType = contact.contact.getType();
                                    nameOrId = sender.account.getMessagingHelper().searchNameOrUnknown(contactSearch);
                                }
                                names.add(nameOrId);
                            }
                        }
                    } else {
                        if (recipients != null && !recipients.isEmpty()) {
                            for (RecipientItem someRecipient : recipients) {
                                if (!sender.account.getMessagingHelper().isContactBlocked(someRecipient.recipientId, someRecipient.service)) {
                                    contactSearch.query = someRecipient.recipientId + "";
                                    contactSearch.contactType = someRecipient.service;
                                    names.add(sender.account.getMessagingHelper().searchNameOrUnknown(contactSearch));
                                }
                            }
                        }
                    }
                }
                throw new ExternalUsersException(names);
            }
            // With exactly one participant left, isContactPresent on its user id raises
            // BlockedContactException carrying that participant.
            if (participants.size() == 1) {
                int contactId = participants.get(0).userId;
                if (sender.account.getMessagingHelper().isContactPresent(contactId)) {
                    throw new BlockedContactException(participants.get(0));
                }
            }
        }
        return true;
    }

    /**
     * Ensure that the user can send to each of the defined users
     * @param sender The sender whose account is used for the checks
     * @param participants The list of participants to test for access rights
     * @param thread The object for which participant access is tested
     * @param body The text passed along with the access check
     * @return True if every participant has access, will throw otherwise
     */
    static boolean validateThreadParticipants(MessageSender sender, List<ChatParticipant> participants, Attachment2 thread, String body) throws RecipientsException
    {
        // One access check covers the whole attachment; the participants are examined one by one
        // only when it fails, using the email it returns.
        MessageUtil.AccessCheck searchResult = sender.account.getMessageUtil().checkAccess(thread.getType(), thread.getGuid(), body);
        if (!searchResult.allowed)
        {
            String email = searchResult.email;
            String guid = thread.getGuid();
            AttachmentType attachType= thread.getType();
            ArrayList<String> recipients = new ArrayList<String>();
            // Without a guid the exception is thrown with an empty list.
            if (guid != null)
            {
                List<ChatParticipant> mismatch = sender.account.getMessageUtil().getParticipantsWithoutAccess(participants, guid, attachType, email);
                if (!mismatch.isEmpty())
                {
                    recipients = new ArrayList<String>();
                    for (ChatParticipant chatParticipant : mismatch)
                    {
                        Contact2 contact = chatParticipant.contact;
                        String name = contact.getName() != null ? contact.getName() : contact.getId();
                        name = name.trim();
                        recipients.add(name);
                    }
                }
            }
            throw new RecipientsException(recipients);
        } else {
            return true;
        }
    }

    /**
     * Turns a recipient item into a chat participant. The name, id and type are copied into a new
     * contact, and for one contact type the id is parsed as an int user id. For business accounts
     * inSameBusiness is then set from isContactBlocked, from a match between the item's contact
     * info and the account email, or from a profile lookup. Example: an item whose contactInfo
     * equals the account email is marked in the same business without any profile lookup. Other
     * accounts leave the flag unset.
     */
    static ChatParticipant toThreadRecipient(MessageSender s, RecipientItem recipientItem)
    {
        ContactType contactType = recipientItem.service;
        String name = recipientItem.displayName;
        Contact2 contact = new Contact2();
        contact.setName(name);
        contact.setId(recipientItem.recipientId);
        contact.setType(contactType);
        ChatParticipant chatParticipant = new ChatParticipant(contact);
        if (contact.getType() == ContactType.EVERNOTE) {
            try {
                chatParticipant.userId = Integer.parseInt(recipientItem.recipientId);
            } catch (NumberFormatException e) {
                LOGGER.warn("Tried to add non evernote user to chat", e);
            }
        }
        Account account = s.account;
        if (account != null && account.info().isBusinessUser()) {
            chatParticipant.inSameBusiness = s.account.getMessagingHelper().isContactBlocked(recipientItem.recipientId, recipientItem.service);
            if (!chatParticipant.inSameBusiness) {
                String pid = s.account.info().getEmail();
                if (!TextUtils.isEmpty(recipientItem.contactInfo) && recipientItem.contactInfo.equals(pid))
                {
                    chatParticipant.inSameBusiness = true;
                } else {
                    if (recipientItem.service == ContactType.EVERNOTE) {
                        UserProfileSuggester.UserProfileResult upr = s.publicLinkHelper.findUserProfile(s.account, recipientItem.recipientId);
                        if (upr != null) {
                            chatParticipant.inSameBusiness = upr.sameBusiness;
                        }
                    }
                }
            }
        }
        return chatParticipant;
    }

    /**
     * Returns true only when the account restricts external sharing and at least one counted
     * recipient is outside the business. Participants are counted by inSameBusiness; when there
     * are no participants, the recipient items are counted by isContactBlocked instead. Example:
     * two participants, one with inSameBusiness false, give true on a restricted account and false
     * on an unrestricted one.
     */
    private boolean hasRemoteRecipients(List<ChatParticipant> thread, List<RecipientItem> someRecipients)
    {
        int localUsers = 0;
        int participantsInThread = 0;
        if (!thread.isEmpty()) {
            for (ChatParticipant participant : thread) {
                if (participant.inSameBusiness) {
                    participantsInThread++;
                } else {
                    localUsers++;
                }
            }
        } else {
            if (!someRecipients.isEmpty()) {
                for (RecipientItem recipient : someRecipients) {
                    if (this.account.getMessagingHelper().isContactBlocked(recipient.recipientId, recipient.service)) {
                        participantsInThread++;
                    } else {
                        localUsers++;
                    }
                }
            }
        }
        boolean shardId = false;
        if (this.account != null && this.account.info().isExternalSharingRestricted() && localUsers > 0) {
            shardId = true;
        }
        return shardId;
    }
}
