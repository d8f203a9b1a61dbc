/*
 * Builds the intents behind home-screen widget buttons and checks whether a widget belongs to the
 * signed-in account. Integer widget action codes and NoteType values are mapped to action strings.
 * createWidgetIntent adds the notebook GUID, account and tracking name, and WIDGET_ACTIONS lets
 * callers recognize those actions. Account checks go through isAccountMismatched, which the
 * settings button and finishIfNotOwnedWidget use to replace the normal target with a toast saying
 * the widget was placed by another user. enableStubWidgetIfNeeded separately turns the stub widget
 * component on or off based on the app's install path.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.widget.PendingIntentUtils;
import com.evernote.widget.Stub4x2WidgetActivity;
import com.evernote.widget.Widget4x1SettingsActivity;
import com.evernote.widget.Widget4x2SettingsActivity;
import com.evernote.widget.WidgetSettingsValues;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WidgetUtils {

    protected static final Logger2 logger = new Logger2(WidgetUtils.class.getSimpleName(), null);
    /**
     * Widget type 0, which addSettingsPendingIntent maps to the 4x1 settings screen.
     */
    public static final int DEFAULT_WIDGET_TYPE = 0;
    /**
     * A fixed, read-only set built once at class load, and isWidgetAction tests membership in it.
     * It does not hold every action that createWidgetIntent produces: the search action from code
     * 9 is absent, so such intents are not reported as widget actions.
     */
    private static final Set<String> WIDGET_ACTIONS = Collections.unmodifiableSet(new HashSet<String>() {
        {
            add("com.evernote.widget.action.CREATE_NEW_NOTE");
            add("com.evernote.widget.action.CREATE_NEW_NOTE_NO_UI");
            add("com.evernote.widget.action.CREATE_QUICK_NOTE");
            add("com.evernote.widget.action.NEW_SNAPSHOT");
            add("com.evernote.widget.action.NEW_PAGE_CAMERA_SNAPSHOT");
            add("com.evernote.widget.action.NEW_MINDMAP_NOTE");
            add("com.evernote.widget.action.NEW_SPEECH_TO_TEXT_NOTE");
            add("com.evernote.widget.action.NEW_QUICK_SNAPSHOT");
            add("com.evernote.widget.action.NEW_VIDEO_NOTE");
            add("com.evernote.widget.action.NEW_VOICE_NOTE");
            add("com.evernote.widget.action.NEW_DALTETRO_NOTE");
            add("com.evernote.widget.action.NEW_ATTACHMENT");
            add("com.evernote.widget.action.CREATE_NEW_QUICK_REMINDER");
            add("com.evernote.widget.action.NEW_HANDWRITING");
            add("com.evernote.widget.action.WIDGET_NEW_BIZ_CARD_NOTE");
            add("com.evernote.widget.action.WIDGET_OCR");
        }
    });

    /**
     * Only context is null-checked. views and values are dereferenced unconditionally, so callers
     * must pass them non-null.
     */
    public static void addSettingsPendingIntent(Context context, RemoteViews views, WidgetSettingsValues values, int viewId) {
        if (context == null) {
            logger.error("Unexpected null values in addSettingsPendingIntent() context:" + context + " views:" + views + " values:" + values, null);
            return;
        }
        // On an account mismatch, the button broadcasts the shared not-owned toast instead of
        // opening settings.
        if (isWidgetAccountMismatched(values)) {
            // Widget was placed with another account: clicks only show a toast
            views.setOnClickPendingIntent(viewId, createNotOwnedToastPendingIntent());
        } else {
            Intent intent = new Intent();
            PendingIntentUtils.setWidgetIdData(intent, values.widgetId);
            Class<?> settingsActivityClass;
            // Type 0 opens the 4x1 settings screen and type 3 opens the 4x2 one.
            switch (values.type) {
                case 0:
                    settingsActivityClass = Widget4x1SettingsActivity.class;
                    break;
                case 3:
                    settingsActivityClass = Widget4x2SettingsActivity.class;
                    break;
                default:
                    settingsActivityClass = null;
            }
            intent.setClass(context, settingsActivityClass);
            intent.putExtra("settings_button_clicked", WidgetTracker.widgetTrackingName(values));
            AppServices.accountManager().putAccountInIntent(intent, values.account);
            // NEW_TASK is needed to start an activity from a widget's non-activity context.
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
            // matching ignores extras, so the latest account and tracking name replace earlier
            // ones for an equal intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(viewId, pendingIntent);
        }
    }

    /**
     * Enable/disable the stub widget depending on where the app is installed.
     * @param context current context, to be used for get/set component enabled settings
     */
    public static void enableStubWidgetIfNeeded(Context context) {
        // Any Throwable is caught and dropped, so this method never throws.
        try {
            logger.debug("checkIfStubWidgetNeeded ...", null);
            long t = System.currentTimeMillis();

            // The decision rests on the APK path prefix: /data/ counts as internal storage, /mnt/
            // or /sdcard/ count as the SD card, and any other path changes nothing. Each branch
            // writes only when the current state differs, and DONT_KILL_APP keeps the running
            // process alive.
            ApplicationInfo myappinfo = context.getApplicationInfo();
            PackageManager pm = context.getPackageManager();
            ComponentName stubWidget = new ComponentName(context, Stub4x2WidgetActivity.class);

            // Disable the stub widget if installed on /data and it is enabled;
            // enable it if installed on the SD card and it is not enabled.
            if (myappinfo.sourceDir.startsWith("/data/") && pm.getComponentEnabledSetting(stubWidget) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                logger.debug("App is installed on internal device storage. Disabling stub widget", null);
                pm.setComponentEnabledSetting(stubWidget, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } else if ((myappinfo.sourceDir.startsWith("/mnt/") || myappinfo.sourceDir.startsWith("/sdcard/")) && pm.getComponentEnabledSetting(stubWidget) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                logger.debug("App is installed on the SD card. Enabling stub widget", null);
                pm.setComponentEnabledSetting(stubWidget, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }

            logger.debug("... took " + (System.currentTimeMillis() - t), null);
        } catch (Throwable e) {

        }
    }

    public static void putNotebookGuid(Intent intent, @Nullable WidgetSettingsValues settings) {
        // A null intent or null settings leaves the intent unchanged, and a null notebook GUID
        // adds no extra.
        if (intent == null || settings == null) {
            return;
        }

        final String saveInNotebookGuid = settings.saveInNotebookGuid;
        if(saveInNotebookGuid != null) {
            // Linked notebooks go under LINKED_NOTEBOOK_GUID and others under NOTEBOOK_GUID, which
            // are the two keys getNotebookGuidExtra checks.
            if(settings.saveInNotebookIsLinked) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", saveInNotebookGuid);
            } else {
                intent.putExtra("NOTEBOOK_GUID", saveInNotebookGuid);
            }
        }
    }

    public static boolean finishIfNotOwnedWidget(Intent intent, Activity activity) {
        // When nobody is logged in this never finishes the activity, since isAccountMismatched
        // then returns false. On a mismatch the toast shows, the activity finishes, and true tells
        // the caller to stop its own setup.
        if (isAccountMismatched(AppServices.accountManager().getAccountFromIntent(intent))) {
            String toastMessage = Evernote.getAppContext().getResources().getString(R.string.widget_not_placed_by_current_user);
            Toast.makeText(Evernote.getAppContext(), toastMessage, Toast.LENGTH_LONG).show();
            activity.finish();
            return true;
        }
        return false;
    }

    public static Intent createWidgetIntent(int sWidgetAction, WidgetSettingsValues sSettings) {
        String action = null;
        // The default flags also clear the task. Only codes 0 and 4 keep them; every other mapped
        // code replaces them with NEW_TASK alone.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

        // Example: code 1 yields NEW_SNAPSHOT with NEW_TASK, code 4 yields
        // CREATE_NEW_QUICK_REMINDER with NEW_TASK and CLEAR_TASK, and unmapped codes such as 6 or
        // 12 leave action null.
        switch (sWidgetAction) {
            case 0:
                action = "com.evernote.widget.action.CREATE_QUICK_NOTE";
                break;
            case 1:
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                action = "com.evernote.widget.action.NEW_SNAPSHOT";
                break;
            case 2:
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                action = "com.evernote.widget.action.NEW_VOICE_NOTE";
                break;
            case 3:
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                action = "com.evernote.widget.action.NEW_HANDWRITING";
                break;
            case 4:
                action = "com.evernote.widget.action.CREATE_NEW_QUICK_REMINDER";
                break;
            case 5:
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                action = "com.evernote.widget.action.CREATE_NEW_NOTE";
                break;
            case 9:
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                action = "com.obnevio.action.SEARCH";
                break;
            case 11:
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                action = "com.evernote.widget.action.NEW_ATTACHMENT";
                break;
            case 14:
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                action = "com.evernote.widget.action.NEW_QUICK_SNAPSHOT";
                break;
            case 15:
                flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                action = "com.evernote.widget.action.WIDGET_OCR";
                break;
            default:
        }
        Intent intent = new Intent();
        // An unmapped code gives an intent with no action and no flags, but it still receives the
        // notebook, account and type extras.
        if (!(action == null)) {
            intent.setAction(action).addFlags(flags);
        }
        putNotebookGuid(intent, sSettings);
        // Unlike putNotebookGuid, this line dereferences sSettings, so sSettings must not be null.
        AppServices.accountManager().putAccountInIntent(intent, sSettings.account);
        // WIDGET_TYPE carries the tracking name, not the numeric widget type.
        intent.putExtra("WIDGET_TYPE", WidgetTracker.widgetTrackingName(sSettings));
        AppServices.accountManager().putAccountInIntent(intent, sSettings.account);
		return intent;
    }

    /**
     * Request code 0 and the same intent on every call mean that all callers share one broadcast
     * PendingIntent, and FLAG_UPDATE_CURRENT refreshes its message and duration extras. The
     * receiver is the ToastUtils class, addressed with the TOAST action.
     */
    public static PendingIntent createNotOwnedToastPendingIntent() {
        String msg = Evernote.getAppContext().getResources().getString(R.string.widget_not_placed_by_current_user);
        Intent i = new Intent(Evernote.getAppContext(), ToastUtils.class);
        i.setAction("com.evernote.util.TOAST");
        i.putExtra("EXTRA_MSG", (CharSequence) msg);
        i.putExtra("EXTRA_DURATION", Toast.LENGTH_LONG);

        return PendingIntent.getBroadcast(Evernote.getAppContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Nullable
    public static String getNotebookGuidExtra(Intent intent) {
        // LINKED_NOTEBOOK_GUID is checked before NOTEBOOK_GUID, so the linked value wins if both
        // are present. The method returns null when neither key is present.
        List<String> extras = new ArrayList<>(Arrays.asList(new String[]{"LINKED_NOTEBOOK_GUID", "NOTEBOOK_GUID"}));
        Iterator<String> iterator = extras.iterator();

        String extra;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            extra = iterator.next();
        } while(!intent.hasExtra(extra));

        // getStringExtra also yields null if the key holds a value that is not a String.
        return intent.getStringExtra(extra);
    }

    public static Drawable getWidgetAppIcon(Context ctx) {
        PackageManager pkg = ctx.getPackageManager();
        try {
            // Looks up a separately installed widget package. When that package is absent,
            // getPackageInfo throws NameNotFoundException, which is logged and turned into null.
            return pkg.getPackageInfo("com.evernote.widget", 0).applicationInfo.loadIcon(pkg);
        } catch (Exception e) {
            logger.debug("getWidgetAppIcon() - Widget App is NOT installed", null);
        }
        return null;
    }

    @Nullable
    public static Intent createIntentForNoteType(Context context, Intent input, NoteType noteType) {
        String action;
        switch (noteType) {
            case TEXT:
                action = "com.evernote.widget.action.CREATE_NEW_NOTE";
                break;
            case CAMERA:
                action = "com.evernote.widget.action.NEW_SNAPSHOT";
                break;
            case HANDWRITING:
                action = "com.evernote.widget.action.NEW_HANDWRITING";
                break;
            case REMINDER:
                return SkittlesController.createIntent(context, input, noteType, false, false);
            case AUDIO:
                action = "com.evernote.widget.action.NEW_VOICE_NOTE";
                break;
            case SPEECH_TO_TEXT:
                action = "com.evernote.widget.action.NEW_SPEECH_TO_TEXT_NOTE";
                break;
            case OCR:
                action = "com.evernote.widget.action.WIDGET_OCR";
                break;
            default:
                action = null;
        }

        if (action != null) {
            return input.setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        logger.error("For note type:" + noteType.getString() + ", unable to construct intent, returning null", null);
        return null;
    }

    public static boolean isLinkedAccountWidget(@Nullable WidgetSettingsValues values) {
        // Null-safe: missing values or a missing account count as not linked.
        return values != null && values.account != null && values.account.isLinked();
    }

    public static boolean isWidgetAction(Intent intent) {
        // intent must be non-null, and a null action returns false.
        final String action = intent.getAction();
        return action != null && WIDGET_ACTIONS.contains(action);
    }

    /**
     * Whether the given account does not match the current user.
     *
     * @param account the account to check against the given user account
     * @return true, if the account mismatched; otherwise, false
     */
    public static boolean isAccountMismatched(Account account) {
        // Trace: when logged out, any account gives false. When logged in, an active account gives
        // false, and a null or inactive account gives true.
        if (!AppServices.accountManager().isLoggedIn()) {
            return false;
        } else if (account != null && account.isActive()) {
            return false;
        }
        return true;
    }

    /**
     * Whether the given account is mismatched; see
     * {@link #isAccountMismatched(Account)}.
     *
     * @param values the widget values to get the account from for comparison
     * @return true, if the account mismatched; otherwise, false
     * @see #isAccountMismatched(Account)
     */
    public static boolean isWidgetAccountMismatched(WidgetSettingsValues values) {
        // Null values is treated as a null account, so it counts as mismatched exactly when
        // someone is logged in.
        final Account account = values != null ? values.account : null;
        return isAccountMismatched(account);
    }
}
