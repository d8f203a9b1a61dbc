/*
 * Registers itself for the application's activity lifecycle callbacks and exposes the resumed
 * activity and a started-activity count through ActivityProvider. Every lifecycle event is
 * recorded as a breadcrumb. When the started count rises from zero, it signals foreground to the
 * storage migration job and schedules a foreground sync. When the count falls back to zero, it
 * signals background, notifies pending widgets and re-arms the one-time message refresh.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.Nullable;

import activity2.ActivityProvider;
import app.breadcrumb.BreadcrumbLog;
import com.evernote.client.StorageMigrationJob;
import com.evernote.messages.MessageManager;
import com.evernote.widget.EvernoteWidgetListService;
import logging.Logger2;
import calvafen.CalvafenOfferController;

public class ForegroundActivityTracker implements ActivityProvider, Application.ActivityLifecycleCallbacks {
    static final Logger2 logger = new Logger2(ForegroundActivityTracker.class.getSimpleName(), null);
    /**
     * Set on resume and cleared on pause, so it is null while no activity is resumed.
     */
    private Activity currentActivity;
    /**
     * Limits the message refresh to once per foreground period; cleared when the started count
     * returns to zero.
     */
    private boolean messagesRefreshed;
    /**
     * Started minus stopped activities; never decremented below zero.
     */
    private int startedActivityCount;

    public ForegroundActivityTracker(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override // activity2.ActivityProvider
    @Nullable
    public synchronized Activity getActivity() {
        return this.currentActivity;
    }

    @Override // activity2.ActivityProvider
    public boolean isActive() {
        return this.startedActivityCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        ActivityUtils.registerActivity(activity);
        BreadcrumbLog.logCreate(ActivityUtils.getActivityName(activity), bundle);
        Logger2 focusLogger = FocusLogging.logger;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityUtils.unregisterActivity(activity);
        BreadcrumbLog.logDestroy(ActivityUtils.getActivityName(activity));
        Logger2 focusLogger = FocusLogging.logger;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.currentActivity = null;
        BreadcrumbLog.logPause(ActivityUtils.getActivityName(activity));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
        CalvafenOfferController.INSTANCE.showAlert(activity);
        BreadcrumbLog.logResume(ActivityUtils.getActivityName(activity));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        BreadcrumbLog.logSaveInstanceState(ActivityUtils.getActivityName(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BreadcrumbLog.logStart(ActivityUtils.getActivityName(activity));
        StorageMigrationJob.onActivityStarted(activity);
        // A count of 1 after incrementing means the app has just come to the foreground, either on
        // first launch or after every activity had stopped.
        int count = this.startedActivityCount + 1;
        this.startedActivityCount = count;
        if (count == 1) {
            StorageMigrationJob.onAppForeground();
            Global.foregroundSync().scheduleNextSync(Global.accountManager().getAccount());
        }
        // Skipped when the app start manager reports a forked process or when the intent's account
        // is not logged in. The flag is set before refreshing, so a failing refresh is not retried
        // until the next foreground period.
        if (!this.messagesRefreshed && !ErrorReporter.getAppStartManager().getForked() && Global.accountManager().getAccount(activity.getIntent()).isLoggedIn()) {
            this.messagesRefreshed = true;
            try {
                logger.info("Refreshing TSDProducer on ActivityLifeCycle", null);
                MessageManager.getInstance().refresh(true, false);
            } catch (Exception e1) {
                logger.error("Failure while refreshing messages", e1);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BreadcrumbLog.logStop(ActivityUtils.getActivityName(activity));
        int count = this.startedActivityCount;
        // The guard keeps the count at zero if a stop arrives without a matching start.
        if (count > 0) {
            int remaining = count - 1;
            this.startedActivityCount = remaining;
            if (remaining == 0) {
                this.messagesRefreshed = false;
                StorageMigrationJob.onAppBackground();
                EvernoteWidgetListService.notifyPendingWidgets();
            }
        }
    }
}
