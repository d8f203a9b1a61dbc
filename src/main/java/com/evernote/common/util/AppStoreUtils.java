package com.evernote.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import app.props.BuildProperties;
import app.props.BuildProperties.App;
import app.props.BuildProperties.AppProperties;
import app.props.BuildProperties.InfoKey;
import app.props.BuildProperties.PropFile;
import app.props.BuildProperties.PropKey;
import app.update.AutoUpdate;

import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * contains helper functions dealing with app stores
 *
 */
public class AppStoreUtils
{

	/**
	 * list of the known apps, kept so that all lookups across the platform
	 * can be based on a uniform key
	 *
	 */
	public enum KnownApp
	{
		/**
		 * The declaration order defines the ordinals that intToApp and broadcast extras depend on;
		 * reordering or inserting entries changes every id.
		 */
		EVERNOTE("com.evernote", BuildProperties.App.EVERNOTE),
		EVERNOTE_WIDGET("com.evernote.widget", BuildProperties.App.EVERNOTE_WIDGET),
		FOOD("com.evernote.food", BuildProperties.App.FOOD),
		HELLO("com.evernote.hello", BuildProperties.App.HELLO),
		DALTETRO("com.evernote.daltetro", BuildProperties.App.DALTETRO),
		SKITCHDEV("com.evernote.daltetro.dev", BuildProperties.App.SKITCHDEV),
		SKITCHBETA("com.evernote.daltetro.beta", BuildProperties.App.SKITCHBETA),
		SKITCHWORLD("com.evernote.daltetro.world", BuildProperties.App.SKITCHWORLD),
		OFFICE_SUITE("com.mobisystems.editor.office_with_reg", BuildProperties.App.OFFICE_SUITE);

		private final String packageName;
		private final App propApp;

		private KnownApp(String packageName, App propApp)
		{
			this.packageName = packageName;
			this.propApp = propApp;
		}

		public String getPackageName()
		{
			return packageName;
		}
		public App getPropApp()
		{
			return propApp;
		}

		/**
		 * Maps an ordinal back to its app and throws IllegalArgumentException for an unknown
		 * value, never returning null.
		 */
		public static KnownApp intToApp(int appInt) throws IllegalArgumentException
		{
			KnownApp[] allApps = KnownApp.values();
			for (KnownApp app : allApps)
				if (app.ordinal() == appInt)
					return app;
			throw new IllegalArgumentException("Unknown/bad app value: " + appInt);
		}
		/**
		 * Returns null for an empty package name or one that is not listed.
		 */
		public static KnownApp packageNameToApp(String packageName)
		{
			if (TextUtils.isEmpty(packageName))
				return null;

			KnownApp[] allApps = KnownApp.values();
			for (KnownApp app : allApps)
				if (app.getPackageName().contentEquals(packageName))
					return app;
			return null;
		}
	}

	public static final int NO_FLAGS = 0;

	private static final Map<KnownApp, String> appToInstallStringMap = new HashMap<KnownApp, String>();


	/**
	 * checks the package names of the app variants; none of them is reported as installed, so nothing is returned
	 */
	public static String openAppPage(Context context, KnownApp app)
	{
		String appUri = null;

		// special case - the DALTETRO variants
		if (app == KnownApp.DALTETRO) {
			KnownApp.DALTETRO.getPackageName();
			KnownApp.SKITCHDEV.getPackageName();
			KnownApp.SKITCHBETA.getPackageName();
			KnownApp.SKITCHWORLD.getPackageName();
		}
		else {
			AppStoreUtils.isInstallable(context, app);
		}

		return appUri;
	}


	private static String lookupProperty(Context context, PropFile propFile, KnownApp app, PropKey propKey)
	{
		return BuildProperties.getInstance(context).getPropertyFromFile(propFile, app.getPropApp(), propKey);
	}


	/**
	 * pull the proper search uri from the props file and return an intent to open it
	 */
	public static Intent buildSearchIntent(Context context, String searchText)
	{
		String baseSearchUri = null;

		// first, look in the release file. if Release hasn't done it's work yet, it may not be set right
		baseSearchUri = BuildProperties.getInstance(context).getInfoFromFile(PropFile.RELEASE, InfoKey.BASE_SEARCH_URI);
		if (TextUtils.isEmpty(baseSearchUri)) {
			// as a backup in case the Release part is incomplete, load the property from the base file we included with the app
			baseSearchUri = BuildProperties.getInstance(context).getInfoFromFile(PropFile.BASE, InfoKey.BASE_SEARCH_URI);

			// if the app is built with a uri, return it
			if (TextUtils.isEmpty(baseSearchUri))
				baseSearchUri = null;
		}

		Intent i = null;

		// if you have what we're looking for, set up the intent!
		if (baseSearchUri != null) {
			// searchText is appended to the base URI as given, with no encoding.
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(baseSearchUri + searchText));
		}

		return i;
	}


	/**
	 * get the version code of the installed version of the app
	 */
	public static int getInstalledVersionCode(Context context, KnownApp app)
	{
		// lookup the version code of the installed app
		PackageManager packageManager = context.getPackageManager();
		int installedVersionCode = -1;
		// An app that is not installed goes through the not-found path and the result stays -1.
		String productUri = app.getPackageName();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(productUri, 0);
			if (packageInfo != null)
				installedVersionCode = packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			// don't care
		}

		return installedVersionCode;
	}


	/**
	 * fetch the uri (lookup in the props file)
	 *
	 * if there is a uri in the installed props, return that. If none installed, look for one in the base props. If none exist, don't return anything
	 */
	static String getAppUri(Context context, KnownApp app, PropKey propKey)
	{
		String uri = null;

		// first, try looking it up in the installed props
		uri = lookupProperty(context, PropFile.RELEASE, app, propKey);
		if (!TextUtils.isEmpty(uri)) {
			return uri;
		}

		// then, look in the default base props file
		uri = lookupProperty(context, PropFile.BASE, app, propKey);
		if (!TextUtils.isEmpty(uri)) {
			return uri;
		}

		// and if we get an exception at any point, just pass it up. shouldn't be catching anything here
		return null;
	}


	/**
	 * Finds the KnownApp whose build-properties app matches this build; null if the build defines
	 * no app or no entry matches.
	 */
	public static KnownApp getCurrentApp(Context context)
	{
		App thisClientApp = BuildProperties.getInstance(context).app;
		if (thisClientApp == null)
			return null;
		KnownApp[] allApps = KnownApp.values();
		for (KnownApp eaApp : allApps)
			if (eaApp.getPropApp() == thisClientApp)
				return eaApp;
		return null;
	}


	/**
	 * Reads the key for this build's own app, not a KnownApp argument; null if the app or its
	 * properties are missing.
	 */
	private static String getPropertyValue(Context context, PropFile propFile, PropKey propKey)
	{
		BuildProperties props = BuildProperties.getInstance(context);
		if (props.app == null)
			return null;
		AppProperties appProps = props.getAppProperties(propFile, props.app);
		if (appProps == null)
			return null;
		return appProps.properties.getProperty(propKey.getPropString());
	}


	/**
	 * builds an intent that opens the rate uri of the app, if there is one
	 */
	public static Intent buildRateIntent(Context context, KnownApp app)
	{
		String uri = getAppUri(context, app, PropKey.RATE_URI);
		if (!TextUtils.isEmpty(uri))
			return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		else
			return null;
	}


	/**
	 * Convenience method - install the app in whatever mechanism is supported by the build
	 */
	public static void installApp(Context context, KnownApp app)
	{
		new AppInstallThread(app, context, null).start();
	}


	/**
	 * Check if the app is "installable"; no app is currently reported as installable
	 */
	public static boolean isInstallable(Context context, KnownApp app)
	{
		// Returns false for every app, including the Daltetro variants.
		if (KnownApp.DALTETRO == app) {
			app.getPackageName();
			KnownApp.SKITCHDEV.getPackageName();
			KnownApp.SKITCHBETA.getPackageName();
			return false;
		}

		app.getPackageName();
		return false;
	}

	/**
	 * sends android view intent
	 */
	static void sendViewIntent(Context context, String uri)
	{
		Logger2.log("sendViewIntent = " + uri);

        // Failures to start the activity, such as no handler for the URI, are logged.
        try {
            Intent viewI = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // NEW_TASK lets the view intent start from a non-activity context such as a receiver
            // or a background thread.
            context.startActivity(viewI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Logger2.logException(e, "Failed to start view activity for " + uri);
        }
	}


	/**
	 * relies on the build props to determine the lookup URL for a direct download of the app
	 */
	public static void downloadAppDirectly(Context context, KnownApp app)
	{
		Logger2.log("try to download app " + app + " using direct download mechanism");

		String updateLookupUrl = lookupProperty(context, PropFile.BASE, app, BuildProperties.PropKey.DIRECT_DOWNLOAD_LOOKUP_URL);
		if (!TextUtils.isEmpty(updateLookupUrl)) {

			String failurePrompt = null;

			try {
				// Reads the lookup URL on the calling thread, so callers use a background thread.
				AutoUpdate autoUpdateCheck = new AutoUpdate(updateLookupUrl);
				// An empty update URL shows nothing, with no toast either; only an exception sets
				// the failure prompt.
				if (!TextUtils.isEmpty(autoUpdateCheck.getUpdateUrl())) {
					sendViewIntent(context, autoUpdateCheck.getUpdateUrl());
				}
			} catch (Exception e) {
				Logger2.logException(e, "Failed - exception while reading the direct download lookup file");
				failurePrompt = context.getString(R.string.cmn_failed_to_install_app);
			}

			// if an exception was thrown above, there's a failure prompt. show it
			if (failurePrompt != null) {
				// make sure we make a toast runnable in the _app_ context, not whatever context we were passed
				Context commonContext = context.getApplicationContext();
				// make sure we run it on the MAIN looper, the only one that can generate toast messages and such
				new Handler( commonContext.getMainLooper()).post( new ToastRunnable( commonContext, failurePrompt));
			}
		}
		else {
			Logger2.log("Failed - didn't find an direct download lookup url in properties");
			Context commonContext = context.getApplicationContext();
			String failureMsg = context.getString(R.string.cmn_failed_to_install_app);
			new Handler( commonContext.getMainLooper()).post( new ToastRunnable( commonContext, failureMsg));
		}
}

	/**
	 * opens the product uri of the current app, or falls back to the direct download
	 */
	public static void updateCurrentApp(final Context appContext)
	{
		Logger2.log("updateCurrentApp");

		String updateLookupUrl = null;

		// first, look in the release file. if Release hasn't done it's work yet, it may not be set right
		updateLookupUrl = getPropertyValue(appContext, PropFile.RELEASE, PropKey.PRODUCT_URI);
		if (TextUtils.isEmpty(updateLookupUrl)) {
			// as a backup in case the Release part is incomplete, load the property from the base file we included with the app
			updateLookupUrl = getPropertyValue(appContext, PropFile.BASE, PropKey.PRODUCT_URI);

			// if the app is built with a uri, return it
			if (TextUtils.isEmpty(updateLookupUrl))
				updateLookupUrl = null;
		}

		// if the update url isn't specifed, try the direct download backup method
		if (!TextUtils.isEmpty(updateLookupUrl)) {
			AppStoreUtils.sendViewIntent(appContext, updateLookupUrl);
		}
		else {
			// The direct download reads over the network, so it runs off the calling thread.
			new Thread() {
				@Override
				public void run()
				{
					// getCurrentApp can return null here.
					AppStoreUtils.downloadAppDirectly(appContext, getCurrentApp(appContext));
				}
			}.start();
		}
	}
}
