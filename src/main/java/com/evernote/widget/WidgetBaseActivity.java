package com.evernote.widget;

import android.content.Intent;

import com.evernote.client.Account;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.Global2;

/**
 * Base of the widget settings screens: holds the settings of the widget being edited and whether
 * the widget is being newly added (loginChecked).
 */
public abstract class WidgetBaseActivity extends LockableActivity {

    protected WidgetSettingsValues settingsValues;

    protected boolean loginChecked;

    /** Loads settingsValues for the given widget id. */
    protected abstract void initSettingsValues(int widgetId);

    /** The widget's account is a business user: business notebooks, tags and searches apply. */
    protected boolean isBusinessMode() {
        Account account = settingsValues == null ? null : settingsValues.account;
        return account != null && account.info().isBusinessUser();
    }

    /**
     * A widget whose account was logged out moves to the active account; its notebook choices
     * belonged to the old account, so they are cleared and the screen picks the defaults again.
     */
    protected void resetSettingsIfLoggedOut() {
        if (settingsValues == null) {
            return;
        }
        Account account = settingsValues.account;
        if (account != null && Global2.accountManager().getAccounts(true).contains(account)) {
            return;
        }
        settingsValues.account = Global2.accountManager().getAccount();
        settingsValues.saveInNotebookGuid = null;
        settingsValues.saveInNotebookName = "";
        settingsValues.saveInNotebookIsLinked = false;
        settingsValues.filterByKey = null;
        settingsValues.filterByNotebookName = "";
        settingsValues.filterByNotebookIsLinked = false;
    }

    /**
     * A widget button that needed a notebook first opened this screen with its own action inside
     * (EvernoteWidgetProvider, POSTPONED_ACTION_INTENT); once settings are saved, that action runs.
     */
    protected void launchPostponedAction(Intent intent) {
        Intent action = intent == null ? null : (Intent) intent.getParcelableExtra("POSTPONED_ACTION_INTENT");
        if (action != null) {
            startActivity(action);
        }
    }
}
