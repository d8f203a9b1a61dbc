/*
 * Turns app-wide broadcasts about notes, notebooks, reminders, searches, sign-in state and locale
 * into refresh requests for the home-screen widgets. onReceive first secures a usable context,
 * then maps the action either to one single cause or to a set of list flags, and a single cause
 * wins over the flags. Each cause goes to broadcastAction, which enqueues an ACTION_RUN intent for
 * the widget list service. Notebook renames and deletions are instead forwarded straight to the
 * widget providers through sendToWidgets. Failures during handling are logged and reported instead
 * of being thrown.
 */
package com.evernote.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.util.ErrorReporter;
import com.evernote.util.AppServices;
import logging.Logger2;
import android.utils.ContextExtensionsKt;

import java.util.ArrayList;

public class WidgetUpdateReceiver extends BroadcastReceiver {
    protected static final Logger2 log = new Logger2("WidgetUpdateReceiver", null);

    /**
     * Builds one explicit intent per provider class, so the broadcast reaches only that provider,
     * with the caller's action and extras copied unchanged; the array holds a single class, so
     * each call sends one broadcast.
     */
    private void sendToWidgets(Context context, String action, Bundle extras) {
        // run update for every widget type as necessary
        Class<?>[] widgetProviders = new Class<?>[]{EvernoteWidgetProvider.class};
        for (Class<?> klass : widgetProviders) {
            Intent explicitBroadcast = new Intent(context, klass);
            explicitBroadcast.setAction(action);
            explicitBroadcast.putExtras(extras);
            ContextExtensionsKt.sendEvernoteBroadcast(context, explicitBroadcast);
        }
    }

    /**
     * Hands the list service an ACTION_RUN intent carrying the cause and, when given, the update
     * data.
     */
    protected void broadcastAction(String action, String extraUpdate) {
        Intent intent = new Intent(Intent.ACTION_RUN);
        // The cause can be null when a notebook or shortcut change has cleared the reminder and
        // notebook extras, and the service then receives the key with a null value.
        intent.putExtra("CAUSE_OF_UPDATE", action);

        // The search refresh is the only caller here that passes update data, namely the search
        // query.
        if (extraUpdate != null) {
            intent.putExtra("EXTRA_UPDATE_DATA", extraUpdate);
        }

        String[] classNames = EvernoteWidgetListService.providerClassNames;
        for (String className : classNames) {
            EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A context is kept only if it is non-null and exposes resources; otherwise the
        // application context is tried, and if that is also unusable the broadcast is reported and
        // dropped.
        Context contextReceived = context != null && context.getResources() != null ? context : null;
        if (contextReceived == null) {
            log.error("Received null context", null);
            // try to recover from case where system calls back with null context
            contextReceived = Evernote.getAppContext();
        }
        if (contextReceived == null || contextReceived.getResources() == null) {
            log.error("Context is still null.", null);
            ErrorReporter.report(new Exception("Context still null after getting application context."));
            return;
        }

        try {
            // A null action makes the switch below throw; the catch at the end logs and reports
            // it, so nothing is refreshed.
            String action = intent.getAction();

            boolean shouldUpdateWidgetStatus = false;
            boolean shouldUpdateShortcutList = false;
            boolean shouldUpdateNotebookList = false;
            boolean shouldUpdateReminderList = false;
            boolean shouldUpdateRecentNotes = false;
            boolean shouldUpdateTagsList = false;
            boolean shouldUpdateList = false;
            boolean shouldUpdateSearchList = false;
            // When sendSingleBroadcast is set, singleAction is the only cause sent and every list
            // flag is ignored; the widget-status flag is handled separately after either path.
            boolean sendSingleBroadcast = false;
            String singleAction = null;
            // These two causes default to their refresh extras and are set to null only by the
            // notebook and shortcut update cases.
            String broadcastReminderExtra = "EXTRA_REFRESH_REMINDER_LIST";
            String broadcastNotebookListExtra = "EXTRA_REFRESH_NB_LIST";
            String searchQuery = null;

            // Actions not listed leave every flag false, so nothing is sent.
            switch (action) {

                case "com.obnevio.action.NOTEBOOK_UPDATED":
                case "com.obnevio.action.NOTEBOOK_LOCAL_UPDATED":
                case "com.obnevio.action.SHORTCUTS_UPDATED":
                    // reminder and notebook list updates are requested without a cause here
                    shouldUpdateReminderList = true;
                    // Example: SHORTCUTS_UPDATED queues three requests in order: the reminder
                    // refresh and the notebook refresh, both with a null cause, then the shortcut
                    // list refresh.
                    broadcastReminderExtra = null;
                    shouldUpdateNotebookList = true;
                    broadcastNotebookListExtra = null;
                    shouldUpdateShortcutList = true;
                    break;

                case "com.obnevio.action.REMINDER_UPDATED":
                case "com.obnevio.action.REMINDER_VIEW_ORDER_CHANGED":
                    shouldUpdateReminderList = true;
                    break;

                case "com.obnevio.action.ACTION_RECENT_NOTES_CHANGED":
                    shouldUpdateRecentNotes = true;
                    break;

                case "com.obnevio.action.APP_STARTED":
                    sendSingleBroadcast = true;
                    singleAction = "com.obnevio.action.APP_STARTED";
                    // App start is the only case that also reports widget status, with true, after
                    // the single broadcast.
                    shouldUpdateWidgetStatus = true;
                    break;

                case "com.obnevio.action.LOGIN_RESULT":
                    int status = intent.getIntExtra("status", -1);
                    // Only statuses 1 and 5 continue; any other status, including a missing extra
                    // read as -1, returns before anything is broadcast.
                    if (status != 1 && status != 5) {
                        return;
                    }
                    sendSingleBroadcast = true;
                    singleAction = "com.obnevio.action.LOGIN_RESULT";
                    break;

                case "com.obnevio.action.LOGOUT_DONE.V2":
                case "com.obnevio.action.ACTION_SSO_STATE_UPDATED":
                    // Pin lock actions
                case "com.obnevio.action.ACTION_PINLOCK_STATE_CHANGE":
                case "com.obnevio.action.ACTION_PIN_SHOW_WIDGET_CHANGED":
                    sendSingleBroadcast = true;
                    // These actions are passed on as their own cause.
                    singleAction = action;
                    break;

                case "com.obnevio.action.NEW_ANNOUNCEMENTS":
                case "com.obnevio.action.ANNOUNCEMENTS_NEW_COUNT_CHANGE":
                    // The count is stored and broadcast only when the extra is present and differs
                    // from the stored value, so a repeat of the same count sends nothing.
                    if (intent.hasExtra("ExtraNewSinceLastLaunch")) {
                        int newAnnouncements = intent.getIntExtra("ExtraNewSinceLastLaunch", 0);
                        if (newAnnouncements != PreferenceRegistry.numOfNewAnnouncements.get()) {
                            PreferenceRegistry.numOfNewAnnouncements.set(newAnnouncements);
                            singleAction = "com.evernote.widget.action.WIDGET_ANNOUNCEMENTS_UPDATE";
                            sendSingleBroadcast = true;
                        }
                    }
                    break;

                case "com.obnevio.action.THUMBNAIL_DONE":
                    final String guid = intent.getStringExtra("note_guid");
                    if (guid != null) {
                        // The cache can be null, and eviction is then skipped; the five list
                        // refreshes below run whether or not a guid came with the intent.
                        LruCache bitmapCache = WidgetBitmapCache.getCache();
                        if (bitmapCache != null) {
                            bitmapCache.remove(guid); // Our image is now outdated
                        }
                    }
                    shouldUpdateRecentNotes = true;
                    shouldUpdateTagsList = true;
                    shouldUpdateNotebookList = true;
                    shouldUpdateList = true;
                    shouldUpdateSearchList = true;
                    break;

                case "com.obnevio.action.SEARCH_RESULT_RECEIVED":
                    // The query goes along as update data on the search refresh only, and it is
                    // null if the extra is missing.
                    searchQuery = intent.getStringExtra("SEARCH_QUERY_STRING");
                    shouldUpdateSearchList = true;
                    break;

                case "com.obnevio.action.CHUNK_DONE":
                    // Example: CHUNK_DONE queues five requests in this order: tags, the notebook
                    // list with EXTRA_REFRESH_NB_LIST, the list, search with no data, and the
                    // shortcut list.
                    shouldUpdateTagsList = true;
                    shouldUpdateNotebookList = true;
                    shouldUpdateList = true;
                    shouldUpdateSearchList = true;
                    shouldUpdateShortcutList = true;
                    break;

                case "com.obnevio.action.SAVE_NOTE_DONE":
                    shouldUpdateRecentNotes = true;
                    shouldUpdateTagsList = true;
                    shouldUpdateNotebookList = true;
                    shouldUpdateList = true;
                    shouldUpdateSearchList = true;
                    shouldUpdateShortcutList = true;
                    // The reminder_changed extra decides first. Only if it is false does a title
                    // change check whether the note has a reminder, and an empty note guid counts
                    // as no reminder.
                    if (intent.getBooleanExtra("reminder_changed", false)) {
                        shouldUpdateReminderList = true;
                    } else if (intent.getBooleanExtra("EXTRA_TITLE_CHANGED", false)) {
                        // If the note has a reminder, the reminder list is refreshed as well
                        String noteGuid = intent.getStringExtra("note_guid");
                        boolean isReminderSetForNote = false;
                        if (!TextUtils.isEmpty(noteGuid)) {
                            isReminderSetForNote = ListWidgetUtils.isReminderSetForNote(
                                    AppServices.accountManager().getAccount(intent), noteGuid);
                        }
                        shouldUpdateReminderList = isReminderSetForNote;
                    }
                    break;

                case "com.obnevio.action.NOTEBOOK_RENAMED":
                    String notebookGuid = intent.getStringExtra("notebook_guid");
                    String newName = intent.getStringExtra("notebook_new_name");
                    // A rename is forwarded only when both the notebook guid and the new name are
                    // non-empty. The whole extras bundle goes to the widgets, and no list flag is
                    // set.
                    if (TextUtils.isEmpty(notebookGuid) || TextUtils.isEmpty(newName)) {
                        log.warn("onReceive - notebookGuid and/or newName params are empty; aborting", null);
                        return;
                    }
                    sendToWidgets(contextReceived, action, intent.getExtras());
                    break;

                case "com.obnevio.action.NOTEBOOK_DELETED":
                case "com.obnevio.action.NOTEBOOK_LOCAL_DELETED":
                    // Pass the deleted notebook guid(s) on to the widgets as a list
                    Bundle extras = intent.getExtras();
                    // A missing bundle sends nothing.
                    if (extras != null) {
                        final String guidKey = "notebook_guid";
                        final String guidsKey = "notebook_guids";
                        ArrayList<String> items = null;
                        // The list key takes priority over the single key, and the single guid is
                        // then removed so widgets read only the list form. Example: extras holding
                        // notebook_guid a become notebook_guids [a]. With neither key, the list is
                        // stored as null.
                        if (extras.containsKey(guidsKey)) {
                            items = extras.getStringArrayList(guidsKey);
                        } else if (extras.containsKey(guidKey)) {
                            items = new ArrayList<>();
                            items.add(extras.getString(guidKey));
                        }
                        extras.remove(guidKey);
                        extras.putStringArrayList(guidsKey, items);
                        sendToWidgets(contextReceived, action, extras);
                    }
                    break;

                case Intent.ACTION_LOCALE_CHANGED:
                    // When language changes, clear all widget data
                    EvernoteWidgetListService.clearWidgetStates();
                    sendSingleBroadcast = true;
                    singleAction = "ACTION_WIDGET_UPDATE_ALL";
                    break;
            }

            if (sendSingleBroadcast) {
                broadcastAction(singleAction, null);
            } else {
                // Each set flag queues its own request in this fixed order, so SAVE_NOTE_DONE with
                // reminder_changed queues all seven.
                if (shouldUpdateReminderList) {
                    broadcastAction(broadcastReminderExtra, null);
                }

                if (shouldUpdateRecentNotes) {
                    broadcastAction("com.obnevio.action.ACTION_RECENT_NOTES_CHANGED", null);
                }

                if (shouldUpdateTagsList) {
                    broadcastAction("EXTRA_TAGS_CHANGED", null);
                }

                if (shouldUpdateNotebookList) {
                    broadcastAction(broadcastNotebookListExtra, null);
                }

                if (shouldUpdateList) {
                    broadcastAction("EXTRA_REFRESH_LIST", null);
                }

                if (shouldUpdateSearchList) {
                    broadcastAction("EXTRA_REFRESH_SEARCH_LIST", searchQuery);
                }

                if (shouldUpdateShortcutList) {
                    broadcastAction("EXTRA_REFRESH_SHORTCUT_LIST", null);
                }
            }

            if (shouldUpdateWidgetStatus) {
                WidgetUtils.broadcastWidgetStatus(contextReceived, true);
            }

        } catch (Throwable e) {
            // Throwable is caught so that any failure while handling, including runtime errors
            // from the services called above, is logged and reported instead of escaping
            // onReceive.
            log.error(e, null);
            ErrorReporter.report(e);
        }
    }
}
