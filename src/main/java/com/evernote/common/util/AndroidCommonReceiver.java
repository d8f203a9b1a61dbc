package com.evernote.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.common.util.AppStoreUtils.KnownApp;

import logging.Logger2;

/**
 * Catch broadcasts from other apps and respond appropriately.
 *
 */
public class AndroidCommonReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Logger2.log("onReceive() action=" + action);

		// make sure the intent is addressed to us
		Bundle extras = intent.getExtras();
		// Broadcasts without the calling-app id are ignored.
		if (extras == null || !extras.containsKey("EXTRA_CALLING_APP_ID")) {
			Logger2.log("no extras!");
			return; // get out of here
		}

		// we use this extra to be sure the intent comes from and is meant for the current app
		int appId = extras.getInt("EXTRA_CALLING_APP_ID");
		KnownApp eApp = null;
		try {
			// The id is a KnownApp ordinal; an out-of-range id is logged and the broadcast is
			// dropped.
			eApp = AppStoreUtils.KnownApp.intToApp(appId);
		}
		catch (IllegalArgumentException e) {
			Logger2.logWithCause("error parsing app id", e);
			return;
		}

		// Acts only when the id matches the app this build is configured as; if the current app is
		// unknown (null), no id matches.
		if (eApp != AppStoreUtils.getCurrentApp(context)) {
			Logger2.log("received common broadcast but was from/for another app");
			return;
		}

		if (action != null) {
			// install an app
			if (action.equals("com.evernote.common.ACTION_INSTALL_BROADCAST")) {
				// An install request without a target app id is ignored.
				if (!extras.containsKey("EXTRA_APP_ID"))
					return;

				KnownApp app;
				try {
					app = AppStoreUtils.KnownApp.intToApp(extras.getInt("EXTRA_APP_ID"));
				}
				catch (IllegalArgumentException e) {
					Logger2.logWithCause("error parsing app id", e);
					return;
				}
				if (app == null) {
					return;
				}

				// Always true here, since the outer branch already matched the same action.
				if (action.equals("com.evernote.common.ACTION_INSTALL_BROADCAST")) {
					new AppInstallThread(app, context, null).start();
				}
			}
			// update the current app
			else if (action.equals("com.evernote.common.ACTION_UPGRADE_BROADCAST")) {
				AppStoreUtils.updateCurrentApp(context);
			}
		}
	}
}
