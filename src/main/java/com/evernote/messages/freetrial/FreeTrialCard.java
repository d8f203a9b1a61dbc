/*
 * Shows the free-trial offer card with a single button, and reports both its showing and its
 * button tap under one split-test category and action. Building the card records the shown event.
 * The button records the click, opens FreeTrialInterstitialActivity through InterstitialActivity's
 * intent factory and then marks the card's type COMPLETE in the MessageManager.
 */
package com.evernote.messages.freetrial;

import android.app.Activity;

import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CustomCard;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageCard4;
import com.evernote.messages.MessageManager;
import com.obnevio.oldEverTask.R;

/**
 * The card that offers the free trial: its button opens the free trial screen, after which the
 * card is done.
 */
public class FreeTrialCard extends MessageCard4 {

    private static final String CATEGORY = "split_test_action";
    private static final String ACTION = "DRDNOTE_29978_NewUserFreeTrialContinueWithBasic";

    public FreeTrialCard(final Activity activity, Account account, final MessageCard2.CardType type,
                         final MessageManager manager, final Tracker tracker) {
        super(activity, account, R.string.card_free_trial_title, R.string.card_free_trial_body, 0);
        this.card = type;
        // Sent from the constructor, so the shown event is counted once for each card object
        // built, not each time the card is drawn.
        tracker.trackEvent(CATEGORY, ACTION, "free_trial_card_shown");
        setCardActions(new CustomCard.CardActions() {
            @Override
            public int size() {
                return 1;
            }

            @Override
            public String getLabel(int index) {
                // Every index gets the same label, since size reports only one action.
                return activity.getString(R.string.start_free_trial);
            }

            @Override
            public boolean onAction(int index) {
                tracker.trackEvent(CATEGORY, ACTION, "free_trial_card_clicked");
                activity.startActivity(InterstitialActivity.Companion.createIntent(activity,
                        FreeTrialInterstitialActivity.class, "ctxt_free_trial_card", null, null));
                // The state is set right after the screen is started, so the card counts as done
                // whether or not the user takes the trial there.
                manager.updateCardState(type, MessageCard2.CardState.COMPLETE, false);
                return true;
            }
        });
    }
}
