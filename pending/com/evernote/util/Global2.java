package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.evernote.ServiceBinder;
import com.evernote.billing.ENPurchaseServiceClient;
import com.evernote.client.Account;
import com.evernote.client.AccountManager;
import com.evernote.client.SyncEventBus;
import com.evernote.client.SyncScheduler;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.client.tracker.Tracker;
import com.evernote.preferences.WorkspaceFlagSource;
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader;

import activity2.ActivityProvider;
import analytics.AnalyticsClient;
import app.http.BaseHttpClient;
import app.props.BuildProperties;
import app.provider.uri.SdCardManager;
import app.util2.Clock;
import billing.InAppBillingService;
import collect.CollectAvailableHelper;
import process.AppProcess;

/**
 * The app-wide service locator as its callers name it: each accessor reads the {@link AppServices} in force.
 */
public class Global2 {

    protected Global2() {
    }

    public static AccountManager accountManager() {
        return AppServices.accountManager();
    }

    public static Account defaultAccount() {
        return AppServices.defaultAccount();
    }

    public static FeatureAvailabilityChecker features() {
        return AppServices.features();
    }

    public static FileHelper file() {
        return AppServices.file();
    }

    public static Tracker tracker() {
        return AppServices.tracker();
    }

    public static Clock clock() {
        return AppServices.clock();
    }

    public static AuthCookies cookieUtil() {
        return AppServices.cookieUtil();
    }

    public static WorkspaceDashboardLoader dashboardLoader() {
        return AppServices.dashboardLoader();
    }

    public static SyncEventBus syncEventSender() {
        return AppServices.syncEventSender();
    }

    public static ENPurchaseServiceClient purchaseClient() {
        return AppServices.purchaseClient();
    }

    public static InAppBillingService googleInAppBillingService(IBinder binder) {
        return AppServices.googleInAppBillingService(binder);
    }

    public static WorkspaceFlagSource prefs() {
        return AppServices.prefs();
    }

    public static SharedPreferences testPrefs() {
        return AppServices.testPrefs();
    }

    public static CollectAvailableHelper collectAvailableHelper() {
        return AppServices.collectAvailableHelper();
    }

    public static BaseHttpClient httpClient() {
        return AppServices.httpClient();
    }

    public static BuildProperties releaseProperties() {
        return AppServices.releaseProperties();
    }

    public static ActivityProvider visibility() {
        return AppServices.visibility();
    }

    public static SyncScheduler foregroundSync() {
        return AppServices.foregroundSync();
    }

    public static AppProcess evernoteProcess() {
        return AppServices.evernoteProcess();
    }

    public static AnalyticsClient googleAnalytics(Context context) {
        return AppServices.googleAnalytics(context);
    }

    public static ServiceBinder serviceBinder() {
        return AppServices.serviceBinder();
    }

    public static SplitTestManager splitTest() {
        return AppServices.splitTest();
    }

    public static SdCardManager sdCardManager(Context context) {
        return AppServices.sdCardManager(context);
    }
}
