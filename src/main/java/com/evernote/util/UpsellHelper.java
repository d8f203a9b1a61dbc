package com.evernote.util;

import com.evernote.client.Account;
import com.evernote.messages.MessageCard2.CardState;
import com.evernote.messages.MessageCard2.CardType;
import com.evernote.messages.MessageManager;

/** Upsell follow-ups that the message cards now carry. */
public final class UpsellHelper {

    private UpsellHelper() {
    }

    /** The desktop-education card stack, which follows up on the desktop-app upsell. */
    public static final class DesktopEducation {

        private DesktopEducation() {
        }

        /**
         * Puts the follow-up, which a pending alarm of an older version was to bring, back in line: a stack
         * that is not complete goes back to BLOCKED, and the card's own updateStatus shows it when its gates pass.
         */
        public static void rescheduleFollowup(Account account) {
            MessageManager manager = MessageManager.getInstance();
            if (account != null && manager.getCardState(CardType.DESKTOP_EDUCATION_STACKED_1) != CardState.COMPLETE) {
                manager.updateCardState(CardType.DESKTOP_EDUCATION_STACKED_1, CardState.BLOCKED, false);
            }
        }
    }
}
