/*
 * Turns deep-link URLs into actions or Intents and launches them. Each check matches the URL by
 * string prefix, and the same links are spelled out under two URL schemes. The main path is
 * overrideUrlLoading (or its weak-reference wrapper) preprocessing a URL through CommEngineManager
 * and passing it to handleUrl. handleUrl gates the URL with isSupportedDeepLinkForFlags, builds an
 * Intent with getIntentForDeepLink and starts it. getActionForLink is a separate classifier for
 * close, logout and purchase links. It relies on the SKU and item-code helpers, which read the
 * URL's query parameters through UrlUtils.getQueryParamsSafe.
 */
package app.deeplink

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.UserManager
import android.text.TextUtils
import api.types.Placement
import app.account.ServiceLevel
import app.billing2.CommerceService
import app.content.ContentClassConstants
import enums.ActivationResult
import logging.Logger2
import app.messaging.CommEngineManager
import app.prilator.TaskNavigation
import com.evernote.Evernote
import com.evernote.billing.BillingFragmentInterface
import com.evernote.billing.GoogleBillingFragment
import com.evernote.billing.TransparentBillingActivity
import com.evernote.billing.WebBilling
import com.evernote.client.Account
import com.evernote.client.tracker.Tracker2
import com.evernote.messages.ExploreEvernoteActivity
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.util.Global2
import com.evernote.util.TextHighlightUtil
import com.evernote.util.UpdateChecker
import com.evernote.util.UrlUtils
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.EverhubTopicListActivity
import com.obnevio.login.LoginHelper
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.promotion.AddCalendarEventActivity
import com.obnevio.task.PaywallLauncher
import com.obnevio.task.TaskActivity
import java.lang.ref.WeakReference

/**
 * A collection of functions to help with Android Deep Links that we support in the app
 */
object DeepLinkHandler {

    /**
     * Shared logger for every method here except handleUrl, which writes its warning to the logger
     * its caller passes in.
     */
    private val LOG = Logger2.getLogger(DeepLinkHandler::class.java)

    const val NO_URL_TYPE = 0

    // Used as return value in getActionForLink
    private const val NO_ACTION = 4
    /**
     * Action codes returned by getActionForLink are distinct, so isHandledUrl can treat any value
     * other than NO_ACTION (4) as handled.
     */
    private const val SHOULD_CLOSE = 1
    const val SHOULD_LOGOUT = 2
    const val SHOULD_START_PURCHASE = 3

    /**
     * Returns the action to take for the url; the choice screen links are only handled for flag value 2.
     */
    fun getActionForLink(url: String, billingFragment: BillingFragmentInterface?, billingType: CommerceService?, aegisFlag: Int): Int {
        // Starts as NO_ACTION and is overwritten only by a matching branch, so an unrecognised
        // link, or a purchase link whose billing setup does not match, yields 4.
        var actionToTake: Int = NO_ACTION
        // The plain close link is checked before the flag test, so it closes for every aegisFlag
        // value; all choice/... links need ActivationResult.isSame(2, aegisFlag) to hold.
        if (url.startsWith("evernote://close") || url.startsWith("obnevio://close")) {
            actionToTake = SHOULD_CLOSE
        } else if (ActivationResult.isSame(2, aegisFlag)) {
            if (url.startsWith("evernote://choice/close") || url.startsWith("obnevio://choice/close")) {
                actionToTake = SHOULD_CLOSE
            } else if (url.startsWith("evernote://choice/logout") || url.startsWith("obnevio://choice/logout")) {
                actionToTake = SHOULD_LOGOUT
            } else if (url.startsWith("evernote://choice/purchase") || url.startsWith("obnevio://choice/purchase")) {
                // Check the url
                if (!TextUtils.isEmpty(getInternalSkuForPurchaseFromUrl(url))) {
                    // A valid internal SKU only leads to a purchase when the fragment is a
                    // GoogleBillingFragment and billingType is CommerceService.GOOGLE; any other
                    // pairing just logs and falls through to the item-code check.
                    if ((billingFragment is GoogleBillingFragment) && CommerceService.GOOGLE.equals(billingType)) {
                        LOG.info("getActionForLink - returning START_PURCHASE for GOOGLE", null)
                        // Returns at once, so a URL carrying both a valid SKU and an itemCode
                        // never reaches the WEB check under GOOGLE billing.
                        return SHOULD_START_PURCHASE
                    } else {
                        LOG.warn("getActionForLink - found purchaseSku but not GOOGLE billing", null)
                    }
                }
                // The WEB path needs only a non-empty itemCode parameter, unlike the GOOGLE path,
                // which needs both serviceLevel and subscriptionPeriod to map to a SKU.
                if (!TextUtils.isEmpty(getItemCodeFromUrl(url))) {
                    if ((billingFragment is WebBilling) && CommerceService.WEB.equals(billingType)) {
                        // Assigned rather than returned, so control still reaches the common
                        // return below with SHOULD_START_PURCHASE.
                        actionToTake = SHOULD_START_PURCHASE
                        LOG.info("getActionForLink - returning START_PURCHASE for WEB", null)
                    } else {
                        LOG.warn("getActionForLink - found itemCode but not WEB billing", null)
                    }
                }
            }
        }
        // Reached by every path except the GOOGLE purchase early return.
        return actionToTake
    }

    /**
     * get the appropriate Intent for the link - may return null
     */
    fun getIntentForDeepLink(account: Account, context: Context, url: String): Intent? {
        // Branches are tried in this order and match by prefix, so a longer link that begins with
        // an earlier prefix is handled by that earlier branch. A null result means no screen
        // should be started.
        if (url.startsWith("evernote://commeng/purchase") || url.startsWith("obnevio://commeng/purchase")) {
            // The itemCode value is passed on unchecked, so an empty value still builds a billing
            // Intent; only a missing key gives null.
            val queryParams = UrlUtils.getQueryParamsSafe(url)
            return if (queryParams.containsKey("itemCode")) {
                TransparentBillingActivity.createIntent(context, queryParams.get("itemCode")!!, null)
            } else {
                LOG.error("No itemCode found when handling CE_CHECKOUT", null)
                null
            }
        } else if (url.startsWith("evertask://openApp")) {
            // Starts the home screen directly through LauncherApps for the first user profile and
            // returns null, so handleUrl starts nothing further. A failure from either system
            // service or the launch is printed and ignored.
            try {
                val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
                launcherApps.startMainActivity(ComponentName(context.packageName, "com.evernote.ui.HomeActivity"), userManager.userProfiles[0], null, null)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Returned whether or not the launch above succeeded.
            return null
        } else if (url.startsWith("evernote://upgradeToProfessional") ||
                url.startsWith("evernote://upgradeToPremium") ||
                url.startsWith("evernote://upgradeToPlus") ||
                url.startsWith("obnevio://upgradeToProfessional") ||
                url.startsWith("obnevio://upgradeToPremium") ||
                url.startsWith("obnevio://upgradeToPlus")) {
            val queryParams = UrlUtils.getQueryParamsSafe(url)

            // Service level comes from the path prefix. For example,
            // ".../upgradeToProfessional?offerCode=x" gives PRO, but it drops to PREMIUM below
            // when the account cannot purchase Pro.
            var serviceLevel: ServiceLevel = ServiceLevel.PLUS
            if (url.startsWith("evernote://upgradeToProfessional") || url.startsWith("obnevio://upgradeToProfessional")) {
                serviceLevel = ServiceLevel.PRO
            } else if (url.startsWith("evernote://upgradeToPremium") || url.startsWith("obnevio://upgradeToPremium")) {
                serviceLevel = ServiceLevel.PREMIUM
            }
            // The downgrade happens before the offerCode check, so the fallback tier screen never
            // gets PRO for an account that cannot buy it.
            if (serviceLevel == ServiceLevel.PRO && !account.info().canPurchasePro()) {
                serviceLevel = ServiceLevel.PREMIUM
            }

            // When the account can purchase Pro, every offerCode branch builds the same paywall
            // Intent from offerCode alone. promoCode, activityCode and incentiveRevokable are not
            // passed on, and the derived service level is used only by the tier screen fallback.
            if (queryParams.containsKey("offerCode")) {
                if (account.info().canPurchasePro()) {
                    if (queryParams.containsKey("promoCode")
                            && queryParams.containsKey("activityCode")
                            && queryParams.containsKey("incentiveRevokable")) {
                        return PaywallLauncher.buildPaywallIntent(queryParams["offerCode"]!!)
                    } else if (queryParams.containsKey("promoCode")) {
                        return PaywallLauncher.buildPaywallIntent(queryParams["offerCode"]!!)
                    }
                    return PaywallLauncher.buildPaywallIntent(queryParams["offerCode"]!!)
                }

                // old, non-Paywall Tier Screen
                return TierCarouselActivity.createDefaultTaskIntent(account, context,
                        true, serviceLevel, queryParams["offerCode"])
            } else {
                // With no offerCode, the string "engine" is used as the offer code for both the
                // paywall and the tier screen.
                LOG.warn("getIntentForDeepLink - UPGRADE_TO_PREMIUM_PREFIX url missing offer code query param", null)
                if (account.info().canPurchasePro()) {
                    // Paywall
                    return PaywallLauncher.buildPaywallIntent("engine")
                }
                // old, non-Paywall Tier Screen
                return TierCarouselActivity.createDefaultTaskIntent(account, context, true, serviceLevel,
                        "engine")
            }
        } else if (url.startsWith("evernote://openWebActivity") || url.startsWith("obnevio://openWebActivity")) {
            val queryParams = UrlUtils.getQueryParamsSafe(url)
            // Uri.parse throws on a null string, so this branch needs a url parameter. handleUrl
            // only gets here after isSupportedDeepLinkForFlags has checked the url parameter with
            // UrlUtils.queryParamsMapContainsValidUrl.
            val webIntent = WebActivity.createUrlIntent(context, Uri.parse(queryParams.get("url")))
            if (queryParams.containsKey("title")) {
                webIntent.putExtra("title_extra", queryParams.get("title"))
            }
            // The presence of can_share always turns the header on, while its value decides
            // sharing, matched case-insensitively against "true". For example, can_share=no gives
            // sharing false with the header still shown.
            if (queryParams.containsKey("can_share")) {
                webIntent.putExtra("can_share_extra", "true".equals(queryParams.get("can_share"), ignoreCase = true))
                webIntent.putExtra("EXTRA_SHOW_HEADER", true)
            }
            return webIntent
        } else if (url.startsWith("evernote://upgradeViaWebActivity") || url.startsWith("obnevio://upgradeViaWebActivity")) {
            val queryParams = UrlUtils.getQueryParamsSafe(url)
            val itemCode = queryParams.get("itemCode")
            val ebPaymentOfferKey = queryParams.get("offerCode")
            // Picks the most specific upgrade Intent. Both itemCode and offerCode give the coded
            // variant, offerCode alone gives the offer variant, and anything else, including an
            // itemCode with no offerCode, gives the default with a null offer.
            when {
                !TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(ebPaymentOfferKey) ->
                    return WebActivity.createUpgradeIntentWithCodes(account, context, itemCode,
                            ebPaymentOfferKey)
                !TextUtils.isEmpty(ebPaymentOfferKey) ->
                    return WebActivity.createUpgradeIntent(account, context, ebPaymentOfferKey)
                else ->
                    // default
                    return WebActivity.createUpgradeIntent(account, context, null)
            }
        } else if (url.startsWith("evernote://newNote") || url.startsWith("obnevio://newNote")) {
            // These note-creation links become implicit action Intents with no component, so
            // resolving them to a screen is left to the system.
            return Intent("com.obnevio.action.CREATE_NEW_NOTE")
        } else if (url.startsWith("evernote://mindmap") || url.startsWith("obnevio://mindmap")) {
            return Intent("com.obnevio.action.NEW_MINDMAP_NOTE").apply {
                putExtra("CONTENT_CLASS", ContentClassConstants.MIND_MAPPING_VALUE)
            }
        } else if (url.startsWith("evernote://create_supernote") || url.startsWith("obnevio://create_supernote")) {
            return Intent("com.obnevio.action.SUPER_NOTE").apply {
                putExtra("SOURCE", ContentClassConstants.SUPER_NOTE_VALUE)
            }
        } else if (url.startsWith("evernote://exploreEvernote") || url.startsWith("obnevio://exploreEvernote")) {
            // The space link has no branch body after this, so it falls through to the final null
            // and handleUrl reports no intent.
            return Intent(context, ExploreEvernoteActivity::class.java)
        } else if (url.startsWith("evernote://space") || url.startsWith("obnevio://space")) {
            // no screen is opened for this link
        } else if (url.startsWith("evernote://invite") || url.startsWith("obnevio://invite")) {
            // The FRAGMENT_ID extra selects the screen content inside the target activity; the
            // value is passed as is.
            return Intent(context, MineMessageActivity::class.java).apply {
                putExtra("FRAGMENT_ID", 3750)
            }
        } else if (url.startsWith("evernote://camera") || url.startsWith("obnevio://camera")) {
            // The optional type parameter is forwarded verbatim as CAMERA_OCR_KEY; without it the
            // camera Intent carries no extra.
            var queryParams = UrlUtils.getQueryParamsSafe(url)
            var intent = Intent("com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT")
            if (queryParams.containsKey("type")) {
                intent.putExtra("CAMERA_OCR_KEY", queryParams.get("type"))
            }
            return intent
        } else if (url.startsWith("evernote://register") || url.startsWith("obnevio://register")) {
            // handleUrl only reaches this branch while no user is logged in, because
            // isSupportedDeepLinkForFlags rejects register links otherwise.
            return Intent(context, LandingActivityV7::class.java).apply {
                putExtra("FROM_ENGINE_HELPER_EXTRA", true)

                // action=login and action=register set different landing flags, and any other
                // value is only logged. A group value that is not an integer is logged and
                // skipped, so the Intent is still returned without the override.
                val queryParams = UrlUtils.getQueryParamsSafe(url)
                if (queryParams.containsKey("action")) {
                    val registerAction = queryParams.get("action")
                    if ("login".equals(registerAction)) {
                        putExtra("EXTRA_LAND_ON_LOGIN", true)
                    } else if ("register".equals(registerAction)) {
                        putExtra("EXTRA_LAND_ON_REGISTER", true)
                    } else {
                        LOG.warn("getIntentForDeepLink - unsupported value for REGISTER_ACTION_QUERY_PARAM_KEY: $registerAction", null)
                    }
                }
                if (queryParams.containsKey("group")) {
                    try {
                        putExtra("EXTRA_OVERRIDE_LANDING_GROUP",
                                Integer.parseInt(queryParams.get("group")))
                    } catch (e: Exception) {
                        LOG.warn("getIntentForDeepLink - exception thrown parsing REGISTER_LANDING_GROUP_QUERY_PARAM_KEY: ", e)
                    }

                }
            }
        } else if (url.startsWith("evernote://allNotes") || url.startsWith("evernote://notebooks") ||
                url.startsWith("obnevio://allNotes") || url.startsWith("obnevio://notebooks")) {
            // allNotes opens the task list and notebooks opens the reminder view. Both share the
            // extra handling below.
            val taskIntent = if (url.startsWith("evernote://allNotes") || url.startsWith("obnevio://allNotes"))
                TaskNavigation.taskListIntent(context)
            else
                TaskNavigation.taskReminderIntent(context)
            val queryParams = UrlUtils.getQueryParamsSafe(url)
            // notebookName is honoured only for the notebooks link. For example,
            // ".../notebooks?notebookName=A&skittle=open" sets the notebook name,
            // AUTO_OPEN_NOTEBOOK_WITH_SKITTLE=true and AUTO_OPEN_SKITTLE_EXTRA=true.
            if (!url.startsWith("evernote://allNotes") && !url.startsWith("obnevio://allNotes") && queryParams.containsKey("notebookName")) {
                taskIntent.putExtra("AUTO_OPEN_NOTEBOOK_NAME", queryParams.get("notebookName"))
                if (queryParams.containsKey("skittle")) {
                    taskIntent.putExtra("AUTO_OPEN_NOTEBOOK_WITH_SKITTLE", "open".equals(queryParams.get("skittle")))
                }
            }
            // Applies to both link types; skittle must be exactly "open", since the match is
            // case-sensitive.
            if (queryParams.containsKey("skittle") && "open".equals(queryParams.get("skittle"))) {
                taskIntent.putExtra("AUTO_OPEN_SKITTLE_EXTRA", true)
            }
            // A _from value of "calendar" only records a tracking event and does not change the
            // Intent.
            if (queryParams.containsKey("_from")) {
                val calendar: String = queryParams["_from"]?:""
                if (!calendar.isNullOrEmpty() && calendar == "calendar") {
                    Tracker2.trackEvent("2020_double_11_promotion", "click_calendar_open_app", "", null)
                }
            }
            // Every allNotes and notebooks Intent is marked as coming from the engine helper,
            // whatever its parameters.
            taskIntent.putExtra("FROM_ENGINE_HELPER_EXTRA", true)
            return taskIntent
        } else if (url.startsWith("evernote://discoverPublicNotebook") || url.startsWith("obnevio://discoverPublicNotebook")) {
            // CLEAR_TOP brings an existing instance of the home activity forward instead of
            // stacking another, and NO_ANIMATION suppresses the transition.
            return Intent(context, TaskHomeActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    .putExtra("FRAGMENT_ID", 6375)
        } else if (url.startsWith("evernote://todoLists") || url.startsWith("obnevio://todoLists")) {
            val queryParams = UrlUtils.getQueryParamsSafe(url)
            // With any query parameter present, even one other than create or choice, the task
            // activity is opened instead of the home screen. Only create and choice are copied
            // into it.
            return if (queryParams.isEmpty()) {
                Intent(context, TaskHomeActivity::class.java)
            } else {
                Intent().apply {
                    setClass(context, TaskActivity::class.java)
                    if (queryParams.containsKey("create")) {
                        putExtra("create", queryParams["create"])
                    }
                    if (queryParams.containsKey("choice")) {
                        putExtra("choice", queryParams["choice"])
                    }
                }
            }
        } else if (url.startsWith("evernote://mobileBinding") || url.startsWith("obnevio://mobileBinding")) {
            val queryParams = UrlUtils.getQueryParamsSafe(url)
            val from = queryParams["from"]
            // A missing or empty from parameter is replaced with "deeplink".
            return LoginHelper.getPhoneManagementIntent(context, if (TextUtils.isEmpty(from)) "deeplink" else from)
        } else if (url.startsWith("evernote://choice/purchase") || url.startsWith("obnevio://choice/purchase")) {
            // Choice-screen purchase links open the tier carousel marked as coming from the choice
            // screen, with offer code and optional service level taken from the query.
            val queryParams = UrlUtils.getQueryParamsSafe(url)
            var serviceLevel: ServiceLevel? = null
            // Defaults to "choice_screen" both when offerCode is absent and when it is present but
            // empty, unlike getOfferCodeFromUrl, which keeps an empty value.
            var offerCode: String? = "choice_screen"
            if (queryParams.containsKey("offerCode")) {
                offerCode = queryParams.get("offerCode")
            }
            if (TextUtils.isEmpty(offerCode)) {
                LOG.warn("getIntentForDeepLink - offer code pulled from url is empty; defaulting to stub", null)
                offerCode = "choice_screen"
            }
            if (!TextUtils.isEmpty(offerCode)) {
                // Offer codes starting with "ctxt_" skip the serviceLevel parameter, so
                // serviceLevel stays null and the carousel gets no preselected tier.
                if (offerCode!!.startsWith("ctxt_")) {
                    // contextual offer code; we can ignore the service level query parameter
                    LOG.info("getIntentForDeepLink - offer code is contextual; ignoring service level query param", null)
                } else {
                    // getServiceLevelFromUrl already clears unknown levels, so the final else
                    // below only logs values that pass it but are still unmapped. For example,
                    // serviceLevel=Premium maps to PREMIUM.
                    val serviceLevelParam = getServiceLevelFromUrl(url)

                    if (!TextUtils.isEmpty(serviceLevelParam)) {
                        if ("plus".equals(serviceLevelParam, ignoreCase = true)) {
                            serviceLevel = ServiceLevel.PLUS
                        } else if ("premium".equals(serviceLevelParam, ignoreCase = true)) {
                            serviceLevel = ServiceLevel.PREMIUM
                        } else if ("professional".equals(serviceLevelParam, ignoreCase = true)) {
                            serviceLevel = ServiceLevel.PRO
                        } else {
                            LOG.warn("getIntentForDeepLink - unhandled service level in url = $serviceLevelParam", null)
                        }
                    }
                }
            }

            val defaultTaskIntent = TierCarouselActivity.createDefaultTaskIntent(
                    account, context, true, serviceLevel, offerCode)
            // The mark is applied to the Intent after it is built, so it reaches the carousel
            // whichever offer code and service level were chosen.
            TierCarouselActivity.markFromChoiceScreen(defaultTaskIntent)
            return defaultTaskIntent
        } else if (url.startsWith("evernote://update") || url.startsWith("obnevio://update")) {
            // Starts an update check as a side effect and then falls through to return null. The
            // first package name is chosen only when the pkg parameter and the running app's
            // package name both match it; otherwise the second is used.
            UpdateChecker.checkUpdate(context, if (TextHighlightUtil.contentEquals(UrlUtils.getQueryParamsSafe(url)["pkg"], "evernote") &&
                    TextHighlightUtil.contentEquals(Evernote.getAppContext().packageName, "com.evernote")) "com.evernote" else "com.obnevio", 1)
        } else if (url.startsWith("obnevio://openDiscoveryNoteDetail")) {
            val queryParams = UrlUtils.getQueryParamsSafe(url)
            val noteGuid = queryParams["noteGuid"]
            val noteUserId = queryParams["userId"]
            val widgetUrl =  queryParams["widgetUrl"]
            // With no widgetUrl, the note detail screen is opened from the full original link and
            // the note guid. With a widgetUrl, the clipper variant is used instead. The userId
            // parameter is read but not passed on.
            if(TextUtils.isEmpty(widgetUrl)) {
                return Intent(context, EverHubNoteDetailWebActivity::class.java)
                        .putExtra("extra_data_type", 2)
                        .putExtra("extra_origin_url", url)
                        .putExtra("extra_guid", noteGuid)
                        .putExtra("from_param", 3)
            } else {
                return EverHubNoteDetailWebActivity.createClipperIntent(context, noteGuid, widgetUrl, 3)
            }
        } else if (url.startsWith("obnevio://openDiscoveryList")) {
            // Opens the home activity on the same FRAGMENT_ID as the discoverPublicNotebook
            // branch.
            return Intent().apply {
                putExtra("FRAGMENT_ID", 6375)
                setClass(context, TaskHomeActivity::class.java)
            }
        } else if (url.startsWith("obnevio://discovery/subject")) {
            // A missing guid is passed through as null to the topic Intent builder.
            val queryParams = UrlUtils.getQueryParamsSafe(url)
            var guid = queryParams["guid"]
            return EverhubTopicListActivity.createTopicIntent(context, guid)
        } else if (url.startsWith("obnevio://addCalendarEvent?from=calendar")) {
            // The prefix includes the query string, so only links whose query starts with
            // from=calendar open the calendar screen.
            return Intent(context, AddCalendarEventActivity::class.java)
        } else if (url.startsWith("obnevio://superTemplate")) {
            val queryParams = UrlUtils.getQueryParamsSafe(url)
            // promo counts as true only when it is exactly "true", case-sensitive; a missing or
            // other value gives false.
            val isPromotion = if (queryParams["promo"] != null) {
                queryParams.get("promo") == "true"
            } else {
                false
            }
            val seriesCode = queryParams.get("seriesId")
            val subSeriesCode = queryParams.get("subseriesId")
            val templateId = queryParams.get("templateId")
            return TemplateGalleryActivity.createSupernoteIntent(
                    context,
                    isPromotion,
                    seriesCode,
                    subSeriesCode,
                    templateId)
        }

        // Reached by unmatched links and by the branches above that do not return, such as space
        // and update.
        return null
    }

    /**
     * Get the internal SKU for purchasing a particular service level and period. Can return null.
     */
    fun getInternalSkuForPurchaseFromUrl(url: String?): String? {
        // Returns null on an empty URL, on a URL with no query parameters, on a missing or invalid
        // level or period, and on a level/period pair with no mapping.
        if (TextUtils.isEmpty(url)) {
            LOG.warn("getInternalSkuForPurchaseFromUrl - url is empty; returning null", null)
            return null
        }
        val queryParams = UrlUtils.getQueryParamsSafe(url)
        if (queryParams.isEmpty()) {
            LOG.warn("getInternalSkuForPurchaseFromUrl - queryParams is null or empty; returning null", null)
            return null
        }
        // Already restricted to plus, premium or professional in any letter case, or null.
        val serviceLevel = getServiceLevelFromUrl(url)
        var subscriptionPeriod: String? = null
        // Only monthly or yearly, in any case, survive; any other value is cleared to null and
        // then leads to a null result.
        if (queryParams.containsKey("subscriptionPeriod")) {
            subscriptionPeriod = queryParams.get("subscriptionPeriod")
            if (subscriptionPeriod != null &&
                    !subscriptionPeriod.equals("monthly", ignoreCase = true) &&
                    !subscriptionPeriod.equals("yearly", ignoreCase = true)) {
                LOG.warn("getInternalSkuForPurchaseFromUrl - clearing bad period = $subscriptionPeriod", null)
                subscriptionPeriod = null
            }
        }

        // Both parts are needed to pick a SKU. For example, serviceLevel=premium alone returns
        // null.
        if (TextUtils.isEmpty(serviceLevel) || TextUtils.isEmpty(subscriptionPeriod)) {
            LOG.warn("getInternalSkuForPurchaseFromUrl - serviceLevel and/or period are empty; returning null", null)
            return null
        }

        // Worked example: serviceLevel=Professional with subscriptionPeriod=MONTHLY matches
        // case-insensitively and gives "pro_one_1mon".
        var internalSku: String? = null
        if (serviceLevel.equals("plus", ignoreCase = true)) {
            when {
                subscriptionPeriod.equals("monthly", ignoreCase = true) -> internalSku = "plus_1mon"
                subscriptionPeriod.equals("yearly", ignoreCase = true) -> internalSku = "plus_1year"
            }
        } else if (serviceLevel.equals("premium", ignoreCase = true)) {
            when {
                subscriptionPeriod.equals("monthly", ignoreCase = true) -> internalSku = "premium_1mon"
                subscriptionPeriod.equals("yearly", ignoreCase = true) -> internalSku = "premium_1year"
            }
        } else if (serviceLevel.equals("professional", ignoreCase = true)) {
            when {
                subscriptionPeriod.equals("monthly", ignoreCase = true) -> internalSku = "pro_one_1mon"
                subscriptionPeriod.equals("yearly", ignoreCase = true) -> internalSku = "pro_one_1year"
            }
        }

        // Given the validation above, this warning only shows when a valid pair has no branch, and
        // the null is still returned.
        if (TextUtils.isEmpty(internalSku)) {
            LOG.warn("getInternalSkuForPurchaseFromUrl - no match found for serviceLevel = $serviceLevel; period = $subscriptionPeriod", null)
        }
        LOG.info("getInternalSkuForPurchaseFromUrl - returning $internalSku", null)

        return internalSku
    }

    /**
     * Get the item code, if present, from the url query parameters
     */
    fun getItemCodeFromUrl(url: String?): String? {
        // getActionForLink treats an empty or null result as "no item code", so an empty itemCode
        // value blocks the WEB purchase path.
        if (TextUtils.isEmpty(url)) {
            LOG.warn("getItemCodeFromUrl - url is empty; returning null", null)
            return null
        }
        val queryParams = UrlUtils.getQueryParamsSafe(url)
        if (queryParams.isEmpty()) {
            LOG.warn("getItemCodeFromUrl - queryParams is null or empty; returning null", null)
            return null
        }
        // The value comes straight from the map with no validation; a missing key gives null.
        val itemCode = queryParams.get("itemCode")
        LOG.info("getItemCodeFromUrl - itemCode = $itemCode", null)
        return itemCode
    }

    /**
     * Returns the offerCode parameter, or "choice_screen" when the key is absent; a present but
     * empty value is returned as it is. An empty URL gives null.
     */
    fun getOfferCodeFromUrl(url: String?): String? {
        if (TextUtils.isEmpty(url)) {
            LOG.warn("getServiceLevelFromUrl - url is empty; returning null", null)
            return null
        }
        val queryParams = UrlUtils.getQueryParamsSafe(url)
        // The default applies only to a missing key, not to an empty value.
        val offerCode =
                if (queryParams.containsKey("offerCode")) {
                    queryParams.get("offerCode")
                } else {
                    // default to ChoiceScreen
                    "choice_screen"
                }
        LOG.info("getOfferCodeFromUrl - returning offer code = $offerCode", null)
        return offerCode
    }

    /**
     * Get the serviceLevel, if present, from the url query parameters
     */
    private fun getServiceLevelFromUrl(url: String?): String? {
        // Returns the serviceLevel parameter unchanged in case when it is plus, premium or
        // professional in any case. Any other value, a missing key or an empty URL gives null.
        if (TextUtils.isEmpty(url)) {
            LOG.warn("getServiceLevelFromUrl - url is empty; returning null", null)
            return null
        }
        val queryParams = UrlUtils.getQueryParamsSafe(url)
        var serviceLevel: String? = null
        // Callers compare the result case-insensitively, so the original casing is kept.
        if (queryParams.containsKey("serviceLevel")) {
            serviceLevel = queryParams.get("serviceLevel")
            if (serviceLevel != null &&
                    !serviceLevel.equals("plus", ignoreCase = true) &&
                    !serviceLevel.equals("premium", ignoreCase = true) &&
                    !serviceLevel.equals("professional", ignoreCase = true)) {
                LOG.warn("getServiceLevelFromUrl - clearing bad service level = $serviceLevel", null)
                serviceLevel = null
            }
        }
        LOG.info("getOfferCodeFromUrl - returning service level = $serviceLevel", null)
        return serviceLevel
    }

    /**
     * returns true if the url is an update deep link
     */
    fun isUpdateUrl(url: String?): Boolean {
        // Matches by prefix, so any longer link starting with either update prefix also counts.
        return when {
            TextUtils.isEmpty(url) -> false
            url!!.startsWith("evernote://update") || url.startsWith("obnevio://update") -> true
            else -> false
        }
    }

    /**
     * returns true if getActionForLink finds an action for the url
     */
    fun isHandledUrl(url: String?, billingFragment: BillingFragmentInterface?, billingType: CommerceService?, aegisFlag: Int): Boolean {
        // Empty or null URLs are rejected before the non-null call into getActionForLink.
        if (TextUtils.isEmpty(url)) {
            return false
        }
        // True exactly when getActionForLink picks close, logout or purchase. It therefore depends
        // on the same billing fragment, billing type and flag checks.
        return getActionForLink(url!!, billingFragment, billingType, aegisFlag) != NO_ACTION
    }

    /**
     * returns true if this is a supported deep link for the default flag
     */
    fun isSupportedDeepLink(url: String?): Boolean {
        // Fixes the flags to 1. choice/purchase links pass only when ActivationResult.isSame(2, 1)
        // holds, and otherwise fall to the prefix list, which does not contain them.
        return isSupportedDeepLinkForFlags(url, 1)
    }

    /**
     * return true if the url is supported by the Android app
     */
    fun isSupportedDeepLinkForFlags(url: String?, flags: Int): Boolean {
        // The special cases are tested before the prefix list. A choice/purchase link that fails
        // the flag test is rejected, because it is not in the list. openWebActivity links need a
        // valid url parameter, and register links count only while logged out.
        if (TextUtils.isEmpty(url)) {
            return false
        } else if (ActivationResult.isSame(2, flags) &&
                (url!!.startsWith("evernote://choice/purchase") || url.startsWith("obnevio://choice/purchase"))) { // make sure we handle choice screen purchase
            return true
        } else if (url!!.startsWith("evernote://openWebActivity") ||
                url.startsWith("obnevio://openWebActivity")) { // require URL query param
            // This check protects the Uri.parse call in getIntentForDeepLink from a missing url
            // parameter.
            val queryParams = UrlUtils.getQueryParamsSafe(url)
            return UrlUtils.queryParamsMapContainsValidUrl(queryParams, "url")
        } else if (url.startsWith("evernote://register") || url.startsWith("obnevio://register")) {
            // only handle if user is NOT logged in
            return !Global2.accountManager().isLoggedIn()
        } else {
            // Prefix matching means a listed entry also accepts anything longer. Some entries,
            // such as clipperEducation, everpen, library, openDiscoveryHomePage and
            // discovery/course, have no branch in getIntentForDeepLink, so handleUrl logs them and
            // returns false.
            val prefixes = arrayOf("evertask://openApp", "evernote://upgradeToProfessional",
                    "obnevio://upgradeToProfessional", "evernote://upgradeToPremium",
                    "obnevio://upgradeToPremium", "evernote://upgradeToPlus",
                    "obnevio://upgradeToPlus", "evernote://upgradeViaWebActivity",
                    "obnevio://upgradeViaWebActivity", "evernote://newNote", "obnevio://newNote",
                    "evernote://camera", "obnevio://camera", "evernote://clipperEducation",
                    "obnevio://clipperEducation", "evernote://allNotes", "obnevio://allNotes",
                    "evernote://notebooks", "obnevio://notebooks", "evernote://everpen",
                    "obnevio://everpen", "evernote://discoverPublicNotebook",
                    "obnevio://discoverPublicNotebook",
                    "evernote://todoLists", "obnevio://todoLists", "evernote://exploreEvernote",
                    "obnevio://exploreEvernote",
                    "evernote://space", "obnevio://space", "evernote://library",
                    "obnevio://library",
                    "evernote://mindmap", "obnevio://mindmap",
                    "evernote://create_supernote", "obnevio://create_supernote",
                    "evernote://invite", "obnevio://invite",
                    "evernote://commeng/purchase", "obnevio://commeng/purchase",
                    "evernote://mobileBinding", "obnevio://mobileBinding",//账号绑定手机号
                    "evernote://update", "obnevio://update",
                    "obnevio://openDiscoveryNoteDetail",
                    "obnevio://openDiscoveryList",
                    "obnevio://openDiscoveryHomePage",
                    "obnevio://discovery/subject",
                    "obnevio://addCalendarEvent?from=calendar",
                    "obnevio://superTemplate",
                    "obnevio://discovery/course")

            // Returns on the first matching prefix; the order of the list does not change the
            // result.
            for (prefix in prefixes) {
                if (url!!.startsWith(prefix)) {
                    return true
                }
            }

            return false
        }
    }

    /**
     * Opens [url] from [activity] when it is a deep link supported for [flags]; false when it is not one or
     * yields no intent.
     */
    fun handleUrl(activity: Activity, url: String?, account: Account?, flags: Int, log: Logger2): Boolean {
        // Rejects unsupported links before any Intent is built, so getIntentForDeepLink only sees
        // URLs that passed the flag, login and url-parameter checks.
        if (url == null || !isSupportedDeepLinkForFlags(url, flags)) {
            return false
        }
        // A null account is replaced by the account manager's current account before the Intent is
        // built.
        val intent = getIntentForDeepLink(account ?: Global2.accountManager().account, activity, url)
        if (intent == null) {
            log.warn("handleUrl - no intent for url = $url", null)
            return false
        }
        // Started from the given activity, so implicit action Intents from getIntentForDeepLink
        // are resolved by the system here.
        activity.startActivity(intent)
        return true
    }

    /**
     * NOTE: activity may be null
     */
    fun overrideUrlLoading(caller: String, account: Account?, activity: Activity?, placement: Placement, url: String): Boolean {
        // Returns true on every path. A link that is handled starts its screen, and any other link
        // dismisses the message for the placement and reports an unhandled-URL exception.
        LOG.info("overrideUrlLoading - caller = " + caller + "placement = " + placement +
                "; url = " + url, null)
        // handleUrl and the logs after this use the URL returned by preprocessUrl for the
        // placement, not the raw input.
        val urlAfterProcessing = CommEngineManager.getInstance().preprocessUrl(placement, url)
        LOG.info("overrideUrlLoading - url after processing = $urlAfterProcessing", null)

        // A null activity skips handleUrl entirely, so the link is treated as unhandled and
        // cleaned up below.
        if (activity != null) {
            if (handleUrl(activity, urlAfterProcessing, account, 1, LOG)) {
                return true
            }
        } else {
            LOG.warn("overrideUrlLoadingForCommEngine - activity param is null so unable to call handleUrl", null)
        }
        // Runs when handleUrl returned false or there was no activity, closing the placement's
        // message before the cleanup call gets an exception naming the caller.
        CommEngineManager.getInstance().dismissMessage(placement)
        CommEngineManager.getInstance().cleanUpFollowingException(Exception("$caller - unhandled URL"),
                placement)
        return true

    }

    /**
     * handles a URL that came from Comm Engine, taking the activity from the weak reference
     */
    fun overrideUrlLoadingForCommEngine(caller: String, account: Account?, activityWeakReference: WeakReference<out Activity>?, placement: Placement, url: String): Boolean {
        // A cleared weak reference yields null from get(), just like a null reference, and both
        // lead to the unhandled path in overrideUrlLoading.
        val activity: Activity? = if (activityWeakReference != null) {
            activityWeakReference.get()
        } else {
            LOG.warn("overrideUrlLoadingForCommEngine - activityWeakReference param is null", null)
            null
        }

        // All URL handling and the always-true result come from overrideUrlLoading; this wrapper
        // only unwraps the activity.
        return overrideUrlLoading(caller, account, activity, placement, url)
    }
}
