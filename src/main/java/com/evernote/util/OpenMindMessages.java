package com.evernote.util;

import com.evernote.client.Account;
import com.evernote.messages.MessageManager;

/**
 * Brings the in-app messages and cards up to date after a producer changed their states. It only
 * stores and redraws: it asks no producer to update again (a producer calls it from its own
 * updateStatus).
 */
public final class OpenMindMessages {

    private OpenMindMessages() {
    }

    /** Writes the message states that were just changed to storage now. */
    public static void refreshMessages(Account account) {
        MessageManager.getInstance().saveStates();
    }

    /** Tells the screens that show cards to redraw them from the current states. */
    public static void refreshCards(Account account) {
        MessageManager.getInstance().notifyCardsChanged();
    }
}
