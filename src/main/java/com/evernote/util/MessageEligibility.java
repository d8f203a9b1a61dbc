package com.evernote.util;

import android.content.Context;

import com.evernote.client.Account;

/**
 * Whether a kind of message may go on for an account at all; the message's own checks follow.
 * Only a signed-in account is asked to act on a message.
 */
public enum MessageEligibility {
    EMAIL_CONFIRMATION;

    public boolean eligibleToProceed(Context context, Account account) {
        return account != null && account.isLoggedIn();
    }
}
