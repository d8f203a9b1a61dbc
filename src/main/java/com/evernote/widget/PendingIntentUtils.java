/*
 * Builds and reads the intents used by the widgets. The widget id travels in the intent data:
 * setWidgetIdData writes it as a path, and getWidgetId parses the last path segment back.
 * getLaunchEvernotePendingIntent wraps a launch of the main app, or a toast intent when the
 * widget's account does not match. createUpdateIntent maps a widget provider class to its update
 * action.
 */
package com.evernote.widget;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.evernote.common.util.AppStoreUtils;
import com.evernote.ui.HomeActivity;
import com.evernote.util.ErrorReporter;
import com.evernote.util.WidgetUtils;

public class PendingIntentUtils {

    private static final String TAG = PendingIntentUtils.class.getSimpleName();

    public static void setWidgetIdData(Intent intent, int widgetId) {
        // For id 42 the data is "mWidgetId/42", and getWidgetId parses its last path segment,
        // "42". Different data also keeps intents for different widgets from comparing equal.
        intent.setData(Uri.parse("mWidgetId/" + widgetId));
    }

    public static PendingIntent getLaunchEvernotePendingIntent(Context context, WidgetSettingsValues widgetSettingsValues) {

        // When WidgetUtils reports an account mismatch, the widget gets the toast pending intent
        // and the app is not opened.
        if (WidgetUtils.isWidgetAccountMismatched(widgetSettingsValues)) {
            return WidgetUtils.createNotOwnedToastPendingIntent();

        } else {

            String packageName;
            AppStoreUtils.KnownApp app = AppStoreUtils.KnownApp.EVERNOTE;
            packageName = app.getPackageName();
            // A null package name opens the app's store page and reports an error, but the method
            // does not return here.
            if (packageName == null) {
                AppStoreUtils.openAppPage(context, app);
                Exception packageNameError = new Exception("getLaunchEvernotePendingIntent() is getting a null package name. This should not be possible");
                ErrorReporter.report(packageNameError);
            }

            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // If the package manager has no launch intent for the package, this falls back to
            // starting HomeActivity directly.
            if (launchIntent==null) {
                Exception e = new Exception("getLaunchEvernotePendingIntent() is getting a null launch intent.");
                ErrorReporter.report(e);
                launchIntent = new Intent(context, HomeActivity.class);
            }
            // The widget id is appended to an empty URI as the data, so each widget's launch
            // intent has its own data. SOURCE_APP marks the launch as coming from the widget.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    .putExtra("SOURCE_APP", AppStoreUtils.KnownApp.EVERNOTE_WIDGET.name())
                    .setData(ContentUris.withAppendedId(Uri.EMPTY, widgetSettingsValues.widgetId));


            // Request code 0 and no flags are used, so only the per-widget data keeps these
            // pending intents apart.
            return PendingIntent.getActivity(context, 0, launchIntent, 0);
        }
    }

    /**
     * Reads the widget id from the last path segment of the data of the Intent.
     * @param intent
     * @return the widgetId or -1 if nothing can be found
     */
    public static int getWidgetId(Intent intent) {

        final Uri data = intent.getData();
        if (data != null) {
            final String sWidgetId = data.getLastPathSegment();
            try {
                // Any parse failure is logged and falls through to -1. A null last segment also
                // fails here, because parseInt throws on null.
                return Integer.parseInt(sWidgetId);
            } catch (Exception e) {
                Log.e(TAG, "error getting mWidgetId", e);
            }
        }
        return -1;
    }

    /**
     * @param context
     * @param clazz
     * @return the update intent for the given widget provider class, or null if it is not supported
     */
    public static Intent createUpdateIntent(Context context, Class clazz) {

        String action = null;
        // Only the two known provider classes are mapped; any other class gets no action, and the
        // method returns null.
        if (clazz == EvernoteWidgetProvider.class) {
            action = "EvernoteWidgetProvider.ACTION_UPDATE";

        } else if (clazz == EvernoteWidgetListProvider.class) {
            action = EvernoteWidgetListProvider.UPDATE_ACTION;
        }

        if (null != action) {

            Intent i = new Intent(action);
            // setClass makes the intent explicit, so it is delivered only to that provider class.
            i.setClass(context, clazz);
            return i;
        } else {
            return null;
        }

    }

}
