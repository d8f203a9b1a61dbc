/*
 * Forces an account sync for the confirmation activity, then logs whether the account's service
 * level now matches the level being confirmed and, when asked to, sends the activity's
 * confirmation analytics. Both levels are captured at construction, so the warning reports the
 * level seen before the refresh rather than the one read after it.
 */
package com.evernote.ui.tiers;

import app.account.ServiceLevel;

import com.evernote.client.Account;
import com.evernote.client.SyncService;

class SubscriptionRefreshRunnable implements Runnable
{
    final TierSuccessConfirmationActivity activity;
    final ServiceLevel  serviceLevel;
    final ServiceLevel  userCurrentLevel;
    final boolean       finishAfterRefresh;

    SubscriptionRefreshRunnable( TierSuccessConfirmationActivity activity, ServiceLevel serviceLevel, ServiceLevel userCurrentLevel, boolean finishAfterRefresh )
    {
        this.activity = activity;
        this.serviceLevel = serviceLevel;
        this.userCurrentLevel = userCurrentLevel;
        this.finishAfterRefresh = finishAfterRefresh;
    }

    @Override
    public void run()
    {
        try
        {
            Account account = activity.account;
            SyncService.forceRefresh( account );
            if( !serviceLevel.equals( account.info().getServiceLevel() ) )
            {
                TierSuccessConfirmationActivity.LOG.warn( "refreshSubscriptionInfo - after force refresh; user level is still mistaching -> " +
                        "serviceLevelOfConfirmation = " + serviceLevel + " != " +
                        "userCurrentLevel = " + userCurrentLevel, null );
            }
            else
            {
                TierSuccessConfirmationActivity.LOG.info( "refreshSubscriptionInfo - subscription info successfully updated", null );
            }
            // Analytics are sent whether or not the levels matched.
            if( finishAfterRefresh )
            {
                activity.sendConfirmationAnalytics();
            }
        }
        catch( Exception e )
        {
            // Any failure, including one from the sync, is logged and swallowed, so analytics are
            // skipped when the refresh throws.
            TierSuccessConfirmationActivity.LOG.error( "refreshSubscriptionInfo - exception thrown: ", e );
        }
    }
}
