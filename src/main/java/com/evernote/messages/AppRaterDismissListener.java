/*
 * Click handler for the rating card's dismiss control: it dismisses the card for the given account
 * through MessageManager, then logs an app_rater dismissal event.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;

class AppRaterDismissListener implements View.OnClickListener {

    final OverallRatingsCard.OverallRatingView ratingCard;
    final AccountInfo2 account;

    AppRaterDismissListener(OverallRatingsCard.OverallRatingView ratingCard, AccountInfo2 account) {
        this.ratingCard = ratingCard;
        this.account = account;
    }

    @Override
    public void onClick(View view) {
        // The card to dismiss is identified by the rating view's cardCallback, and the account by
        // the underlying Account object of the stored AccountInfo2.
        MessageManager.getInstance().dismissCard(account.getAccount(), ratingCard.cardCallback, true);
        Tracker2.trackEventWithExtra("app_rater", "dismissed_app_rater", "", null);
    }
}
