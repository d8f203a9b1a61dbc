/*
 * Home-screen widget provider with two layouts. When signed in, it shows a row of new-note icons
 * and a card that can be dismissed; when signed out, it shows a button that opens HomeActivity.
 * onReceive redraws on login-result, logout and dismiss-card broadcasts, and onUpdate redraws
 * using the current login state. Card state is shared through the "PREF_KEY_CARD_DISMISSED" flag
 * in "SMART_BULLETIN_PREF": the dismiss action writes it, and every signed-in redraw reads it.
 * Each note type's icon glyph is drawn into an offscreen text view, whose bitmap goes into the
 * remote layout.
 */
package com.evernote.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.evernote.ui.skittles.NoteType;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.WidgetUtils;
import com.evernote.ui.widget.EvernoteTextView;
import com.obnevio.oldEverTask.R;

public class LGSmartBulletinWidget extends AppWidgetProvider {

    /**
     * Six note types, but each id array has five slots, so the bounds checks in updateWidgets
     * leave the sixth type, OCR, without a slot.
     */
    private static final NoteType[] SKITTLES = new NoteType[]{
            NoteType.TEXT,
            NoteType.CAMERA,
            NoteType.AUDIO,
            NoteType.HANDWRITING,
            NoteType.REMINDER,
            NoteType.OCR
    };

    /**
     * Read only as a bound in updateWidgets; click intents are set on the icon image ids.
     */
    private static final int[] SKITTLE_IDS = new int[]{
            R.id.skittle_0,
            R.id.skittle_1,
            R.id.skittle_2,
            R.id.skittle_3,
            R.id.skittle_4,
    };

    /**
     * Image slots that receive each note type's rendered icon bitmap and its click intent.
     */
    private static final int[] ICON_IMAGE_IDS = new int[]{
            R.id.icon_img_0,
            R.id.icon_img_1,
            R.id.icon_img_2,
            R.id.icon_img_3,
            R.id.icon_img_4,
    };

    /**
     * Text slots that receive each note type's label string.
     */
    private static final int[] ICON_TEXT_IDS = new int[]{
            R.id.icon_text_0,
            R.id.icon_text_1,
            R.id.icon_text_2,
            R.id.icon_text_3,
            R.id.icon_text_4,
    };


    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first keeps the standard widget broadcasts, such as update requests,
        // reaching onUpdate.
        super.onReceive(context, intent);
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && context != null && context.getResources() != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager
                    .getAppWidgetIds(new ComponentName(context, LGSmartBulletinWidget.class));
            if (appWidgetIds != null && appWidgetIds.length != 0) {
                // Only a status extra of 1 counts as signed in; a missing extra reads as 0 and is
                // ignored.
                if ("com.obnevio.action.LOGIN_RESULT".equals(intent.getAction()) && intent.getIntExtra("status", 0) == 1) {
                    updateWidgets(context, appWidgetManager, appWidgetIds, true);
                } else if ("com.obnevio.action.LOGOUT_DONE.V2".equals(intent.getAction())) {
                    updateWidgets(context, appWidgetManager, appWidgetIds, false);
                } else if ("com.evernote.ui.LGSmartBulletinWidget.DISMISS_CARD_ACTION".equals(intent.getAction())) {
                    SharedPreferences sharedPreferences = context
                            .getSharedPreferences("SMART_BULLETIN_PREF", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the onUpdate call right after it already
                    // reads the dismissed flag as true.
                    sharedPreferences.edit().putBoolean("PREF_KEY_CARD_DISMISSED", true).commit();
                    onUpdate(context, appWidgetManager, appWidgetIds);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        boolean isloggedIn = Global2.accountManager().isLoggedIn();
        updateWidgets(context, appWidgetManager, appWidgetIds, isloggedIn);
    }

    /**
     * Rebuilds and pushes a full RemoteViews for each widget id. The layout depends on isloggedIn,
     * not on any saved widget state.
     */
    private void updateWidgets(final Context context,
                               AppWidgetManager appWidgetManager,
                               int[] appWidgetIds,
                               boolean isloggedIn) {
        for (int widgetId : appWidgetIds) {
            if (isloggedIn) {
                RemoteViews updateViews = new RemoteViews(
                        context.getPackageName(), R.layout.lg_smart_bulletin_signed_in);
                LayoutInflater inflater = LayoutInflater.from(context);
                LinearLayout linearLayout = new LinearLayout(context);
                int skittle = 0;
                for (NoteType noteType : SKITTLES) {
                    // RemoteViews cannot host this custom text view, so the icon glyph is laid out
                    // offscreen and its drawing cache is sent as a bitmap.
                    EvernoteTextView view = (EvernoteTextView) inflater
                            .inflate(R.layout.lg_smart_bulletin_skittle_text, linearLayout, false);
                    view.setText(noteType.getIcon());
                    view.setGravity(Gravity.CENTER);
                    // measure(0, 0) passes UNSPECIFIED for both dimensions, so the view takes its
                    // natural size. The layout call then gives it the bounds needed before the
                    // drawing cache can be built.
                    view.measure(0, 0);
                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    view.setDrawingCacheEnabled(true);
                    if (skittle < ICON_IMAGE_IDS.length) {
                        updateViews.setImageViewBitmap(ICON_IMAGE_IDS[skittle], view.getDrawingCache());
                    }
                    if (skittle < ICON_TEXT_IDS.length) {
                        updateViews.setTextViewText(ICON_TEXT_IDS[skittle], context.getResources().getText(noteType.getText()));
                    }
                    if (skittle < SKITTLE_IDS.length && skittle < SKITTLES.length) {
                        Intent intent = WidgetUtils.createIntentForNoteType(
                                context,
                                new Intent(),
                                SKITTLES[skittle]);
                        // The current account is put into the intent, so the opened screen acts
                        // for that account.
                        Global2.accountManager().putAccountInIntent(
                                intent,
                                Global2.accountManager().getAccount());
                        if (intent != null) {
                            updateViews.setOnClickPendingIntent(
                                    ICON_IMAGE_IDS[skittle],
                                    PendingIntent.getActivity(context,
                                            0,
                                            intent,
                                            PendingIntent.FLAG_UPDATE_CURRENT));
                        } else {
                            ErrorReporter.reportException(new Exception("Somehow got a null intent from getWidgetNewNoteIntent: index:" + skittle + " with skittle config:" + SKITTLES[skittle].getString()));
                        }
                    }
                    skittle++;
                }
                SharedPreferences sharedPreferences = context
                        .getSharedPreferences("SMART_BULLETIN_PREF", Context.MODE_PRIVATE);
                boolean dismissed = sharedPreferences.getBoolean("PREF_KEY_CARD_DISMISSED", false);
                // Nothing in this class sets the flag back to false, so once it is dismissed the
                // card stays hidden.
                if (dismissed) {
                    updateViews.setViewVisibility(R.id.lg_smart_bulletin_card, View.GONE);
                } else {
                    updateViews.setViewVisibility(R.id.lg_smart_bulletin_card, View.VISIBLE);
                    // An explicit broadcast back to this provider with the dismiss action, which
                    // onReceive handles.
                    updateViews.setOnClickPendingIntent(R.id.smart_bulletin_card_button, PendingIntent
                            .getBroadcast(context, 0, new Intent(context, LGSmartBulletinWidget.class)
                                            .setAction("com.evernote.ui.LGSmartBulletinWidget.DISMISS_CARD_ACTION"),
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                }
                appWidgetManager.updateAppWidget(widgetId, updateViews);
            } else {
                RemoteViews updateViews = new RemoteViews(
                        context.getPackageName(), R.layout.lg_smart_bulletin_signed_out);
                // FLAG_ACTIVITY_NEW_TASK lets HomeActivity start from the widget host, outside any
                // task of this app.
                updateViews.setOnClickPendingIntent(R.id.button, PendingIntent.getActivity(context, 0,
                        (new Intent(context, HomeActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_UPDATE_CURRENT));
                appWidgetManager.updateAppWidget(widgetId, updateViews);
            }
        }
    }

}
