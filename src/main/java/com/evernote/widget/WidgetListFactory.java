/*
 * Supplies the rows of a collection widget to RemoteViewsService. Position 0 is the header built
 * here. Later positions are shifted by one and passed to a ViewFactoryDelegate chosen by the
 * widget's list type. onDataSetChanged reloads the widget's settings from WidgetSettingsStore and
 * rebuilds the delegate when the list type or filter key changed. It then queues a job on
 * EvernoteWidgetListService that describes the new list state, and partially updates the widget
 * frame. getOrCreateDelegate stores the settings that getViewAt later uses for header styling, so
 * the header follows the last refresh.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.annotation.NonNull;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.provider.EvernoteProvider;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

/**
 * This class is the glue code between the service which
 * provides the data for widgets (well, a widget)
 * and its views.
 *
 */
public class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {

    protected final static Logger2 log = Logger2.forClass(WidgetListFactory.class);

    private Context context;
    private ViewFactoryDelegate factoryDelegate;
    private WidgetSettingsValues widgetSettings;
    /**
     * Date formatter shared with the reminder delegate and the general list delegate.
     */
    private DateStringFormatter widgetData;


    /**
     * Read once from the creating intent; it is INVALID_APPWIDGET_ID if the extra is missing.
     */
    private int appWidgetId = 0;

    //prefs
    private int listType = 0;
    /**
     * The last seen list type and filter key. onDataSetChanged compares the stored settings
     * against these to decide whether the delegate must be rebuilt.
     */
    private String listKey = null;
    /**
     * One header row comes before the delegate's rows; getCount adds it and getViewAt subtracts
     * it.
     */
    private static final int NUMBER_OF_HEADERS = 1;

    /**
     * Provides the list rows and header for one list type. Positions given to getViewAt are
     * already shifted past the header. close is called when the delegate is replaced or the
     * factory is destroyed.
     */
    public interface ViewFactoryDelegate {

        boolean isPositionValid(int position);
        int getCount();
        String getHeaderText();
        RemoteViews getHeaderView();
        // represents the ListItem view in the widget.
        RemoteViews getViewAt(int position);
        /**
         * Returns the load state that decides which update job is queued after a refresh.
         */
        EvernoteWidgetListService.ListState getTransientInfo(WidgetSettingsValues settings);
        void close();
    }

    public WidgetListFactory(Context context, @NonNull Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        listType = intent.getIntExtra("WIDGET_NOTE_LIST_TYPE", 0);
        // The type and key from the intent are the baseline for the first change check; a null key
        // matches only a null stored filter key.
        listKey = intent.getStringExtra("WIDGET_NOTE_LIST_KEY");

        widgetData = new DateStringFormatter(context);

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        // The delegate is closed and dropped, so the next refresh has to build a new one.
        if(null != factoryDelegate) {
            factoryDelegate.close();
            factoryDelegate = null;
        }
    }

    @Override
    public int getCount() {

        // The count is 1 even with no delegate, so the header slot always exists; a delegate with
        // 5 rows gives 6.
        return ((null!= factoryDelegate ? factoryDelegate.getCount() : 0 ) + NUMBER_OF_HEADERS);
    }

    @Override
    public RemoteViews getLoadingView() {
        // You can create a custom loading view (for instance when getViewAt() is slow.) If you
        // return null here, you will get the default loading view.
        return new RemoteViews(context.getPackageName(), R.layout.app_widget_list_loading_layout);
    }

    @Override
    public RemoteViews getViewAt(int position) {
        int delPos;

        // Header slot: it is built here when the delegate has header text; otherwise the
        // delegate's own header view is used.
        if(position<NUMBER_OF_HEADERS) {
            try {
                if (null != factoryDelegate) {
                    final String headerText = factoryDelegate.getHeaderText();
                    if(!TextUtils.isEmpty(headerText)) {

                        RemoteViews rv;
                        // widgetSettings is set together with the delegate in getOrCreateDelegate,
                        // but a later refresh without stored settings can leave it null.
                        Account account = widgetSettings != null ? widgetSettings.account : null;
                        int[] toReset;

                        // Business accounts use the business header layout, which also shows the
                        // business name after a dash when that name is not empty.
                        if (account != null && account.isBusinessAccount()) {
                            AccountInfo2 accountInfo = account.getInfo();

                            rv = new RemoteViews(context.getPackageName(), R.layout.app_widget_header_layout_business);
                            toReset = new int[]{R.id.title, R.id.business_name};
                            if (!TextUtils.isEmpty(accountInfo.getBusinessName())) {
                                rv.setTextViewText(R.id.business_name, "—" + accountInfo.getBusinessName());
                            }
                        } else {
                            rv = new RemoteViews(context.getPackageName(), R.layout.app_widget_header_layout);
                            toReset = new int[]{R.id.title};
                        }

                        rv.setTextViewText(R.id.title, headerText);

                        Resources resources = context.getResources();
                        // Theme 1 uses the yxcommon_day_ffffff color and every other case,
                        // including no settings, uses yxcommon_day_212121. The color is applied to
                        // each text view listed in toReset.
                        int textColor = widgetSettings != null && widgetSettings.theme == 1 ?
                                resources.getColor(R.color.yxcommon_day_ffffff) : resources.getColor(R.color.yxcommon_day_212121);

                        for (int id : toReset) {
                            rv.setInt(id, "setTextColor", textColor);
                        }

                        return rv;
                    }
                    // With empty header text the delegate supplies the header view. A null view is
                    // logged and replaced by an empty view.
                    RemoteViews headerRemoteView = factoryDelegate.getHeaderView();
                    if(null != headerRemoteView) {
                        return headerRemoteView;
                    }
                    log.error("getHeaderView - getHeaderView() returned null; check your Delegate implementation!",null);
                    RemoteViews errorRemoteViews = new RemoteViews(context.getPackageName(), R.layout.empty_view) ;
                    return errorRemoteViews;
                }
            } catch(Exception e) {
                // Any failure while building the header falls through to an empty view, and so
                // does a missing delegate.
                log.error("getHeaderView pos = " + position + e,e);
            }
            RemoteViews errorRemoteViews = new RemoteViews(context.getPackageName(), R.layout.empty_view) ;
            return errorRemoteViews;

        }


        // Converts a widget position to a delegate position: with one header, widget position 3
        // becomes delegate row 2.
        delPos = position - NUMBER_OF_HEADERS;

        if(null != factoryDelegate) {
            // required for the Evernote ContentProvider
            EvernoteProvider.allowUid(Binder.getCallingUid());
            RemoteViews remoteViews = factoryDelegate.getViewAt(delPos);

            return remoteViews;
        }

        log.error("mViewFactoryDelegate is null",null);

        // Without a delegate, a blank list item layout is returned so the row still renders.
        RemoteViews errorRemoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_item_layout);
        return errorRemoteViews;
    }

    @Override
    public void onDataSetChanged() {
        // called after the list is first created and after the notifyChanged call
        log.info("EvernoteWidgetListFactory:onDataSetChanged", null);
        try {
            boolean changedOptions = false;
            // Settings are read again on every refresh because they may have been edited since the
            // last one.
            WidgetSettingsValues widgetSettings = WidgetSettingsStore.get(context, appWidgetId);
            if (widgetSettings!= null) {
                // A change in type or key forces a rebuild. For example, a stored type of 3
                // against a cached 0 sets the flag, and so does a cached key "a" against a stored
                // null.
                changedOptions = listType != widgetSettings.noteListType;
                if (listKey != null) {
                    changedOptions = changedOptions || !listKey.equals(widgetSettings.filterByKey);
                } else {
                    changedOptions = changedOptions || widgetSettings.filterByKey!= null;
                }
                // The cached type and key are updated only when settings were found.
                listType = widgetSettings.noteListType;
                listKey = widgetSettings.filterByKey;
            }
            else {
                log.error("EvernoteWidgetListFactory:onDataSetChanged hashCode = " + hashCode()
                        + ": could not get settings for widget " + appWidgetId, null);
            }

            // required for the Evernote ContentProvider
            EvernoteProvider.allowUid(Binder.getCallingUid());

            // Builds or reuses the delegate and reads its list state. The state picks the cause
            // sent to the list service: load failure, no notes, or a normal list update. Each job
            // carries the provider class name and this widget's id.
            EvernoteWidgetListService.ListState listState = getOrCreateDelegate(widgetSettings, changedOptions);
            if (listState != null) {
                if (listState.loadFailed) {
                    Intent intent = new Intent(Intent.ACTION_RUN);
                    intent.putExtra("CAUSE_OF_UPDATE", "ACTION_WIDGET_LIST_ERROR");
                    intent.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
                    intent.putExtra("WIDGET_ID", appWidgetId);

                    EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, intent);
                } else if (listState.noNotes) {
                    Intent intent = new Intent(Intent.ACTION_RUN);
                    intent.putExtra("CAUSE_OF_UPDATE", "ACTION_WIDGET_NO_NOTES");
                    intent.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
                    intent.putExtra("WIDGET_ID", appWidgetId);

                    EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_RUN);
                    intent.putExtra("CAUSE_OF_UPDATE", "ACTION_UPDATE_LIST_VIEW");
                    intent.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
                    intent.putExtra("WIDGET_ID", appWidgetId);

                    EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, intent);
                }
            }  else {
                log.error("onDataSetChanged could not get widgetTransientInfo for " + appWidgetId, null);
                EvernoteWidgetListService.ListState listState1 = EvernoteWidgetListService.getListState(widgetSettings.widgetId);
                listState1.loadFailed = true;
            }

            // After the job is queued, the widget frame is rebuilt and applied with
            // partiallyUpdateAppWidget, which merges into the current views instead of replacing
            // them.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget_list_layout);
            EvernoteWidgetListProvider.updateWidgetViews(context, remoteViews, widgetSettings);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
        } catch (Exception e) {
            log.error("onDataSetChanged:exception",e);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Fixed upper bound on the distinct row layouts returned across the header and all
        // delegates.
        return 7;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and hasStableIds is false, so the host does not rely on ids
        // across data changes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private EvernoteWidgetListService.ListState getOrCreateDelegate(WidgetSettingsValues settings, boolean forceRefresh) {

        // Settings are stored on every call, even when the existing delegate is kept.
        this.widgetSettings = settings;

        // A new delegate is built only when none exists or the options changed, and the old one is
        // closed first.
        if (factoryDelegate == null || forceRefresh) {
            if (factoryDelegate != null) {
                factoryDelegate.close();
            }
            final String filterKey = settings.filterByKey;

            widgetSettings = settings;

            // Reminders and shortcuts get their own delegates. Every other known type uses the
            // general list delegate with the filter key, and an unknown type id leaves no
            // delegate.
            WidgetListType widgetListType = WidgetListType.getNoteListType(settings.noteListType);

            ViewFactoryDelegate delegate = null;

            if(null != widgetListType) {
                switch (widgetListType) {
                    case REMINDERS:
                        delegate = new ReminderListFactory(context, settings, widgetData);
                        break;
                    case SHORTCUTS:
                        delegate = new EvernoteWidgetListFactory2(context, settings);
                        break;
                    default:
                        delegate = new EvernoteWidgetListFactory(context, widgetData, settings, filterKey);
                }
            } else {
                delegate = null;
            }

            factoryDelegate = delegate;
        }
        // Returns the list state of whichever delegate is now current.
        return factoryDelegate.getTransientInfo(settings);


    }


}
