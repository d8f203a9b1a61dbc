/*
 * Holds the settings of one widget: theme, type, size, account, action buttons, list options and
 * the notebook used as filter and for saving. Values come from a per-widget SharedPreferences file
 * named "pref_widget_file_" plus the widget id, or from a Bundle; saveToPreferences and toBundle
 * write them back under the same keys. Every load path ends with normalizeButtons, which removes
 * duplicates and disallowed actions and fills the button slots. pushFilterSettings and
 * pushSaveSettings copy a subset of fields onto the copy held by WidgetSettingsStore and put it
 * back.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.util.Global2;

import logging.Logger2;

import java.util.LinkedHashSet;
import java.util.Set;

public class WidgetSettingsValues {
    protected static final Logger2 LOGGER = Logger2.forClass(WidgetSettingsValues.class);

    /**
     * Target number of button slots for any size other than 0; the buttons array has five slots
     * whatever this value is.
     */
    public static int MAX_BUTTONS = 5;

    public static int MEDIUM_BUTTON_COUNT = 4;

    /**
     * Minimum number of buttons normalizeButtons keeps when size is 0.
     */
    public static int SMALL_BUTTON_COUNT = 1;

    /**
     * Key i stores buttons[i] in both preferences and bundles, so this array and buttons must keep
     * the same length.
     */
    public static final String[] BUTTON_PREF_KEYS = new String[] {
        "WIDGET_BUTTON_1",
        "WIDGET_BUTTON_2",
        "WIDGET_BUTTON_3",
        "WIDGET_BUTTON_4",
        "WIDGET_BUTTON_5"
    };

    public int widgetId;
    public int theme;
    public int type;
    public int size;
    public Account account;
    public int listOptions;
    public int listViewShows;
    /**
     * Action ids per slot; -1 marks an empty slot until normalizeButtons fills it.
     */
    public int[] buttons = new int[5];

    public int noteListType;

    /**
     * boolean: whether the notebook used as filter is a linked notebook
     */
    public boolean filterByNotebookIsLinked;

    /**
     * String: name shown for the current filter
     */
    public String filterByNotebookName;

    /**
     * String: guid of the notebook new notes are saved in
     */
    public String saveInNotebookGuid;

    /**
     * String: key of the currently shown notebook or saved search
     */
    public String filterByKey;

    /**
     * <p>String: save in notebook name</p>
     */
    public String saveInNotebookName;

    /**
     * boolean: whether the save in notebook is a linked notebook
     */
    public boolean saveInNotebookIsLinked;

    /**
     * int: reminder sort options
     */
    public int reminderSortOptions;

    /**
     * int: view options of the current widget
     */
    public int viewOptions;

    /**
     * Reads each field from the widget's preferences file, with defaultType and defaultSize used
     * when the file has no type or size. Any exception is logged and the remaining fields keep
     * their Java defaults, and normalizeButtons still runs.
     */
    public WidgetSettingsValues(Context context, int widgetId, int defaultType, int defaultSize) {
        this.widgetId = widgetId;
        try {
            SharedPreferences preferences = context.getSharedPreferences("pref_widget_file_" + this.widgetId, Context.MODE_PRIVATE);
            if (preferences == null) {
                LOGGER.error("preferences is null:pref_widget_file_" + this.widgetId, null);
            }

            if (preferences != null) {


                // Without a stored user id the current account's sort key is used; an id that
                // matches no account also falls back to the current account.
                int userId = preferences.getInt("WIDGET_USER_ID", AccountUtils.getAccountSortKey(Global2.accountManager().getAccount()));

                account = Global2.accountManager().getAccountById(userId);
                if (account == null) {
                    account = Global2.accountManager().getAccount();
                }

                theme = preferences.getInt("WIDGET_THEME", 0);
                type = preferences.getInt("WIDGET_TYPE", defaultType);
                size = preferences.getInt("WIDGET_SIZE", defaultSize);

                listOptions = preferences.getInt("WIDGET_LIST_OPTIONS", 0);
                listViewShows = preferences.getInt("WIDGET_LIST_VIEW_SHOWS", 0);

                for (int i = 0; i < buttons.length; i++) {
                    buttons[i] = preferences.getInt(BUTTON_PREF_KEYS[i], -1);
                }

                noteListType = preferences.getInt("WIDGET_NOTE_LIST_TYPE", 0);
                // One default serves both the save-in notebook and the filter key, so a new widget
                // saves into and shows the account's default notebook.
                String defaultGuid = getDefaultNotebookGuid();
                saveInNotebookGuid = preferences.getString("WIDGET_SAVE_IN_NOTEBOOK", defaultGuid);
                filterByKey = preferences.getString("WIDGET_FILTER_BY_KEY", defaultGuid);
                filterByNotebookName = preferences.getString("WIDGET_FILTER_BY_NOTEBOOK_NAME", "");
                saveInNotebookName = preferences.getString("WIDGET_SAVE_IN_NOTEBOOK_NAME", "");
                // Here the linked flags default to the account's own default-notebook setting,
                // while readFromBundle defaults them to false.
                saveInNotebookIsLinked = preferences.getBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", account.isDefaultNotebookLinked());
                filterByNotebookIsLinked = preferences.getBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", account.isDefaultNotebookLinked());
                reminderSortOptions = preferences.getInt("WIDGET_REMINDER_SORT_OPTIONS", 0);
                viewOptions = preferences.getInt("WIDGET_VIEW_OPTIONS", 6);
            }

        } catch (Exception e) {
            LOGGER.error("error while querying for widget settings for widget id=" + widgetId, e);
        }

        normalizeButtons();
    }

    public WidgetSettingsValues(Bundle savedState) {
        readFromBundle(savedState);
        normalizeButtons();
    }

    /**
     * Builds the final button list. The target is 1 when size is 0, else 5. Set ids are kept in
     * first-seen order and duplicates dropped, ids 10, 7, 8 and 13 are removed, then ids are added
     * from ActionType.values() in declaration order until the target is reached; ids already
     * present do not grow the set, so the loop moves on. For example buttons {2, 2, -1, 9, -1}
     * with size 1 give {2, 9} and then three more action ids, written into slots 0 to 4.
     */
    private void normalizeButtons() {
        int numberOfButtons = size == 0 ? SMALL_BUTTON_COUNT : MAX_BUTTONS;
        Set<Integer> uniqueButtons = new LinkedHashSet<Integer>(numberOfButtons);

        for (int button : buttons) {
            if (button != -1) {
                uniqueButtons.add(button);
            }
        }

        // action ids that may not be shown on the widget
        uniqueButtons.remove(10);

        uniqueButtons.remove(7);

        uniqueButtons.remove(8);
        uniqueButtons.remove(13);

        // The set never exceeds five entries, so the writes below stay inside buttons; with size 0
        // and one distinct id, only slot 0 is overwritten and slots 1 to 4 keep their old values.
        int i = 0;
        while (uniqueButtons.size() < numberOfButtons) {
            uniqueButtons.add(WidgetActionsSettingsActivity.ActionType.values()[i].getId());
            i++;
        }
        i = 0;
        for (Integer button : uniqueButtons) {
            buttons[i] = button;

            i++;
        }

        // Type 3 always puts the settings action in the last slot, overwriting whatever
        // normalizing left there.
        if (type == 3) {
            buttons[MAX_BUTTONS - 1] = WidgetActionsSettingsActivity.ActionType.SETTINGS.getId();
        }
    }

    /**
     * Returns the business default notebook when the account uses it, else the personal default,
     * and null without an account.
     */
    private String getDefaultNotebookGuid() {
        if (account == null) {
            return null;
        }
        if (account.usesBusinessDefaultNotebook()) {
            return account.getInfo().getBusinessDefaultNotebookGuid();
        } else {
            return account.getInfo().getDefaultNotebookGuid();
        }
    }

    /**
     * Uses the same keys as the preferences file, except that the account is stored through the
     * account manager instead of as WIDGET_USER_ID.
     */
    @NonNull
    public Bundle toBundle() {
        Bundle dest = new Bundle();
        dest.putInt("WIDGET_ID", this.widgetId);
        dest.putInt("WIDGET_THEME", this.theme);
        dest.putInt("WIDGET_TYPE", this.type);
        dest.putInt("WIDGET_SIZE", this.size);
        dest.putInt("WIDGET_LIST_OPTIONS", this.listOptions);
        dest.putInt("WIDGET_LIST_VIEW_SHOWS", this.listViewShows);

        // Save the buttons one by one.
        for (int i = 0; i < buttons.length; i++) {
            dest.putInt(BUTTON_PREF_KEYS[i], buttons[i]);
        }

        dest.putInt("WIDGET_NOTE_LIST_TYPE", this.noteListType);
        dest.putString("WIDGET_SAVE_IN_NOTEBOOK", this.saveInNotebookGuid);
        dest.putString("WIDGET_FILTER_BY_KEY", this.filterByKey);

        dest.putString("WIDGET_FILTER_BY_NOTEBOOK_NAME", this.filterByNotebookName);
        dest.putString("WIDGET_SAVE_IN_NOTEBOOK_NAME", this.saveInNotebookName);

        dest.putBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", this.saveInNotebookIsLinked);
        dest.putBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", this.filterByNotebookIsLinked);
        dest.putInt("WIDGET_REMINDER_SORT_OPTIONS", this.reminderSortOptions);
        dest.putInt("WIDGET_VIEW_OPTIONS", this.viewOptions);

        Global2.accountManager().putAccountInBundle(dest, account);

        return dest;
    }

    /**
     * Expects the settings nested under WIDGET_SETTINGS_VALUE_BUNDLE, so savedState must hold that
     * entry.
     */
    public void loadFromSavedState(Bundle savedState) {

        Bundle settingsValuesBundle = savedState.getBundle("WIDGET_SETTINGS_VALUE_BUNDLE");
        readFromBundle(settingsValuesBundle);
        normalizeButtons();
    }

    /**
     * Read the contents of ourself from bundle.
     */
    public void readFromBundle(Bundle source) {
        // A missing widget id becomes -1.
        widgetId = source.getInt("WIDGET_ID", -1);
        theme = source.getInt("WIDGET_THEME", 0);
        type = source.getInt("WIDGET_TYPE", 0);
        size = source.getInt("WIDGET_SIZE", 0);
        listOptions = source.getInt("WIDGET_LIST_OPTIONS", 0);
        listViewShows = source.getInt("WIDGET_LIST_VIEW_SHOWS", 0);

        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = source.getInt(BUTTON_PREF_KEYS[i], -1);
        }

        noteListType = source.getInt("WIDGET_NOTE_LIST_TYPE", 0);
        // The account is resolved before the notebook defaults below because
        // getDefaultNotebookGuid reads it.
        account = Global2.accountManager().getAccountFromBundle(source);
        if (account == null) {
            account = Global2.accountManager().getAccount();
        }
        saveInNotebookGuid = source.getString("WIDGET_SAVE_IN_NOTEBOOK", getDefaultNotebookGuid());
        filterByNotebookName = source.getString("WIDGET_FILTER_BY_NOTEBOOK_NAME", "");
        saveInNotebookName = source.getString("WIDGET_SAVE_IN_NOTEBOOK_NAME", "");
        saveInNotebookIsLinked = source.getBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", false);
        filterByKey = source.getString("WIDGET_FILTER_BY_KEY", getDefaultNotebookGuid());
        filterByNotebookIsLinked = source.getBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", false);
        reminderSortOptions = source.getInt("WIDGET_REMINDER_SORT_OPTIONS", 0);
        viewOptions = source.getInt("WIDGET_VIEW_OPTIONS", 6);
    }

    /**
     * Writes to the file the preferences constructor reads; apply updates the values in memory at
     * once and writes them to disk in the background.
     */
    public void saveToPreferences(Context context) {
        String prefName = "pref_widget_file_" + widgetId;
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        for (int i = 0; i < buttons.length; i++) {
            editor.putInt(BUTTON_PREF_KEYS[i], buttons[i]);
        }

        // Logged at debug level so the saved button ids can be matched to a widget id.
        StringBuilder buttonsStr = new StringBuilder("Saving widgetId: " + widgetId + " [");
        for (int button : buttons) {
            buttonsStr.append(button).append(",");
        }
        buttonsStr.append("]");
        LOGGER.debug(buttonsStr.toString(), null);

        editor
                .putInt("WIDGET_ID", widgetId)
                .putInt("WIDGET_THEME", theme)
                .putInt("WIDGET_TYPE", type)
                .putInt("WIDGET_SIZE", size)
                .putInt("WIDGET_LIST_OPTIONS", listOptions)
                .putInt("WIDGET_LIST_VIEW_SHOWS", listViewShows)
                .putInt("WIDGET_NOTE_LIST_TYPE", noteListType)
                .putString("WIDGET_SAVE_IN_NOTEBOOK", saveInNotebookGuid)
                .putString("WIDGET_FILTER_BY_KEY", filterByKey)
                .putString("WIDGET_FILTER_BY_NOTEBOOK_NAME", filterByNotebookName)
                .putString("WIDGET_SAVE_IN_NOTEBOOK_NAME", saveInNotebookName)
                .putBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", this.saveInNotebookIsLinked)
                .putBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", this.filterByNotebookIsLinked)
                .putInt("WIDGET_VIEW_OPTIONS", this.viewOptions)
                .putInt("WIDGET_REMINDER_SORT_OPTIONS", reminderSortOptions)
                .putInt("WIDGET_USER_ID", AccountUtils.getAccountSortKey(account))
                .apply();
    }

    /**
     * Copies only the three filter fields; does nothing when the store holds no settings for this
     * widget id.
     */
    public void pushFilterSettings(Context context) {
        WidgetSettingsValues widgetSettings = WidgetSettingsStore.get(context, widgetId);
        if (widgetSettings != null) {
            widgetSettings.filterByKey = this.filterByKey;
            widgetSettings.filterByNotebookIsLinked = this.filterByNotebookIsLinked;
            widgetSettings.filterByNotebookName = this.filterByNotebookName;
            WidgetSettingsStore.put(context, widgetSettings);
        }
    }

    /**
     * Copies the save-in fields plus filterByNotebookName, when the filter key matches, onto the
     * stored settings.
     */
    public void pushSaveSettings(Context context) {
        WidgetSettingsValues widgetSettings = WidgetSettingsStore.get(context, widgetId);
        if (widgetSettings != null) {
            widgetSettings.saveInNotebookGuid = this.saveInNotebookGuid;
            widgetSettings.saveInNotebookIsLinked = this.saveInNotebookIsLinked;
            widgetSettings.saveInNotebookName = this.saveInNotebookName;
            // The filter name is copied only when both filter keys match, so a name for another
            // notebook never lands on the stored filter; TextUtils.equals treats two nulls as
            // equal.
            if (TextUtils.equals(widgetSettings.filterByKey, this.filterByKey)) {
                widgetSettings.filterByNotebookName = this.filterByNotebookName;
            }
            WidgetSettingsStore.put(context, widgetSettings);
        }
    }

    /**
     * Theme 0 is labelled Classic and any other value Dark; mAppVersion is always printed as 0.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String lineSep = System.getProperty("line.separator");
        sb.append("WidgetSettingsValues {").append(lineSep);
        sb.append("  mAppVersion=").append(0).append(lineSep);
        sb.append("  mWidgetId=").append(widgetId).append(lineSep);
        sb.append("  mWidgetType=").append(type).append(lineSep);
        sb.append("  mWidgetSize=").append(size).append(lineSep);
        sb.append("  mWidgetTheme=").append(theme).append(" (").append(theme == 0 ? "Classic" : "Dark").append(")").append(lineSep);
        sb.append("  mWidgetButton1=").append(buttons[0]).append(lineSep);
        sb.append("  mWidgetButton2=").append(buttons[1]).append(lineSep);
        sb.append("  mWidgetButton3=").append(buttons[2]).append(lineSep);
        sb.append("  mWidgetButton4=").append(buttons[3]).append(lineSep);
        sb.append("  mWidgetButton5=").append(buttons[4]).append(lineSep);
        sb.append("  mNoteListType=").append(noteListType).append(" (").append(WidgetListType.getNoteListType(noteListType)).append(")").append(lineSep);
        sb.append("  mWidgetFilterByKey=").append(filterByKey).append(lineSep);
        sb.append("  mFilterByNotebookName=").append(filterByNotebookName).append(lineSep);
        sb.append("  mWidgetSaveInNotebook=").append(saveInNotebookGuid).append(lineSep);
        sb.append("  mSaveInNotebookName=").append(saveInNotebookName).append(lineSep);
        sb.append("  mWidgetSaveInNotebookIsLinked=").append(saveInNotebookIsLinked).append(lineSep);
        sb.append("  mAccount=").append(account).append(lineSep);
        sb.append("}");

        return sb.toString();
    }
}
