/*
 * Moves a CardStackView back one card after recording a prev event for the current card. When the
 * stack has a listener, leaving promo steps 02 and 03 reports the message and step 2 as seen.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

class PreviousClickListener implements View.OnClickListener {

    final CardStackView host;

    PreviousClickListener(CardStackView host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        Tracker2.trackEvent("app_communication", host.currentCard.getCardId(), "prev", 0);
        if (host.cardStack.getListener() != null) {
            CardStack.StackCard stackCard = host.currentCard;
            DesktopEducationStackedCard.LOGGER.debug("previousPressed - stackCard id = " + stackCard.getCardId(), null);
            // Each id maps to the step being returned to.
            if ("and_desktopPromo_stacked_02".equals(stackCard.getCardId())) {
                DesktopPromoUtil.trackEvent("saw_message");
            } else if ("and_desktopPromo_stacked_03".equals(stackCard.getCardId())) {
                DesktopPromoUtil.trackEvent("saw_step_2");
            }
        }
        host.moveToPreviousCard();
    }
}
