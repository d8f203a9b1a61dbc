/*
 * Supplies the account-related message cards. For each card type it decides whether the card may
 * appear, builds its title, body and buttons, logs shown and dismissed events, and turns quota,
 * promo, password and pin-lock cards on or off. Every override switches on a CardType, and types
 * it does not handle get false, null or no action. The quota cards read UpsellInfo from
 * NetworkUtils.getUpsellInfo afresh in each method. The promo card always works from the first
 * entry of PromoManager's unused promos. Card state and enabled flags live in the MessageManager
 * singleton, which updateStatus and the action handlers both read and write.
 */
package com.evernote.messages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.text.TextUtils
import app.account.ServiceLevel
import app.notebook.NotebookDbUtil
import app.paywall.PayWallDiscountHelper
import com.evernote.PreferenceRegistry
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.client.tracker.Tracker2
import com.evernote.common.util.AppStoreUtils
import com.evernote.engine.oem.JalriDex
import com.evernote.messages.CustomCard.CardActions
import com.evernote.messages.MessageCard2.CardId
import com.evernote.messages.MessageCard2.CardState
import com.evernote.messages.MessageCard2.CardStatus
import com.evernote.messages.MessageCard2.CardType
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.UserSetupActivity
import com.evernote.ui.helper.IntentBuilder
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.NetworkUtils.UpsellInfo
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.BillingUtils
import com.evernote.util.TimeUtils
import com.evernote.util.NotificationUtil
import com.evernote.util.PreferenceStore
import com.evernote.util.PromoManager
import com.evernote.util.PromoManager.PromoInfo
import com.evernote.util.PromoUtil
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import component.ComponentLocator
import logging.Logger2

/**
 * Has no instance fields, so every answer comes from the arguments plus shared singletons such as
 * MessageManager, PromoManager, JalriDex and the preference stores.
 */
class AccountMessages : CardProducer {

    /**
     * A null account yields false for every type, and unlisted types fall to false. For the basic
     * and plus quota cards, QUOTA_REACHED needs downgrade eligibility, while NEAR_QUOTA needs
     * upgrade eligibility without downgrade eligibility. So for one tier at most one of the two
     * can be true at a time.
     */
    override fun wantToShow(context: Context, account: Account?, cardType: CardType): Boolean {
        if (null == account) {
            return false
        }
        // Fetched before the switch, even for card types that never read it.
        val upsellInfo: UpsellInfo = NetworkUtils.getUpsellInfo(account.info())
        when (cardType) {
            CardType.SET_PASSWORD ->
                return (account.info().hasOneClickSetPasswordUrl())
            // Needs a network connection and more than 14 days since the app-update dialog was
            // last shown. For example, if it was shown 10 days ago, the elapsed time is below
            // daysToMillis(14) and the result is false.
            CardType.UPDATE_TO_LATEST ->
                return NetworkUtils.isNetworkAvailable(context)
                        && System.currentTimeMillis() -
                                MessageManager.getInstance().getLastShownTime(CardId.APP_UPDATE_DIALOG) > TimeUtils.daysToMillis(
                    14
                )
            CardType.QUOTA_REACHED_BASIC ->
                return (!account.info().isPayingUser()
                        && upsellInfo.isDowngradeEligible(account.info()))
            CardType.QUOTA_REACHED_PLUS ->
                return (account.info().isPlus()
                        && upsellInfo.isDowngradeEligible(account.info()))
            CardType.NEAR_QUOTA_BASIC ->
                return (!account.info().isPayingUser()
                        && upsellInfo.isUpgradeEligible(account.info())
                        && !upsellInfo.isDowngradeEligible(account.info()))
            CardType.NEAR_QUOTA_PLUS ->
                return (account.info().isPlus()
                        && upsellInfo.isUpgradeEligible(account.info())
                        && !upsellInfo.isDowngradeEligible(account.info()))
            CardType.NEAR_QUOTA_PREMIUM ->
                // less than 250 MB left
                return (account.info().isPremium()
                        && upsellInfo.usage - upsellInfo.limit < 262144000L)
            // True only while no pin is set, so the card stops qualifying once the user sets one
            // up.
            CardType.TUTORIAL_PIN_LOCK ->
                return !PinLockHelper.isPinSet(context)
            // Both checks must pass: an unused verified promo must exist, and JalriDex must not
            // report native promos as blocked. The debug line records both values so a hidden card
            // can be traced.
            CardType.ACTIVATE_BUNDLE_DEAL -> {
                val unused = PromoManager.getInstance(context).hasUnusedVerifiedPromo(account)
                val blockCard = JalriDex.getInstance().isNativePromoBlocked()
                LOGGER.debug("updateStatus/ABD - unused = $unused; blockCard = $blockCard", null)
                return unused && !blockCard
            }
            // Always eligible here. Its only button is governed by the quick-note preference in
            // getCardActions.
            CardType.QUICK_NOTE_NOTIFICATION_CARD ->
                return true
            else ->
                return false
        }
    }

    /**
     * Returns card text for the three formatted groups, and null for a null account or any other
     * type. PluralFormatter receives placeholder names and values in pairs, such as "N" with a
     * count.
     */
    override fun getBody(context: Context, account: Account?, cardType: CardType): String? {
        if (account == null) {
            return null
        }
        val upsellInfo: UpsellInfo = NetworkUtils.getUpsellInfo(account.info())
        val formatter: PluralFormatter =
            ComponentLocator.find(context, PluralFormatterProvider::class.java)
                .getFormatter()
        when (cardType) {
            CardType.NEAR_QUOTA_PREMIUM -> {
                // With 0 days left in the billing cycle, the text names the reset through the
                // billing-cycle label instead of a count. Any other value, for example 5, fills
                // the plural template with N=5.
                val days = BillingUtils.daysUntilBillingCycleEnd(account)
                return if (0 == days) String.format(
                    context.getResources().getString(R.string.premium_near_quota_alert_with_reset_time),
                    BillingUtils.getBillingCycleLabel(context, account.info())
                ) else formatter.format(
                    R.string.plural_premium_near_quota_alert_msg,
                    "N",
                    days.toString()
                )
            }
            // Both tiers share one template, filled with the usage percent from UpsellInfo.
            CardType.NEAR_QUOTA_BASIC, CardType.NEAR_QUOTA_PLUS -> return String.format(
                context.getString(R.string.card_near_quota_body),
                upsellInfo.percent
            )
            CardType.ACTIVATE_BUNDLE_DEAL -> {
                val r: Resources = context.getResources()
                val promos: ArrayList<PromoInfo> =
                    PromoManager.getInstance(context).getUnusedPromos(account) as ArrayList<PromoInfo>
                // An empty promo list shows the generic unknown string instead of failing on
                // promos[0].
                if (promos.size == 0) {
                    return r.getString(R.string.unknown)
                }
                val promo = promos[0]
                val months: Int = promo.premiumMonths
                var promoPartner: String
                // Looks up a localized partner name from the promo name, lowercased with spaces
                // turned to underscores; for example "Partner Name" becomes the string resource
                // partner_name. getIdentifier returns 0 when there is no such resource,
                // getString(0) then throws, and the catch falls back to the raw promo name.
                promoPartner = try {
                    r.getString(
                        r.getIdentifier(
                            promo.promoName.toLowerCase().replace(" ", "_"), "string",
                            context.getPackageName()
                        )
                    )
                } catch (e: Exception) {
                    promo.promoName
                }
                // Promos that carry points use the points template. All others use the months
                // template with premiumMonths as N.
                if (promo.hasPoints()) {
                    return formatter.format(
                        R.string.plural_card_activate_deal_body_points, "N",
                        promo.points.toString(), "PARTNER", promoPartner
                    )
                }
                return formatter.format(
                    R.string.plural_card_activate_deal_body_months, "N",
                    months.toString(), "PARTNER", promoPartner
                )
            }
            else -> return null
        }
    }

    /**
     * Only the bundle-deal card has a title. It follows the same first unused promo as the body
     * and the button label, and picks points wording first, then Plus, then Premium.
     */
    override fun getTitle(context: Context, account: Account?, cardType: CardType): String? {
        if (cardType == CardType.ACTIVATE_BUNDLE_DEAL) {
            val r: Resources = context.getResources()
            val promos =
                PromoManager.getInstance(context).getUnusedPromos(account!!) as ArrayList<PromoInfo>
            if (promos.size == 0) {
                return r.getString(R.string.unknown)
            }
            val promo = promos[0]
            return if (promo.hasPoints()) {
                context.getString(R.string.offer_education_title_points)
            } else if (promo.isPlus) {
                context.getString(R.string.card_activate_deal_title_plus)
            } else {
                context.getString(R.string.card_activate_deal_title_premium)
            }
        }
        return null
    }

    /**
     * Builds one anonymous CardActions per card type. Each captures activity, account and
     * cardType, so its handlers act on the card they were built for. size() bounds the valid
     * indexes, and most variants return null labels outside that range. Card types not listed get
     * null, meaning no actions.
     */
    override fun getCardActions(activity: Activity, account: Account?, cardType: CardType): CardActions? {
        when (cardType) {
            CardType.SET_PASSWORD -> return object : CardActions {
                override fun size(): Int {
                    return 1
                }

                override fun getLabel(index: Int): String? {
                    return if (index == 0) activity.getString(R.string.set_password) else null
                }

                // Opens UserSetupActivity for the single button without changing the card state.
                // updateStatus separately reopens a completed card while a set-password URL
                // remains.
                override fun onAction(index: Int): Boolean {
                    if (index == 0) {
                        val intent: Intent = Intent(activity, UserSetupActivity::class.java)
                        activity.startActivity(intent)
                    }
                    return false
                }
            }
            CardType.TUTORIAL_PIN_LOCK -> return object : CardActions {
                override fun size(): Int {
                    return 1
                }

                override fun getLabel(index: Int): String? {
                    return if (index == 0) {
                        activity.getString(R.string.card_pinlock_paying_user_action)
                    } else null
                }

                // Ignores the index, since there is only one button. If a pin already exists, only
                // a toast appears. Otherwise PinLockActivity starts with MODE set to 2 in the
                // intent. It returns true on both paths.
                override fun onAction(index: Int): Boolean {
                    if (PinLockHelper.isPinSet(activity)) {
                        // do not allow user to set pin lock again
                        ToastUtils.showResource(R.string.pin_lock_already_set, android.widget.Toast.LENGTH_SHORT)
                    } else {
                        val intentBuilder = IntentBuilder(PinLockActivity::class.java)
                        intentBuilder.putSerializable("MODE", 2)
                        intentBuilder.start(activity)
                    }
                    return true
                }
            }
            CardType.UPDATE_TO_LATEST -> return object : CardActions {
                override fun size(): Int {
                    return 2
                }

                override fun getLabel(index: Int): String? {
                    when (index) {
                        0 -> return activity.getString(R.string.update_later)
                        1 -> return activity.getString(R.string.update_now)
                        else -> return null
                    }
                }

                // "Later" marks the card USER_DISMISSED. "Now" logs an app_communication event
                // keyed by the card id, then hands off to AppStoreUtils.updateCurrentApp and
                // leaves the card state unchanged.
                override fun onAction(index: Int): Boolean {
                    when (index) {
                        0 -> {
                            MessageManager.getInstance()
                                .setState(cardType, CardState.USER_DISMISSED, false)
                            return true
                        }
                        1 -> {
                            Tracker2.trackEvent(
                                "app_communication",
                                cardType.id,
                                "update",
                                0L
                            )
                            AppStoreUtils.updateCurrentApp(activity)
                            return false
                        }
                        else -> return true
                    }
                }
            }
            CardType.NEAR_QUOTA_PREMIUM -> return object : CardActions {
                override fun size(): Int {
                    return 2
                }

                override fun getLabel(index: Int): String? {
                    // Any index other than 0 yields the "Learn more" label.
                    return if (0 == index) activity.getString(R.string.ok) else activity.getString(
                        R.string.learn_more
                    )
                }

                // "OK" marks the card USER_DISMISSED. "Learn more" logs accepted_upsell with the
                // premium near-quota context and opens NetworkUtils' learn-more target, leaving
                // the state as it was.
                override fun onAction(index: Int): Boolean {
                    when (index) {
                        0 -> {
                            MessageManager.getInstance()
                                .setState(cardType, CardState.USER_DISMISSED, false)
                            return true
                        }
                        1 -> {
                            Tracker2.trackEvent(
                                "upgrade_premium",
                                "accepted_upsell",
                                "ctxt_nearquota_card_premium"
                            )
                            NetworkUtils.openLearnMore(activity)
                            return false
                        }
                        else -> return false
                    }
                }
            }
            CardType.QUOTA_REACHED_BASIC, CardType.QUOTA_REACHED_PLUS, CardType.NEAR_QUOTA_BASIC, CardType.NEAR_QUOTA_PLUS -> return object : CardActions {
                override fun size(): Int {
                    return 1
                }

                // Only QUOTA_REACHED_PLUS may show the paywall discount text for the
                // paywall_discount_quota key. An empty or null text falls back to the plain
                // upgrade label, which the other three types always use.
                override fun getLabel(index: Int): String? {
                    if (index != 0) {
                        return null
                    }
                    if (cardType == CardType.QUOTA_REACHED_PLUS) {
                        val label: String? =
                            PayWallDiscountHelper.getDiscountText("paywall_discount_quota")
                        if (!TextUtils.isEmpty(label)) {
                            return label
                        }
                    }
                    return activity.getString(R.string.upgrade_account)
                }

                // The context code separates near-quota cards (over75) from quota-reached cards.
                // That one code is logged, stored under acctInfoMainPanelQuota in PreferenceStore,
                // and passed to the tier carousel, which opens on Premium with QUOTA_LEVEL
                // highlighted.
                override fun onAction(index: Int): Boolean {
                    if (index == 0) {
                        val code =
                            if (cardType == CardType.NEAR_QUOTA_BASIC || cardType == CardType.NEAR_QUOTA_PLUS) "ctxt_nearquota_card_over75" else "ctxt_overquota_card_exceeded"
                        Tracker2.trackEvent(
                            Tracker2.getTracker(account!!.info()),
                            "accepted_upsell",
                            code
                        )
                        PreferenceStore.putString(
                            activity,
                            "acctInfoMainPanelQuota",
                            code
                        )
                        val intent: Intent = NotebookDbUtil.launchTierCarousel(
                            account, activity, ServiceLevel.PREMIUM,
                            code
                        )
                        TierCarouselActivity.addHighlightedFeatureToIntent(
                            intent,
                            "QUOTA_LEVEL"
                        )
                        activity.startActivity(intent)
                        return false
                    }
                    return false
                }
            }
            CardType.SHARE_NOTEBOOK_INVITE, CardType.SHARE_NOTEBOOK, CardType.SHARE_BUSINESS_NOTEBOOK, CardType.PUBLISH_BUSINESS_NOTEBOOK -> return object : CardActions {
                override fun size(): Int {
                    return 1
                }

                // Returns the same label for every index. The button marks whichever of the four
                // sharing card types it was built for as USER_DISMISSED.
                override fun getLabel(index: Int): String? {
                    return activity.getString(R.string.got_it)
                }

                override fun onAction(index: Int): Boolean {
                    MessageManager.getInstance()
                        .setState(cardType, CardState.USER_DISMISSED, false)
                    return true
                }
            }
            CardType.ACTIVATE_BUNDLE_DEAL -> return object : CardActions {
                override fun size(): Int {
                    return 1
                }

                // Reads the unused promos again on each call. It matches getTitle and getBody only
                // while the first entry of that list stays the same.
                override fun getLabel(index: Int): String? {
                    if (index != 0) {
                        return null
                    }
                    val r: Resources = activity.getResources()
                    val promos: ArrayList<PromoInfo> =
                        PromoManager.getInstance(activity).getUnusedPromos(account!!) as ArrayList<PromoInfo>
                    if (promos.size == 0) {
                        return r.getString(R.string.unknown)
                    }
                    val promo = promos[0]
                    return if (promo.hasPoints()) {
                        activity.getString(R.string.get_points)
                    } else {
                        activity.getString(R.string.activate)
                    }
                }

                // Ignores the index and launches the first unused promo. An empty list returns
                // true without launching anything.
                override fun onAction(index: Int): Boolean {
                    val promos: ArrayList<PromoInfo> =
                        PromoManager.getInstance(activity).getUnusedPromos(account!!) as ArrayList<PromoInfo>
                    if (promos.size == 0) {
                        // not likely...
                        return true
                    }
                    PromoUtil.launchPromo(activity, promos[0])
                    // With more than one unused promo, the card is set back to SHOWN after
                    // launching. With exactly one, its state is left unchanged.
                    if (promos.size > 1) {
                        MessageManager.getInstance().setState(
                            CardType.ACTIVATE_BUNDLE_DEAL, CardState.SHOWN,
                            false
                        )
                    }
                    return false
                }
            }
            CardType.PRO_ABOUT_TO_EXPIRE, CardType.PRO_EXPIRED -> return object : CardActions {
                override fun size(): Int {
                    return 1
                }

                override fun getLabel(index: Int): String? {
                    if (index != 0) {
                        return null
                    }
                    return activity.getString(R.string.renew_pro)
                }

                // Opens the tier carousel with a null service level, unlike the Premium and Plus
                // handlers, then logs accepted_upsell with the expiring or expired code. The card
                // ends COMPLETE whatever the index.
                override fun onAction(index: Int): Boolean {
                    if (index == 0) {
                        val code =
                            if (cardType == CardType.PRO_ABOUT_TO_EXPIRE) "ctxt_proChurn_card_expiring" else "ctxt_proChurn_card_expired"
                        val i: Intent = NotebookDbUtil.launchTierCarousel(
                            account!!, activity, null,
                            code
                        )
                        activity.startActivity(i)
                        Tracker2.trackEvent(
                            Tracker2.getTracker(),
                            "accepted_upsell",
                            code
                        )
                    }
                    MessageManager.getInstance().setState(cardType, CardState.COMPLETE, false)
                    return true
                }
            }
            CardType.PREMIUM_ABOUT_TO_EXPIRE, CardType.PREMIUM_EXPIRED -> return object : CardActions {
                override fun size(): Int {
                    return 1
                }

                override fun getLabel(index: Int): String? {
                    if (index != 0) {
                        return null
                    }
                    return activity.getString(R.string.renew_premium)
                }

                // Works like the Pro handler, except the carousel opens on Premium.
                override fun onAction(index: Int): Boolean {
                    if (index == 0) {
                        val code =
                            if (cardType == CardType.PREMIUM_ABOUT_TO_EXPIRE) "ctxt_premiumChurn_card_expiring" else "ctxt_premiumChurn_card_expired"
                        val i: Intent = NotebookDbUtil.launchTierCarousel(
                            account!!, activity,
                            ServiceLevel.PREMIUM, code
                        )
                        activity.startActivity(i)
                        Tracker2.trackEvent(
                            Tracker2.getTracker(),
                            "accepted_upsell",
                            code
                        )
                    }
                    MessageManager.getInstance().setState(cardType, CardState.COMPLETE, false)
                    return true
                }
            }
            CardType.PLUS_ABOUT_TO_EXPIRE, CardType.PLUS_EXPIRED -> return object : CardActions {
                override fun size(): Int {
                    return 2
                }

                override fun getLabel(index: Int): String? {
                    return when (index) {
                        0 -> activity.getString(R.string.renew_plus)
                        1 -> activity.getString(
                            if (cardType == CardType.PLUS_EXPIRED)
                                R.string.explore_premium
                            else
                                R.string.upgrade_to_premium
                        )
                        else -> null
                    }
                }

                // Index 0 (renew) opens the carousel on Plus, and any other index opens it on
                // Premium. The code reflects only expiring versus expired, not which button was
                // pressed. For example, PLUS_EXPIRED with index 1 opens Premium with
                // ctxt_plusChurn_card_expired. The card is marked COMPLETE either way.
                override fun onAction(index: Int): Boolean {
                    val code =
                        if (cardType == CardType.PLUS_ABOUT_TO_EXPIRE) "ctxt_plusChurn_card_expiring" else "ctxt_plusChurn_card_expired"
                    val level = if (index == 0) ServiceLevel.PLUS else ServiceLevel.PREMIUM
                    val i: Intent =
                        NotebookDbUtil.launchTierCarousel(account!!, activity, level, code)
                    activity.startActivity(i)
                    MessageManager.getInstance().setState(cardType, CardState.COMPLETE, false)
                    Tracker2.trackEvent(Tracker2.getTracker(), "accepted_upsell", code)
                    return true
                }
            }
            CardType.QUICK_NOTE_NOTIFICATION_CARD -> {
                return object : CardActions {
                    // the "turn on" action is only offered while the notification is off
                    override fun size(): Int {
                        return if (!PreferenceRegistry.QUICK_NOTE_NOTIFICATION.value()) 1 else 0
                    }

                    override fun getLabel(index: Int): String? {
                        return if (0 == index) activity.getString(R.string.notifications_widget_card_turn_on) else null
                    }

                    /**
                     * Only index 0 acts: it logs the turned_on event, then switches the quick-note
                     * notification on through NotificationUtil.
                     */
                    override fun onAction(index: Int): Boolean {
                        if (index != 0) {
                            return true
                        }
                        Tracker2.trackEvent(
                            "card_intro",
                            "notification_quick_note_widget",
                            "turned_on",
                            0L
                        )
                        NotificationUtil.setQuickNoteNotification(activity, true)

                        return true
                    }
                }
            }
            else ->
                return null
        }
    }

    override fun getHighlightableBodyText(
        context: Context?,
        account: Account?,
        cardType: CardType?
    ): String? {
        return null
    }

    /**
     * When handled is true, nothing is logged at all, including the quick-note dismiss event.
     * Otherwise upsell cards log dismissed_upsell with a context code. The four quota cards use
     * the paywall_discount_quota promotion code when one is set, and the overquota code otherwise.
     * Churn cards map one-to-one to fixed codes.
     */
    override fun dismissed(
        context: Context?,
        account: Account?,
        cardType: CardType,
        handled: Boolean
    ) {
        if (handled) {
            return
        }
        val code: String?
        when (cardType) {
            CardType.NEAR_QUOTA_BASIC, CardType.QUOTA_REACHED_BASIC, CardType.NEAR_QUOTA_PLUS, CardType.QUOTA_REACHED_PLUS -> {
                val experimentCode: String? =
                    PayWallDiscountHelper.getDiscountPromotionCode("paywall_discount_quota")
                code = if (TextUtils.isEmpty(experimentCode)) "ctxt_overquota_card_exceeded" else experimentCode
            }
            CardType.NEAR_QUOTA_PREMIUM -> code =
                "ctxt_nearquota_card_premium"
            CardType.QUICK_NOTE_NOTIFICATION_CARD -> {
                Tracker2.trackEvent(
                    "card_intro",
                    "notification_quick_note_widget",
                    "dismissed",
                    0L
                )
                // The quick-note card logs its own card_intro event, and a null code keeps the
                // upsell event from following.
                code = null
            }

            CardType.PRO_ABOUT_TO_EXPIRE -> code = "ctxt_proChurn_card_expiring"
            CardType.PRO_EXPIRED -> code = "ctxt_proChurn_card_expired"
            CardType.PREMIUM_ABOUT_TO_EXPIRE -> code = "ctxt_premiumChurn_card_expiring"
            CardType.PREMIUM_EXPIRED -> code = "ctxt_premiumChurn_card_expired"
            CardType.PLUS_ABOUT_TO_EXPIRE -> code = "ctxt_plusChurn_card_expiring"
            CardType.PLUS_EXPIRED -> code = "ctxt_plusChurn_card_expired"
            else -> code = null
        }
        if (code != null) {
            Tracker2.trackEventWithExtras(
                Tracker2.getTracker(account!!.info()),
                "dismissed_upsell",
                code,
                null
            )
        }
    }

    /**
     * Mirrors dismissed, with saw_upsell in place of dismissed_upsell and no handled flag. It uses
     * the same type-to-code mapping, the same experiment-code fallback for the four quota cards,
     * and the same separate card_intro event for the quick-note card.
     */
    override fun shown(context: Context?, account: Account?, cardType: CardType) {
        val code: String?
        when (cardType) {
            CardType.NEAR_QUOTA_BASIC, CardType.QUOTA_REACHED_BASIC, CardType.NEAR_QUOTA_PLUS, CardType.QUOTA_REACHED_PLUS -> {
                val experimentCode: String? =
                    PayWallDiscountHelper.getDiscountPromotionCode("paywall_discount_quota")
                code = if (TextUtils.isEmpty(experimentCode)) "ctxt_overquota_card_exceeded" else experimentCode
            }
            CardType.NEAR_QUOTA_PREMIUM -> code =
                "ctxt_nearquota_card_premium"
            CardType.PLUS_ABOUT_TO_EXPIRE -> code = "ctxt_plusChurn_card_expiring"
            CardType.PLUS_EXPIRED -> code = "ctxt_plusChurn_card_expired"
            CardType.PRO_ABOUT_TO_EXPIRE -> code = "ctxt_proChurn_card_expiring"
            CardType.PRO_EXPIRED -> code = "ctxt_proChurn_card_expired"
            CardType.PREMIUM_ABOUT_TO_EXPIRE -> code = "ctxt_premiumChurn_card_expiring"
            CardType.PREMIUM_EXPIRED -> code = "ctxt_premiumChurn_card_expired"
            CardType.QUICK_NOTE_NOTIFICATION_CARD -> {
                Tracker2.trackEvent(
                    "card_intro",
                    "notification_quick_note_widget",
                    "shown",
                    0L
                )
                code = null
            }
            else -> code = null
        }
        if (code != null) {
            Tracker2.trackEvent(
                Tracker2.getTracker(account!!.info()),
                "saw_upsell",
                code
            )
        }
    }

    /**
     * Refreshes the enabled flag or the card state for one card. A null account, or a status that
     * is not a CardType, returns with no change, and unlisted types are left alone. Quota cards
     * turn on only with 0 to 31 days left and usage at or above a threshold: 97 for basic quota
     * reached, 99 for plus quota reached, and 75 for both near-quota cards.
     */
    override fun updateStatus(
        manager: MessageManager,
        account: Account?,
        cardStatus: CardStatus,
        context: Context
    ) {
        if (account == null) {
            return
        }
        val upsellInfo: UpsellInfo = NetworkUtils.getUpsellInfo(account.info())
        val now: Long = System.currentTimeMillis()
        val timeRemaining = upsellInfo.timeRemaining
        // Counts whole days from now to timeRemaining, truncated toward zero; a non-positive
        // timeRemaining counts as 0. For example, now plus 2.5 days gives 2, and now plus 40 days
        // gives 40, which falls outside the 0–31 window below. A value half a day in the past
        // truncates to 0 and still passes.
        val daysLeft =
            if (timeRemaining > 0) ((timeRemaining - now) / TimeUtils.daysToMillis(1)).toInt() else 0

        if (cardStatus !is CardType) {
            return
        }
        val cardType = cardStatus
        // Read once before the switch; the pin-lock branch reads the state again on its own.
        val previousState = manager.getCardState(cardType)
        when (cardType) {
            CardType.TUTORIAL_PIN_LOCK -> {
                refreshPinLockCard(manager, cardType, context)
            }
            // A completed set-password card returns to NOT_SHOWN as long as the account still has
            // a one-click set-password URL.
            CardType.SET_PASSWORD ->
                if (previousState == CardState.COMPLETE
                    && account.info().hasOneClickSetPasswordUrl()
                ) {
                    manager.setState(cardStatus, CardState.NOT_SHOWN, false)
                }
            // Stops early in three cases: the card is COMPLETE, it was dismissed and its shown
            // count exactly equals maxCount, or the account is a business account. Past those
            // checks it can only enable the card. With no unused verified promo, or when JalriDex
            // blocks native promos, the enabled flag keeps whatever value it had.
            CardType.ACTIVATE_BUNDLE_DEAL -> {
                val tag = "updateStatus/ABD - "
                if (previousState == CardState.COMPLETE) {
                    LOGGER.debug("${tag}state is COMPLETE; aborting", null)
                    return
                } else if ((previousState == CardState.DISMISSED
                            || previousState == CardState.USER_DISMISSED)
                    && manager.getShownCount(cardStatus) == cardStatus.maxCount
                ) {
                    LOGGER.debug("${tag}other conditions not met; aborting", null)
                    return
                } else if (account.info().isBusinessUser()) {
                    // Shouldn't show to business accounts
                    LOGGER.debug("${tag}business user; aborting", null)
                    return
                }
                val unused =
                    PromoManager.getInstance(context).hasUnusedVerifiedPromo(account)
                if (unused) {
                    val blockCard: Boolean = JalriDex.getInstance().isNativePromoBlocked()
                    if (blockCard) {
                        LOGGER.debug("${tag}block card returned true", null)
                        return
                    }
                    LOGGER.debug("${tag}setting message to enabled", null)
                    MessageManager.setCardEnabled(cardStatus, unused)
                } else {
                    LOGGER.debug("${tag}boolean is false so no work to do", null)
                }
            }
            // Paying users always get this card disabled. Others need 97% usage or more inside the
            // day window: 98% with 10 days left enables it, and 98% with 40 days left disables it.
            CardType.QUOTA_REACHED_BASIC -> {
                if (account.info().isPayingUser()) {
                    MessageManager.setCardEnabled(cardStatus, false)
                    return
                }
                val shouldEnable =
                    daysLeft >= 0 && 31 >= daysLeft && upsellInfo.percent >= 97
                MessageManager.setCardEnabled(cardStatus, shouldEnable)
            }
            // Only business accounts are excluded here, and the threshold is 99%.
            CardType.QUOTA_REACHED_PLUS -> {
                if (account.info().isBusinessUser()) {
                    MessageManager.setCardEnabled(cardStatus, false)
                    return
                }
                val shouldEnable =
                    daysLeft >= 0 && 31 >= daysLeft && upsellInfo.percent >= 99
                MessageManager.setCardEnabled(cardStatus, shouldEnable)
            }
            CardType.NEAR_QUOTA_BASIC -> {
                if (account.info().isPayingUser()) {
                    MessageManager.setCardEnabled(cardStatus, false)
                    return
                }
                val shouldEnable =
                    daysLeft >= 0 && 31 >= daysLeft && upsellInfo.percent >= 75
                MessageManager.setCardEnabled(cardStatus, shouldEnable)
            }
            // Unlike the basic near-quota check, this excludes every account that is not Plus.
            CardType.NEAR_QUOTA_PLUS -> {
                if (!account.info().isPlus()) {
                    MessageManager.setCardEnabled(cardStatus, false)
                    return
                }
                val shouldEnable =
                    daysLeft >= 0 && 31 >= daysLeft && upsellInfo.percent >= 75
                MessageManager.setCardEnabled(cardStatus, shouldEnable)
            }
            else -> {
            }
        }
    }

    override fun getCustomCard(
        activity: Activity?,
        account: Account?,
        cardType: CardType?
    ): CustomCard? {
        return null
    }

    override fun getIcon(context: Context?, account: Account?, cardType: CardType): Int {
        return cardType.getIcon()
    }

    companion object {
        /**
         * Shared logger for the bundle-deal debug traces in wantToShow and updateStatus.
         */
        @JvmField
        protected val LOGGER: Logger2 = Logger2.create(AccountMessages::class.java)

        /**
         * Besides COMPLETE, a dismissed card counts as finished only when its shown count equals
         * maxCount exactly. A dismissed card shown fewer times returns false, so it may be enabled
         * again.
         */
        private fun isCompletedOrMaxCountReached(manager: MessageManager, cardType: CardType): Boolean {
            val previousState = manager.getCardState(cardType)
            if (previousState == CardState.COMPLETE) {
                // user already completed setting up pin lock - do not show card again
                return true
            } else if (previousState == CardState.DISMISSED || previousState == CardState.USER_DISMISSED) {
                // user dismissed card - see if it should be shown again
                if (manager.getShownCount(cardType) == cardType.maxCount) {
                    return true
                }
            }
            return false
        }

        /**
         * Convenience overload that falls back to the default MessageManager and the
         * TUTORIAL_PIN_LOCK card type.
         */
        @JvmStatic
        fun refreshPinLockCard(context: Context) {
            refreshPinLockCard(null, null, context)
        }

        /**
         * set new pin lock card based on input
         *
         * @param manager  if null, default will be used
         * @param cardType if null, default will be used
         * @param context  app context
         */
        @JvmStatic
        fun refreshPinLockCard(manager: MessageManager?, cardType: CardType?, context: Context) {
            // A set pin marks the card COMPLETE. Without a pin, a card that is already COMPLETE,
            // or dismissed at its max shown count, is left alone. Otherwise the card is enabled,
            // because !pinSet is true in that branch. So a card marked COMPLETE earlier stays
            // COMPLETE even if the pin is later removed.
            val realManager = manager ?: MessageManager.getInstance()
            val realCardType = if (cardType != null) cardType else CardType.TUTORIAL_PIN_LOCK
            val pinSet = PinLockHelper.isPinSet(context)
            if (pinSet) {
                realManager.setState(realCardType, CardState.COMPLETE, false)
            } else if (isCompletedOrMaxCountReached(realManager, realCardType)) {
                return
            } else {
                MessageManager.setCardEnabled(realCardType, !pinSet)
            }
        }
    }
}
