package com.evernote.messages;

import android.content.Context;

import com.evernote.client.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is used to define the policies for message cards.
 *
 */
public interface MessageCardPolicy {

    /**
     * Both lists are unmodifiable; calling add or remove on them throws
     * UnsupportedOperationException at runtime.
     */
    List<MessageTrigger> immediateTriggers = Collections.unmodifiableList(new ArrayList<MessageTrigger>() {
        {
            add(MessageTrigger.ACTIVITY_RESULT);
            add(MessageTrigger.OTHER);
            add(MessageTrigger.NOTE_DONE);
            add(MessageTrigger.FROM_WIDGET);
            add(MessageTrigger.MAIN_ACTIVITY);
        }
    });

    /**
     * Every MessageTrigger value appears in exactly one of the two lists; a new trigger needs
     * adding to one of them.
     */
    List<MessageTrigger> delayedTriggers = Collections.unmodifiableList(new ArrayList<MessageTrigger>() {
        {
            add(MessageTrigger.FROM_BACKGROUND);
            add(MessageTrigger.FROM_DEEP_LINK);
            add(MessageTrigger.IN_NOTE);
            add(MessageTrigger.FROM_NOTIFICATIONS);
            add(MessageTrigger.EVERNOTE_OVERVIEW);
            add(MessageTrigger.BEFORE_FLE);
            add(MessageTrigger.AFTER_FLE);
        }
    });

    /**
     * Whether the card can show or not. It should determine if the message meets the criteria for showing.
     */
    boolean wantToShow(Context context, Account account, MessageTrigger trigger);

    /**
     * Keeps status of the card.
     *
     * @param status action performed on the card
     */
    void updateStatus(MessageManager manager, Account account, MessageCard2.CardStatus status, Context context);

    /**
     * Shows the dialog of the card.
     *
     * @return if the card show dialog successfully
     */
    boolean showDialog(Context context, Account account, MessageCard2.CardId event);

    /**
     * Events on which a message card may be shown.
     */
    enum MessageTrigger {
        ACTIVITY_RESULT("activityResult"),
        BEFORE_FLE("beforeFLE"),
        AFTER_FLE("afterFLE"),
        OTHER("other"),
        IN_NOTE("inNote"),
        NOTE_DONE("afterNote"),
        /**
         * FROM_BACKGROUND's name is "immediately" although it sits in delayedTriggers.
         */
        FROM_BACKGROUND("immediately"),
        FROM_DEEP_LINK("fromDeeplink"),
        FROM_NOTIFICATIONS("fromNotification"),
        FROM_WIDGET("fromWidget"),
        EVERNOTE_OVERVIEW("evernoteOverview"),
        MAIN_ACTIVITY("mainActivity");

        String name;

        MessageTrigger(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
