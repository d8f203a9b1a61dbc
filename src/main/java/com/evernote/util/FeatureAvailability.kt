/*
 * Answers feature and build questions from several sources: build properties, package manager
 * features, the account's info, remote feature flags and Play Services availability. Most answers
 * are computed on every call. Camera presence is cached per instance in cameraState, and
 * microphone presence is cached in the companion-wide microphoneState; both use 0 for unknown, 1
 * for present and 2 for absent. isAllowedFor is the central switch from a FeatureType to a
 * decision, and checkFeature and isFeatureEnabled route through it, the latter across every
 * account. Several build checks compare the BUILD_TYPE info string against fixed values.
 */
package com.evernote.util

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.annotation.VisibleForTesting
import app.content.QMemoShareHandler
import app.content.SNoteShareHandler
import logging.Logger2
import app.props.BuildProperties
import app.threading.MainThreadPoster
import com.evernote.AppPreferences
import com.evernote.ApplicationComponent
import com.evernote.Evernote
import com.evernote.PreferenceRegistry
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.android.ui.pinlock.biometrics.FingerprintAuthenticator
import com.evernote.client.Account
import com.evernote.client.BootstrapManager.BootstrapOverrides
import app.account.ServiceLevel
import com.evernote.client.gtm.GtmFeatures
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.FeatureAvailabilityChecker.FeatureType
import component.ComponentLocator
import java.util.Objects

open class FeatureAvailability(
    context: Context,
    mainThreadPoster: MainThreadPoster,
    private val firebaseConfig: PlayServicesChecker
) : FeatureAvailabilityChecker {

    /**
     * Must be set before FINGERPRINT is queried, because isAllowedFor asserts it non-null.
     */
    @VisibleForTesting
    var biometricsHelper: FingerprintAuthenticator? = null
    /**
     * Cache for canUseFeature: 0 means not checked yet, 1 means a camera is present, 2 means none.
     * It is not synchronized, so concurrent first calls may each run the check, and they reach the
     * same answer.
     */
    private var cameraState: Int = 0
    
    /**
     * Recomputed on every read. It is true only when the manufacturer is "Amazon" and the model is
     * in the one-entry list built inline.
     */
    private val isAmazonTablet: Boolean
        get() = (Build.MANUFACTURER == "Amazon" && object : ArrayList<String>() {
            init {
                add("KFTT")
            }
        }.contains(Build.MODEL))

    /**
     * Check to see if the device has a camera.
     *
     * @param evernoteContext for example, via Evernote.getEvernoteContext()
     * @return true if a regular, front-facing or any other camera is present
     */
    private fun hasCameraFeatureCached(evernoteContext: Context): Boolean {
        // In a test run of an automation build, this reports no camera whatever the hardware has.
        if (isLocked && ErrorReporter.isRunningTests()) {
            return false
        }

        val pm = evernoteContext.packageManager
        // Any of the three features counts, so a device with only a front or external camera still
        // passes.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    /**
     * Check to see if the device has a back-facing camera.
     *
     * @param evernoteContext for example, via Evernote.getEvernoteContext()
     */
    private fun hasCameraFeature(evernoteContext: Context): Boolean {
        return evernoteContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    /**
     * True for development or continuous-integration builds.
     */
    override val isAvailable: Boolean
        get() = isUnlimited() || isBeta()

    override fun setEnabledUntil(expire: Boolean, delay: Long) {
        try {
            // Sleeps only in development or CI builds, and only when expire is true. Any
            // exception, an interruption included, is swallowed and the call simply returns.
            if ((isUnlimited() || isBeta()) && expire) {
                log.debug("sleepForTesting - called from: " + ErrorReporter.getCallerInfo(6), null)
                Thread.sleep(delay)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Check to see if the app runs on Chrome OS: either the
     * android.os.Build.MANUFACTURER is "chromium" or the device
     * has the ARC device management feature.
     */
    override val isEnabledByDefault: Boolean
        get() = Build.MANUFACTURER?.equals("chromium", ignoreCase = true) == true || Evernote.getAppContext().packageManager.hasSystemFeature("org.chromium.arc.device_management")

    override fun isPremiumFor(account: Account?): Boolean {
        // A null account, or a failure while reading its info, ends up as null here instead of
        // propagating.
        val serviceLevelString: String? = try {
            account!!.info().getServiceUrl()
        } catch (e: Exception) {
            null
        }

        // Without an account URL, the answer comes from the bootstrap overrides' international
        // server URL. For example, a URL containing "stage" gives true, and a missing override
        // gives false.
        if (serviceLevelString == null) {
            val overrides = com.evernote.client.BootstrapManager.loadOverrides()
            val service = overrides?.getInternationalServerUrl()
            return if (service == null) {
                false
            } else service.contains("stage") || service.contains("app.preprod")
        } else if (serviceLevelString.contains("stage") || serviceLevelString.contains("app.preprod")) {
            return true
        }

        PreferenceRegistry.TestPrefs.useDifferentService.value()
        return false
    }

    override fun isFreeTier(): Boolean {
        return SNoteShareHandler.getInstance() != null
    }

    override fun isPromoted(): Boolean {
        return QMemoShareHandler.getInstance() != null
    }

    /**
     * True only when the build type is "prerelease".
     */
    override val isExpired: Boolean
        get() = "prerelease" == BuildProperties.getInstance(Evernote.getAppContext()).getInfo(BuildProperties.InfoKey.BUILD_TYPE)

    override fun isTrial(): Boolean {
        // Same lookup as isExpired, but against the "public" build type.
        val isTrial = "public" == BuildProperties.getInstance(Evernote.getAppContext()).getInfo(BuildProperties.InfoKey.BUILD_TYPE)
        return isTrial
    }

    /**
     * True for development, automation or continuous-integration builds.
     */
    override val isReady: Boolean
        get() = this.isUnlimited() || this.isLocked || this.isBeta()

    override fun isFeatureEnabled(feature: FeatureType): Boolean {
        // Returns true as soon as any account allows the feature, and false when there are no
        // accounts. Each element is cast to Account, so an element of another type would throw
        // ClassCastException.
        val iterator: Iterator<*> = AppServices.accountManager().getAccounts().iterator()
        while (iterator.hasNext()) {
            if (checkFeature(feature, iterator.next() as Account)) {
                return true
            }
        }
        return false
    }

    override fun checkFeature(feature: FeatureType, account: Account?): Boolean {
        // Always passes the app context, not a context chosen by the caller.
        return isAllowedFor(Evernote.getAppContext(), feature, account)
    }

    override fun isUnlimited(): Boolean {
        return BuildProperties.getInstance(Evernote.getAppContext()).isDevelopment
    }

    override val isLocked: Boolean
        get() = "automation" == BuildProperties.getInstance(Evernote.getAppContext()).getInfo(BuildProperties.InfoKey.BUILD_TYPE)

    override fun isAvailableOn(evernoteContext: Context): Boolean {
        return hasCameraFeature(evernoteContext) && !isAmazonTablet
    }

    override fun isAllowedFor(evernoteContext: Context, feature: FeatureType, account: Account?): Boolean {
        // A null account falls back to the account manager's current account, which the
        // account-based branches below then dereference.
        val currentAccount = account ?: AppServices.accountManager().getAccount()
        // Any type not listed falls to the else branch and is reported off.
        return when (feature) {
            FeatureType.PRICING_DEBUG_LOGGING -> true
            FeatureType.WEB_CLIPPER -> true
            // Needs a development or CI build and an account that is not a China account.
            FeatureType.SMART_LOCK_SAVE -> isAvailable && !currentAccount.info().isChinaAccount()
            FeatureType.IN_NOTE_SEARCH -> true
            FeatureType.TYPE_AHEAD_SEARCH -> true
            FeatureType.DALTETRO -> true
            FeatureType.AUTO_CAPTURE -> true
            // These three types share one rule: a service level of premium or higher.
            FeatureType.CONTEXT, FeatureType.DOCUMENT_PDF_SEARCH, FeatureType.PDF_ANNOTATION -> currentAccount.info().isPremiumOrHigher()
            FeatureType.LOCATION -> isLocationProviderAvailable(evernoteContext)
            FeatureType.BUSINESS_CARD_CAMERA -> hasCameraFeature(evernoteContext) && !isAmazonTablet
            // CAMERA accepts any camera, while BUSINESS_CARD_CAMERA, POST_IT and PAGE_CAMERA need
            // FEATURE_CAMERA and a device that is not the Amazon tablet.
            FeatureType.CAMERA -> hasCameraFeatureCached(evernoteContext)
            // Off only for the public build type.
            FeatureType.CAMERA_PDF_CREATION -> !isTrial()
            FeatureType.POST_IT -> hasCameraFeature(evernoteContext) && !isAmazonTablet
            // Accounts at the PLUS level also qualify here, in addition to premium or higher.
            FeatureType.OFFLINE_NOTEBOOK -> currentAccount.info().let { it.isPremiumOrHigher() || it.serviceLevel == ServiceLevel.PLUS }
            FeatureType.VIDEO_CAPTURE -> {
                val userInfo = currentAccount.info()
                val hasHardware = canUseFeature(evernoteContext)
                var hasFeature = false
                // Development builds skip the user checks. Otherwise the user needs video capture
                // not disabled and at least one visible exclusive promo. For example, a release
                // build with capture allowed but no exclusive promo gives false.
                if (isUnlimited()) {
                    hasFeature = true
                } else if (userInfo != null) {
                    val allowedForUser = !userInfo.isVideoCaptureDisabled()
                    for (promo in PromoManager.getInstance(evernoteContext).getVisiblePromos()) {
                        if (promo.isExclusive()) {
                            hasFeature = true
                            break
                        }
                    }
                    hasFeature = hasFeature and allowedForUser
                }
                // Hardware is checked through the cached camera state, so a camera is required
                // even in development builds.
                hasHardware and hasFeature
            }
            FeatureType.PAGE_CAMERA -> hasCameraFeature(evernoteContext) && !isAmazonTablet
            FeatureType.NEW_DRAWER -> true
            // Uses the app context, not evernoteContext.
            FeatureType.MULTISHOT_CAMERA -> canUseFeature(Evernote.getAppContext())
            FeatureType.RTE_SYNC_V2 -> GtmFeatures.Feature2.RTE_SYNC_V2.isEnabled()
            FeatureType.WORKSPACES -> {
                var enabled = false
                // Accounts that do not support workspaces are off without any flag being read. A
                // failure while reading the flag is logged and counts as off.
                if (currentAccount.supportsWorkspaces()) {
                    try {
                        // The test preference forces workspaces on before the account's
                        // workspacesEnabled value is read.
                        enabled = PreferenceRegistry.TestPrefs.forceEnableWorkspaces.value() || currentAccount.clientHelper.workspacesEnabled.get()
                    } catch (e: Exception) {
                        log.error("isFeatureAvailable: encountered exception:" + e, null)
                    }
                }
                enabled
            }
            FeatureType.RICH_LINKS -> {
                val useCommonEditor = ComponentLocator.find(evernoteContext, ApplicationComponent::class.java).editorConfig().currentEditor.isCe
                val hasPlayServices = firebaseConfig.availability.supported
                val isChina = currentAccount.info().isChinaAccount()
                // The diagnostic log is written only outside development, automation and CI
                // builds.
                if (!isReady) {
                    log.debug(StringBuilder()
                            .append("isFeatureAvailable - RICH_LINKS - useCommonEditorPrefValue = ").append(useCommonEditor)
                            .append("; hasPlayServices = ").append(hasPlayServices).append("; isChina ").append(isChina).toString(), null)
                }
                // Needs the common editor, Play Services support and an account that is not a
                // China account.
                useCommonEditor && hasPlayServices && !isChina
            }
            FeatureType.PUBLIC_LINKS -> !currentAccount.info().isChinaAccount()
            FeatureType.APP_INDEXING -> {
                GtmFeatures.Feature2.APP_INDEXING.isEnabled() && firebaseConfig.availability.supported && !currentAccount.info().isChinaAccount()
            }
            FeatureType.FINGERPRINT -> biometricsHelper!!.supported()
            FeatureType.OPENID_GOOGLE -> {
                // Throws NullPointerException when the account has no info, even though the result
                // does not use it.
                Objects.requireNonNull(currentAccount.info())
                val isChinaProfile = BootstrapManager.getInstance().isChinaProfile
                val hasPlayServices = firebaseConfig.availability.supported
                // Google OpenID needs a bootstrap profile that is not the China profile, plus Play
                // Services.
                val flag = !isChinaProfile && hasPlayServices
                log.debug(StringBuilder().append("isOpenIdAvailable = ").append(flag)
                        .append(", isChinaProfile = ").append(isChinaProfile).append(", hasPlayServices = ").append(hasPlayServices).toString(), null)
                flag
            }
            FeatureType.PLUS_TIER -> {
                val enabled = GtmFeatures.Feature2.PLUS_TIER.isEnabled()
                // Either a Plus account or the remote flag enables the tier.
                currentAccount.info().isPlus() || enabled
            }
            else -> false
        }
    }

    private fun isLocationProviderAvailable(evernoteContext: Context): Boolean {
        val locationManager = evernoteContext
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // False only when GPS and the network provider are each missing or disabled. For example,
        // GPS disabled with network enabled gives true.
        return !((locationManager.getProvider(LocationManager.GPS_PROVIDER) == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) && (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) == null || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)))
    }

    override fun shouldSkipOnboarding(account: Account?): Boolean {
        return false
    }

    override fun canUse(evernoteContext: Context): Boolean {
        // Defaults to true when the preference has never been written.
        return AppPreferences.getAppPreferences(evernoteContext)
                .getBoolean("ENABLE_MULTISHOT_CAMERA", true)
    }

    override fun canUseOnDevice(evernoteContext: Context): Boolean {
        // Reads the companion cache that every instance shares; 0 means not checked yet.
        val state = microphoneState
        if (state != 0) {
            return state == 1
        }
        // Stores 1 for a microphone and 2 for none, so later calls skip the package manager.
        val newState = if (evernoteContext.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) 1 else 2
        microphoneState = newState
        return newState == 1
    }

    override fun canUseFeature(evernoteContext: Context): Boolean {
        // The first call decides the answer through hasCameraFeatureCached, so an automation test
        // run keeps "no camera" for the life of this instance.
        if (cameraState == 0) {
            cameraState = if (hasCameraFeatureCached(evernoteContext)) 1 else 2
        }
        return cameraState == 1
    }

    override fun hasPermission(evernoteContext: Context, permission: String): Boolean {
        val packageManager = evernoteContext.packageManager
        // The given string is checked as a system feature name through the package manager.
        return packageManager.hasSystemFeature(permission)
    }

    override fun isSubscribed(): Boolean {
        return false
    }

    override fun isBeta(): Boolean {
        return BuildProperties.getInstance(Evernote.getAppContext()).isContinuousIntegration
    }

    /** No build or setting switches it off. */
    override fun isInactiveNotificationDisabled(account: Account?): Boolean = false

    /** On: SyncNotification and SDCardChangedActivity handle the broadcast and tell the user. */
    override fun isDbCorruptionBroadcastEnabled(): Boolean = true

    /** No build or setting switches the checks off. */
    override fun isStorageCheckDisabled(): Boolean = false

    /** No build or setting switches the migration off. */
    override fun isStorageMigrationDisabled(): Boolean = false

    override fun isMultiPaneEnabled(): Boolean = TabletDetector.isTablet()

    override fun delayForTesting(delay: Long) {
        // Sleeps only when the testSleepEnabled test preference is on and the build is development
        // or CI.
        setEnabledUntil(PreferenceRegistry.TestPrefs.testSleepEnabled.value(), delay)
    }

    companion object {

        protected val log = Logger2(FeatureAvailabilityChecker::class.java.simpleName, null)

        /**
         * Shared by all instances and not synchronized; canUseOnDevice reads and writes it.
         */
        private var microphoneState = 0
    }
}
