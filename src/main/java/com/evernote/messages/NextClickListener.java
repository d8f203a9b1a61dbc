/*
 * Advances a CardStackView to its next card after recording an action_taken_0 event for the
 * current card. When the stack has a listener, leaving desktop promo steps 01 and 02 also reports
 * steps 2 and 3 as seen.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

class NextClickListener implements View.OnClickListener {

    final CardStackView host;

    NextClickListener(CardStackView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Tracker2.trackEvent("app_communication", host.currentCard.getCardId(), "action_taken_0", 0);
        if (host.cardStack.getListener() != null) {
            CardStack.StackCard stackCard = host.currentCard;
            DesktopEducationStackedCard.LOGGER.debug("nextPressed - stackCard id = " + stackCard.getCardId(), null);
            if ("and_desktopPromo_stacked_01".equals(stackCard.getCardId())) {
                DesktopPromoUtil.trackEvent("saw_step_2");
            } else if ("and_desktopPromo_stacked_02".equals(stackCard.getCardId())) {
                DesktopPromoUtil.trackEvent("saw_step_3");
            }
        }
        // Runs after tracking, so the logged ids are those of the card being left.
        host.moveToNextCard();
    }
}
