/*
 * Fetches an XML release feed over HTTP, turns every release element into a Release record, and
 * keeps the one entry that suits the running Android version. The constructor does the fetch,
 * parse and selection in one blocking step, and the getters then read the chosen entry.
 * isUpdateAvailable compares that entry's versionCode and buildNumber with the installed package.
 * checkForUpdateFrom defers the work into an RxJava Single built on UpdateCheckCallable, which
 * writes the LastUpdateCheck preference that isUpdateDue reads to throttle checks.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.props.BuildProperties;
import io.reactivex.internal.operators.single.SingleFromCallable;
import logging.Logger2;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Single;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AutoUpdate {

	/**
	 * Stays null when the feed holds no release whose minApi fits this device; the getters then
	 * return 0 or null.
	 */
	private Release bestEntry = null;
	private static class Release {
		private String platform = null;
		/**
		 * Keeps 0 when the minApi attribute is missing or not a number, which makes the entry
		 * apply to every API level.
		 */
		private int minApi = 0;

        private int versionCode = 0;

        // human-readable
        private String versionName = "0.0.0";
        private String buildNumber;

        private String updateUrl;

		@Override
		public String toString() {
            return "entry: platform=" + platform + " minApi=" + minApi +
                    " versionName=" + versionName +
                    " versionCode=" + versionCode + " url=" + updateUrl;
		}
	};

	/**
	 * Holds one XmlPullParserFactory set up for plain, non-namespaced XML. Setup failure is logged
	 * and rethrown as an IOException, so the constructor's caller sees it as an I/O failure.
	 */
	public class ParserFactory {
		private XmlPullParserFactory factory;

		public ParserFactory() throws IOException {

		 	// Pick up the parsing factory
			try {
				this.factory = XmlPullParserFactory.newInstance();
				// Set to non-validating parser
				this.factory.setValidating(false);
				this.factory.setNamespaceAware(false);

                // Don't process DTDs
                this.factory
                        .setFeature(
                                "http://xmlpull.org/v1/doc/features.html#process-docdecl",
                                false);
                // Relaxed mode lets the parser accept markup that strict XML parsing would reject.
                this.factory
                        .setFeature(
                                "http://xmlpull.org/v1/doc/features.html#relaxed",
                                true);
			} catch (final XmlPullParserException e) {
				Logger2.logError( e, "Failed to construct parser.");
				throw new IOException(e.toString());
			}
		}

		public XmlPullParser createParser() throws XmlPullParserException {
			return this.factory.newPullParser();
		}
	}

	/**
	 * Reads the feed URL from the build properties. The returned Single does nothing until it is
	 * subscribed.
	 */
	public static Single<AutoUpdateInfo> checkForUpdate(Context context) {
		String url = BuildProperties.getInstance(context).getAppProperty(BuildProperties.PropKey.AUTO_UPDATE_URL);
		return checkForUpdateFrom(context, url);
	}

	public static Single<AutoUpdateInfo> checkForUpdateFrom(final Context context,
            String url) {
		// Behaves like Single.fromCallable: the fetch runs on the subscribing thread at each
		// subscription, so callers pick a background scheduler for the network work.
		return RxJavaPlugins.onAssembly(new SingleFromCallable<>(new UpdateCheckCallable(context, url)));
	}

    /**
     * Blocks on the network. Throws for a malformed URL, a non-200 status, a parse error or a bad
     * versionCode; UpdateCheckCallable treats any of these as a failed check.
     */
    public AutoUpdate(String xmlUrl) throws Exception {
        Logger2.log("AutoUpdate=" + xmlUrl);
        URL url = new URL(xmlUrl);
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            int response = urlConnection.getResponseCode();
            // Any final status other than 200 aborts before the body is parsed.
            if (response != HttpURLConnection.HTTP_OK) {
                throw new Exception(
                        "Failed to retrieve auto-update from: "
                        + xmlUrl + " HTTP Response code: " + response);
            }
            XmlPullParser xpp = new ParserFactory().createParser();

            in = new BufferedInputStream(urlConnection.getInputStream());

            // The charset is fixed to UTF-8 rather than taken from the response headers.
            xpp.setInput(in, "utf-8");

            // Loop through the file and build an object model
            int event = xpp.getEventType();
            bestEntry = null;

            final List<Release> releaseList = new ArrayList<Release>();
            releaseList.clear();

            while (event != XmlPullParser.END_DOCUMENT) {

                switch (event) {
                    case XmlPullParser.START_TAG:
                        // Tag names are compared case-insensitively, and Locale.US keeps the
                        // lowering stable in locales such as Turkish. Attribute names below are
                        // still matched case-sensitively.
                        final String tag = xpp.getName().toLowerCase(Locale.US);
                        if ("release".equals(tag)) {
                            Release release = new Release();

                            release.platform = xpp.getAttributeValue(null, "platform");
                            try {
                                // Integer.valueOf throws for a missing or non-numeric minApi. The
                                // entry is still kept, with minApi 0.
                                release.minApi =
                                        Integer.valueOf(xpp.getAttributeValue(null, "minApi"));
                            } catch (Exception e) {
                                Logger2.logError( e, "Couldn't parse minApi");
                            }
                            release.versionName = xpp.getAttributeValue(null, "versionName");
                            // Unlike minApi, a missing or non-numeric versionCode is not caught
                            // here: the NumberFormatException ends the whole parse and leaves the
                            // constructor.
                            release.versionCode =
                                    Integer.valueOf(xpp.getAttributeValue(null, "versionCode"));
                            release.buildNumber = xpp.getAttributeValue(null, "buildNumber");
                            release.updateUrl = xpp.getAttributeValue(null, "updateUrl");
                            releaseList.add(release);
                        }
                        break;
                }
                // Only START_TAG events are acted on and nesting is ignored, so release elements
                // at any depth are collected.
                event = xpp.next();
            }


            Logger2.log("Entries found:");
            for (Release entry : releaseList) {
                Logger2.log(entry.toString());
            }
            bestEntry = chooseBestEntry(releaseList);
        } finally {
            // Close and disconnect errors are swallowed so they cannot replace an exception
            // already thrown from the try block.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    // ignore
                }
            }
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
    }

	public int getVersionCode() {
        return bestEntry == null ? 0 : bestEntry.versionCode;
    }

    public String getUpdateUrl() {
        return bestEntry == null ? null : bestEntry.updateUrl;
    }

    public String getBuildNumber() { return bestEntry == null ? null : bestEntry.buildNumber; }

    /**
     * Skips entries whose minApi is above the device SDK. Among the rest, a later entry wins with
     * a higher minApi and an equal or higher versionCode, or with any minApi and a strictly higher
     * versionCode. For SDK 28 with A(21,100), B(26,100), C(30,200), D(21,101): C is skipped, A is
     * taken first, B replaces it (higher minApi, equal code), and D replaces B (code 101 > 100).
     * Returns null for an empty list.
     */
    private Release chooseBestEntry(final List<Release> entries) {
        Release foundEntry = null;
        for (Release entry : entries) {
            if (entry.minApi > Build.VERSION.SDK_INT) {
                Logger2.log("entry not applicable to this version of android - " + entry);
            } else if (foundEntry == null) {
                foundEntry = entry;
            } else {
                if (entry.minApi > foundEntry.minApi) {
                    // with a higher minApi, an equal versionCode is enough
                    if (entry.versionCode >= foundEntry.versionCode) {
                        foundEntry = entry;
                    }
                } else if (entry.versionCode > foundEntry.versionCode) {
                    // otherwise the versionCode has to be higher
                    foundEntry = entry;
                }
            }
        }
        Logger2.log("Best Entry: " + foundEntry);
        return foundEntry;
    }

    /**
     * A lower installed versionCode means an update, and a higher one means none. On equal codes,
     * the XML buildNumber is compared with the REVISION build info. For example, installed 100
     * with revision "r1" against XML 100 with "r2" returns true. If the package info cannot be
     * read, false is returned.
     */
    public static boolean isUpdateAvailable(Context context, int xmlVersionCode, String xmlBuildNumber) {
        int currentVersionCode;
        try {
            final String packageName = context.getPackageName();
            final PackageInfo pinfo =
                    context.getPackageManager().getPackageInfo(packageName, 0);
            currentVersionCode = pinfo.versionCode;
        } catch (Exception e) {
            // installed version unknown, no update is offered
            return false;
        }

        if (currentVersionCode > xmlVersionCode) {
            Logger2.log("apk version " + currentVersionCode + " greater than XML versionCode " + xmlVersionCode);
            return false;
        } else if (currentVersionCode == xmlVersionCode) {
            Logger2.log("apk version equals XML versionCode");
            // let's check buildNumber
            String buildNumber = BuildProperties.getInstance(context).getInfo(BuildProperties.InfoKey.REVISION);
            // A feed release without a buildNumber never triggers an update when the version codes
            // are equal.
            if (xmlBuildNumber == null || xmlBuildNumber.equals(buildNumber)) {
                Logger2.log("apk buildNumber is same as XML buildNumber");
                return false;
            } else {
                Logger2.log("apk buildNumber " + buildNumber + " is different from XML buildNumber, allowing update");
                return true;
            }
        } else {
            // curVersion < XML versionCode, proceed with update
            Logger2.log("curVersion " + currentVersionCode
                            + " LESS THAN XML versionCode??? ");
            return true;
        }
    }

    /**
     * Returns false when the update URL property is empty, is "none", or equals the literal tested
     * in isHockeyApp.
     */
    public static boolean isUpdateConfigured(Context context) {
        String updateXML = BuildProperties.getInstance(context).getAppProperty(BuildProperties.PropKey.AUTO_UPDATE_URL);
        boolean isHockeyApp = "AppCenter".equals(BuildProperties.getInstance(context).getAppProperty(BuildProperties.PropKey.AUTO_UPDATE_URL));
        return !isHockeyApp && (!TextUtils.isEmpty(updateXML) && !updateXML.equals("none"));
    }

    /**
     * Compares the time since the last successful check with a period in milliseconds. The period
     * comes from AUTO_UPDATE_PERIOD, or falls back to one day when that property is empty or not a
     * number.
     */
    public static boolean isUpdateDue(Context context) {
        long last = PreferenceManager.getDefaultSharedPreferences(
                context.getApplicationContext()).getLong("LastUpdateCheck", 0);
        String updatePeriodProperty = BuildProperties.getInstance(context).getAppProperty(
                BuildProperties.PropKey.AUTO_UPDATE_PERIOD);
        // 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms.
        long period = 1 * 24 * 60 * 60 * 1000; // default is 1 day
        if (!TextUtils.isEmpty(updatePeriodProperty)) {
            try {
                period = Long.parseLong(updatePeriodProperty);
            } catch (Exception ex){
                Logger2.log("couldn't parse updatePeriodProperty into long: " + updatePeriodProperty);
            }
        }
        Logger2.log("last update="+last+" updateCheckPeriod="+period);

        long now = System.currentTimeMillis();
        // A missing preference reads as 0, so the first check is always due. With the default
        // period, a check at 10,000 and now at 86,410,001 gives 86,400,001 > 86,400,000, so a
        // check is due.
        boolean updateDue = ((now - last) > period);
        return updateDue;
    }

}
