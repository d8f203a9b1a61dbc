// Stand-in for Google Analytics' install-referrer receiver (its class is gone from the served play-services-analytics):
// there is no Analytics service here to hand the referrer to.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
