package com.evernote.util

import android.content.Context
import com.evernote.client.Account

/**
 * Which features this build, this device and an account may use, and which kind of build runs:
 * development, automation, continuous integration, prerelease or public. [FeatureAvailability]
 * answers each from the build properties, the device's hardware and the account's info; the
 * screens reach it through the service locator's features().
 */
interface FeatureAvailabilityChecker {

    /** The features whose availability is checked per account. */
    enum class FeatureType {
        PRICING_DEBUG_LOGGING,
        WEB_CLIPPER,
        SMART_LOCK_SAVE,
        IN_NOTE_SEARCH,
        TYPE_AHEAD_SEARCH,
        DALTETRO,
        AUTO_CAPTURE,
        CONTEXT,
        DOCUMENT_PDF_SEARCH,
        PDF_ANNOTATION,
        LOCATION,
        BUSINESS_CARD_CAMERA,
        CAMERA,
        CAMERA_PDF_CREATION,
        POST_IT,
        OFFLINE_NOTEBOOK,
        VIDEO_CAPTURE,
        PAGE_CAMERA,
        NEW_DRAWER,
        MULTISHOT_CAMERA,
        RTE_SYNC_V2,
        WORKSPACES,
        RICH_LINKS,
        PUBLIC_LINKS,
        APP_INDEXING,
        FINGERPRINT,
        OPENID_GOOGLE,
        PLUS_TIER,
        RENAME_THREADS
    }

    /** Whether the app runs on Chrome OS. */
    val isEnabledByDefault: Boolean

    /** A prerelease (beta) build. */
    val isExpired: Boolean

    /** An automation build, run by the UI tests. */
    val isLocked: Boolean

    /** A development, automation or continuous-integration build. */
    val isReady: Boolean

    /** Whether the test options show: in the internal builds. */
    val isAvailable: Boolean
        get() = isReady

    /** Sleeps for delay milliseconds in development and CI builds when expire is set. */
    fun setEnabledUntil(expire: Boolean, delay: Long)

    fun delayForTesting(delay: Long)

    /** Whether the account talks to a stage or preprod service. */
    fun isPremiumFor(account: Account?): Boolean

    /** Whether the Samsung S Note share handler is present. */
    fun isFreeTier(): Boolean

    /** Whether the LG QMemo share handler is present. */
    fun isPromoted(): Boolean

    /** A public (release) build. */
    fun isTrial(): Boolean

    /** A development build. */
    fun isUnlimited(): Boolean

    /** A continuous-integration build. */
    fun isBeta(): Boolean

    fun isSubscribed(): Boolean

    /** Whether the inactive-user notification is switched off for the account. */
    fun isInactiveNotificationDisabled(account: Account?): Boolean

    /** Whether a repaired database is announced with the DB_CORRUPTED broadcast. */
    fun isDbCorruptionBroadcastEnabled(): Boolean

    /** Whether the storage checks before opening the database are switched off. */
    fun isStorageCheckDisabled(): Boolean

    /** Whether the move of the app's storage to another location is switched off. */
    fun isStorageMigrationDisabled(): Boolean

    /** Whether the main screen shows several panes side by side: on tablets. */
    fun isMultiPaneEnabled(): Boolean

    fun shouldSkipOnboarding(account: Account?): Boolean

    /** Whether any signed-in account may use the feature. */
    fun isFeatureEnabled(feature: FeatureType): Boolean

    /** Whether the account, or the default account when null, may use the feature on this device. */
    fun checkFeature(feature: FeatureType, account: Account?): Boolean

    fun isAllowedFor(evernoteContext: Context, feature: FeatureType, account: Account?): Boolean

    /** Whether a back camera is present and the device is not an excluded tablet. */
    fun isAvailableOn(evernoteContext: Context): Boolean

    /** Whether the multishot camera is switched on in the app's settings. */
    fun canUse(evernoteContext: Context): Boolean

    /** Whether the device has a microphone. */
    fun canUseOnDevice(evernoteContext: Context): Boolean

    /** Whether the device has any camera. */
    fun canUseFeature(evernoteContext: Context): Boolean

    /** Whether the device declares the named system feature. */
    fun hasPermission(evernoteContext: Context, permission: String): Boolean

    // The callers ask the same questions under the names below.

    fun isEnabled(feature: FeatureType, account: Account?): Boolean = checkFeature(feature, account)

    fun hasFeature(feature: FeatureType, account: Account?): Boolean = checkFeature(feature, account)

    fun isFeatureEnabled(feature: FeatureType, account: Account?): Boolean = checkFeature(feature, account)

    fun hasCamera(evernoteContext: Context): Boolean = canUseFeature(evernoteContext)

    fun isDevBuild(): Boolean = isUnlimited()

    fun isDevelopmentBuild(): Boolean = isUnlimited()

    fun isDebugBuild(): Boolean = isUnlimited()

    fun isTestBuild(): Boolean = isLocked

    fun isAutomationBuild(): Boolean = isLocked

    fun isCiBuild(): Boolean = isBeta()

    fun isBetaBuild(): Boolean = isExpired

    fun isBetaRelease(): Boolean = isExpired

    fun isPreReleaseBuild(): Boolean = isExpired

    fun isPublicBuild(): Boolean = isTrial()

    fun isPublicRelease(): Boolean = isTrial()

    fun isReleaseBuild(): Boolean = isTrial()

    fun isProduction(): Boolean = isTrial()

    fun isInternalBuild(): Boolean = isReady

    fun isInternal(): Boolean = isReady

    fun isTestOptionsEnabled(): Boolean = isReady

    /**
     * The first value of the forceEnableWorkspaces test preference. No build turns Spaces on for every account:
     * they open per account, where the service gives the feature (Account.supportsWorkspaces).
     */
    fun isWorkspacesEnabledByDefault(): Boolean = false

    fun isTestingEnabled(): Boolean = isReady

    fun isTestPrefsEnabled(): Boolean = isReady

    fun isTestPromoEnabled(): Boolean = isReady

    /** Detailed logging is written in the internal builds. */
    fun isDebugLoggingEnabled(): Boolean = isReady

    fun isDebugEnabled(): Boolean = isReady

    fun isDebug(): Boolean = isReady

    fun isDebugMode(): Boolean = isReady

    fun isDebugLogging(): Boolean = isReady

    fun isLoggingEnabled(): Boolean = isReady

    fun isQueryLoggingEnabled(): Boolean = isReady

    fun isVerbose(): Boolean = isReady

    fun isVerboseLogging(): Boolean = isReady

    fun isVerboseLoggingEnabled(): Boolean = isReady

    /** A build for the Google Play store: every build that is not the Amazon store's. */
    fun isPlayVersion(): Boolean = !com.evernote.billing.BillingUtil.isAmazon()
}
