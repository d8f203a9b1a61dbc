/*
 * Fetches a promo status JSON at most once a day, checks its shape and caches it, then asks
 * PromoManager which cached promos apply and activates and verifies each one, saving the outcome
 * in preferences and sending a local broadcast. The companion holds static helpers: an in-memory
 * set of activated promos, opening the promo education screen on the main thread, upgrade click
 * tracking, and moving old promo keys out of the app preferences before either promo preference
 * file is returned. Instance methods share a PromoManager that is created on first use and dropped
 * after a new download, so the next use rebuilds it from the fresh cache. checkPromos runs the
 * daily gate, then the download, then a check of each promo. startPromoCheck instead activates one
 * promo on a new thread through PromoActivationTask.
 */
package com.evernote.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.client.AccountInfo2
import com.evernote.client.tracker.Tracker2
import com.evernote.engine.oem.JalriDex
import com.evernote.messages.MessageManager
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.landing.PromoEducationActivity
import com.evernote.util.PromoManager.PromoInfo
import component.ComponentLocator
import app.props.BuildProperties
import okhttp3.Request
import okhttp3.internal.Util
import logging.Logger2
import okhttp3.ResponseBody
import promo.ActivationResult
import org.json.JSONArray
import java.util.HashSet

class PromoUtil {
	companion object {
		@JvmField
		protected val log = Logger2.create(PromoUtil::class.java)
		/**
		 * True for internal builds or when the build properties hold a non-empty testBuild value;
		 * it only gates extra logging.
		 */
		@JvmField
		val testBuild = AppServices.features().isInternalBuild() || !TextUtils
				.isEmpty(BuildProperties.getInstance(Evernote.getAppContext()).getRawProperty("testBuild"))
		/**
		 * migratePreferences moves every app preference key that starts with one of these prefixes
		 * into PromoUtil.pref.
		 */
		@JvmField
		val promoKeyPrefixes = arrayOf("PROMO_USED_", "PROMO_VERIFIED_", "PROMO_HIDDEN_", "PROMO_POINTS_", "PROMO_MONTHS_", "PROMO_SERVICE_LEVEL_", "PROMO_IS_EMAIL_")

		/**
		 * @return The SharedPreferences holding the cached promo list
		 */
		@JvmStatic
		fun getCachePreferences(context: Context): SharedPreferences {
			// Migration runs first, so callers never read the cache file while the old location
			// still holds the entry.
			migratePreferences(context)
			return context.getSharedPreferences("PromoUtilCache.pref", Context.MODE_PRIVATE)
		}

		/**
		 * @return The SharedPreferences to persist promo state (used, verified, points, months etc.)
		 */
		@JvmStatic
		fun getPromoPreferences(context: Context): SharedPreferences {
			migratePreferences(context)
			return context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE)
		}

		/**
		 * Accounts for which isPremiumFor is true get status_stage.json; all others get
		 * status.json, both under the same base URL.
		 */
		@JvmStatic
		fun getStatusUrl(account: Account): String = if (AppServices.features().isPremiumFor(account))
			"https://update.promo.example/public/android/" + "status_stage.json"
		else
			"https://update.promo.example/public/android/" + "status.json"

		/**
		 * Held only in memory, so activation marks last only for the life of the process; lookups
		 * rely on PromoInfo equality.
		 */
		private val activatedPromos: MutableSet<PromoInfo> = HashSet()

		@JvmField
		var enabled = false

		@JvmStatic
		fun isPromoActivated(promo: PromoInfo?): Boolean {
			// A null promo counts as not activated, and test builds log a warning.
			if (promo == null) {
				if (testBuild) {
					log.warn("hasPromoBeenActivated - trying to check for null in activated set; returning false", null)
				}
				return false
			}
			val alreadyActivated = activatedPromos.contains(promo)
			if (testBuild) {
				log.debug("hasPromoBeenActivated - alreadyActivated = $alreadyActivated", null)
			}
			return alreadyActivated
		}

		@JvmStatic
		fun launchPromo(context: Context, promo: PromoInfo?) {
			if (testBuild) {
				log.debug("launchPromoIntent - called", null)
			}
			// While native promos are blocked, no screen is opened.
			if (JalriDex.getInstance().isNativePromoBlocked) {
				if (testBuild) {
					log.warn("launchPromoIntent - blockNativePromoActivation returned true; aborting", null)
				}
				return
			}
			// Opens PromoEducationActivity with the promo key in the "promo_prefix" extra; with a
			// null promo nothing is started.
			val r = Runnable{
				val intent = Intent()
				intent.setClass(context, PromoEducationActivity::class.java)
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				if (context !is Activity) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				}
				try {
					promo?.let{
						intent.putExtra("promo_prefix", it.promoKey)
						context.startActivity(intent)
					} 
				} catch (e: Exception) {
				}
			}

			// The runnable always runs on the main thread: through runOnUiThread for an activity,
			// directly when already on the main looper, and otherwise posted to a Handler on the
			// main looper.
			if(context is Activity){
				context.runOnUiThread(r)
			}else{
				if(Looper.getMainLooper() == Looper.myLooper()){
					r.run()
				}else{
					val handler = Handler(Looper.getMainLooper())
					handler.post(r)
				}
			}
		}

		/**
		 * Migrates promo entries from the old shared preferences location to the new ones.
		 */
		private fun migratePreferences(context: Context) {
			// Safe to call repeatedly: once app preferences lack the last-checked key and
			// PromoUtil.pref lacks CACHED_PROMOS, it returns at once.
			val appPrefs = AppPreferences.getAppPreferences(context.applicationContext)
			val promoUtilPrefs = context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE)

			if (!appPrefs.contains("PROMO_CODE_LAST_SERVER_CHECKED") && !promoUtilPrefs.contains("CACHED_PROMOS")) {
				//already migrated
				return
			}

			val cachePrefs = context.getSharedPreferences("PromoUtilCache.pref", Context.MODE_PRIVATE)

			val promoUtilEditor = promoUtilPrefs.edit()
			if (appPrefs.contains("PROMO_CODE_LAST_SERVER_CHECKED")) {
				promoUtilEditor.putLong(
						"PROMO_CODE_LAST_SERVER_CHECKED",
						appPrefs.getLong("PROMO_CODE_LAST_SERVER_CHECKED", 0))
			}

			// A copy in app preferences wins over one in PromoUtil.pref. Only the second branch
			// removes the key from PromoUtil.pref; the app preferences copy is removed at the end.
			if (appPrefs.contains("CACHED_PROMOS")) {
				cachePrefs
						.edit()
						.putString("CACHED_PROMOS", appPrefs.getString("CACHED_PROMOS", null))
						.apply()
			} else if (promoUtilPrefs.contains("CACHED_PROMOS")) {
				// promo util pref seems to have the entry
				cachePrefs
						.edit().putString("CACHED_PROMOS", promoUtilPrefs.getString("CACHED_PROMOS", null))
						.apply()
				promoUtilEditor.remove("CACHED_PROMOS")
			}
			val appPrefsKeys = appPrefs.all.keys
			val migratedKeys: MutableList<String> = ArrayList()
			for (key in appPrefsKeys) {
				for (prefix in promoKeyPrefixes) {
					if (key.startsWith(prefix)) {
						// For example, PROMO_POINTS_x is copied as an int with default 0, and
						// PROMO_USED_x as a boolean with default false.
						if (prefix === "PROMO_POINTS_" || prefix === "PROMO_MONTHS_") {
							promoUtilEditor.putInt(key, appPrefs.getInt(key, 0))
						} else {
							promoUtilEditor.putBoolean(key, appPrefs.getBoolean(key, false))
						}
						// Collected keys are removed from app preferences only after the promo
						// editor has been applied, so each value is written to its new file before
						// it leaves the old one.
						migratedKeys.add(key)
					}
				}
			}
			promoUtilEditor.apply()

			// remove old pref after updates
			val appPrefsEditor = appPrefs.edit()
			for (key in migratedKeys) {
				appPrefsEditor.remove(key)
			}
			// Removing both marker keys is what makes the early-return check pass on later calls.
			appPrefsEditor.remove("PROMO_CODE_LAST_SERVER_CHECKED").remove("CACHED_PROMOS").apply()
		}

		/**
		 * Adds the promo to the set that isPromoActivated checks; a null promo is ignored.
		 */
		@JvmStatic
		fun markPromoActivated(promo: PromoInfo?) {
			if (promo == null) {
				if (testBuild) {
					log.warn("promoActivated - trying to add a null Promo to activated set; aborting", null)
				}
				return
			}
			if (testBuild) {
				log.debug("promoActivated - adding promo to activated set: $promo", null)
			}
			activatedPromos.add(promo)
		}

		/**
		 * Does nothing for a null promo. The content id depends on isPlus, and the flag picks
		 * which tracking call records the upgrade_basic event.
		 */
		@JvmStatic
		fun trackUpgradeClick(promo: PromoInfo?, source: String?, shouldTrackKochava: Boolean) {
			if (promo == null) {
				return
			}
			val contentId = if (promo.isPlus) "rglr_promotion_carousel_plus" else "rglr_promotion_carousel_premium"
			if (shouldTrackKochava) {
				Tracker2.trackEventWithKochava("upgrade_basic", source, contentId)
			} else {
				Tracker2.trackEventWithExtras("upgrade_basic", source, contentId, null)
			}
		}
	}

	/**
	 * Volatile, so a write from startPromoCheck or setActivity is seen by other threads.
	 */
	@Volatile
	@JvmField
	protected var activity: PromoEducationActivity? = null
	/**
	 * Created from the context on first use, and set back to null after a verified download so it
	 * is rebuilt from the new cache.
	 */
	@JvmField
	protected var promoManager: PromoManager? = null
	@JvmField
	var pendingPromoKey: String? = null
	@JvmField
	var pendingPromoName: String? = null

	/**
	 * Test promos return before anything else runs: no dialog is shown and no thread is started.
	 */
	fun startPromoCheck(activity: PromoEducationActivity, promo: PromoInfo?, serviceLevel: Int) {
		val locator = ComponentLocator
		val pluralFormatter = locator.find(activity, PluralFormatterProvider::class.java).getFormatter()
		if (promo != null && promo.testPromo) {
			return
		}
		this.activity = activity
		if (promoManager == null) {
			promoManager = PromoManager.getInstance(this.activity!!.applicationContext)
		}
		// Dialog 828 is shown only while the activity is neither finishing nor destroyed. After
		// that, activation runs on a new thread with this instance, the promo, the service level
		// and the plural formatter.
		if (this.activity != null && !this.activity!!.isFinishing() && !this.activity!!.isDestroyed()) {
			this.activity!!.showDialog(828)
		}
		(Thread(PromoActivationTask(this, promo, serviceLevel, pluralFormatter))).start()
	}


	fun checkPromos(context: Context, acctInfo: AccountInfo2?, synchronous: Boolean) {
		// Returns without doing anything when there is no account info or promo checks are
		// disabled for it.
		if (acctInfo == null) {
			return
		}
		if (acctInfo.isPromoCheckDisabled()) {
			return
		}
		migratePreferences(context)
		migratePreferences(context)
		val prefs = context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE)
		val currentTime = System.currentTimeMillis()
		val timeLastChecked = prefs.getLong("PROMO_CODE_LAST_SERVER_CHECKED", 0)
		// Example: last check at time T, now T plus 23 hours, so it skips; at T plus 24 hours or
		// later, with the network up, it goes on. The stamp is written before any work, so other
		// calls within the day skip, while an IOERROR result clears it again.
		if (timeLastChecked + java.util.concurrent.TimeUnit.DAYS.toMillis(1.toLong()) <= currentTime && !NetworkUtils.isNetworkUnavailable(context)) {
			// If we haven't checked yet in the past 24 hours and the network is available
			prefs
					.edit()
					.putLong("PROMO_CODE_LAST_SERVER_CHECKED", currentTime)
					.apply()
			// The download has its own daily gate on PROMOS_LAST_DOWNLOADED, so it may fetch
			// nothing. It can also set promoManager to null, which is why the manager is fetched
			// again below.
			downloadNewPromos2(acctInfo.getAccount(), context, false)
			if (promoManager == null) {
				promoManager = PromoManager.getInstance(context)
			}

			// A promo with any stored verified key is skipped, whether the stored value is true or
			// false.
			for (promo in promoManager!!.getApplicablePromos2()!!) {
				val promoAlreadyVerified = promoManager!!.prefs
						.contains(PromoManager.promoVerifiedKey(promo.key))
				if (promoAlreadyVerified) {
					if (testBuild) {
						log.debug("Promo already checked", null)
					}
				} else if (synchronous) {
					checkApplicablePromo(context, prefs, promo)
				} else {
					// we may be on the main thread, so start a background thread
					Thread {checkApplicablePromo(context, prefs, promo)}.start()
				}
			}
		}
	}

	/**
	 * The activation result code is mapped through ActivationResult. Success and the three failure
	 * results store a verified flag, so checkPromos skips that promo from then on. IOERROR stores
	 * none and clears the last-checked stamp, so the next checkPromos call checks again at once.
	 * Any other code records nothing.
	 */
	protected fun checkApplicablePromo(context: Context, prefs: SharedPreferences, promo: PromoInfo) {
		val localBroadcastManager = LocalBroadcastManager.getInstance(context)

		val localResult = promoManager!!.activateAndVerify(promo)
		if (testBuild) {
			log.debug("checkApplicablePromos()::prefix+id=" + promo.key + " + Model=" + promoManager!!.model, null)
		}
		when (ActivationResult.fromCode(localResult)) {
			ActivationResult.SUCCESS -> {
				Tracker2.trackEvent("internal_android_promotion", "checkApplicablePromos", "Eligible", 1)
				promo.saveVerified(true)
				// reset that user hasnt seen feature discovery yet
				AppPreferences.getAppPreferences(context).edit().putBoolean("feature_discovery_viewed", false).apply()
				// After a success the applicable list is cleared, and the broadcast tells
				// listeners that a promo is enabled.
				promoManager!!.clearApplicablePromos()
				localBroadcastManager.sendBroadcast(Intent("com.obnevio.action.ACTION_PROMO_ENABLED"))
				MessageManager.getInstance().refresh(false, false)
			}
			ActivationResult.INUSE, ActivationResult.INELIGIBLE, ActivationResult.INVALID -> {
				// Failed to verify on the server
				Tracker2.trackEvent("internal_android_promotion", "checkApplicablePromos", "Invalid", 1)
				promo.saveVerified(false)
				localBroadcastManager.sendBroadcast(Intent("com.obnevio.action.ACTION_PROMO_DISABLED"))
			}
			ActivationResult.IOERROR -> {
				// We may have lost the network and want to check this again sometime later.
				Tracker2.trackEvent("internal_android_promotion", "checkApplicablePromos", "Retry", 1)

				prefs
						.edit()
						.remove("PROMO_CODE_LAST_SERVER_CHECKED")
						.apply()
			}
			else -> {
			}
		}
	}

	/**
	 * Downloads the promo status JSON and caches it when it passes verification.
	 */
	fun downloadNewPromos2(account: Account, context: Context, forceDownload: Boolean) {
		// Skips the fetch when it is not forced and less than a day has passed since the last
		// download, or when there is no network, even if forced.
		val DAYS = 1

		var source: ResponseBody? = null
		try {
			migratePreferences(context)
			val prefs = context.getSharedPreferences("PromoUtil.pref", Context.MODE_PRIVATE)
			val currentTime = System.currentTimeMillis()
			val timeLastChecked = prefs.getLong("PROMOS_LAST_DOWNLOADED", 0)
			if ((!forceDownload &&
							timeLastChecked + java.util.concurrent.TimeUnit.DAYS.toMillis(DAYS.toLong()) > currentTime)
									|| NetworkUtils.isNetworkUnavailable(context)) {

				if (testBuild) {
					log.debug("downloadNewPromos(): " + if (timeLastChecked + java.util.concurrent.TimeUnit.DAYS.toMillis(DAYS.toLong()) > currentTime) "too soon" else "no network", null)
				}
				return
			}
			// The stamp is written before the request, so a failed download is not tried again for
			// a day unless forced.
			prefs
					.edit()
					.putLong("PROMOS_LAST_DOWNLOADED", currentTime)
					.apply()

			var responseCode: Int
			var ex: Exception? = null
			try {
				var url = getStatusUrl(account)
				if (testBuild) {
					log.info("downloadNewPromos(): trying to download with URL: $url", null)
				}
				val httpResp = AppServices.httpClient()!!.newCall(Request.Builder().url(url).build()).execute()

				source = httpResp.body()
				responseCode = httpResp.code()
				try {
					// A non-2xx code or a null body throws into the inner catch and is logged
					// below.
					if (!httpResp.isSuccessful) {
						throw Exception("Failed to retrieve status JSON url, HTTP Response code: $responseCode")
					}
					if (source == null) {
						throw Exception("Failed to retrieve status JSON url, response body was null")
					}
					// Successfully retrieved new promo status JSON
					val entity = source!!.string()
					if (testBuild) {
						log.info("downloadNewPromos(), downloaded promos$entity", null)
					}
					// Only a body that passes verifyStatusJson replaces the cache. The
					// PromoManager singleton is then reset and the local reference cleared, so the
					// next use reads the new cache.
					if (verifyStatusJson(entity)) {
						if (testBuild) {
							log.info("downloadNewPromos(), verified downloaded promos", null)
						}
						migratePreferences(context)
						context
								.getSharedPreferences("PromoUtilCache.pref", Context.MODE_PRIVATE)
								.edit()
								.putString("CACHED_PROMOS", entity)
								.apply()
						PromoManager.resetInstance()
						promoManager = null
					}
				} catch (e: Exception) {
					ex = e
				}
			} catch (e: Exception) {
				ex = e
			}
			// Failures always log a short message; the stack trace is logged only on test builds.
			if (ex != null) {
				log.error("Couldn't Download new JSON Status", null)
				if (testBuild) {
					log.error(" ", ex)
				}
			}
		} finally {
			// Closes the body on every path, including the early return, where it is still null.
			Util.closeQuietly(source)
		}
	}

	fun setActivity(activity: PromoEducationActivity) {
		this.activity = activity
	}

	/**
	 * Checks that the promo status JSON has the expected structure.
	 * @param result the downloaded promo status JSON
	 * @return true if every entry could be read
	 */
	fun verifyStatusJson(result: String?): Boolean {
		try {
			// Null input or input that is not a JSON array throws here, so the result is false. An
			// empty array passes.
			val jarray = JSONArray(result)
			for (i in 0 until jarray.length()) {
				// Values are read only to raise exceptions: each element must be an object with
				// string arrays a, b and c, strings d, e and f, an int g and an optional boolean
				// h, and any missing key or value org.json can't convert fails the whole check.
				val o = jarray.getJSONObject(i)

				val phones = o.getJSONArray("a")
				for (j in 0 until phones.length()) {
					phones.getString(j)
				}
				val tablets = o.getJSONArray("b")
				for (j in 0 until tablets.length()) {
					tablets.getString(j)
				}
				val desktops = o.getJSONArray("c")
				for (j in 0 until desktops.length()) {
					desktops.getString(j)
				}
				o.getString("d")
				o.getString("e")
				o.getString("f")
				o.getInt("g")

				if (o.has("h")) {
					o.getBoolean("h")
				}
			}
		} catch (e: Exception) {
			if (testBuild) {
				log.error("promo verification failed", e)
			}
			log.error("verifyStatusJSON failed", null)
			return false
		}
		return true
	}

}
