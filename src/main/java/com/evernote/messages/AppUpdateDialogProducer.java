/*
 * Decides when to open the app-update dialog and launches it. wantToShow compares the threshold
 * stored in default preferences with the current GtmExperiment.APP_VERSION_THRESHOLD value from
 * SplitTestManager. showDialog writes that value back before starting AppUpdateDialogActivity, so
 * the dialog stays hidden until the experiment value changes again.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.AppServices;

public class AppUpdateDialogProducer implements MessageCardPolicy {

    @Override
    public boolean showDialog(Context context, Account account, MessageCard2.CardId card) {
        // Stored before launching so the next wantToShow sees the same value and returns false.
        AppPreferences.writeDefaultString("APP_VERSION_THRESHOLD", SplitTestManager.getInstance().
                getValue(GtmExperiment.APP_VERSION_THRESHOLD, true, false));
        // Showing the dialog resets the UPDATE_TO_LATEST card to NOT_SHOWN with a zero count.
        MessageManager.getInstance().updateCardState(MessageCard2.CardType.UPDATE_TO_LATEST, MessageCard2.CardState.NOT_SHOWN, false);
        MessageManager.getInstance().setCount(MessageCard2.CardType.UPDATE_TO_LATEST, 0);
        context.startActivity(new Intent(context, AppUpdateDialogActivity.class));
        return true;
    }

    @Override
    public boolean wantToShow(Context context, Account account, MessageCardPolicy.MessageTrigger trigger) {
        // Returns false for non-immediate triggers, for automation builds, or when
        // Evernote.isReady() is true.
        if (!MessageCardPolicy.immediateTriggers.contains(trigger) || AppServices.features().isAutomationBuild() || Evernote.isReady()) {
            return false;
        }

        // Until showDialog has stored a value, the preference default is compared instead; a large
        // screen is also required.
        return !AppPreferences.getDefaultString("APP_VERSION_THRESHOLD", "")
                .equals(SplitTestManager.getInstance().getValue(GtmExperiment.APP_VERSION_THRESHOLD, true, false))
                && NetworkUtils.isLargeScreen(context);
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account account, MessageCard2.CardStatus status, Context appContext) {
    }
}
