/*
 * Background thread that finds an app's product URI in the build properties and runs it through
 * the optional lookup transformer. It then opens the URI with a view intent or, if the URI ends up
 * empty, falls back to a direct download.
 */
package com.evernote.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.common.util.AppStoreUtils.KnownApp;

import app.props.BuildProperties.PropKey;
import app.update.StringLookup;

import logging.Logger2;

/**
 * installs the given app on a separate thread
 *
 */
class AppInstallThread extends Thread
{

	final KnownApp app;
	final Context context;
	/**
	 * May be null, in which case the URI from the properties is used unchanged.
	 */
	final StringLookup urlTransformer;

	AppInstallThread(KnownApp app, Context context, StringLookup urlTransformer)
	{
		super();

		this.app = app;
		this.context = context;
		this.urlTransformer = urlTransformer;
	}

	@Override
	public void run()
	{
		final KnownApp app = this.app;
		Logger2.log("installApp app=" + app.toString());
		String uri = AppStoreUtils.getAppUri(context, app, PropKey.PRODUCT_URI);

		// run the uri transformer if there is one
		if (urlTransformer != null) {
			uri = urlTransformer.lookup(uri);
		}

		// A null or empty URI, whether from the properties or from the transformer, leads to the
		// direct download path.
		if (!TextUtils.isEmpty(uri)) {
			AppStoreUtils.sendViewIntent(context, uri);
		} else {
			AppStoreUtils.downloadAppDirectly(context, app);
		}
	}

}
