/*
 * Reacts to a tap on a CardStackView's dismiss control, using the host's shared cardStack, card,
 * account and currentCard fields: the last card in the stack is marked COMPLETE and completes the
 * stack, while any earlier card is dismissed and cancels it.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

class DismissClickListener implements View.OnClickListener {

    final CardStackView host;

    DismissClickListener(CardStackView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        if (host.cardStack.isLast()) {
            MessageManager.getInstance().updateCardState(host.card, MessageCard2.CardState.COMPLETE, false);
            host.cardStack.complete();
        } else {
            MessageManager.getInstance().dismissCard(host.account, host.card, true);
            host.cardStack.cancel();
            Tracker2.trackEvent("app_communication", host.currentCard.getCardId(), "message_dismissed", 0);
        }
    }
}
