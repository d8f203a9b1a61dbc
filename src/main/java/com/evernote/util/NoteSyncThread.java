/*
 * Refreshes message groups and the message list for one account on a separate thread, all while
 * holding MultiUseReceiver.lock so that runs using that lock never overlap. Notifications about
 * pending or failed messages are shown only when a cache was already loaded before this refresh.
 */
package com.evernote.util;

import com.evernote.client.Account;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessageAttachmentLoader;
import com.evernote.messaging.MessageGroupCache;

class NoteSyncThread extends Thread {
    /**
     * The account whose message data is refreshed; it is set once in the constructor.
     */
    final Account account;

    NoteSyncThread(MultiUseReceiver multiUseReceiver, Account account) {
        this.account = account;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        synchronized (MultiUseReceiver.lock) {
            // The flag is read before refreshing, so the first refresh only fills the cache and
            // never shows a notification.
            if (MessageGroupCache.cacheInitialized) {
                MessageGroupCache.refreshCache(this.account);
                if (MessageGroupCache.hasChangedMessages) {
                    try {
                        MessageManager.getInstance().showNotification(this.account, MessageCard2.MessageType.MESSAGE_SEND_PENDING);
                    } catch (Exception e) {
                        MultiUseReceiver.logger.debug("Failed to show notification:" + MessageCard2.MessageType.MESSAGE_SEND_PENDING.name() + "-" + e.toString(), null);
                    }
                }
            } else {
                MessageGroupCache.refreshCache(this.account);
            }
            // Same pattern for the message list: the send-failure notification needs a list loaded
            // earlier and new messages after the refresh.
            if (MessageAttachmentLoader.loaded) {
                MessageAttachmentLoader.refreshMessageList(this.account);
                if (MessageAttachmentLoader.hasNewMessages) {
                    try {
                        MessageManager.getInstance().showNotification(this.account, MessageCard2.MessageType.MESSAGE_SEND_FAIL);
                    } catch (Exception e) {
                        MultiUseReceiver.logger.debug("Failed to show notification:" + MessageCard2.MessageType.MESSAGE_SEND_FAIL.name() + "-" + e.toString(), null);
                    }
                }
            } else {
                MessageAttachmentLoader.refreshMessageList(this.account);
            }
        }
    }
}
