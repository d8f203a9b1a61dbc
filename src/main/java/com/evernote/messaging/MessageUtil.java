/*
 * Reads and writes the local chat tables of one account (threads, messages, participants,
 * identities, attachments, pending threads and the outbound queue) and turns their rows into the
 * objects the chat screens, notifications and senders use. Every query opens the account's
 * database through helper(). Most methods run one raw query, map cursor columns by position into
 * model objects, and close the cursor with try-with-resources. The only state an instance keeps is
 * its thread cache, which getThread fills and invalidateThread clears after writes that change
 * participants or delete messages. Unread checks compare against the larger of the server and
 * local last-read ids, and message loading hides ids at or below the larger of the server and
 * local deleted ids. The two multi-table writes, replaceOutboundContacts and DeleteThreadTask, run
 * inside transactions.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.evernote.client.Account;
import com.evernote.client.MessageSyncService;
import com.evernote.client.PendingMessage;
import com.evernote.messaging.notesoverview.AttachmentSender;
import com.evernote.messaging.notesoverview.MessageAttachmentGroup;
import com.evernote.messaging.notesoverview.MessageAttachmentGroupOrder;
import com.evernote.messaging.recipient.RecipientItem;
import com.obnevio.oldEverTask.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import app.account.Contact2;
import app.account.ContactType;
import app.codes.SendFailType;
import app.codes.ThreadFailState;
import app.message.Attachment2;
import app.message.AttachmentType;
import app.message.ChangeType;
import app.message.MessageChange;
import app.message.MessageThread;
import app.message.ThreadSummary;
import io.reactivex.Observable;
import logging.Logger2;
import notes.NoteLinks;

/**
 * The work-chat data layer of one account: reads and writes the local message tables (threads,
 * messages, participants, identities, attachments and the outbound queue) that the message sync
 * fills, and turns their rows into what the chat screens, notifications and senders show.
 */
public class MessageUtil {

    /**
     * In this class only notebookIntent logs through it, to report query failures while it builds
     * an intent.
     */
    protected static final Logger2 LOGGER = new Logger2(MessageUtil.class.getSimpleName(), null);

    /** Items less than this far apart are shown under one timestamp. */
    private static final long GROUP_WINDOW_MS = 5 * 60 * 1000L;

    /**
     * Every query that filters by user ("user_id!=?", "sender_id!=?") and every sender set on a
     * pending message takes its id from this account.
     */
    private final Account account;
    /**
     * Maps a thread id to the thread that getThread built. The map is guarded by synchronizing on
     * itself and has no size bound, so an entry stays until invalidateThread removes it.
     */
    private final Map<Long, MessageThread> threadCache = new HashMap<>();

    /**
     * Each instance has its own cache. invalidateThread on one instance does not clear an entry
     * that another instance cached for the same account.
     */
    protected MessageUtil(Account account) {
        this.account = account;
    }

    /**
     * Builds a new instance on every call, so a caller that keeps no reference also keeps no cache
     * between calls.
     */
    public static MessageUtil forAccount(Account account) {
        return new MessageUtil(account);
    }

    private SQLiteDatabase readable() {
        return helper().getReadableDatabase();
    }

    private SQLiteDatabase writable() {
        return helper().getWritableDatabase();
    }

    /** The account's database; a signed-out account has none to open. */
    private android.database.sqlite.SQLiteOpenHelper helper() {
        // getDatabaseHelper declares IOException. It is rethrown unchecked, so callers need no
        // throws clause, but a failure still reaches them at runtime.
        try {
            return account.getDatabaseHelper();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds rawQuery selection args with String.valueOf. For example, args(7L, 42) gives {"7",
     * "42"}. A null value becomes the text "null" rather than an SQL NULL.
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * Builds the IN-list markers: placeholders(3) gives "?,?,?", and zero gives an empty string.
     * The batch caller therefore returns early on an empty list.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Converts a list the same way args does, so its values can be copied into a larger selection
     * array.
     */
    private static String[] ids(List<Long> ids) {
        String[] result = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            result[i] = String.valueOf(ids.get(i));
        }
        return result;
    }

    // ---- text ----

    /** Message bodies are stored HTML-escaped; this gives the text as shown. */
    public Spanned toSpanned(String body) {
        // A null body gives an empty span instead of null, so callers can call toString and trim
        // without a check.
        if (body == null) {
            return new SpannableString("");
        }
        return Html.fromHtml(body);
    }

    public Spanned formatSnippet(String snippet) {
        return toSpanned(snippet);
    }

    public String getDisplayText(String body) {
        // Decodes the HTML entities first and then trims. For example, "&lt;b&gt; hi " becomes
        // "<b> hi".
        return toSpanned(body).toString().trim();
    }

    /** Names the attachment kinds of a message, e.g. "Notes" or "Notes, Notebooks". */
    public String describeAttachments(Context context, List<Integer> types) {
        // With no types there is no label at all, so callers must handle null. This differs from
        // the generic label returned when only unknown types are present.
        if (types == null || types.isEmpty()) {
            return null;
        }
        boolean notes = false;
        boolean notebooks = false;
        // Null entries and types that are neither note nor notebook set no flag. They only matter
        // when no flag ends up set, which selects the generic label.
        for (Integer type : types) {
            if (type != null && type == AttachmentType.NOTE.getValue()) {
                notes = true;
            } else if (type != null && type == AttachmentType.NOTEBOOK.getValue()) {
                notebooks = true;
            }
        }
        if (notes && notebooks) {
            return context.getString(R.string.notes) + ", " + context.getString(R.string.notebooks);
        } else if (notes) {
            return context.getString(R.string.notes);
        } else if (notebooks) {
            return context.getString(R.string.notebooks);
        }
        // Reached when the list is non-empty but has no note or notebook entries.
        return context.getString(R.string.attachments);
    }

    public String getAttachmentSnippet(Context context, List<Integer> types) {
        return describeAttachments(context, types);
    }

    public String getParticipantName(Context context, ChatParticipant participant) {
        // A null participant or contact gives the "unknown" string. An empty name falls back to
        // the contact id, which may itself be null.
        if (participant == null || participant.contact == null) {
            return context.getString(R.string.unknown);
        }
        String name = participant.contact.getName();
        return TextUtils.isEmpty(name) ? participant.contact.getId() : name;
    }

    /** The line shown for a rename of the thread: who renamed it and the new name. */
    public CharSequence formatThreadChange(Context context, String threadName, boolean changedByMe,
                                           String changedByName, String newName, boolean forChat) {
        // changedByMe takes precedence over any given name. A missing name for someone else
        // becomes the "unknown" string.
        String who = changedByMe ? "You" : (changedByName != null ? changedByName : context.getString(R.string.unknown));
        // An empty new name falls back to the current thread name. If both are null, the quotes
        // enclose nothing.
        String name = !TextUtils.isEmpty(newName) ? newName : threadName;
        return who + " renamed the chat to \"" + (name != null ? name : "") + "\"";
    }

    public CharSequence getRenameSnippet(Context context, String threadName, boolean isSelf, String selfName, String changeDetail) {
        // selfName is passed as the changer's name and changeDetail as the new name. The forChat
        // flag is fixed to false.
        return formatThreadChange(context, threadName, isSelf, selfName, changeDetail, false);
    }

    /** The line shown when a participant was added to the thread. */
    public CharSequence formatIdentityChange(Context context, ChangeType changeType, boolean identityIsMe,
                                             boolean changedByMe, String changedByName, String identityName, boolean forChat) {
        String unknown = context.getString(R.string.unknown);
        String who = changedByMe ? "You" : (changedByName != null ? changedByName : unknown);
        String whom = identityIsMe ? "you" : (identityName != null ? identityName : unknown);
        // Only a participant addition gets the detailed "who added whom" line. Every other change
        // type gives the generic line.
        if (changeType == ChangeType.PARTICIPANT_ADDED) {
            return who + " added " + whom;
        }
        return who + " changed the chat";
    }

    public CharSequence getChangeSnippet(Context context, ChangeType changeType, boolean isSelfIdentity,
                                         boolean isSelf, String selfName, String identityName) {
        return formatIdentityChange(context, changeType, isSelfIdentity, isSelf, selfName, identityName, false);
    }

    /** Two adapter items belong to one group (one timestamp row) when they were sent close together. */
    public boolean areInSameGroup(AdapterItem first, AdapterItem second) {
        // The absolute difference makes argument order irrelevant. For example, items sent 299,000
        // ms apart share a group, while items exactly 300,000 ms apart do not.
        return Math.abs(second.getSentAt() - first.getSentAt()) < GROUP_WINDOW_MS;
    }

    // ---- threads ----

    public MessageThread getThread(long threadId) {
        // The lock is held only for the lookup and the store, not during the query. Two concurrent
        // misses therefore both read the row, and the later put replaces the earlier one.
        synchronized (threadCache) {
            MessageThread cached = threadCache.get(threadId);
            if (cached != null) {
                return cached;
            }
        }
        MessageThread thread = null;
        try (Cursor c = readable().rawQuery("SELECT snippet, max_message_id, last_read_message_id, max_deleted_message_id, name, group_thread, event_id"
                + " FROM message_threads WHERE message_thread_id=?", args(threadId))) {
            // With no row, null is returned and nothing is cached, so a missing thread is queried
            // again on every call.
            if (c.moveToFirst()) {
                ThreadSummary summary = new ThreadSummary();
                summary.setId(threadId);
                summary.setSnippet(c.getString(0));
                summary.setThreadMaxMessageId(c.getLong(1));
                summary.setName(c.getString(4));
                summary.setGroupThread(c.getInt(5) != 0);
                // These ids come from a second query and include the current user, because
                // getParticipantIds does not filter by user.
                summary.setParticipantIds(getParticipantIds(threadId));
                thread = new MessageThread();
                thread.setMessageThread(summary);
                thread.setLastReadMessageId(c.getLong(2));
                thread.setMaxDeletedMessageId(c.getLong(3));
                thread.setEventId(c.getLong(6));
            }
        }
        if (thread != null) {
            synchronized (threadCache) {
                threadCache.put(threadId, thread);
            }
        }
        return thread;
    }

    /**
     * The entry is always dropped first, so this reads the current row every time. It never
     * returns null: a missing thread gives an empty MessageThread.
     */
    public MessageThread getMessageThread(long threadId) {
        invalidateThread(threadId);
        MessageThread thread = getThread(threadId);
        return thread != null ? thread : new MessageThread();
    }

    public void invalidateThread(long threadId) {
        synchronized (threadCache) {
            threadCache.remove(threadId);
        }
    }

    /**
     * Returns every participant id of the thread, in the order the table returns them, with the
     * current user included.
     */
    private List<Long> getParticipantIds(long threadId) {
        List<Long> result = new ArrayList<>();
        try (Cursor c = readable().rawQuery("SELECT participant_id FROM message_thread_participants WHERE message_thread_id=?", args(threadId))) {
            while (c.moveToNext()) {
                result.add(c.getLong(0));
            }
        }
        return result;
    }

    public boolean isThreadUnread(long threadId) {
        try (Cursor c = readable().rawQuery("SELECT max_message_id, last_read_message_id, local_last_read_message_id FROM message_threads WHERE message_thread_id=?", args(threadId))) {
            if (c.moveToFirst()) {
                // The thread counts as read up to the larger of the server and local pointers. For
                // example, with max 120, server 100 and local 118 the thread is unread, and with
                // local 120 it is read. A NULL column reads as 0.
                long read = Math.max(c.getLong(1), c.getLong(2));
                return c.getLong(0) > read;
            }
        }
        // No row for the thread means it is not reported as unread.
        return false;
    }

    /** Whether a note or notebook was shared into this thread by someone else. */
    public Future<Boolean> isSharedWithMe(long threadId) {
        // The query runs on the calling thread before the future is created. The returned future
        // is already complete, with the value true when at least one attachment row belongs to
        // another user.
        try (Cursor c = readable().rawQuery("SELECT 1 FROM message_attachments WHERE message_thread_id=? AND user_id!=? LIMIT 1",
                args(threadId, account.getUserId()))) {
            return CompletableFuture.completedFuture(c.moveToFirst());
        }
    }

    /** Recent threads, newest first; a non-empty query keeps those whose name or participant matches. */
    public List<ThreadSuggestion> getRecentThreads(String query) {
        List<ThreadSuggestion> result = new ArrayList<>();
        // For each thread, correlated subqueries compute the newest message time and its sender,
        // together with the larger read pointer. The LEFT JOIN attaches the change whose
        // changed_at equals the thread's newest, or NULLs when the thread has no changes.
        String sql = "SELECT t.message_thread_id, t.name, t.snippet, t.max_message_id, MAX(IFNULL(t.last_read_message_id, 0), IFNULL(t.local_last_read_message_id, 0)),"
                + " (SELECT MAX(sent_at) FROM messages m WHERE m.message_thread_id=t.message_thread_id) AS last_sent,"
                + " (SELECT sender_id FROM messages m WHERE m.message_thread_id=t.message_thread_id ORDER BY sent_at DESC LIMIT 1),"
                + " c.change_type, c.changed_by_user_id, c.changed_at, c.string_value, c.identity_id"
                + " FROM message_threads t LEFT JOIN message_thread_changes c ON c.message_thread_id=t.message_thread_id"
                + " AND c.changed_at=(SELECT MAX(changed_at) FROM message_thread_changes WHERE message_thread_id=t.message_thread_id)";
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(query)) {
            // The filter keeps threads whose name matches, or any of whose participants matches by
            // name or contact id. A "%" or "_" inside the query string also acts as a LIKE
            // wildcard.
            sql += " WHERE t.name LIKE ? OR EXISTS (SELECT 1 FROM message_thread_participants p JOIN identities i ON i.identity_id=p.participant_id"
                    + " WHERE p.message_thread_id=t.message_thread_id AND (i.name LIKE ? OR i.contact_id LIKE ?))";
            String like = "%" + query + "%";
            selectionArgs = new String[]{like, like, like};
        }
        // GROUP BY keeps one row per thread even when two changes share the newest changed_at.
        // Threads with no messages have a NULL last_sent, which SQLite sorts last in descending
        // order.
        sql += " GROUP BY t.message_thread_id ORDER BY last_sent DESC";
        try (Cursor c = readable().rawQuery(sql, selectionArgs)) {
            int position = 0;
            while (c.moveToNext()) {
                ThreadSuggestion s = new ThreadSuggestion();
                s.threadId = c.getLong(0);
                s.title = c.getString(1);
                s.subject = c.getString(2);
                s.messageId = c.getLong(3);
                // A thread is read when its newest message id is at or below the larger read
                // pointer.
                s.read = c.getLong(3) <= c.getLong(4);
                s.sortTime = c.getLong(5);
                s.senderId = c.getInt(6);
                s.synced = true;
                // A change newer than the newest message is what the thread list shows.
                if (!c.isNull(7) && c.getLong(9) >= s.sortTime) {
                    s.source = ChangeType.findByValue(c.getInt(7));
                    s.senderId = c.getInt(8);
                    s.sortTime = c.getLong(9);
                    s.changeDetail = c.getString(10);
                    s.changedIdentityId = c.getLong(11);
                }
                // lastUpdated and position reflect the final sort time and the index in the
                // returned list, after any change has replaced the message data.
                s.lastUpdated = s.sortTime;
                s.position = position++;
                result.add(s);
            }
        }
        return result;
    }

    public List<ThreadSuggestion> findThreads(String query) {
        return getRecentThreads(query);
    }

    /** Threads into which the given note or notebook was already shared, newest first. */
    public List<ThreadSuggestion> getThreadSuggestions(int attachmentType, String attachmentGuid) {
        List<ThreadSuggestion> result = new ArrayList<>();
        // Finds threads through the attachment rows with this type and guid. Each thread is
        // ordered by its latest message that carried the item, not by its latest message overall.
        // Read state and sender are left unset.
        try (Cursor c = readable().rawQuery("SELECT t.message_thread_id, t.name, t.snippet, MAX(m.sent_at) AS last_sent"
                + " FROM message_attachments a JOIN message_threads t ON t.message_thread_id=a.message_thread_id"
                + " JOIN messages m ON m.message_id=a.message_id AND m.message_thread_id=a.message_thread_id"
                + " WHERE a.type=? AND a.guid=? GROUP BY t.message_thread_id ORDER BY last_sent DESC", args(attachmentType, attachmentGuid))) {
            int position = 0;
            while (c.moveToNext()) {
                ThreadSuggestion s = new ThreadSuggestion();
                s.threadId = c.getLong(0);
                s.title = c.getString(1);
                s.subject = c.getString(2);
                s.sortTime = c.getLong(3);
                s.position = position++;
                result.add(s);
            }
        }
        return result;
    }

    // ---- identities and participants ----

    private static final String IDENTITY_COLUMNS = "i.identity_id, i.contact_id, i.name, i.contact_type, i.photo_url, i.photo_last_updated, i.user_id, i.same_business, i.blocked";

    /**
     * Maps the IDENTITY_COLUMNS positions onto a Message2. visible is set when same_business is 0,
     * and flagged is set when blocked is non-zero.
     */
    private Message2 readIdentity(Cursor c) {
        Message2 m = new Message2(account);
        m.identifier = c.getString(1);
        m.displayName = c.getString(2);
        m.typeValue = c.getInt(3);
        m.photoUrl = c.getString(4);
        m.updatedAt = c.getLong(5);
        m.senderId = c.getInt(6);
        m.visible = c.getInt(7) == 0;
        m.flagged = c.getInt(8) != 0;
        return m;
    }

    /**
     * Builds a Contact2 from columns 1 to 5, then sets the identity id, user id, same-business
     * flag and blocked flag on the participant.
     */
    private ChatParticipant readParticipant(Cursor c) {
        Contact2 contact = new Contact2();
        contact.setId(c.getString(1));
        contact.setName(c.getString(2));
        contact.setType(ContactType.findByValue(c.getInt(3)));
        contact.setPhotoUrl(c.getString(4));
        contact.setPhotoLastUpdated(c.getLong(5));
        ChatParticipant p = new ChatParticipant(contact);
        p.identityId = c.getLong(0);
        p.userId = c.getInt(6);
        p.inSameBusiness = c.getInt(7) != 0;
        p.flagged = c.getInt(8) != 0;
        return p;
    }

    private Participant2 readParticipant2(Cursor c) {
        // Takes the identity id, user id, name and contact id, in that argument order.
        return new Participant2(c.getLong(0), c.getInt(6), c.getString(2), c.getString(1));
    }

    /** The identities of a thread's participants other than the current user. */
    public List<Message2> getIdentitiesForThread(Context context, long threadId) {
        List<Message2> result = new ArrayList<>();
        // The "user_id IS NULL" branch is needed because "user_id!=?" is not true for a NULL
        // user_id, so identities with no user would otherwise be dropped.
        try (Cursor c = readable().rawQuery("SELECT " + IDENTITY_COLUMNS + " FROM message_thread_participants p JOIN identities i ON i.identity_id=p.participant_id"
                + " WHERE p.message_thread_id=? AND (i.user_id IS NULL OR i.user_id!=?)", args(threadId, account.getUserId()))) {
            while (c.moveToNext()) {
                result.add(readIdentity(c));
            }
        }
        return result;
    }

    public List<Message2> loadThreadMessages(Context context, long threadId) {
        return getIdentitiesForThread(context, threadId);
    }

    public HashMap<Long, List<Message2>> getThreadParticipants(List<Long> threadIds) {
        HashMap<Long, List<Message2>> result = new HashMap<>();
        // A null or empty list returns an empty map without a query, which also avoids an "IN ()"
        // with no markers.
        if (threadIds == null || threadIds.isEmpty()) {
            return result;
        }
        // The selection holds the thread ids first and the user id last, matching the order of the
        // IN markers and the final "?".
        String[] selection = new String[threadIds.size() + 1];
        System.arraycopy(ids(threadIds), 0, selection, 0, threadIds.size());
        selection[threadIds.size()] = String.valueOf(account.getUserId());
        try (Cursor c = readable().rawQuery("SELECT " + IDENTITY_COLUMNS + ", p.message_thread_id FROM message_thread_participants p JOIN identities i ON i.identity_id=p.participant_id"
                + " WHERE p.message_thread_id IN (" + placeholders(threadIds.size()) + ") AND (i.user_id IS NULL OR i.user_id!=?)", selection)) {
            while (c.moveToNext()) {
                // Column 9 is p.message_thread_id, appended after the nine identity columns. A
                // thread with no other participants gets no key in the map.
                long threadId = c.getLong(9);
                List<Message2> list = result.get(threadId);
                if (list == null) {
                    list = new ArrayList<>();
                    result.put(threadId, list);
                }
                list.add(readIdentity(c));
            }
        }
        return result;
    }

    public HashMap<Long, List<Message2>> getMessagesForThreads(List<Long> threadIds) {
        return getThreadParticipants(threadIds);
    }

    public List<Participant2> getThreadParticipants(long threadId) {
        List<Participant2> result = new ArrayList<>();
        try (Cursor c = readable().rawQuery("SELECT " + IDENTITY_COLUMNS + " FROM message_thread_participants p JOIN identities i ON i.identity_id=p.participant_id"
                + " WHERE p.message_thread_id=? AND (i.user_id IS NULL OR i.user_id!=?)", args(threadId, account.getUserId()))) {
            while (c.moveToNext()) {
                result.add(readParticipant2(c));
            }
        }
        return result;
    }

    public Map<Long, List<Participant2>> getParticipantsForThreads(List<Long> threadIds) {
        Map<Long, List<Participant2>> result = new HashMap<>();
        // Runs one query per id. A repeated id only overwrites its own key.
        for (Long threadId : threadIds) {
            result.put(threadId, getThreadParticipants(threadId));
        }
        return result;
    }

    /** The contacts a pending thread is addressed to. */
    public List<Participant2> getPendingThreadParticipants(Context context, long outboundThreadId) {
        List<Participant2> result = new ArrayList<>();
        for (ChatParticipant p : loadOutboundParticipants(outboundThreadId)) {
            // loadOutboundParticipants sets only the contact, so the identity and user ids here
            // are the defaults of a new ChatParticipant.
            result.add(new Participant2(p.identityId, p.userId, p.contact.getName(), p.contact.getId()));
        }
        return result;
    }

    /**
     * Fills persons with the thread's participants other than the current user; returns whether
     * the user can still send, i.e. is a participant of the thread.
     */
    public boolean loadParticipants(long threadId, List<ChatParticipant> persons) {
        boolean selfIsParticipant = false;
        // Unlike the other participant queries this one keeps the current user's row, so the loop
        // can detect it.
        try (Cursor c = readable().rawQuery("SELECT " + IDENTITY_COLUMNS + " FROM message_thread_participants p JOIN identities i ON i.identity_id=p.participant_id"
                + " WHERE p.message_thread_id=?", args(threadId))) {
            while (c.moveToNext()) {
                // A NULL user_id reads as 0. Such an identity therefore goes into persons unless
                // the account's user id is 0.
                if (c.getInt(6) == account.getUserId()) {
                    selfIsParticipant = true;
                } else {
                    persons.add(readParticipant(c));
                }
            }
        }
        return selfIsParticipant;
    }

    public ArrayList<ChatParticipant> loadOutboundParticipants(long outboundThreadId) {
        ArrayList<ChatParticipant> result = new ArrayList<>();
        // Pending threads have no identities yet. Their participants are built only from the
        // stored contact fields.
        try (Cursor c = readable().rawQuery("SELECT contact_id, name, contact_type, photo_url FROM outbound_thread_contacts WHERE outbound_thread_id=?", args(outboundThreadId))) {
            while (c.moveToNext()) {
                Contact2 contact = new Contact2();
                contact.setId(c.getString(0));
                contact.setName(c.getString(1));
                contact.setType(ContactType.findByValue(c.getInt(2)));
                contact.setPhotoUrl(c.getString(3));
                result.add(new ChatParticipant(contact));
            }
        }
        return result;
    }

    public List<Message2> getMessages(Context context, long threadId) {
        return getIdentitiesForThread(context, threadId);
    }

    /** The contacts of a pending thread, as identity rows. */
    public List<Message2> getOutboundMessages(long outboundThreadId) {
        List<Message2> result = new ArrayList<>();
        for (ChatParticipant p : loadOutboundParticipants(outboundThreadId)) {
            Message2 m = new Message2(account);
            m.identifier = p.contact.getId();
            m.displayName = p.contact.getName();
            // A contact with no type is stored with type value 0.
            m.typeValue = p.contact.getType() != null ? p.contact.getType().getValue() : 0;
            m.photoUrl = p.contact.getPhotoUrl();
            result.add(m);
        }
        return result;
    }

    public List<ChatParticipant> getParticipants(List<Message2> messages) {
        List<ChatParticipant> result = new ArrayList<>();
        // A null list gives an empty list.
        if (messages != null) {
            for (Message2 m : messages) {
                result.add(m.toParticipant());
            }
        }
        return result;
    }

    /** The participants that are contacts rather than other users of the service. */
    public List<ChatParticipant> getContacts(List<Message2> messages) {
        List<ChatParticipant> result = new ArrayList<>();
        if (messages != null) {
            for (Message2 m : messages) {
                // Skips entries whose typeValue equals the ContactType constant compared here. A
                // null list gives an empty result.
                if (m.typeValue != ContactType.EVERNOTE.getValue()) {
                    result.add(m.toParticipant());
                }
            }
        }
        return result;
    }

    public List<ChatParticipant> recipientsToParticipants(List<RecipientItem> recipients) {
        List<ChatParticipant> result = new ArrayList<>();
        if (recipients != null) {
            for (RecipientItem item : recipients) {
                // Only the contact is set. The identity id stays at its default, so
                // addParticipantsToThread has to look it up by contact id and type.
                Contact2 contact = new Contact2();
                contact.setName(item.displayName);
                contact.setId(item.recipientId);
                contact.setType(item.service);
                contact.setPhotoUrl(item.avatarUrl);
                result.add(new ChatParticipant(contact));
            }
        }
        return result;
    }

    /** Adds the participants that have a known identity to the thread's participant list. */
    public void addParticipantsToThread(long threadId, List<ChatParticipant> participants) {
        SQLiteDatabase db = writable();
        for (ChatParticipant p : participants) {
            long identityId = p.identityId;
            // A participant without an identity id is looked up by contact id and type. One with
            // no match, or with no contact or type, is skipped without an error.
            if (identityId <= 0 && p.contact != null && p.contact.getType() != null) {
                try (Cursor c = db.rawQuery("SELECT identity_id FROM identities WHERE contact_id=? AND contact_type=?",
                        args(p.contact.getId(), p.contact.getType().getValue()))) {
                    if (c.moveToFirst()) {
                        identityId = c.getLong(0);
                    }
                }
            }
            if (identityId > 0) {
                ContentValues values = new ContentValues();
                values.put("message_thread_id", threadId);
                values.put("participant_id", identityId);
                // With CONFLICT_IGNORE, a row that would break a table constraint is skipped
                // rather than failing the whole loop.
                db.insertWithOnConflict("message_thread_participants", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
        // The cached thread holds a participant id list, so it must be re-read after participants
        // are added.
        invalidateThread(threadId);
    }

    /**
     * Finds the thread whose other participants are exactly the given ones, and the pending
     * thread addressed to exactly them; -1 where there is none.
     */
    public FindThreadTask.FindResult findThread(List<ChatParticipant> participants) {
        Set<String> wanted = participantKeys(participants);
        // Matches come back highest thread id first, so the first match is the newest matching
        // thread.
        List<Long> matches = matchThreads(participants);
        long threadId = matches.isEmpty() ? -1 : matches.get(0);
        long linkedThreadId = -1;
        Map<Long, Set<String>> outbound = new LinkedHashMap<>();
        // Collects the contact keys of every pending thread, highest id first. The LinkedHashMap
        // keeps that order, so the loop below picks the newest matching pending thread.
        try (Cursor c = readable().rawQuery("SELECT outbound_thread_id, contact_id, contact_type FROM outbound_thread_contacts ORDER BY outbound_thread_id DESC", null)) {
            while (c.moveToNext()) {
                Set<String> set = outbound.get(c.getLong(0));
                if (set == null) {
                    set = new HashSet<>();
                    outbound.put(c.getLong(0), set);
                }
                set.add(c.getString(1) + "/" + c.getInt(2));
            }
        }
        for (Map.Entry<Long, Set<String>> e : outbound.entrySet()) {
            // Set equality ignores order and duplicates. For example, wanted {"u1/2", "u2/2"}
            // matches a pending thread with those two contacts in either order, but not one that
            // also has "u3/2".
            if (e.getValue().equals(wanted)) {
                linkedThreadId = e.getKey();
                break;
            }
        }
        return new FindThreadTask.FindResult(threadId, linkedThreadId);
    }

    /** Every thread whose other participants are exactly the given ones, newest first. */
    public List<Long> matchThreads(List<ChatParticipant> participants) {
        Set<String> wanted = participantKeys(participants);
        // Every thread gets an entry before the self filter runs. A thread whose only participant
        // is the user therefore has an empty set and matches an empty participant list.
        Map<Long, Set<String>> threads = new LinkedHashMap<>();
        try (Cursor c = readable().rawQuery("SELECT p.message_thread_id, i.contact_id, i.contact_type, i.user_id FROM message_thread_participants p"
                + " JOIN identities i ON i.identity_id=p.participant_id ORDER BY p.message_thread_id DESC", null)) {
            while (c.moveToNext()) {
                Set<String> set = threads.get(c.getLong(0));
                if (set == null) {
                    set = new HashSet<>();
                    threads.put(c.getLong(0), set);
                }
                // The current user is left out of each thread's key set so it can be compared with
                // a list of the other participants. A NULL user_id reads as 0.
                if (c.getInt(3) != account.getUserId()) {
                    set.add(c.getString(1) + "/" + c.getInt(2));
                }
            }
        }
        List<Long> result = new ArrayList<>();
        for (Map.Entry<Long, Set<String>> e : threads.entrySet()) {
            if (e.getValue().equals(wanted)) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    /**
     * Readdresses a pending thread that failed on invalid contacts: its contacts become the given
     * ones and its fail state is cleared, so the next sync sends it again.
     */
    public void replaceOutboundContacts(long outboundThreadId, List<Contact2> contacts) {
        SQLiteDatabase db = writable();
        String[] id = args(outboundThreadId);
        // The delete, the inserts and the fail-state reset commit together. A failure part-way
        // rolls back and leaves the old contacts and fail state in place.
        db.beginTransaction();
        try {
            db.delete("outbound_thread_contacts", "outbound_thread_id=?", id);
            for (Contact2 contact : contacts) {
                ContentValues values = new ContentValues();
                values.put("outbound_thread_id", outboundThreadId);
                values.put("contact_id", contact.getId());
                values.put("name", contact.getName());
                // A contact with no type is stored as 0, the same value key() uses, so findThread
                // can still match it.
                values.put("contact_type", contact.getType() != null ? contact.getType().getValue() : 0);
                values.put("photo_url", contact.getPhotoUrl());
                db.insert("outbound_thread_contacts", null, values);
            }
            ContentValues state = new ContentValues();
            state.put("fail_type", ThreadFailState.NONE.getValue());
            db.update("outbound_message_threads", state, "id=?", id);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static Set<String> participantKeys(List<ChatParticipant> participants) {
        Set<String> wanted = new HashSet<>();
        // Participants with the same contact id and type collapse into one key.
        for (ChatParticipant p : participants) {
            wanted.add(key(p.contact));
        }
        return wanted;
    }

    private static String key(Contact2 contact) {
        // Builds the key as "contactId/typeValue". For example, id "u1" with type value 2 gives
        // "u1/2". A null type gives "/0", and a null id gives the text "null".
        return contact.getId() + "/" + (contact.getType() != null ? contact.getType().getValue() : 0);
    }

    /** For one recipient: minId is its thread (-1 if none), maxId its pending thread (-1 if none). */
    public IdRange getIdRange(Contact2 recipient) {
        // Looks up a one-person list: the found thread id goes into minId and the pending thread
        // id into maxId, each -1 when there is none.
        FindThreadTask.FindResult found = findThread(Collections.singletonList(new ChatParticipant(recipient)));
        return new IdRange(found.threadId, found.linkedThreadId);
    }

    /** Whether the thread can take outbound messages: it exists or has a pending thread. */
    public boolean canSendOutbound(long threadId, long outboundThreadId) {
        // A pending thread id of 0 or more is enough, with no query. Otherwise the thread id must
        // be 0 or more and the user must still be among its participants. The participant list
        // itself is discarded.
        if (outboundThreadId >= 0) {
            return true;
        }
        List<ChatParticipant> persons = new ArrayList<>();
        return threadId >= 0 && loadParticipants(threadId, persons);
    }

    // ---- messages ----

    public List<ThreadMessage> getMessagesForThread(long threadId) {
        List<ThreadMessage> result = new ArrayList<>();
        // Unlike loadMessages, this returns every stored message of the thread, including those
        // below the deleted marker.
        try (Cursor c = readable().rawQuery("SELECT message_id, sender_id, sent_at, message_body FROM messages WHERE message_thread_id=? ORDER BY sent_at", args(threadId))) {
            while (c.moveToNext()) {
                result.add(new ThreadMessage(c.getLong(0), threadId, c.getInt(1), c.getLong(2), c.getString(3)));
            }
        }
        return result;
    }

    /**
     * The thread's messages and changes as adapter items; note attachments go into attachedNotes
     * and the participants into participantSet.
     */
    public ArrayList<AdapterItem> loadMessages(long threadId, Set<Attachment2> attachedNotes, Set<ChatParticipant> participantSet) {
        ArrayList<AdapterItem> items = new ArrayList<>();
        SQLiteDatabase db = readable();
        // Only ids above the larger of the server and local deleted markers are kept. For example,
        // with server 40 and local 55, messages 56 and up remain. The outer IFNULL treats a
        // missing thread row as 0, so all messages show.
        try (Cursor c = db.rawQuery("SELECT message_id, sender_id, sent_at, message_body, reshare_message, event_id FROM messages WHERE message_thread_id=? AND message_id>"
                + "IFNULL((SELECT MAX(IFNULL(max_deleted_message_id, 0), IFNULL(local_max_deleted_message_id, 0)) FROM message_threads WHERE message_thread_id=?), 0) ORDER BY sent_at",
                args(threadId, threadId))) {
            while (c.moveToNext()) {
                app.message.Message2 message = new app.message.Message2();
                message.setId(c.getLong(0));
                message.setMessageThreadId(threadId);
                message.setSenderId(c.getInt(1));
                message.setSentAt(c.getLong(2));
                message.setBody(c.getString(3));
                message.setReshareMessage(c.getInt(4) != 0);
                message.setEventId(c.getLong(5));
                // Runs one attachment query per message, in the stored ordering.
                List<Attachment2> attachments = readAttachments(db, "SELECT guid, shard_id, type, title, snippet, note_store_url, user_id, web_prefix_url FROM message_attachments"
                        + " WHERE message_id=? AND message_thread_id=? ORDER BY ordering", args(message.getId(), threadId));
                // A message without attachments keeps its attachment list unset rather than empty.
                if (!attachments.isEmpty()) {
                    message.setAttachments(attachments);
                }
                items.add(new AdapterItem(message));
            }
        }
        // Changes are appended after all messages and are not filtered by the deleted marker.
        // buildAdapterItems is what interleaves the two by sorting.
        try (Cursor c = db.rawQuery("SELECT id, change_type, changed_by_user_id, changed_at, event_id, string_value FROM message_thread_changes WHERE message_thread_id=? ORDER BY changed_at",
                args(threadId))) {
            while (c.moveToNext()) {
                MessageChange change = new MessageChange();
                change.setId(c.getLong(0));
                change.setChangeType(ChangeType.findByValue(c.getInt(1)));
                change.setChangedByUserId(c.getInt(2));
                change.setChangedAt(c.getLong(3));
                change.setEventId(c.getLong(4));
                change.setMessageThreadId(threadId);
                change.setStringValue(c.getString(5));
                items.add(new AdapterItem(change));
            }
        }
        if (attachedNotes != null) {
            // This query has no message-id filter, so notes from messages below the deleted marker
            // are collected too.
            attachedNotes.addAll(readAttachments(db, "SELECT guid, shard_id, type, title, snippet, note_store_url, user_id, web_prefix_url FROM message_attachments"
                    + " WHERE message_thread_id=? AND type=?", args(threadId, AttachmentType.NOTE.getValue())));
        }
        if (participantSet != null) {
            List<ChatParticipant> persons = new ArrayList<>();
            // The boolean result is ignored here, and only the other participants are added.
            loadParticipants(threadId, persons);
            participantSet.addAll(persons);
        }
        return items;
    }

    /**
     * The SQL must select eight columns in this order: guid, shard, type, title, snippet, note
     * store URL, user id, web prefix. Callers select NULL for a column their table lacks, which
     * getString returns as null.
     */
    private static List<Attachment2> readAttachments(SQLiteDatabase db, String sql, String[] selectionArgs) {
        List<Attachment2> result = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, selectionArgs)) {
            while (c.moveToNext()) {
                Attachment2 a = new Attachment2();
                a.setGuid(c.getString(0));
                a.setShardId(c.getString(1));
                a.setType(AttachmentType.findByValue(c.getInt(2)));
                a.setTitle(c.getString(3));
                a.setSnippet(c.getString(4));
                a.setNoteStoreUrl(c.getString(5));
                a.setUserId(c.getInt(6));
                a.setWebApiUrlPrefix(c.getString(7));
                result.add(a);
            }
        }
        return result;
    }

    /** Messages not yet sent for the pending thread or the thread, oldest first. */
    public ArrayList<PendingMessage> loadPendingMessages(long outboundThreadId, long threadId, Set<Attachment2> attachedNotes) {
        ArrayList<PendingMessage> result = new ArrayList<>();
        SQLiteDatabase db = readable();
        // A pending thread id of 0 or more selects that pending thread's queue. Otherwise the
        // queue addressed to the existing thread is used.
        String where = outboundThreadId >= 0 ? "outbound_message_thread_id=?" : "destination_message_thread_id=?";
        try (Cursor c = db.rawQuery("SELECT id, sent_at, message_body, send_attempt_count, fail_type, reshare_message FROM outbound_messages WHERE "
                + where + " ORDER BY sent_at", args(outboundThreadId >= 0 ? outboundThreadId : threadId))) {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                app.message.Message2 source = new app.message.Message2();
                source.setSentAt(c.getLong(1));
                source.setBody(c.getString(2));
                // Queued messages are always written as sent by the current user.
                source.setSenderId(account.getUserId());
                source.setReshareMessage(c.getInt(5) != 0);
                // The thread id is set only when a thread exists, so messages of a pending thread
                // carry none.
                if (threadId >= 0) {
                    source.setMessageThreadId(threadId);
                }
                // The outbound attachment table has no note store or web prefix columns. The two
                // NULLs keep the column positions that readAttachments expects.
                List<Attachment2> attachments = readAttachments(db, "SELECT guid, shard_id, type, title, snippet, NULL, user_id, NULL FROM outbound_message_attachments"
                        + " WHERE outbound_message_id=? ORDER BY ordering", args(id));
                if (!attachments.isEmpty()) {
                    source.setAttachments(attachments);
                    if (attachedNotes != null) {
                        for (Attachment2 a : attachments) {
                            if (a.getType() == AttachmentType.NOTE) {
                                attachedNotes.add(a);
                            }
                        }
                    }
                }
                // An unknown fail code maps to null, which is stored as NONE.
                SendFailType failType = SendFailType.Companion.findByValue(c.getInt(4));
                result.add(new PendingMessage(source, id, c.getInt(3), failType != null ? failType : SendFailType.NONE));
            }
        }
        return result;
    }

    /** Sorts the items and splits them into groups of items sent close together. */
    public List<MessageGroup> buildAdapterItems(List<AdapterItem> items) {
        // Sorts a copy using AdapterItem's natural order, so the caller's list is left untouched.
        List<AdapterItem> sorted = new ArrayList<>(items);
        Collections.sort(sorted);
        List<MessageGroup> groups = new ArrayList<>();
        MessageGroup group = null;
        AdapterItem previous = null;
        for (AdapterItem item : sorted) {
            // Each item is compared with the previous item, not with the group's first. Items at
            // 12:00, 12:04 and 12:08 therefore form one group, even though the first and last are
            // eight minutes apart.
            if (group == null || !areInSameGroup(previous, item)) {
                // The group's timestamp is the sent time of its first item.
                group = new MessageGroup(item.getSentAt());
                groups.add(group);
            }
            group.items.add(item);
            previous = item;
        }
        return groups;
    }

    public long getLatestMessageTime() {
        // An aggregate always returns one row. With no messages from others MAX is NULL, which
        // getLong reads as 0.
        try (Cursor c = readable().rawQuery("SELECT MAX(sent_at) FROM messages WHERE sender_id!=?", args(account.getUserId()))) {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        }
    }

    /**
     * The LEFT JOIN gives one row per matching identity. A sender with several identity rows
     * duplicates the message, and one with none gets NULL name, email and photo.
     */
    private static final String MESSAGE_INFO_QUERY = "SELECT m.message_id, m.message_thread_id, m.sender_id, m.sent_at, m.message_body, i.name, i.contact_id, i.photo_url"
            + " FROM messages m LEFT JOIN identities i ON i.user_id=m.sender_id";

    private List<MessageInfo> readMessageInfos(String sql, String[] selectionArgs) {
        List<MessageInfo> result = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        try (Cursor c = readable().rawQuery(sql, selectionArgs)) {
            while (c.moveToNext()) {
                MessageInfo info = new MessageInfo();
                info.messageId = c.getLong(0);
                // Keeps only the first row seen for each message id, which absorbs the duplicates
                // the identity join can produce.
                if (!seen.add(info.messageId)) {
                    continue;
                }
                info.threadId = c.getLong(1);
                info.senderId = c.getLong(2);
                info.sentAt = c.getLong(3);
                info.body = c.getString(4);
                info.senderName = c.getString(5);
                info.senderEmail = c.getString(6);
                info.senderPhotoUrl = c.getString(7);
                result.add(info);
            }
        }
        return result;
    }

    /** Messages from others sent after the given time, newest first. */
    public List<MessageInfo> getMessagesSince(long time) {
        // The time bound is strict, so a message sent exactly at the given time is excluded.
        return readMessageInfos(MESSAGE_INFO_QUERY + " WHERE m.sender_id!=? AND m.sent_at>? ORDER BY m.sent_at DESC",
                args(account.getUserId(), time));
    }

    /** Unread messages from others sent after the given time, newest first. */
    public List<MessageInfo> getUnreadMessages(long since) {
        // The joined thread row supplies the read pointers. Only messages past the larger of the
        // server and local pointer, and newer than the given time, are kept.
        return readMessageInfos(MESSAGE_INFO_QUERY + " JOIN message_threads t ON t.message_thread_id=m.message_thread_id"
                        + " WHERE m.sender_id!=? AND m.sent_at>? AND m.message_id>MAX(IFNULL(t.last_read_message_id, 0), IFNULL(t.local_last_read_message_id, 0))"
                        + " ORDER BY m.sent_at DESC",
                args(account.getUserId(), since));
    }

    /** Outbound messages that failed to send. */
    public List<FailedMessage> getFailedMessages() {
        List<FailedMessage> result = new ArrayList<>();
        try (Cursor c = readable().rawQuery("SELECT id, destination_message_thread_id, outbound_message_thread_id, sent_at, message_body FROM outbound_messages"
                + " WHERE fail_type!=0 ORDER BY sent_at DESC", null)) {
            while (c.moveToNext()) {
                FailedMessage m = new FailedMessage();
                m.messageId = c.getLong(0);
                // A message with no destination thread (NULL or at most 0) belongs to a pending
                // thread, and then threadId holds the pending thread's id. For example,
                // destination NULL and outbound 7 give isPendingThread true and threadId 7.
                m.isPendingThread = c.isNull(1) || c.getLong(1) <= 0;
                m.threadId = m.isPendingThread ? c.getLong(2) : c.getLong(1);
                m.sentAt = c.getLong(3);
                m.body = c.getString(4);
                result.add(m);
            }
        }
        return result;
    }

    // ---- attachments ----

    public List<Integer> getAttachmentTypes(long messageId, boolean outbound) {
        List<Integer> result = new ArrayList<>();
        // The outbound flag chooses the table. The message id must belong to that table's id
        // space.
        String sql = outbound ? "SELECT type FROM outbound_message_attachments WHERE outbound_message_id=? ORDER BY ordering"
                : "SELECT type FROM message_attachments WHERE message_id=? ORDER BY ordering";
        try (Cursor c = readable().rawQuery(sql, args(messageId))) {
            while (c.moveToNext()) {
                result.add(c.getInt(0));
            }
        }
        return result;
    }

    public Map<Long, List<Integer>> getAttachmentTypes(List<Long> messageIds) {
        Map<Long, List<Integer>> result = new HashMap<>();
        // Runs one query per id, always against the received-message attachments.
        for (Long id : messageIds) {
            result.put(id, getAttachmentTypes(id, false));
        }
        return result;
    }

    public List<MessageThreadNote> getNotesForThread(long threadId, boolean distinct) {
        List<MessageThreadNote> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Rows come newest message first. With distinct set, the first row per guid (the newest
        // share) is kept and later ones are skipped.
        try (Cursor c = readable().rawQuery("SELECT guid, title, note_store_url, web_prefix_url, shard_id, user_id, message_id FROM message_attachments"
                + " WHERE message_thread_id=? AND type=? ORDER BY message_id DESC", args(threadId, AttachmentType.NOTE.getValue()))) {
            while (c.moveToNext()) {
                String guid = c.getString(0);
                if (distinct && !seen.add(guid)) {
                    continue;
                }
                result.add(new MessageThreadNote(guid, c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5), c.getInt(6)));
            }
        }
        return result;
    }

    public List<MessageThreadNotebook> getNotebooksForThread(long threadId) {
        List<MessageThreadNotebook> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // The LEFT JOIN may yield one row per identity of the owner. The seen set absorbs those
        // duplicates along with repeated shares, keeping the newest.
        try (Cursor c = readable().rawQuery("SELECT a.guid, a.title, a.note_store_url, a.web_prefix_url, a.shard_id, a.user_id, i.name FROM message_attachments a"
                + " LEFT JOIN identities i ON i.user_id=a.user_id WHERE a.message_thread_id=? AND a.type=? ORDER BY a.message_id DESC",
                args(threadId, AttachmentType.NOTEBOOK.getValue()))) {
            while (c.moveToNext()) {
                String guid = c.getString(0);
                if (!seen.add(guid)) {
                    continue;
                }
                // Each kept row calls the notebooks helper once. The notebook counts as business
                // when the helper returns a non-empty linked notebook guid.
                boolean isBusiness = !TextUtils.isEmpty(account.notebooks().getLinkedNotebookGuid(guid));
                result.add(new MessageThreadNotebook(guid, c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5), c.getString(6), isBusiness));
            }
        }
        return result;
    }

    /** Sets an attachment's title (unless it has one), shard, note store, web prefix and owner. */
    private void fillAttachment(MessageSyncService.AttachmentInfo info, String title, String shardId,
            String noteStoreUrl, String webPrefixUrl) {
        // A title already set on the info is kept. Shard, note store and web prefix are always
        // overwritten, and the user id is always the current user's, even when the values come
        // from a linked notebook.
        if (!info.isSetTitle()) {
            info.setTitle(title);
        }
        info.setShardId(shardId);
        info.setNoteStoreUrl(noteStoreUrl);
        info.setWebApiUrlPrefix(webPrefixUrl);
        info.setUserId(account.getUserId());
    }

    /** Fills a note attachment from the local note: title, shard and owner. */
    public void attachNote(MessageSyncService.AttachmentInfo info, String noteGuid) {
        SQLiteDatabase db = readable();
        // An own note is tried first and takes its shard and URLs from the account info. Only when
        // none is found is the linked note, joined to its remote notebook, tried. If neither
        // exists, the info is left unchanged.
        try (Cursor c = db.rawQuery("SELECT title FROM notes WHERE guid=?", args(noteGuid))) {
            if (c.moveToFirst()) {
                fillAttachment(info, c.getString(0), account.getInfo().getShardId(),
                        account.getInfo().getNoteStoreUrl(), account.getInfo().getWebPrefixUrl());
                return;
            }
        }
        try (Cursor c = db.rawQuery("SELECT n.title, l.shard_id, l.notestore_url, l.web_prefix_url FROM linked_notes n"
                + " JOIN remote_notebooks l ON l.guid=n.linked_notebook_guid WHERE n.guid=?", args(noteGuid))) {
            if (c.moveToFirst()) {
                fillAttachment(info, c.getString(0), c.getString(1), c.getString(2), c.getString(3));
            }
        }
    }

    /** Fills a notebook attachment from the local notebook or the joined linked notebook. */
    public void attachNotebook(MessageSyncService.AttachmentInfo info, String notebookGuid) {
        SQLiteDatabase db = readable();
        try (Cursor c = db.rawQuery("SELECT name FROM notebooks WHERE guid=?", args(notebookGuid))) {
            if (c.moveToFirst()) {
                fillAttachment(info, c.getString(0), account.getInfo().getShardId(),
                        account.getInfo().getNoteStoreUrl(), account.getInfo().getWebPrefixUrl());
                return;
            }
        }
        // A remote notebook can match either by notebook_guid or by its own guid.
        try (Cursor c = db.rawQuery("SELECT share_name, shard_id, notestore_url, web_prefix_url FROM remote_notebooks WHERE notebook_guid=? OR guid=?",
                args(notebookGuid, notebookGuid))) {
            if (c.moveToFirst()) {
                fillAttachment(info, c.getString(0), c.getString(1), c.getString(2), c.getString(3));
            }
        }
    }

    public void fillNoteAttachment(MessageSyncService.AttachmentInfo info, String noteGuid) {
        attachNote(info, noteGuid);
    }

    public void fillNotebookAttachment(MessageSyncService.AttachmentInfo info, String notebookGuid) {
        attachNotebook(info, notebookGuid);
    }

    /** Stores a shared note as an attachment of the outbound queue's latest message. */
    public void saveAttachment(Attachment2 attachment, String guid) {
        MessageSyncService.AttachmentInfo info = new MessageSyncService.AttachmentInfo();
        info.setGuid(guid);
        info.setType(attachment.getType());
        info.setTitle(attachment.getTitle());
        // Any type other than NOTEBOOK, including null, is filled as a note. The lookup uses the
        // guid argument rather than the attachment's own guid.
        if (attachment.getType() == AttachmentType.NOTEBOOK) {
            attachNotebook(info, guid);
        } else {
            attachNote(info, guid);
        }
        // Nothing is written to the database here. The looked-up shard, note store and web prefix
        // are copied back onto the given attachment. The title on the attachment is not changed,
        // and the user id is copied only when the info has one.
        attachment.setShardId(info.getShardId());
        attachment.setNoteStoreUrl(info.getNoteStoreUrl());
        attachment.setWebApiUrlPrefix(info.getWebApiUrlPrefix());
        if (info.isSetUserId()) {
            attachment.setUserId(info.getUserId());
        }
    }

    /** The note and notebook attachments last shared into a thread, for a reshare. */
    public List<Attachment2> getAttachments(long threadId) {
        // The subquery picks the highest message id in the thread that has any attachment, and all
        // attachments of that one message are returned in order. A thread without attachments
        // gives an empty list.
        return readAttachments(readable(), "SELECT a.guid, a.shard_id, a.type, a.title, a.snippet, a.note_store_url, a.user_id, a.web_prefix_url FROM message_attachments a"
                + " WHERE a.message_thread_id=? AND a.message_id=(SELECT MAX(message_id) FROM message_attachments WHERE message_thread_id=?) ORDER BY a.ordering",
                args(threadId, threadId));
    }

    public Set<Long> getDestinationIdentityIds(long threadId) {
        Set<Long> result = new HashSet<>();
        // Returns the identity ids that prepareReshare recorded for the thread, or an empty set
        // when none are recorded.
        try (Cursor c = readable().rawQuery("SELECT identity_id FROM outbound_reshare_recipients WHERE thread_id=?", args(threadId))) {
            while (c.moveToNext()) {
                result.add(c.getLong(0));
            }
        }
        return result;
    }

    /** Before a reshare is sent: the thread's current participants become the reshare recipients. */
    public void prepareReshare(Context context, long threadId) {
        SQLiteDatabase db = writable();
        // Earlier recipient rows for the thread are removed first, so repeated calls leave a
        // single set that matches the current participants other than the user.
        db.delete("outbound_reshare_recipients", "thread_id=?", args(threadId));
        try (Cursor c = db.rawQuery("SELECT " + IDENTITY_COLUMNS + " FROM message_thread_participants p JOIN identities i ON i.identity_id=p.participant_id"
                + " WHERE p.message_thread_id=? AND (i.user_id IS NULL OR i.user_id!=?)", args(threadId, account.getUserId()))) {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("thread_id", threadId);
                values.put("identity_id", c.getLong(0));
                values.put("contact_id", c.getString(1));
                values.put("name", c.getString(2));
                values.put("contact_type", c.getInt(3));
                values.put("photo_url", c.getString(4));
                db.insert("outbound_reshare_recipients", null, values);
            }
        }
    }

    /** After a reshare was sent, its recipients are no longer kept. */
    public void completeReshare(long threadId) {
        writable().delete("outbound_reshare_recipients", "thread_id=?", args(threadId));
        // The cache entry is dropped along with the rows, so the next getThread reads the thread
        // again.
        invalidateThread(threadId);
    }

    /**
     * Whether the current user may share the note or notebook: it must be the user's own or, for
     * a linked one, shared with full rights. email names the owner for the refusal text.
     */
    public AccessCheck checkAccess(AttachmentType type, String guid, String body) {
        AccessCheck result = new AccessCheck();
        // Without a guid or type there is nothing to check, so sharing is allowed.
        if (guid == null || type == null) {
            result.allowed = true;
            return result;
        }
        SQLiteDatabase db = readable();
        String own = type == AttachmentType.NOTEBOOK ? "SELECT 1 FROM notebooks WHERE guid=?" : "SELECT 1 FROM notes WHERE guid=?";
        // An item that exists in the user's own notes or notebooks may always be shared.
        try (Cursor c = db.rawQuery(own, args(guid))) {
            if (c.moveToFirst()) {
                result.allowed = true;
                return result;
            }
        }
        String linked = type == AttachmentType.NOTEBOOK
                ? "SELECT user_name, permissions FROM remote_notebooks WHERE notebook_guid=? OR guid=?"
                : "SELECT l.user_name, l.permissions FROM linked_notes n JOIN remote_notebooks l ON l.guid=n.linked_notebook_guid WHERE n.guid=? OR n.guid=?";
        try (Cursor c = db.rawQuery(linked, args(guid, guid))) {
            if (c.moveToFirst()) {
                result.email = c.getString(0);
                // For a linked item, the owner's user_name is kept for the refusal text, and
                // sharing is allowed only when the permissions value is 0. An item found in
                // neither place falls through and is allowed.
                result.allowed = c.getInt(1) == 0;
                return result;
            }
        }
        result.allowed = true;
        return result;
    }

    /** The participants that are neither the owner nor have the item shared with them already. */
    public List<ChatParticipant> getParticipantsWithoutAccess(List<ChatParticipant> participants, String guid, AttachmentType type, String ownerEmail) {
        List<ChatParticipant> result = new ArrayList<>();
        for (ChatParticipant p : participants) {
            String id = p.contact != null ? p.contact.getId() : null;
            // The owner is skipped by a case-insensitive comparison of contact id and email.
            if (id != null && id.equalsIgnoreCase(ownerEmail)) {
                continue;
            }
            boolean shared = false;
            // Runs one query per participant. The participant counts as already having the item
            // when the guid was attached in any thread they take part in.
            try (Cursor c = readable().rawQuery("SELECT 1 FROM message_attachments a JOIN message_thread_participants p ON p.message_thread_id=a.message_thread_id"
                    + " JOIN identities i ON i.identity_id=p.participant_id WHERE a.guid=? AND i.contact_id=? LIMIT 1", args(guid, id))) {
                shared = c.moveToFirst();
            }
            if (!shared) {
                result.add(p);
            }
        }
        return result;
    }

    // ---- shared with me ----

    /** Notes and notebooks that others shared with the user, filtered and sorted for the list. */
    public List<SharedWithMeItem> getSharedWithMeItems(String filterText, MessageAttachmentGroupOrder order, int senderId, AttachmentType attachType) {
        List<String> selection = new ArrayList<>();
        // The joined column is computed per row. For a note it tells whether the guid exists among
        // own or linked notes. For any other type it tells whether the guid exists as a remote
        // notebook (by notebook_guid) or as an own notebook.
        StringBuilder sql = new StringBuilder("SELECT a.guid, a.title, a.note_store_url, a.web_prefix_url, a.shard_id, a.user_id, a.message_thread_id,"
                + " i.name, i.contact_id, i.photo_url, i.contact_type, MAX(m.sent_at) AS shared_at, a.type,"
                + " (CASE WHEN a.type=" + AttachmentType.NOTE.getValue() + " THEN EXISTS (SELECT 1 FROM notes WHERE guid=a.guid) OR EXISTS (SELECT 1 FROM linked_notes WHERE guid=a.guid)"
                + " ELSE EXISTS (SELECT 1 FROM remote_notebooks WHERE notebook_guid=a.guid) OR EXISTS (SELECT 1 FROM notebooks WHERE guid=a.guid) END) AS joined"
                + " FROM message_attachments a JOIN messages m ON m.message_id=a.message_id AND m.message_thread_id=a.message_thread_id"
                + " LEFT JOIN identities i ON i.user_id=m.sender_id WHERE m.sender_id!=?");
        selection.add(String.valueOf(account.getUserId()));
        if (!TextUtils.isEmpty(filterText)) {
            sql.append(" AND a.title LIKE ?");
            selection.add("%" + filterText + "%");
        }
        // A sender id of -1 means no sender filter, and a null type means both notes and
        // notebooks.
        if (senderId != -1) {
            sql.append(" AND m.sender_id=?");
            selection.add(String.valueOf(senderId));
        }
        if (attachType != null) {
            sql.append(" AND a.type=?");
            selection.add(String.valueOf(attachType.getValue()));
        }
        // GROUP BY guid collapses repeated shares of one item into a single row, and shared_at
        // becomes its latest share time.
        sql.append(" GROUP BY a.guid ORDER BY ");
        // The default order is date shared, newest first, and reverse flips each order. For
        // example, TITLE gives "a.title COLLATE NOCASE ASC", and reversed gives DESC. USER sorts
        // by name and then by newest share within each name.
        MessageAttachmentGroup.SortOrder sortOrder = order != null ? order.getOrderType() : MessageAttachmentGroup.SortOrder.DATE_SHARED;
        String direction = order != null && order.getReverse() ? " ASC" : " DESC";
        if (sortOrder == MessageAttachmentGroup.SortOrder.TITLE) {
            sql.append("a.title COLLATE NOCASE").append(order != null && order.getReverse() ? " DESC" : " ASC");
        } else if (sortOrder == MessageAttachmentGroup.SortOrder.USER) {
            sql.append("i.name COLLATE NOCASE").append(order != null && order.getReverse() ? " DESC" : " ASC").append(", shared_at DESC");
        } else {
            sql.append("shared_at").append(direction);
        }
        List<SharedWithMeItem> result = new ArrayList<>();
        try (Cursor c = readable().rawQuery(sql.toString(), selection.toArray(new String[0]))) {
            while (c.moveToNext()) {
                // A null title becomes "". A NULL contact type gives a null ContactType. Column 13
                // is the joined flag and column 12 the attachment type.
                result.add(new SharedWithMeItem(c.getString(0), c.getString(1) != null ? c.getString(1) : "", c.getString(2), c.getString(3), c.getString(4),
                        c.getInt(5), c.getLong(6), c.getString(7), c.getString(8), c.getString(9),
                        c.isNull(10) ? null : ContactType.findByValue(c.getInt(10)), c.getLong(11), c.getInt(13) != 0,
                        AttachmentType.findByValue(c.getInt(12))));
            }
        }
        return result;
    }

    private Observable<AttachmentSender> senders(int limit) {
        // fromCallable defers the query until subscription, so it runs on whatever scheduler the
        // subscriber uses. flatMapIterable then emits each sender separately.
        return Observable.fromCallable(() -> {
            List<AttachmentSender> result = new ArrayList<>();
            String sql = "SELECT m.sender_id, i.photo_url, i.name, MAX(m.sent_at) AS last_sent FROM message_attachments a"
                    + " JOIN messages m ON m.message_id=a.message_id AND m.message_thread_id=a.message_thread_id"
                    + " LEFT JOIN identities i ON i.user_id=m.sender_id WHERE m.sender_id!=? GROUP BY m.sender_id ORDER BY last_sent DESC"
                    + (limit > 0 ? " LIMIT " + limit : "");
            try (Cursor c = readable().rawQuery(sql, args(account.getUserId()))) {
                while (c.moveToNext()) {
                    result.add(new AttachmentSender(c.getInt(0), c.getString(1), c.getString(2), c.getLong(3)));
                }
            }
            return result;
        }).flatMapIterable(list -> list);
    }

    /** Everyone who shared a note or notebook with the user, latest first. */
    public Observable<AttachmentSender> attachmentSenders() {
        return senders(0);
    }

    public Observable<AttachmentSender> previewAttachmentSenders(int count) {
        return senders(count);
    }

    // ---- opening shared items ----

    private boolean startOnUi(final Context context, Handler handler, final Intent intent) {
        // A null context or intent returns false and starts nothing.
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The start runs later on the handler's thread. A true result means it was posted, not
        // that the activity opened.
        handler.post(() -> context.startActivity(intent));
        return true;
    }

    /** Opens a shared note if the user has it locally. */
    public boolean viewNote(Activity activity, Handler handler, NoteLinks.NoteLinkInfo info, long threadId, boolean fullScreen) {
        if (info == null || info.noteGuid == null) {
            return false;
        }
        // Only the note guid and the full-screen flag shape the intent. The thread id is not used.
        return startOnUi(activity, handler, account.notes().getViewNoteIntent(info.noteGuid, fullScreen));
    }

    public boolean openNote(Fragment fragment, Handler handler, NoteLinks.NoteLinkInfo info, long threadId, boolean fullScreen) {
        // A detached fragment returns a null activity, which makes startOnUi return false.
        return viewNote(fragment.getActivity(), handler, info, threadId, fullScreen);
    }

    private Intent notebookIntent(String notebookGuid) {
        // A remote notebook matched by notebook_guid opens through its own guid with the linked
        // flag true. Otherwise an own notebook opens with the flag false. When neither is found,
        // null is returned.
        try (Cursor c = readable().rawQuery("SELECT guid FROM remote_notebooks WHERE notebook_guid=?", args(notebookGuid))) {
            if (c.moveToFirst()) {
                return account.notebooks().createNotebookIntent(c.getString(0), true);
            }
        } catch (Exception e) {
            // A failure in the first lookup logs and returns null without trying the own notebook.
            LOGGER.error("notebookIntent: " + e, e);
            return null;
        }
        try (Cursor c = readable().rawQuery("SELECT 1 FROM notebooks WHERE guid=?", args(notebookGuid))) {
            if (c.moveToFirst()) {
                return account.notebooks().createNotebookIntent(notebookGuid, false);
            }
        } catch (Exception e) {
            LOGGER.error("notebookIntent: " + e, e);
        }
        return null;
    }

    /** Opens a shared notebook if the user has joined it or owns it. */
    public boolean viewNotebook(Activity activity, Handler handler, NoteLinks.NoteLinkInfo info, long threadId) {
        if (info == null || info.noteGuid == null) {
            return false;
        }
        // The link's noteGuid field is used as the notebook guid here.
        return startOnUi(activity, handler, notebookIntent(info.noteGuid));
    }

    /** Opens a shared notebook; one that the user has not joined yet is joined first, which then opens it. */
    public boolean openNotebook(Fragment fragment, Handler handler, SharedWithMeItem item, long threadId) {
        Intent intent = notebookIntent(item.getGuid());
        // When no intent exists and the fragment has the right type, a join task is posted
        // instead. Any other fragment falls through, and startOnUi returns false for the null
        // intent.
        if (intent == null && fragment instanceof com.evernote.ui.EvernoteFragment) {
            handler.post(() -> new com.evernote.asynctask.JoinNotebookAsyncTask(account,
                    (com.evernote.ui.EvernoteFragment) fragment, threadId, item.getNoteStoreUrl()).execute(item.getGuid()));
            return true;
        }
        return startOnUi(fragment.getActivity(), handler, intent);
    }

    // ---- nested types ----

    /** A message for notifications: who sent what, when, in which thread. */
    public static class MessageInfo {
        public long messageId;
        public long threadId;
        public long senderId;
        public long sentAt;
        public String body;
        public String senderName;
        /**
         * Filled from the identity's contact id.
         */
        public String senderEmail;
        public String senderPhotoUrl;
    }

    /** An outbound message that failed to send; attachment fields are filled by the loader. */
    public static class FailedMessage {
        public long messageId;
        public long threadId;
        public boolean isPendingThread;
        public long sentAt;
        public String body;
        /**
         * getFailedMessages does not fill these attachment fields, so they keep their defaults
         * until a caller sets them.
         */
        public int attachmentType;
        public String attachmentGuid;
        public String attachmentTitle;
        public String noteGuid;
        public String notebookGuid;
        public String notebookTitle;
        public String notebookDetail;
        public String noteStoreUrl;
        public String shardId;
        public boolean isBusiness;
        public boolean isLinked;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FailedMessage)) return false;
            FailedMessage that = (FailedMessage) o;
            // Only the message id, thread id and pending flag take part, and hashCode uses the
            // same three fields, so two copies of one failed message are equal whatever their
            // attachment fields hold.
            return messageId == that.messageId && threadId == that.threadId && isPendingThread == that.isPendingThread;
        }

        @Override
        public int hashCode() {
            return Objects.hash(messageId, threadId, isPendingThread);
        }
    }

    /** For one recipient: minId its thread id, maxId its pending thread id; -1 where none. */
    public static class IdRange {
        /**
         * The thread id found for the recipient, or -1.
         */
        public final long minId;
        /**
         * The pending thread id found for the recipient, or -1.
         */
        public final long maxId;

        public IdRange(long minId, long maxId) {
            this.minId = minId;
            this.maxId = maxId;
        }
    }

    /** Whether an item may be shared; email names its owner when it may not. */
    public static class AccessCheck {
        /**
         * When false, email holds the owner's user name taken from the linked notebook row.
         */
        public boolean allowed;
        public String email;
    }

    /** Deletes a thread, or a pending thread, with its messages from the local store. */
    public static class DeleteThreadTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final Account account;
        private final long threadId;
        private final boolean pendingThread;

        public DeleteThreadTask(Context context, Account account, long threadId, boolean pendingThread) {
            // Only the application context is kept, so a task that outlives its screen does not
            // hold an Activity.
            this.context = context.getApplicationContext();
            this.account = account;
            this.threadId = threadId;
            this.pendingThread = pendingThread;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Writes through a fresh MessageUtil, whose cache is not the one invalidated at the
            // end.
            SQLiteDatabase db = MessageUtil.forAccount(account).writable();
            db.beginTransaction();
            try {
                String[] id = args(threadId);
                if (pendingThread) {
                    // Child rows go first: attachments of the queued messages are found through a
                    // subselect that still needs the messages, then the messages, the contacts and
                    // finally the pending thread row.
                    db.delete("outbound_message_attachments", "outbound_message_id IN (SELECT id FROM outbound_messages WHERE outbound_message_thread_id=?)", id);
                    db.delete("outbound_messages", "outbound_message_thread_id=?", id);
                    db.delete("outbound_thread_contacts", "outbound_thread_id=?", id);
                    db.delete("outbound_message_threads", "id=?", id);
                } else {
                    // Messages up to the newest are marked deleted locally; the sync sends that on.
                    db.execSQL("UPDATE message_threads SET local_max_deleted_message_id=max_message_id WHERE message_thread_id=?", id);
                    db.delete("messages", "message_thread_id=?", id);
                    db.delete("message_attachments", "message_thread_id=?", id);
                }
                // The marker update and both deletes commit together or not at all.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Runs after the transaction ends, on the instance the account returns, so that
            // instance's next getThread reads the thread again.
            account.getMessageUtil().invalidateThread(threadId);
            return null;
        }
    }
}
