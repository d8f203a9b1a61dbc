package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Receives session count broadcasts sent by other apps and records them.
 */
public class SessionTrackingReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("SessionTrackingReceiver", "onReceive() action=" + intent.getAction());

    // expecting the calling app package name as an extra
    Bundle extra = intent.getExtras();
    if (extra != null && extra.containsKey("packageName")) {
      try {
        String pn = extra.getString("packageName");
        if (TextUtils.isEmpty(pn)) {
          Log.e("SessionTrackingReceiver", "Package name is empty");
          return;
        }
        // The holder field can be null before the tracker exists; that case is logged and the
        // event dropped.
        SessionUsageTracker ticker = SessionUsageTracker.InstanceHolder.instance;
        // the tracker may not have been created yet
        if (ticker == null) {
          Log.e("SessionTrackingReceiver", "EDAMUsage is null");
          return;
        }
        // Any exception while recording is caught and logged so the broadcast never crashes the
        // receiver.
        ticker.recordAppEvent(pn);
      } catch (Exception e) {
        Log.e("SessionTrackingReceiver", "error updating session count", e);
      }
    } else {
      Log.e("SessionTrackingReceiver", "no extra, must include EXTRA_CALLING_APP_PACKAGE_NAME extra");
    }
  }
}
