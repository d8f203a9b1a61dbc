/*
 * Background job service that redraws the note-list home-screen widgets when intents arrive.
 * onHandleWork reads the intent extras and picks either a full view rebuild through
 * updateWidgetViews or a plain data-changed notification; most update causes return at once, and
 * the rest fall through to a final dispatch by widget id, by matching ids, by provider class or
 * over all providers. updateWidgetViews picks one error panel or the list for a widget from its
 * account, the PIN lock setting and the widget's ListState flags. It then compares that result
 * with the last recorded WidgetErrorState to choose between a full and a partial widget update.
 * Static maps of error states, list states and pending notifications are shared by all jobs, and
 * each is guarded by its own lock.
 */
package com.evernote.widget;

import android.app.PendingIntent;
import android.view.View;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.SSOLegacyWebActivity;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.util.Global2;
import com.evernote.util.UpdateNotifier;
import com.obnevio.oldEverTask.R;
import app.util.ViewAndStringUtils;
import logging.Logger2;
import app.update.AutoUpdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EvernoteWidgetListService extends EvernoteJobIntentService {
    /**
     * Read once at class load, so changing the feature flag later has no effect on logging in this
     * class until the process restarts.
     */
    protected static final boolean debugEnabled = Global2.features().isDebugEnabled();

    protected static final Logger2 logger = Logger2.getLogger(EvernoteWidgetListService.class);
    /**
     * Holds exactly one provider class name; onHandleWork and the announcements case loop over it
     * when no specific widget or provider is named.
     */
    public static final String[] providerClassNames = new String[]{EvernoteWidgetListProvider.class.getName()};
    /**
     * Last error state drawn per widget id. Every access holds the class lock, which the static
     * synchronized methods also take, so clearWidgetStates, removeWidgetState and the checks in
     * updateWidgetViews never interleave.
     */
    private static HashMap<Integer, WidgetErrorState> widgetStates = new HashMap<Integer, WidgetErrorState>();
    /**
     * Per-widget list flags, guarded by synchronizing on the map itself rather than on the class
     * lock used for widgetStates.
     */
    private static HashMap<Integer, ListState> listStates = new HashMap<Integer, ListState>();

    /**
     * Widget ids that were notified and should be notified once more by notifyPendingWidgets;
     * guarded by synchronizing on the set.
     */
    private static Set<Integer> pendingNotifyIds = new HashSet<Integer>();
    /**
     * Bound to the main looper, so the delayed runnable in notifyPendingWidgets runs on the UI
     * thread whatever thread calls it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Captured when the class is initialised, so the application context must already be available
     * before this class is first touched.
     */
    private static final String packageName = Evernote.getAppContext().getPackageName();

    /**
     * Clearing forces the next updateWidgetViews pass for every widget to do a full update,
     * because no widget will find a matching stored state.
     */
    public static synchronized void clearWidgetStates() {
        widgetStates.clear();
    }

    /**
     * Create-if-absent under the map lock, so two threads asking for the same id always share one
     * instance. A fresh ListState starts with every flag false. The instance is returned outside
     * the lock, and callers that read its flags synchronize on the instance itself.
     */
    public static ListState getListState(int widgetId) {
        ListState state;

        synchronized (listStates) {
            state = listStates.get(widgetId);
            if (state == null) {
                state = new ListState();
                listStates.put(widgetId, state);
            }
        }

        return state;
    }

    // remember the widget so that notifyPendingWidgets() can notify it again later
    private static void addPendingNotify(int widgetId) {
        // The id is recorded only while Global2.visibility().isActive() returns true; otherwise
        // the widget gets only the immediate notification from its caller.
        synchronized (pendingNotifyIds) {
            if (Global2.visibility().isActive()) {
                pendingNotifyIds.add(widgetId);
            }
        }
    }

    /**
     * Notifies only widgets that are registered with the list provider and whose stored
     * noteListType equals the given type's id. If the settings store returns null, nothing is
     * notified and an empty list comes back. Example: ids 4 and 9 exist, only 9 is stored with
     * NOTEBOOK, so a NOTEBOOK call notifies 9 and returns [9].
     */
    private ArrayList<Integer> notifyWidgetsOfType(final WidgetListType type,
                                                   final AppWidgetManager widgetManager) {

        ArrayList<Integer> affectedWidgets = new ArrayList<Integer>();

        ComponentName name = new ComponentName(packageName, EvernoteWidgetListProvider.class.getName());
        int[] existingIds = widgetManager.getAppWidgetIds(name);

        // Stored settings may include ids that the manager no longer reports; the loop walks the
        // manager's ids, so those extra entries are ignored.
        final Map<Integer, WidgetSettingsValues> widgetValuesMap = WidgetSettingsStore.getAll(this);

        if (widgetValuesMap != null) {
            for (int widgetId : existingIds) {
                WidgetSettingsValues widgetValues = widgetValuesMap.get(widgetId);
                if (widgetValues != null && widgetValues.noteListType == type.getId()) {
                    affectedWidgets.add(widgetId);
                }
            }
        }

        for (int widgetId : affectedWidgets) {
            if (debugEnabled) {
                ViewAndStringUtils.logError("notifyAppWidgetOfType:: notifyAppWidgetViewDataChanged ", widgetId, logger, null);
            }
            // Asks the launcher to re-query the list adapter for this widget; the views are not
            // rebuilt here.
            widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.list_view_widget);
            // Also queued so that notifyPendingWidgets can repeat the notification later.
            addPendingNotify(widgetId);
        }

        return affectedWidgets;
    }

    /**
     * Remove the error state stored for the given widget id.
     */
    public static synchronized void removeWidgetState(int widgetId) {
        widgetStates.remove(widgetId);
    }

    /**
     * Locks on the map, matching getListState, so removal cannot race with lazy creation of the
     * same entry.
     */
    public static void removeListState(int widgetId) {
        synchronized (listStates) {
            listStates.remove(widgetId);
        }
    }

    // after a short delay, notify every pending widget again and clear the pending set
    public static void notifyPendingWidgets() {
        // The 500 ms delay gives queued ids time to collect before one batch of notifications goes
        // out on the main thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holding the set's lock for the whole loop means addPendingNotify calls from
                    // worker threads wait until the batch is sent and cleared, so no id is added
                    // and then lost by the clear.
                    synchronized (pendingNotifyIds) {
                        for (int widgetId : pendingNotifyIds) {
                            // Uses the application context because the runnable can outlive any
                            // service instance.
                            AppWidgetManager widgetManager = AppWidgetManager.getInstance(Evernote.getAppContext());
                            widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.list_view_widget);
                        }
                        pendingNotifyIds.clear();
                    }
                } catch (Throwable t) {
                    // Any throwable is logged and swallowed so that the main thread is not brought
                    // down; if a notify throws, the clear below is skipped and the ids stay queued
                    // for the next run.
                    logger.error(t, null);
                }
            }
        }, 500);
    }

    /**
     * Shows one of two empty panels depending on the list type. An unknown type id falls back to
     * LAST_VIEWED.
     */
    private void showNoNotesError(RemoteViews ui, WidgetSettingsValues values) {
        WidgetListType type = WidgetListType.getNoteListType(values.noteListType);
        if (type == null) {
            logger.error("showNoNotesFoundError - noteListType is null; defaulting to LAST_VIEWED", null);
            type = WidgetListType.LAST_VIEWED;
        }
        logger.debug("showNoNotesFoundError - noteListType = " + type.toString(), null);

        // Default pairing used by every type outside the three checked below, for example NOTEBOOK
        // shows list_no_notes_layout and hides list_empty_layout.
        int hideId = R.id.list_empty_layout;
        int showId = R.id.list_no_notes_layout;


        // SHORTCUTS, REMINDERS and TAG swap the pair, so a TAG widget shows list_empty_layout and
        // hides list_no_notes_layout.
        if (type.equals(WidgetListType.SHORTCUTS) ||
                type.equals(WidgetListType.REMINDERS) ||
                type.equals(WidgetListType.TAG)) {
            hideId = R.id.list_no_notes_layout;
            showId = R.id.list_empty_layout;
        }

        // Both views get an explicit visibility, so this works whatever state the RemoteViews held
        // before.
        ui.setViewVisibility(showId, View.VISIBLE);
        ui.setViewVisibility(hideId, View.GONE);
    }

    /**
     * Runs through a set of conditions to determine the error state of the widget; specifically,
     * confirms that the user that created the widget is still logged in, that PIN lock is disabled,
     * and that the user has notes for the list that this widget is configured to display.
     *
     * If none of these conditions are true, the method updates the appropriate view to show the
     * note list.
     *
     */
    private void updateWidgetViews(Context context, AppWidgetManager manager, @Nullable WidgetSettingsValues values,
                            boolean notifyDataSetChanged, boolean checkErrorConditions, boolean showNoteList, boolean hideNoteList) {
        if (debugEnabled) {
            logger.debug("updateWidgetViews - notifyDatasetChanged = " + notifyDataSetChanged + "; updateButtons = " + checkErrorConditions + "; showList = " + showNoteList + "; hideList = " + hideNoteList, null);
        }

        // Without settings there is no widget id, so nothing is drawn and no state is recorded.
        if (values == null) {
            logger.error("updateWidgetViews - settings is null; aborting", null);
            return;
        }

        // A fresh RemoteViews is built on every pass; for an already initialised widget it is
        // later merged with partiallyUpdateAppWidget rather than replacing the layout.
        RemoteViews ui = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_layout);

        // clear previous error messages if any
        if (debugEnabled) {
            logger.debug("hideAll - called", null);
        }

        // These seven views cover every panel and the list. Hiding them all first means that
        // exactly one panel, or the list, is visible after the checks below.
        int[] listErrorIds = new int[]{R.id.list_failure_layout, R.id.list_empty_layout,
                R.id.list_no_notes_layout, R.id.pinlock_layout,
                R.id.sign_in_layout, R.id.list_view_widget,
                R.id.list_logged_in_with_wrong_user};

        for (int i = 0; i < listErrorIds.length; i++) {
            ui.setViewVisibility(listErrorIds[i], View.GONE);
        }

        // check to see if any errors exists
        WidgetErrorState errorState = WidgetErrorState.NO_ERROR;

        if (debugEnabled) {
            logger.debug("hasErrorConditions - mWidgetId = " + values.widgetId, null);
        }

        // check to make sure widget user is still logged in, otherwise display error
        Account acc = values.account;
        AccountInfo2 info;

        // Checks run in a fixed priority: missing account or token, then an account that is not
        // logged in, then business single sign-on, then the PIN lock, then the list flags. Only
        // the first failing check sets the state and its panel.
        if (acc == null || acc.getInfo().getAuthToken() == null) {
            // nope this account isn't logged in -> display error message
            logger.warning("hasErrorConditions - user is not signed in", null);

            ui.setViewVisibility(R.id.sign_in_layout, View.VISIBLE);
            ui.setTextViewText(R.id.sign_in_layout_body_text, context.getText(R.string.not_signed_in_message));

            // The sign-in button target is built by PendingIntentUtils from the widget settings.
            ui.setOnClickPendingIntent(R.id.sign_in_button, PendingIntentUtils.getLaunchEvernotePendingIntent(context, values));

            errorState = WidgetErrorState.NOT_SIGNED_IN;
        } else if (!acc.isLoggedIn()) {
            // nope this user isn't the current logged in user -> display error message
            logger.warning("hasErrorConditions - user that placed widget is not signed in", null);
            ui.setViewVisibility(R.id.list_logged_in_with_wrong_user, View.VISIBLE);

            errorState = WidgetErrorState.LIST_LOAD_ERROR;
        } else if (acc.getInfo().isBusinessUser() && (info = acc.getInfo()).hasBusiness() && info.requiresSsoSignIn()) {
            logger.warning("User not signed into business, prompting user on widget screen", null);
            ui.setViewVisibility(R.id.sign_in_layout, View.VISIBLE);
            ui.setTextViewText(R.id.sign_in_layout_body_text, context.getText(R.string.not_signed_in_to_business_msg));

            IntentBuilder ib = new IntentBuilder(SSOLegacyWebActivity.class);
            // Extra read by the sign-in activity to know where the request came from.
            ib.putString("SOURCE_KEY", "widget");
            ui.setOnClickPendingIntent(R.id.sign_in_button, PendingIntent.getActivity(context, 0, ib.getIntent(), 0));

            errorState = WidgetErrorState.NOT_SIGNED_IN_TO_BUSINESS;
        } else
            // if the user is logged in, then check to see if pin lock is enabled
            // check to make sure PIN lock isn't enabled or user has allowed widgets to show despite password
            if (PinLockHelper.isFeatureEnabled() && !PreferenceRegistry.widgetDisplayDespitePin.get()) {
                // pin lock is enabled and user has set PIN lock to not show in the widget
                // so we need to show a message explaining this to the user
                logger.warning("hasErrorConditions - PIN lock is enabled and option to show notes is turned off", null);

                ui.setViewVisibility(R.id.pinlock_layout, View.VISIBLE);

                // make sure we launch settings page on click
                Intent preferencesIntent = new Intent(context, EvernotePreferenceActivity.class);
                // Opens the preference screen straight at the security preferences fragment, where
                // that preference can be changed.
                preferencesIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SecurityPreferenceFragment.class.getName());

                ui.setOnClickPendingIntent(R.id.pinlock_button, PendingIntent.getActivity(context, 0, preferencesIntent, 0));

                errorState = WidgetErrorState.PIN_LOCKED;
            } else {
                // everything is OK, now check to make sure that notes exist in this list
                // and load error
                ListState listState = getListState(values.widgetId);

                // Locking the ListState instance keeps loadFailed and noNotes consistent with each
                // other while they are read. If both are true, loadFailed wins.
                synchronized (listState) {
                    if (listState.loadFailed) {
                        logger.warning("hasErrorConditions - error loading note list", null);
                        ui.setViewVisibility(R.id.list_failure_layout, View.VISIBLE);

                        // set up click listener on 'Try Again' button to refresh the list
                        Intent updateIntent = null;

                        int widgetId = values.widgetId;

                        // A type of 0 targets EvernoteWidgetProvider and a type of 3 targets the
                        // list provider; any other value leaves the Try Again button without a
                        // click action.
                        if (values.type == 0) {
                            updateIntent = PendingIntentUtils.createUpdateIntent(context, EvernoteWidgetProvider.class);
                        } else if (values.type == 3) {
                            updateIntent = PendingIntentUtils.createUpdateIntent(context, EvernoteWidgetListProvider.class);
                        }

                        PendingIntent clickIntent = null;

                        if (updateIntent != null) {
                            // The widget id goes into the intent data, so the broadcast names this
                            // widget when it reaches the provider.
                            PendingIntentUtils.setWidgetIdData(updateIntent, widgetId);
                            clickIntent = PendingIntent.getBroadcast(context, 0, updateIntent, 0);
                        }

                        // on the list failure layout
                        if (clickIntent != null) {
                            ui.setOnClickPendingIntent(R.id.try_again_button, clickIntent);
                        }

                        errorState = WidgetErrorState.LIST_LOAD_ERROR;
                    } else if (listState.noNotes) {
                        logger.warning("hasErrorConditions - no notes exist in list", null);

                        // The panel chosen depends on the list type; see showNoNotesError.
                        showNoNotesError(ui, values);

                        errorState = WidgetErrorState.NO_NOTES_ERROR;
                    }
                }
            }

        // all error condition checks passed. Cool. now init display with widget pending list
        // intent
        if (errorState == WidgetErrorState.NO_ERROR) {
            if (debugEnabled) {
                logger.debug("updateWidgetViews - no error with widget with mWidgetId = " + values.widgetId, null);
            }

            // check to see if the theme has been changed and update background accordingly
            if (values.theme == 1) {
                ui.setInt(R.id.list_view_widget, "setBackgroundResource", R.drawable.widget_bottom_background_dark);
                ui.setInt(R.id.pinlock_layout, "setBackgroundResource", R.drawable.widget_bottom_background_dark);
                ui.setInt(R.id.sign_in_layout, "setBackgroundResource", R.drawable.widget_bottom_background_dark);
                ui.setInt(R.id.list_logged_in_with_wrong_user, "setBackgroundResource", R.drawable.widget_bottom_background_dark);
                ui.setInt(R.id.list_empty_layout, "setBackgroundResource", R.drawable.widget_bottom_background_dark);
                ui.setInt(R.id.list_failure_layout, "setBackgroundResource", R.drawable.widget_bottom_background_dark);
            } else {
                ui.setInt(R.id.list_view_widget, "setBackgroundResource", R.drawable.widget_bottom_background);
                ui.setInt(R.id.pinlock_layout, "setBackgroundResource", R.drawable.widget_bottom_background);
                ui.setInt(R.id.sign_in_layout, "setBackgroundResource", R.drawable.widget_bottom_background);
                ui.setInt(R.id.list_logged_in_with_wrong_user, "setBackgroundResource", R.drawable.widget_bottom_background);
                ui.setInt(R.id.list_empty_layout, "setBackgroundResource", R.drawable.widget_bottom_background);
                ui.setInt(R.id.list_failure_layout, "setBackgroundResource", R.drawable.widget_bottom_background);
            }

            // finally, show the appropriate listview
            ui.setViewVisibility(R.id.list_view_widget, View.VISIBLE);
        }

        // check to see if the widget has been initialized; if so, just update its
        // settings bar
        boolean widgetInitialized = false;

        // the widget is correctly initialized if we have a WidgetState object in the list of states
        // and if that object's error state is equal to the error state we just detected with
        // the current pass through this method
        synchronized (EvernoteWidgetListService.class) {
            // A widget counts as initialised only when the state recorded for its id equals the
            // state found on this pass. Example: widget 7 was stored NO_ERROR and passes again
            // with NO_ERROR, so it gets a partial update; if this pass yields PIN_LOCKED instead,
            // it gets a full update and PIN_LOCKED is stored.
            if (widgetStates.containsKey(values.widgetId) &&
                    widgetStates.get(values.widgetId) == errorState) {
                widgetInitialized = true;
            }
        }

        // if the widget has not been initialized, reset the click templates and update the widget
        // appropriately
        if (!widgetInitialized) {
            if (debugEnabled) {
                logger.debug("updateWidgetViews - widget is NOT initialized", null);
            }

            // Item views in the list fill in this broadcast template with their own extras, so
            // clicks on list rows reach the click action receiver.
            Intent clickTemplateIntent = new Intent(context, EvernoteWidgetListClickActionReceiver.class);
            PendingIntent clickTemplate = PendingIntent.getBroadcast(context, 0, clickTemplateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            ui.setPendingIntentTemplate(R.id.list_view_widget, clickTemplate);

            Intent listviewIntent = new Intent(context, EvernoteWidgetListRemoteViewService.class);
            listviewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, values.widgetId);
            // Intent equality ignores extras, so the intent's own URI form is set as its data.
            // This keeps the adapter intents of different widgets, with their different ids, from
            // comparing as equal and sharing one remote adapter.
            listviewIntent.setData(Uri.parse(listviewIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // The list type and filter key ride along so the remote views service knows which
            // notes to load for this widget.
            listviewIntent.putExtra("WIDGET_NOTE_LIST_TYPE", values.noteListType);
            listviewIntent.putExtra("WIDGET_NOTE_LIST_KEY", values.filterByKey);


            // Full updates must set the adapter again because updateAppWidget replaces all prior
            // view settings.
            ui.setRemoteAdapter(R.id.list_view_widget, listviewIntent);

            //Set the buttons working
            EvernoteWidgetListProvider.updateWidgetViews(context, ui, values);

            // Replaces the widget's views entirely, which is why the full path rebuilds the
            // template and the adapter.
            manager.updateAppWidget(values.widgetId, ui);

            // add state to our list of widget states
            int puppyId = values.widgetId;
            synchronized (EvernoteWidgetListService.class) {
                // The state is stored only after the update is pushed, so later passes with the
                // same state take the partial path.
                widgetStates.put(puppyId, errorState);
            }

            if (debugEnabled) {
                logger.debug("notifyAppWidgetViewDataChanged = " + values.widgetId, null);
            }

            // Passing false still redraws the panels but lets the list keep its current data.
            if (notifyDataSetChanged) {
                manager.notifyAppWidgetViewDataChanged(values.widgetId, R.id.list_view_widget);
                addPendingNotify(values.widgetId);
            }
        } else {
            if (debugEnabled) {
                logger.debug("updateWidgetViews - widget is already initialized", null);
            }

            // The buttons are refreshed on the partial path too, since the settings may have
            // changed.
            EvernoteWidgetListProvider.updateWidgetViews(context, ui, values);
            // A partial update merges into the existing views, so the adapter and click template
            // set earlier remain.
            manager.partiallyUpdateAppWidget(values.widgetId, ui);

            if (notifyDataSetChanged) {
                if (debugEnabled) {
                    logger.debug("notifyAppWidgetViewDataChanged = " + values.widgetId, null);
                }

                manager.notifyAppWidgetViewDataChanged(values.widgetId, R.id.list_view_widget);
                addPendingNotify(values.widgetId);
            }
        }
    }

    /**
     * Expects a non-null map. An empty map returns at once, and ids without stored settings are
     * skipped. Each remaining id gets a full pass with the list flags off.
     */
    protected void updateWidgets(Context context, AppWidgetManager widgetManager,
                                         int[] appWidgetIds, Map<Integer, WidgetSettingsValues> widgetValuesMap,
                                         boolean notifyDataSetChanged, boolean checkErrorConditions) {

        if (widgetValuesMap.size() == 0) {
            return;
        }

        for (int appWidgetId : appWidgetIds) {
            WidgetSettingsValues values = widgetValuesMap.get(appWidgetId);
            if (values != null) {
                updateWidgetViews(context, widgetManager, values, notifyDataSetChanged, checkErrorConditions, false, false);
            }
        }
    }

    public void updateWidgetsForProvider(Context context, AppWidgetManager widgetManager,
                                         String className, boolean updateTriggeredByDataset, boolean updateTriggeredByError) {

        // The update notification is shown before the class name check, so even a null provider
        // name still triggers it.
        if (AutoUpdate.isUpdateConfigured(context) && AutoUpdate.isUpdateDue(context)) {
            UpdateNotifier.INSTANCE.showUpdateNotification(context);
        }

        if (className == null) return;

        ComponentName name = new ComponentName(packageName, className);
        // Ids come from the manager for the given provider class, and settings come from the
        // store; only ids present in both are drawn.
        int[] appWidgetIds = widgetManager.getAppWidgetIds(name);
        final Map<Integer, WidgetSettingsValues> widgetValuesMap = WidgetSettingsStore.getAll(this);

        updateWidgets(context, widgetManager, appWidgetIds, widgetValuesMap, updateTriggeredByDataset, updateTriggeredByError);
    }

    @Override
    protected void onHandleWork(final @NonNull Intent intent) {
        // Every failure inside the job is logged by the catch at the end, so one bad intent does
        // not stop later work.
        try {
            if (debugEnabled) {
                logger.debug("EvernoteWidgetListService:onHandleIntent @!!!!!!!!!!!", null);
            }
            // -1 means no single widget was named; the final dispatch only uses a specific id when
            // it is 0 or more.
            int widgetId = -1;

            String className = null;
            int[] appWidgetIds = null;
            Map<Integer, WidgetSettingsValues> widgetValuesMap = null;

            final Bundle extras = intent.getExtras();

            AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);

            if (extras != null) {
                if (extras.containsKey("WidgetProviderClass")) {
                    className = extras.getString("WidgetProviderClass");
                    if (debugEnabled) {
                        logger.debug("has providerClass=" + className, null);
                    }
                }

                // A null cause is treated as absent, so control goes straight to the WIDGET_ID
                // check after the switch.
                if (extras.containsKey("CAUSE_OF_UPDATE") &&
                        extras.getString("CAUSE_OF_UPDATE") != null) {

                    String causeOfUpdate = extras.getString("CAUSE_OF_UPDATE");
                    if (debugEnabled) {
                        logger.debug("EvernoteWidgetListService:cause of update=" + causeOfUpdate, null);
                    }

                    WidgetSettingsValues values = null;
                    ArrayList<Integer> affectedWidgets = new ArrayList<Integer>();
                    int widgetType;
                    String key;

                    switch (causeOfUpdate) {
                        case "ACTION_WIDGET_UPDATE_ALL":
                            // Redraws every list widget that has stored settings, with a data
                            // reload; the method then returns without the final dispatch.
                            int[] ids = widgetManager.getAppWidgetIds(
                                    new ComponentName(packageName, EvernoteWidgetListProvider.class.getName()));

                            Map<Integer, WidgetSettingsValues> widgets = WidgetSettingsStore.getAll(this);

                            if (widgets != null) {
                                for (int id : ids) {
                                    values = widgets.get(id);
                                    if (values != null) {
                                        updateWidgetViews(getApplicationContext(), widgetManager, values, true, true, false, false);
                                    }
                                }
                            }

                            return;
                        case "ACTION_UPDATE_LIST_VIEW":
                            // Reads WIDGET_ID from the intent; a missing id or missing settings
                            // ends the job silently.
                            widgetId = intent.getIntExtra("WIDGET_ID", -1);
                            if (widgetId == -1) {
                                return;
                            }

                            values = WidgetSettingsStore.get(this, widgetId);
                            if (values == null) {
                                return;
                            }

                            // Redraws the panels without telling the list to reload its data.
                            updateWidgetViews(getApplicationContext(), widgetManager, values, false, false, false, false);
                            return;
                        case "ACTION_WIDGET_NO_NOTES":
                            // show 'no notes' error screen
                            widgetId = extras.getInt("WIDGET_ID", -1);
                            if (widgetId == -1) {
                                return;
                            }

                            values = WidgetSettingsStore.get(getApplicationContext(), widgetId);
                            if (values == null) {
                                return;
                            }

                            // The flags in the widget's ListState already say there are no notes,
                            // so this redraw picks the matching empty panel.
                            updateWidgetViews(getApplicationContext(), widgetManager, values, false, true, false, false);
                            return;
                        case "ACTION_WIDGET_LIST_ERROR":
                            widgetId = extras.getInt("WIDGET_ID", -1);
                            if (widgetId == -1) {
                                return;
                            }

                            values = WidgetSettingsStore.get(getApplicationContext(), widgetId);
                            if (values == null) {
                                return;
                            }

                            // Same redraw as the no-notes case; which panel appears is decided by
                            // the ListState flags read in updateWidgetViews.
                            updateWidgetViews(getApplicationContext(), widgetManager, values, false, true, false, false);
                            return;
                        case "EXTRA_HIDE_LIST":
                            widgetId = extras.getInt("WIDGET_ID", -1);
                            if (widgetId == -1) {
                                return;
                            }

                            values = WidgetSettingsStore.get(getApplicationContext(), widgetId);
                            if (values == null) {
                                return;
                            }

                            updateWidgetViews(getApplicationContext(), widgetManager, values, false, false, false, true);
                            return;
                        case "EXTRA_SHOW_LIST":
                            widgetId = extras.getInt("WIDGET_ID", -1);
                            if (widgetId == -1) {
                                return;
                            }

                            values = WidgetSettingsStore.get(getApplicationContext(), widgetId);
                            if (values == null) {
                                return;
                            }

                            updateWidgetViews(getApplicationContext(), widgetManager, values, false, false, true, false);
                            return;
                        case "EXTRA_REFRESH_LIST":
                            // Refresh causes only tell widgets of one list type to reload their
                            // data; their panels are not rebuilt.
                            notifyWidgetsOfType(WidgetListType.LAST_UPDATED, widgetManager);
                            return;
                        case "EXTRA_REFRESH_NB_LIST":
                            notifyWidgetsOfType(WidgetListType.NOTEBOOK, widgetManager);
                            return;
                        case "EXTRA_TAGS_CHANGED":
                            notifyWidgetsOfType(WidgetListType.TAG, widgetManager);
                            return;
                        case "EXTRA_REFRESH_SEARCH_LIST":
                            ids = widgetManager.getAppWidgetIds(
                                    new ComponentName(packageName, EvernoteWidgetListProvider.class.getName()));

                            // Optional saved search name. When it is missing, every saved-search
                            // widget is refreshed.
                            String name2 = extras.getString("EXTRA_UPDATE_DATA");

                            widgets = WidgetSettingsStore.getAll(this);

                            if (widgets != null) {
                                for (int id : ids) {
                                    values = widgets.get(id);

                                    if (values != null && values.noteListType == WidgetListType.SAVED_SEARCH.getId()) {
                                        //Check if its this saved search and update if so
                                        if (name2 != null) {
                                            String savedSearchGuid = null;
                                            Cursor cursor = null;
                                            try {
                                                // Looks up the guid of the saved search with this
                                                // name through the widget account's provider; only
                                                // the first matching row is used.
                                                cursor = values.account.getProvider().query(ProviderUris.SavedSearchListUris.savedSearchesUri,
                                                        new String[]{"guid"}, "name=?", new String[]{name2}, null);
                                                if (cursor != null && cursor.moveToFirst()) {
                                                    savedSearchGuid = cursor.getString(0);
                                                }
                                            } catch (Exception e) {
                                                logger.error("Error getting search guid for: " + name2, e);
                                            } finally {
                                                // The cursor is closed on every path, including
                                                // after an exception.
                                                if (cursor != null) {
                                                    cursor.close();
                                                }
                                            }
                                            // Only widgets whose filter key equals the looked-up
                                            // guid are refreshed. Example: name "Work" maps to
                                            // guid g1, so a widget filtered by g1 is notified and
                                            // one filtered by g2 is not.
                                            if (savedSearchGuid != null && savedSearchGuid.equals(values.filterByKey)) {
                                                affectedWidgets.add(id);
                                            }
                                        } else {
                                            affectedWidgets.add(id);
                                        }
                                    }
                                }
                            }

                            // No matching widgets means nothing to notify.
                            if (affectedWidgets.size() == 0) {
                                return;
                            }

                            for (Integer integer : affectedWidgets) {
                                int wId = integer;
                                widgetManager.notifyAppWidgetViewDataChanged(wId, R.id.list_view_widget);
                                addPendingNotify(wId);
                            }

                            return;
                        case "EXTRA_REFRESH_REMINDER_LIST":
                            notifyWidgetsOfType(WidgetListType.REMINDERS, widgetManager);
                            return;
                        case "EXTRA_REFRESH_SHORTCUT_LIST":
                            notifyWidgetsOfType(WidgetListType.SHORTCUTS, widgetManager);
                            return;
                        case "com.obnevio.action.ACTION_SSO_STATE_UPDATED":
                        case "com.obnevio.action.LOGOUT_DONE.V2":
                        case "com.obnevio.action.LOGIN_RESULT":
                        case "com.obnevio.action.APP_STARTED":
                            // Login, logout, single sign-on and start-up causes redraw every list
                            // widget with a data reload.
                            appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(packageName, EvernoteWidgetListProvider.class.getName()));
                            widgetValuesMap = WidgetSettingsStore.getAll(this);

                            if (widgetValuesMap != null) {
                                synchronized (listStates) {
                                    // Clearing the list states first drops any stale loadFailed or
                                    // noNotes flags, so getListState hands back fresh instances
                                    // with all flags false.
                                    listStates.clear();
                                }

                                for (int appWidgetId : appWidgetIds) {
                                    WidgetSettingsValues widgetValues = widgetValuesMap.get(appWidgetId);
                                    if (widgetValues != null) {
                                        updateWidgetViews(getApplicationContext(), widgetManager, widgetValues, true, true, false, false);
                                    }
                                }
                            }

                            return;
                        case "com.obnevio.action.ACTION_RECENT_NOTES_CHANGED":
                            notifyWidgetsOfType(WidgetListType.LAST_VIEWED, widgetManager);
                            return;
                        case "com.obnevio.action.ACTION_PINLOCK_STATE_CHANGE":
                        case "com.obnevio.action.ACTION_PIN_SHOW_WIDGET_CHANGED":
                            // PIN changes redraw all list widgets but keep the list states, since
                            // only the PIN check result changes.
                            appWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(packageName, EvernoteWidgetListProvider.class.getName()));
                            widgetValuesMap = WidgetSettingsStore.getAll(this);

                            if (widgetValuesMap != null) {
                                for (int appWidgetId : appWidgetIds) {
                                    WidgetSettingsValues widgetValues = widgetValuesMap.get(appWidgetId);
                                    if (widgetValues != null) {
                                        updateWidgetViews(getApplicationContext(), widgetManager, widgetValues, true, true, false, false);
                                    }
                                }
                            }
                            return;
                        case "com.evernote.widget.action.WIDGET_ANNOUNCEMENTS_UPDATE":
                            // Each provider goes through updateWidgetsForProvider, which also runs
                            // the update notification check.
                            for (String name : EvernoteWidgetListService.providerClassNames) {
                                updateWidgetsForProvider(this, widgetManager, name, true, true);
                            }
                            return;
                        case "com.evernote.WIDGET_SETTINGS_CHANGED":
                            // The two boolean extras default to false, so a bare settings-changed
                            // intent redraws the panels without reloading the list.
                            widgetId = intent.getIntExtra("WIDGET_ID", -1);
                            if (widgetId == -1) {
                                return;
                            }

                            values = WidgetSettingsStore.get(this, widgetId);
                            if (values == null) {
                                return;
                            }

                            boolean notifyDataChange = intent.getBooleanExtra("EXTRA_NOTIFY_DATA_CHANGED", false);
                            boolean updateButtons = intent.getBooleanExtra("EXTRA_BUTTON_UPDATE", false);

                            updateWidgetViews(getApplicationContext(), widgetManager, values, notifyDataChange, updateButtons, false, false);
                            return;
                        default:
                            Map<Integer, WidgetSettingsValues> allValues = null;

                            // Notebook deleted, updated or locally deleted causes map to the
                            // NOTEBOOK type, TAG_DELETED maps to TAG, and every other cause gets
                            // -1, which matches no widget.
                            if ("com.obnevio.action.NOTEBOOK_DELETED".equals(causeOfUpdate)
                                    || "com.obnevio.action.NOTEBOOK_UPDATED".equals(causeOfUpdate)
                                    || "com.obnevio.action.NOTEBOOK_LOCAL_DELETED".equals(causeOfUpdate)) {
                                widgetType = WidgetListType.NOTEBOOK.getId();
                            } else {
                                if ("com.obnevio.action.TAG_DELETED".equals(causeOfUpdate)) {
                                    widgetType = WidgetListType.TAG.getId();
                                } else {
                                    widgetType = -1;
                                }
                            }

                            // The guid of the changed notebook or tag; an empty or missing value
                            // matches no widget.
                            key = intent.getStringExtra("GUID");

                            if ((widgetType == WidgetListType.NOTEBOOK.getId() || widgetType == WidgetListType.TAG.getId()) &&
                                    !TextUtils.isEmpty(key)) {

                                allValues = WidgetSettingsStore.getAll(this);

                                if (allValues != null) {
                                    // Walks all stored settings rather than the manager's ids, so
                                    // matches are by stored noteListType and filter key alone.
                                    Iterator<Integer> idIterator = allValues.keySet().iterator();
                                    while (idIterator.hasNext()) {
                                        Integer currentId = idIterator.next();

                                        values = allValues.get(currentId);
                                        if (values != null && values.noteListType == widgetType && key.equals(values.filterByKey)) {
                                            affectedWidgets.add(currentId);
                                        }
                                    }
                                }
                            }

                            // Matching ids and their settings are handed to the final dispatch;
                            // with no match, appWidgetIds stays null and dispatch falls to the
                            // provider branches.
                            if (affectedWidgets.size() > 0) {
                                appWidgetIds = new int[affectedWidgets.size()];

                                for (int i = 0; i < affectedWidgets.size(); i++) {
                                    appWidgetIds[i] = affectedWidgets.get(i);
                                }

                                widgetValuesMap = allValues;
                            }

                            // Only the default case breaks out instead of returning, so only it
                            // reaches the WIDGET_ID check and the final dispatch.
                            break;
                    }
                }

                if (extras.containsKey("WIDGET_ID")) {
                    // A WIDGET_ID extra takes priority over any ids matched in the default case.
                    widgetId = extras.getInt("WIDGET_ID");
                    if (EvernoteWidgetListService.debugEnabled) {
                        logger.debug("has mWidgetId=" + widgetId, null);
                    }
                }
            }

            // Dispatch order: a specific widget id, then ids matched by notebook or tag, then the
            // named provider class, and finally every known provider.
            if (widgetId >= 0) {
                if (debugEnabled) {
                    logger.debug("only update for specific widget=" + widgetId, null);
                }

                if (AutoUpdate.isUpdateConfigured(this) && AutoUpdate.isUpdateDue(this)) {
                    UpdateNotifier.INSTANCE.showUpdateNotification(this);
                }

                if (debugEnabled) {
                    logger.debug("onUpdate()+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", null);
                }

                WidgetSettingsValues values = WidgetSettingsStore.get(this, widgetId);

                if (values == null) {
                    logger.error("updateWidgetForProvider: widget setting is null", null);
                } else {
                    // A single named widget always gets a full pass with a data reload.
                    updateWidgetViews(this, widgetManager, values, true, true, false, false);
                }
            } else if (appWidgetIds != null && appWidgetIds.length > 0) {
                // widgetValuesMap here is the allValues map set beside these ids, so it is not
                // null on this branch.
                updateWidgets(this, widgetManager, appWidgetIds, widgetValuesMap, true, true);
            } else if (className != null) {
                updateWidgetsForProvider(this, widgetManager, className, true, true);
            } else {
                for (String name : EvernoteWidgetListService.providerClassNames) {
                    updateWidgetsForProvider(this, widgetManager, name, true, true);
                }
            }
        } catch (Exception e) {
            logger.error("exception occurred in EvernoteWidgetListService::onHandle", e);
        }
    }

    /**
     * Possible error states for the widget.
     */
    enum WidgetErrorState {
        NO_ERROR,
        NOT_SIGNED_IN,
        PIN_LOCKED,
        LIST_LOAD_ERROR,
        NO_NOTES_ERROR,
        NOT_SIGNED_IN_TO_BUSINESS
    }

    /**
     * Per-widget list flags written outside this class and read by updateWidgetViews under the
     * instance's own lock. Instances are created by getListState and dropped by removeListState or
     * when the login-related causes clear the map.
     */
    public static class ListState {
        public boolean loadFailed;
        public boolean noNotes;
        public boolean loading;
    }

}
