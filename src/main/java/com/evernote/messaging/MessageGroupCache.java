/*
 * Keeps, per user id, the last list of failed messages fetched from the account. Each refresh
 * records whether that list gained entries or changed at all. The flags are static and shared
 * across accounts, so they describe only the most recent refresh.
 */
package com.evernote.messaging;

import android.util.LongSparseArray;

import com.evernote.client.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-account cache of the messages last returned by the message store. Tracks whether a refresh
 * brought new or changed messages. Access goes through the synchronized refresh method.
 */
public class MessageGroupCache {

    public static LongSparseArray<List<MessageUtil.FailedMessage>> messageCache = new LongSparseArray<>();
    public static boolean hasNewMessages = false;
    public static boolean hasChangedMessages = false;
    public static boolean cacheInitialized = false;

    public synchronized static void refreshCache(Account account) {
        // Creates an empty list the first time a user id is seen, so the get calls below never
        // return null.
        if (messageCache.indexOfKey(account.getUserId()) < 0) {
            messageCache.put(account.getUserId(), new ArrayList<>());
        }
        cacheInitialized = true;

        List<MessageUtil.FailedMessage> messages = account.getMessageUtil().getFailedMessages();

        // With no failed messages, the cache counts as changed only if it held entries before, and
        // it is then emptied.
        if (messages == null || messages.isEmpty()) {
            hasChangedMessages = !messageCache.get(account.getUserId()).isEmpty();
            hasNewMessages = false;
            messageCache.get(account.getUserId()).clear();
            return;
        }
        hasNewMessages = false;
        if (!messageCache.get(account.getUserId()).containsAll(messages)) {
            hasNewMessages = true;
        }
        // Example: cache [a,b] and fetched [b,c] makes both flags true. Cache [a,b] and fetched
        // [b,a] makes both false.
        hasChangedMessages = !((messages.size() == messageCache.get(account.getUserId()).size()) && messages.containsAll(messageCache.get(account.getUserId())) && messageCache.get(account.getUserId()).containsAll(messages));

        messageCache.get(account.getUserId()).clear();
        messageCache.get(account.getUserId()).addAll(messages);
    }
}
