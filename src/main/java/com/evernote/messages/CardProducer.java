package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.Account;

/**
 * Supplies the content, actions and eligibility of the cards (MessageCard2.CardType) that name it.
 * A text or icon the card's catalogue entry leaves unset is asked of the producer.
 */
public interface CardProducer {

    boolean wantToShow(Context context, Account account, MessageCard2.CardType cardType);

    /**
     * Brings the stored state of a message in line with the account: enables, blocks or completes
     * it.
     */
    void updateStatus(MessageManager manager, Account account, MessageCard2.CardStatus status, Context context);

    void shown(Context context, Account account, MessageCard2.CardType cardType);

    /**
     * @param manual whether the user dismissed the card
     */
    void dismissed(Context context, Account account, MessageCard2.CardType cardType, boolean manual);

    String getTitle(Context context, Account account, MessageCard2.CardType cardType);

    String getBody(Context context, Account account, MessageCard2.CardType cardType);

    String getHighlightableBodyText(Context context, Account account, MessageCard2.CardType cardType);

    int getIcon(Context context, Account account, MessageCard2.CardType cardType);

    CustomCard.CardActions getCardActions(Activity activity, Account account, MessageCard2.CardType cardType);

    /**
     * A card with its own view, or null for the standard message card.
     */
    CustomCard getCustomCard(Activity activity, Account account, MessageCard2.CardType cardType) throws Exception;
}
