/*
 * Handles a tap on the get-started view of the confirmation activity: logs the activity's service
 * level, sets a fixed result code and closes the activity.
 */
package com.evernote.ui.tiers;

import android.view.View;

class GetStartedClickListener implements View.OnClickListener
{
    final TierSuccessConfirmationActivity activity;

    GetStartedClickListener( TierSuccessConfirmationActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( View v )
    {
        TierSuccessConfirmationActivity.LOG.info( "refreshForServiceLevel - mGetStartedTextView clicked for level = " + activity.serviceLevel.name(), null );
        activity.setResult( 34217 );
        activity.finish();
    }
}
