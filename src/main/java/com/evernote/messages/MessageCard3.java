package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.client.Account;

public interface MessageCard3 {
    /**
     * Returns the String that will be used as title of the card.
     */
    String getTitle(Context context, @NonNull Account account, CardStack.StackCard token);

    /**
     * Returns the String that will be used as body of the card.
     */
    String getBody(Context context, @NonNull Account account, CardStack.StackCard token);

    /**
     * Unlike title and body, this text and the methods below carry no stated contract;
     * implementations decide what they return.
     */
    String getHighlightableBodyText(Context context, @NonNull Account account, CardStack.StackCard token);

    /**
     * Returns resource id of Drawable that will be used as icon of the card.
     */
    int getIcon(Context context, @NonNull Account account, CardStack.StackCard token);

    boolean allowMovingToPreviousCards();

    /**
     * Builds the stack that holds the given card for the given activity and account.
     */
    CardStack getCardStack(final Activity activity, final Account account, MessageCard2.CardType card);
}
