/*
 * Decides when to prompt a user whose paid subscription has lapsed or is about to lapse, and
 * produces the matching cards, notifications and renewal screens. The trigger-based wantToShow
 * picks a RenewExpiredActivity or RenewExpiringActivity intent and parks it in mIntent. showDialog
 * must follow to launch that intent, track the offer and clear it. The card-type wantToShow,
 * updateStatus, contentTapped and buildNotification handle the six PLUS, PREMIUM and PRO expired
 * and expiring message types. Static helpers compute the expired previous level and the days left,
 * and test preferences can override both.
 */
package com.evernote.messages.promo;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.account.ServiceLevel;

import com.evernote.PreferenceRegistry;
import com.evernote.billing.RenewExpiredActivity;
import com.evernote.billing.RenewExpiringActivity;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo3;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.messages.MessageManager;
import com.evernote.messages.NotificationProducer;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;

import logging.Logger2;

public class ChurnReductionProducer implements MessageCardPolicy, NotificationProducer {

    protected static final Logger2 LOGGER = Logger2.forClass(ChurnReductionProducer.class);

    /**
     * Inclusive upper bound on days left for the expiring prompt: with 8 days remaining
     * subscriptionAboutToExpire can still answer true, with 9 it answers false.
     */
    private static final int EXPIRING_DAYS_LIMIT = 8;

    /**
     * Length of the window after a downgrade during which the expired prompt may appear;
     * isExpiredTimePeriodOver converts it to milliseconds.
     */
    private static final int EXPIRED_DAYS_LIMIT = 7;

    /**
     * Static, so it applies to every instance for the life of the process; only
     * dontShowChurnReductionForThisSession changes it.
     */
    private static boolean sDontShowChurnReduction = false;

    public static boolean shouldShowChurnReductionForThisSession() {
        return !sDontShowChurnReduction;
    }

    public static void dontShowChurnReductionForThisSession(boolean bool) {
        sDontShowChurnReduction = bool;
    }

    /**
     * Set by the trigger-based wantToShow and consumed by showDialog, which nulls it after
     * launching; a second showDialog without a new wantToShow returns false.
     */
    private Intent mIntent = null;

    public ChurnReductionProducer() {
    }

    @Override
    public boolean wantToShow(Context context, Account account, MessageCardPolicy.MessageTrigger messageTrigger) {
        // Without an account the premium state cannot be checked, so no prompt is offered.
        if (account == null) {
            LOGGER.info("launchChurnReductionCarouselIfNeeded(): accountInfo is null", null);
            return false;
        }

        // Check network connection
        if (MessageCardPolicy.MessageTrigger.ACTIVITY_RESULT.equals(messageTrigger)) {
            // must be online to launch churn reduction carousel
            if (NetworkUtils.isOffline(context)) {
                return false;
            }
        } else {
            // Any trigger other than ACTIVITY_RESULT declines, so this path runs only after an
            // activity result and only while online.
            return false;
        }

        // Make sure we should and haven't yet shown churn reduction this session.
        if (!ChurnReductionProducer.shouldShowChurnReductionForThisSession()){
            return false;
        }

        // Non-premium users can only get the expired prompt and premium users only the expiring
        // one, so the two branches never both apply.
        if (!account.getInfo().isPremium()) {
            // Returns null if there is no recently expired subscription.
            ServiceLevel serviceLevel = getExpiredSubscriptionLevel(account);
            if (serviceLevel == null) {
                LOGGER.info("launchChurnReductionCarouselIfNeeded(): is a free user, returning false", null);
                return false;
            }
            // Check whether or not we've shown the carousel recently.
            if (RenewExpiredActivity.alreadyShown()) {
                LOGGER.info("launchChurnReductionCarouselIfNeeded(): RenewExpiredActivity already shown", null);
                return false;
            }
            // Grab the correct activity to launch based on the expired subscription level.
            Intent intent = RenewExpiredActivity.getLaunchIntent(serviceLevel, account);
            // getLaunchIntent may return null, in which case nothing is stored and no prompt is
            // offered.
            if (intent == null) {
                return false;
            }
            mIntent = intent;
            // Each time an intent is prepared, the CHURN_REDUCTION card is set to NOT_SHOWN before
            // returning true.
            MessageManager.getInstance().setCardState(MessageCard2.CardId.CHURN_REDUCTION, MessageCard2.CardState.NOT_SHOWN, false);
            LOGGER.info("launchChurnReductionCarouselIfNeeded(): attempting to launch RenewExpiredActivity", null);
        } else {
            // The user was premium, so we must see if they are about to expire.
            if (subscriptionAboutToExpire(account.getInfo().getServiceLevel())) {
                // Check whether or not we've shown the carousel recently.
                if (RenewExpiringActivity.alreadyShown()) {
                    LOGGER.info("launchChurnReductionCarouselIfNeeded(): RenewExpiringActivity already shown", null);
                    return false;
                }
                // The current service level picks the expiring screen, since this user has not
                // lapsed yet.
                Intent intent = RenewExpiringActivity.getLaunchIntent(account.getInfo().getServiceLevel(), account);
                if (intent == null) {
                    return false;
                }
                LOGGER.info("launchChurnReductionCarouselIfNeeded(): attempting to launch RenewExpiringActivity", null);
                mIntent = intent;
                MessageManager.getInstance().setCardState(MessageCard2.CardId.CHURN_REDUCTION, MessageCard2.CardState.NOT_SHOWN, false);
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean wantToShow(Context context, Account account, MessageCard2.MessageType cardId) {
        // Card checks need the network and a logged-in account; if either is missing, every card
        // type is declined.
        if (NetworkUtils.isOffline(context)) {
            return false;
        }
        if (account == null || !account.isLoggedIn()) {
            return false;
        }

        switch (cardId) {
            case PLUS_EXPIRED:
                // Expired cards compare the card's level with the previous level from
                // getExpiredSubscriptionLevel; a user who dropped from PREMIUM three days ago
                // matches PREMIUM_EXPIRED only.
                return ServiceLevel.PLUS == getExpiredSubscriptionLevel(account);
            case PREMIUM_EXPIRED:
                return ServiceLevel.PREMIUM == getExpiredSubscriptionLevel(account);
            case PRO_EXPIRED:
                return ServiceLevel.PRO == getExpiredSubscriptionLevel(account);
            case PLUS_EXPIRING:
                // Expiring cards pass the card's own level, and subscriptionAboutToExpire compares
                // it against the account from the global account manager rather than the account
                // argument.
                return subscriptionAboutToExpire(ServiceLevel.PLUS);
            case PREMIUM_EXPIRING:
                return subscriptionAboutToExpire(ServiceLevel.PREMIUM);
            case PRO_EXPIRING:
                return subscriptionAboutToExpire(ServiceLevel.PRO);
            default:
                return false;
        }
    }

    @Override
    public void updateStatus(MessageManager manager, Account account, MessageCard2.CardStatus cardId, Context context) {
        if (account == null) {
            return;
        }

        // Only MessageType statuses are handled; other CardStatus values, and types outside these
        // six cases, are left untouched.
        if (cardId instanceof MessageCard2.MessageType) {
            MessageCard2.MessageType card = (MessageCard2.MessageType) cardId;
            switch (card) {
                case PLUS_EXPIRING:
                case PREMIUM_EXPIRING:
                case PRO_EXPIRING:
                    // A non-premium account cannot be expiring, so the card is set to NOT_SHOWN
                    // and the break skips the second check.
                    if (!account.getInfo().isPremium()) {
                        manager.setCardState(cardId, MessageCard2.CardState.NOT_SHOWN, false);
                        break;
                    }
                    // only show if subscription is about to expire
                    if (!subscriptionAboutToExpire(account.getInfo().getServiceLevel())) {
                        manager.setCardState(cardId, MessageCard2.CardState.NOT_SHOWN, false);
                    }
                    break;
                case PLUS_EXPIRED:
                case PREMIUM_EXPIRED:
                case PRO_EXPIRED:
                    // Expired cards are reset to NOT_SHOWN once the account is premium again.
                    if (account.getInfo().isPremium()) {
                        manager.setCardState(cardId, MessageCard2.CardState.NOT_SHOWN, false);
                    }
                    break;
            }
        }
    }

    /**
     * @param account The current logged in account.
     * @return The previous service level of an expired subscription, or null if the user has either not downgraded
     * or the downgrade occurred more than a week ago.
     */
    public static ServiceLevel getExpiredSubscriptionLevel(@NonNull Account account) {
        // Business users are excluded.
        if (account.getInfo().isBusinessUser()) {
            // Business accounts never report an expired level.
            return null;
        }
        // The test preference must hold an integer string: 0 forces PLUS, 1 forces PREMIUM, and
        // any other number falls through to the real account state.
        int fakeServiceLevel = Integer.parseInt(PreferenceRegistry.TestPrefs.setSubscriptionExpired.get());
        switch (fakeServiceLevel) {
            // Mock plus expired.
            case 0:
                return ServiceLevel.PLUS;
            // Mock premium expired.
            case 1:
                return ServiceLevel.PREMIUM;
            // Actual subscription expired account state.
        }

        // Check that we synced successfully on this account at least
        // once before trying to determine if the service level is
        // downgraded or not.
        if (account.getInfo().getLastSyncTime() <= 0) {
            // A last sync time of zero or below means no sync has completed, so the previous level
            // is not yet known.
            return null;
        }

        // Checks that a week hasn't passed before we
        // show the expired prompt upon first login.
        if (ChurnReductionProducer.isExpiredTimePeriodOver(account)) {
            // With no downgrade recorded, or outside the 7-day window after it, no expired level
            // is reported.
            return null;
        }

        // Reaching here means a downgrade was recorded within the last 7 days, and the previous
        // level names the plan that lapsed.
        ServiceLevel serviceLevel = account.getInfo().getPreviousServiceLevel();
        LOGGER.info("subscription has expired. Previous service level = " + serviceLevel.name(), null);
        return serviceLevel;
    }

    public static boolean isExpiredTimePeriodOver(Account account) {
        long downgradeTime = account.getInfo().getPremiumExpiredTime();
        // -1 marks that no expiry time is recorded, which counts as over.
        if (downgradeTime == -1) {
            return true;
        }
        // Example: a downgrade 3 days ago gives a difference under the 7-day limit, so the period
        // is not over; a difference of 7 days or more is over.
        long week = TimeUtils.daysToMillis(EXPIRED_DAYS_LIMIT);
        long currentTime = System.currentTimeMillis();

        // The current time is before the downgrade time, so the period counts as over.
        if (currentTime < downgradeTime) {
            return true;
        }

        if ((currentTime - downgradeTime) < week) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param serviceLevel The service level we are curious on.
     * @return True if the subscription at this service level will expire within the current day + 1 week time period.
     */
    public static boolean subscriptionAboutToExpire(ServiceLevel serviceLevel) {
        // The account comes from the global account manager, so this check ignores any account a
        // caller holds.
        Account account = Global2.accountManager().getAccount();
        if (!account.isLoggedIn()) {
            return false;
        }

        // Only for the given service level
        if (account.getInfo().getServiceLevel() != serviceLevel) {
            return false;
        }

        // Assumes the info object is an AccountInfo3; a subscription with a pending cancellation
        // never gets the expiring prompt.
        if (((AccountInfo3) account.getInfo()).isSubscriptionCancellationPending()) {
            return false;
        }

        int daysLeft = daysLeftOfSubscription(account);

        // Check if there's a value inputted to fake the value of premium expiring in days
        String fakePremiumExpiring = PreferenceRegistry.TestPrefs.fakePremiumExpiring.get();

        // Only recurring subscriptions qualify unless the test preference is set; 5 days left
        // passes, while 9, or the -1 returned for a past expiration, fails.
        if (((AccountInfo3) account.getInfo()).isPremiumRecurring() || !TextUtils.isEmpty(fakePremiumExpiring)) {
            // the days left must be within EXPIRING_DAYS_LIMIT and not negative
            return daysLeft <= EXPIRING_DAYS_LIMIT && daysLeft >= 0;
        }
        return false;
    }

    public static int daysLeftOfSubscription(Account account) {
        // Check if there's a value inputted to fake the value of premium expiring in days
        String fakePremiumExpiring = PreferenceRegistry.TestPrefs.fakePremiumExpiring.get();

        // A non-empty test value wins. Non-digits are stripped, so "5 days" gives 5 and "-3" gives
        // 3. If nothing numeric remains, parsing throws, a toast is shown, and the real expiration
        // is used instead.
        if (!TextUtils.isEmpty(fakePremiumExpiring)) {
            try {
                // try to fetch the numerical value of premium expiring in days
                return Integer.parseInt(fakePremiumExpiring.replaceAll("[^0-9]", ""));
            } catch (Throwable t) {
                ToastUtils.showText("Tester didn't input a valid number", Toast.LENGTH_SHORT);
            }
        }
        long currentTime = System.currentTimeMillis();
        long timeLeft = account.getInfo().getPremiumExpiration() - currentTime;
        // Remaining time of zero or less maps to -1, which the expiring range check rejects; an
        // expiration 8 whole days ahead yields 8 from TimeUtils.millisToDays.
        return timeLeft > 0 ? (int) TimeUtils.millisToDays(timeLeft) : -1;
    }

    @Override
    public void contentTapped(Context context, Account account, MessageCard2.MessageType cardId) {
        String trackingName = null;
        // Maps each of the six churn types to its own upsell label; any other type leaves the
        // label null and is still tracked.
        switch (cardId) {
            case PLUS_EXPIRING:
                trackingName = "ctxt_plusChurn_notification_expiring";
                break;
            case PLUS_EXPIRED:
                trackingName = "ctxt_plusChurn_notification_expired";
                break;
            case PREMIUM_EXPIRING:
                trackingName = "ctxt_premiumChurn_notification_expiring";
                break;
            case PREMIUM_EXPIRED:
                trackingName = "ctxt_premiumChurn_notification_expired";
                break;
            case PRO_EXPIRING:
                trackingName = "ctxt_professionalChurn_notification_expiring";
                break;
            case PRO_EXPIRED:
                trackingName = "ctxt_professionalChurn_notification_expired";
                break;
        }

        Tracker2.trackUpsellEvent(Tracker2.getTracker(), "accepted_upsell", trackingName);
    }

    @Override
    public boolean showDialog(Context context, Account account, MessageCard2.CardId cardInfo) {
        if (account == null) {
            LOGGER.info("showDialog(): accountInfo is null", null);
            return false;
        }
        // Launches only when wantToShow prepared an intent; the intent is cleared afterward so it
        // fires once.
        if (mIntent != null) {
            context.startActivity(mIntent);
            String offerCode = null;
            // Offer tracking needs a target component and a service-level extra. The component's
            // class name then selects which renewal activity supplies the offer code.
            if (mIntent.getComponent() != null && (mIntent.hasExtra("EXTRA_SERVICE_LEVEL")
                    || mIntent.hasExtra("EXTRA_SERVICE_LEVEL"))) {
                String activityName = mIntent.getComponent().getClassName();
                if (activityName != null && activityName.endsWith(RenewExpiredActivity.class.getName())) {
                    // If the extra is missing, the level defaults to PREMIUM's value.
                    ServiceLevel level = ServiceLevel.findByValue(mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue()));
                    offerCode = RenewExpiredActivity.getOfferCode(level);
                } else if (activityName != null && activityName.endsWith(RenewExpiringActivity.class.getName())) {
                    ServiceLevel serviceLevelExtra = ServiceLevel.findByValue(mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue()));
                    offerCode = RenewExpiringActivity.getOfferCode(serviceLevelExtra);
                }
            }

            // No saw_upsell event is sent when neither renewal activity matched or no offer code
            // came back.
            if (offerCode != null) {
                Tracker2.trackUpsellEvent(Tracker2.getTrackerForAccount(account.getInfo()), "saw_upsell", offerCode);
            }
            mIntent = null;
            return true;
        }
        return false;
    }

    @Override
    public Notification buildNotification(Context context, Account account, MessageCard2.MessageType type) {
        Notification n = null;
        // Each churn type builds an expiring or downgrade notification for its own level; other
        // types return null.
        switch (type){
            case PLUS_EXPIRING:
                n = NotificationUtil.INSTANCE.buildExpiringNotification(account, context, ServiceLevel.PLUS);
                break;
            case PLUS_EXPIRED:
                n = NotificationUtil.INSTANCE.buildDowngradeNotification(account, context, ServiceLevel.PLUS);
                break;
            case PREMIUM_EXPIRING:
                n = NotificationUtil.INSTANCE.buildExpiringNotification(account, context, ServiceLevel.PREMIUM);
                break;
            case PREMIUM_EXPIRED:
                n = NotificationUtil.INSTANCE.buildDowngradeNotification(account, context, ServiceLevel.PREMIUM);
                break;
            case PRO_EXPIRING:
                n = NotificationUtil.INSTANCE.buildExpiringNotification(account, context, ServiceLevel.PRO);
                break;
            case PRO_EXPIRED:
                n = NotificationUtil.INSTANCE.buildDowngradeNotification(account, context, ServiceLevel.PRO);
                break;
        }
        return n;
    }
}
