/*
 * Receives a broadcast and checks whether its action equals a fixed logout-done action string.
 */
package com.evernote.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MultishotPreferenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean logoutDone = "com.obnevio.action.LOGOUT_DONE.V2".equals(intent.getAction());
    }
}
