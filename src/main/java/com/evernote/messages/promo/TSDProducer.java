/*
 * Decides whether the tier selection dialog should be shown to a basic-level account and, when it
 * should, prepares the intent that launches it. updateStatus fetches an eligibility result from
 * the service. writeTierSelectionDisplayEligibilityResult compares that result with the one held
 * in memory and persists it through TsdStore, together with the session number it counts from.
 * wantToShowInternal later reads the cached result via refreshFields, runs a chain of blocking
 * checks, reduces the requested timings to one, and builds the launch intent and a shown-callback.
 * TsdStore keeps the result, the session number and a shown flag in one private preferences file.
 * The flag is cleared on every service update and set once the dialog reports it was shown.
 */
package com.evernote.messages.promo;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import app.account.ServiceLevel;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.InspirationalCards;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageCardPolicy;
import com.evernote.messages.MessageManager;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.PromoManager;

import app.promo.Promotion;
import app.promo.PromotionKind;
import app.promo.TsdSettings;
import app.promo.TsdTiming;
import app.promo.UpsellType;

import api.types.Placement;

import app.messaging.CommEngineManager;

import promotion.PromotionManager;

import logging.Logger2;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Produces the Tier Selection Dialog (also known as Tier Carousel).
 */
public class TSDProducer extends PromotionsProducer {

    protected static final Logger2 LOGGER = Logger2.getLogger(TSDProducer.class);

    /**
     * Gates the verbose debug log lines in this class; it is not final, so its value can be
     * changed at runtime.
     */
    private static boolean DEBUG = true;

    /**
     * Value meaning that no TSD variation override is set.
     */
    private static final String TSD_OVERRIDE_UNSET = "0";

    /**
     * Eligibility result cached in memory.
     */
    private TsdSettings mResult = null;

    /**
     * Session number at which the current eligibility result was obtained.
     */
    private long mResultObtainedAtSessionNum = 0;

    /**
     * Implements callbacks to promotions being shown.
     */
    protected PromotionManager.ShownListener mPromotionsShownInterface = new PromotionManager.ShownListener() {
        /**
         * Fires when reporting the shown promotions succeeded.
         */
        @Override
        public void onSuccess(List<Promotion> promotions)
        {
            LOGGER.debug("mPromotionsShownInterface/promotionShownSucceeded - called", null);
        }

        /**
         * Fires when reporting the shown promotions failed.
         */
        @Override
        public void onFailure()
        {
            // A failed report is logged and sent to the error reporter; nothing is retried here.
            LOGGER.error("mPromotionsShownInterface/errorReportingPromotionsShown - called", null);
            ErrorReporter.report(new Exception("mPromotionsShownInterface/errorReportingPromotionsShown - called"));
        }
    };

    public TSDProducer()
    {
        // Registers the producer under its simple class name, "TSDProducer".
        super(TSDProducer.class.getSimpleName());
    }

    /*
     * Returns the analytics category for the account's service level.
     */
    private static String getCategory(AccountInfo2 accountInfo)
    {
        // BASIC maps to "upgrade_basic", PLUS to "upgrade_plus", and every other level to
        // "upgrade_premium". wantToShowInternal calls this only after isUserEligibleForPromotion
        // passed, so there it always yields "upgrade_basic".
        ServiceLevel serviceLevel = accountInfo.getServiceLevel();
        if (serviceLevel == ServiceLevel.BASIC)
        {
            return "upgrade_basic";
        }
        if (serviceLevel == ServiceLevel.PLUS)
        {
            return "upgrade_plus";
        }
        return "upgrade_premium";
    }

    /*
     * TSD uses its own preferences for analytics tracking.
     */
    private SharedPreferences getGATrackerSharedPreferences()
    {
        // Analytics events are counted in their own named preferences store, apart from the
        // "PREF_TSD_PRODUCER" file that TsdStore uses.
        return AppPreferences.getNamedPreferences(Evernote.getAppContext(), "GATrackerTSDSharedPreferences");
    }

    /**
     * Builds a human readable offer code string that identifies this promotion.
     */
    private String getOfferCode(MessageCardPolicy.MessageTrigger trigger, UpsellType upsellType, PromotionKind promotionKind)
    {
        // The prefix separates targeted upsells ("tgtd_") from every other type ("tier_"), then
        // the trigger's string form and the kind's enum name follow, e.g. a targeted upsell on
        // trigger T with kind K gives "tgtd_T_K". A null upsellType gets the "tier_" prefix,
        // because equals is called on the constant.
        if (UpsellType.TARGETED_UPSELL.equals(upsellType))
        {
            return "tgtd_" + trigger + "_" + promotionKind.name();
        }
        return "tier_" + trigger + "_" + promotionKind.name();
    }

    /**
     * Returns the result stored by the last API update.
     */
    public static TsdSettings getTSDEligibilityResult()
    {
        // Reads straight from preferences on each call, not from the in-memory copy an instance
        // holds.
        return TsdStore.load();
    }

    /**
     * Retrieves the Tier Selection dialog parameters in a string format.
     */
    private static String getTierEligibilityResultAsString(TsdSettings result)
    {
        // Builds a space-separated summary for debug logs; only fields flagged as set are
        // appended, so an unset type, timing, variation or TTL is simply left out rather than
        // printed as null.
        String resultString = "shouldShow:" + result.isShouldShowTsd();

        if (result.isSetTsdType())
        {
            resultString += " tsdType:" + result.getTsdType().getValue();
        }

        if (result.isSetTsdTiming())
        {
            Set<TsdTiming> timings = result.getTsdTiming();
            resultString += " tsdTimings:" + getTsdTimingString(timings);
        }

        if (result.isSetTsdVariation())
        {
            resultString += " tsdVariation:" + result.getTsdVariation().getValue();
        }

        if (result.isSetTimeToLive())
        {
            resultString += " ttl:" + result.getTimeToLive();
        }

        return resultString;
    }

    /**
     * Retrieves the string representation of Tsd Timings.
     */
    private static String getTsdTimingString(Set<TsdTiming> timings)
    {
        // Produces a brace-wrapped list such as "{ IMMEDIATELY, SUITABLE, }": every entry keeps
        // its trailing comma, and the order follows the set's iteration order, which a HashSet
        // does not fix.
        String timingsString = "{ ";
        for (TsdTiming timing : timings)
        {
            if (timing.equals(TsdTiming.BEFORE_FLE))
            {
                timingsString += "BEFORE_FLE, ";
            }
            else if (timing.equals(TsdTiming.AFTER_FLE))
            {
                timingsString += "AFTER_FLE, ";
            }
            else if (timing.equals(TsdTiming.IMMEDIATELY))
            {
                timingsString += "IMMEDIATELY, ";
            }
            else if (timing.equals(TsdTiming.NOTE_CLOSE))
            {
                timingsString += "NOTE_CLOSE, ";
            }
            else if (timing.equals(TsdTiming.SUITABLE))
            {
                timingsString += "SUITABLE, ";
            }
            else
            {
                // Any non-null timing not named above is written as the text "null".
                timingsString += "null, ";
            }
        }
        timingsString += "}";
        return timingsString;
    }

    /**
     * Predicate indicating if the currently signed in user is eligible for the promotion.
     */
    public static boolean isUserEligibleForPromotion(@Nullable AccountInfo2 accountInfo)
    {
        // Missing account info counts as ineligible rather than failing, so callers can pass
        // getAccountInfo() unchecked.
        if (accountInfo == null)
        {
            if (Global2.features().isDebugLoggingEnabled())
            {
                LOGGER.debug("isUserEligibleForPromotion(): account info is null, not eligible", null);
            }
            return false;
        }
        /*
         * Only basic users are eligible.
         */
        if (accountInfo.getServiceLevel() != ServiceLevel.BASIC)
        {
            if (Global2.features().isDebugLoggingEnabled())
            {
                LOGGER.debug("isUserEligibleForPromotion(): user is not basic, not eligible", null);
            }
            return false;
        }
        return true;
    }

    /**
     * Records the detailed eligibility results in the shared preferences for this to be retrieved again quickly if needed.
     */
    private synchronized void writeTierSelectionDisplayEligibilityResult(Account account, TsdSettings liveResult)
    {
        refreshFields();

        // This count is later compared with the stored session number in wantToShowInternal to
        // tell whether a new session has started since the result was obtained.
        long currSessionNum = account.getRateLimiter().getGlobalNumSessions();

        /* Treat session number zero as the first session */
        if (currSessionNum == 0)
        {
            currSessionNum = 1;
        }

        /*
         * Count the next session when the client is not in a session.
         */
        if (!Tracker2.isInSession())
        {
            // Outside a session the result is attributed to the session that starts next. For
            // example, a count of 5 with no active session becomes 6, so the one-session-later
            // check in wantToShowInternal waits for a count of 7.
            currSessionNum++;
        }

        // The old session number is kept only if the live result matches the stored one field by
        // field, starting with the show flag. mResult is non-null here because refreshFields ran
        // above and TsdStore.load always returns an object.
        boolean updateShouldShow = liveResult.isShouldShowTsd() == mResult.isShouldShowTsd();

        // A dialog already shown for the old result also forces a new session number; the flag has
        // to be read before the next line clears it.
        updateShouldShow = updateShouldShow && !TsdStore.isTsdShown();

        // Every service update clears the shown flag with a synchronous commit, so a new result
        // can be shown again.
        TsdStore.setTsdShown(false, true);

        boolean updateTimestamp = updateShouldShow;
        // Timing, variation and type each count as equal when both sides leave the field unset, or
        // both set it to equal values; any mismatch turns updateTimestamp false for the rest of
        // the chain.
        updateTimestamp = updateTimestamp && (liveResult.isSetTsdTiming() == mResult.isSetTsdTiming());
        if (updateTimestamp && liveResult.isSetTsdTiming())
        {
            updateTimestamp = liveResult.getTsdTiming().equals(mResult.getTsdTiming());
        }

        updateTimestamp = updateTimestamp && (liveResult.isSetTsdVariation() == mResult.isSetTsdVariation());
        if (updateTimestamp && liveResult.isSetTsdVariation())
        {
            updateTimestamp = liveResult.getTsdVariation().equals(mResult.getTsdVariation());
        }

        updateTimestamp = updateTimestamp && (liveResult.isSetTsdType() == mResult.isSetTsdType());
        if (updateTimestamp && liveResult.isSetTsdType())
        {
            updateTimestamp = liveResult.getTsdType().equals(mResult.getTsdType());
        }

        // A true updateTimestamp means nothing changed, so the older session number is kept. For
        // example, a result first stored at session 3 and fetched again unchanged at session 6
        // still counts from 3.
        if (updateTimestamp)
        {
            LOGGER.debug("writeTierSelectionDisplayEligibilityResult(): retaining old session count:" + mResultObtainedAtSessionNum + " but current session is:" + currSessionNum, null);
        }
        else
        {
            /* Reset the session number if the result has changed */
            mResultObtainedAtSessionNum = currSessionNum;
            LOGGER.debug("writeTierSelectionDisplayEligibilityResult(): new session count " + currSessionNum, null);
        }

        if (DEBUG)
        {
            LOGGER.debug("writeTierSelectionDisplayEligibilityResult(): " + getTierEligibilityResultAsString(liveResult), null);
        }

        // save fills defaults into liveResult itself for an unset type, timing or variation, so
        // the object cached on the next line carries those defaults too, and the next comparison
        // sees them.
        TsdStore.save(liveResult, mResultObtainedAtSessionNum);
        mResult = liveResult;
    }

    /**
     * Loads the stored eligibility result from the shared preferences if none is held in memory yet.
     */
    public synchronized void refreshFields()
    {
        // Loads at most once per instance: TsdStore.load never returns null, so after the first
        // call mResult stays set, and only writeTierSelectionDisplayEligibilityResult replaces it.
        if (mResult != null)
        {
            return;
        }

        TsdSettings cachedResult = TsdStore.load();
        long cachedSession = TsdStore.getLaunchCountForUpdate();

        // The session number comes from the same preferences file and is 0 when nothing was ever
        // saved.
        mResultObtainedAtSessionNum = cachedSession;
        mResult = cachedResult;
    }

    /**
     * Tracking happens when the caller's activity is stronger, or when the blocked reason ends
     * with "immediate". wantToShowInternal always passes false, so there only "blocked_immediate"
     * is tracked; "blocked_suitable" and null are not.
     */
    public boolean shouldTrack(@Nullable String blockedReason, boolean thisActivityIsStronger)
    {
        return thisActivityIsStronger || (blockedReason != null && blockedReason.endsWith("immediate"));
    }

    /**
     * Asks the TSD service API whether the dialog should be displayed.
     */
    @Override
    protected long updateStatus(Context context, Account account)
    {
        // Returns the result's time-to-live on success and -2 otherwise: invalid account,
        // ineligible user, offline, null result, a result without a TTL, or any exception thrown
        // by the service call or the steps after it.
        if (!account.isValid())
        {
            return -2L;
        }

        if (!isUserEligibleForPromotion(account.getAccountInfo()))
        {
            return -2L;
        }

        if (NetworkUtils.isOffline(context))
        {
            LOGGER.debug("updateStatus(): no connectivity, returning false", null);
            return -2L;
        }

        try
        {
            TsdSettings result = EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo()).getTsdEligibility();
            if (result == null)
            {
                return -2L;
            }

            // Persisting happens before the checks below, so a result that ends in -2 for lacking
            // a TTL is still saved and still replaces the in-memory copy.
            writeTierSelectionDisplayEligibilityResult(account, result);

            if (result.isShouldShowTsd())
            {
                // A positive result resets the card to NOT_SHOWN, which lifts the COMPLETE block
                // that wantToShowInternal checks.
                MessageManager.getInstance().updateCardState(MessageCard2.CardId.TIER_SELECTION_DIALOG, MessageCard2.CardState.NOT_SHOWN, false);
            }

            if (result.isSetTimeToLive())
            {
                // Track the initial TSD eligibility, before the client runs its own checks
                Set<TsdTiming> timings = result.getTsdTiming();
                // save, called above, gives an unset timing the default {SUITABLE} on this same
                // object, so a result that arrived without timings is tracked as "suitable".
                // IMMEDIATELY wins when both timings are present, and other timings on their own
                // send no event.
                if (timings != null)
                {
                    // The category is fixed to "upgrade_basic", which matches getCategory for the
                    // basic users who pass the eligibility check above.
                    if (timings.contains(TsdTiming.IMMEDIATELY))
                    {
                        Tracker2.trackEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "immediate");
                    }
                    else if (timings.contains(TsdTiming.SUITABLE))
                    {
                        Tracker2.trackEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "suitable");
                    }
                }
                else
                {
                    Tracker2.trackEvent(getGATrackerSharedPreferences(), "upgrade_basic", "show_TSD", "empty_timings");
                }

                return result.getTimeToLive();
            }

            return -2L;
        }
        catch (Exception e)
        {
            // The exception is logged and swallowed; the result may already have been saved if the
            // failure came after the write.
            LOGGER.error("updateStatus(): Error occurred.", e);
            return -2L;
        }
    }

    /**
     * Gates run in order and the first failing one returns false: eligibility, the debug pricing
     * switch, a fullscreen placement, missing timings, a recent crash, offline, the API flag, the
     * shown flag, the COMPLETE card, a recent notification or deep link. The timings are then
     * pruned to one launch decision, and unused promos are checked last. Only when all of these
     * pass are the intent and shown-callback stored and true returned.
     */
    @Override
    public boolean wantToShowInternal(Context context, Account account, MessageCardPolicy.MessageTrigger trigger, boolean updateInProgress)
    {
        if (!isUserEligibleForPromotion(account.getAccountInfo()))
        {
            LOGGER.debug("wantToShowInternal(): null account info or not a basic user, returning false", null);
            return false;
        }

        String category = getCategory(account.getAccountInfo());

        /*
         * On test and development builds the pricing event can be disabled by a setting.
         */
        if ((Global2.features().isTestBuild() || Global2.features().isDevBuild()) && !AppPreferences.getDefaultBoolean("pricing_event_enabled", true))
        {
            if (DEBUG)
            {
                LOGGER.debug("wantToShowInternal(): Pricing Event disabled as per pricing event setting. Not showing TSD.", null);
            }
            return false;
        }
        else if (CommEngineManager.getInstance().isShowingPlacement(Placement.FULLSCREEN)) {
            LOGGER.debug("wantToShowInternal - CommEngine is showing FULLSCREEN placement; not showing TSD", null);
            return false;
        }

        // Every decision below comes from the cached result; no service call is made here.
        refreshFields();

        Set<TsdTiming> timings = mResult.getTsdTiming();
        if (timings == null || timings.isEmpty())
        {
            if (DEBUG)
            {
                LOGGER.debug("wantToShowInternal(): No timings available.", null);
            }
            return false;
        }
        // The copy keeps the additions and removals below local to this call instead of applying
        // them to the set obtained from mResult.
        timings = new HashSet<>(timings);

        // This count is used as-is, without the zero-to-one or out-of-session adjustments that
        // writeTierSelectionDisplayEligibilityResult applies.
        long currSessionNum = account.getRateLimiter().getGlobalNumSessions();

        if (DEBUG)
        {
            LOGGER.debug("wantToShowInternal(): ***** ORIGIN:" + trigger.name() + " with " + getTierEligibilityResultAsString(mResult) + " on session #" + currSessionNum, null);
        }

        /*
         * Suitable once the use case card stacks are done or a later session than the one of the result has started.
         */
        boolean suitableToShow = InspirationalCards.areUseCaseCardStacksDone() || (mResultObtainedAtSessionNum + 1) <= currSessionNum;

        // The client is still scheduled for the first launch experience
        Tutorial fle = TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialId.FIRST_LAUNCH_SKITTLE);
        // suitableToShow, computed above, holds once the use-case card stacks are done or the
        // count has moved at least one past the stored number, e.g. stored 4 and current 5.
        // fleSuitable can be true only when suitableToShow is false, the first-launch tutorial
        // exists and is incomplete, and the user is new; it later decides between BEFORE_FLE and
        // SUITABLE.
        boolean fleSuitable = !suitableToShow && fle != null && !fle.isCompleted() && Evernote.isNewUser();

        /*
         * Existing users from their second session on get the TSD at a suitable time.
         */
        if (!Evernote.isNewUser() && timings.contains(TsdTiming.AFTER_FLE) && (mResultObtainedAtSessionNum + 1) <= currSessionNum)
        {
            if (DEBUG)
            {
                LOGGER.debug("wantToShowInternal(): 2nd or greater launch for AFTER_FLE control users or existing users, will launch TSD at suitable time.", null);
            }
            // For a user who is not new, AFTER_FLE plus at least one session since the result adds
            // SUITABLE, so the checks below treat the request as a suitable-time one.
            TsdTiming sTiming = TsdTiming.SUITABLE;
            if (!timings.contains(sTiming))
            {
                // SUITABLE is added to the local copy of the timings, so the later checks in
                // this method see it.
                timings.add(sTiming);
            }
        }

        // The blocked label is fixed before any pruning, from the timings after the SUITABLE
        // addition. IMMEDIATELY takes precedence; with neither timing the label stays null, and no
        // blocked event is tracked.
        String blocked = null;
        if (timings.contains(TsdTiming.IMMEDIATELY))
        {
            blocked = "blocked_immediate";
        }
        else if (timings.contains(TsdTiming.SUITABLE))
        {
            blocked = "blocked_suitable";
        }

        /* We should not show the TSD if the app has crashed recently. */
        if (Evernote.hadRecentCrash())
        {
            if (DEBUG)
            {
                LOGGER.debug("wantToShowInternal(): App has crashed recently, not a good time to show the TSD.", null);
            }
            if (shouldTrack(blocked, false))
            {
                String crashValue = "crash";
                Tracker2.trackEvent(getGATrackerSharedPreferences(), category, blocked, crashValue);
            }
            return false;
        }

        /* We should not show the TSD if there is no active internet connection. */
        if (NetworkUtils.isOffline(context))
        {
            LOGGER.debug("wantToShowInternal(): no connectivity, returning false", null);
            if (shouldTrack(blocked, false))
            {
                Tracker2.trackEvent(getGATrackerSharedPreferences(), category, blocked, "offline");
            }
            return false;
        }

        // The API flag is checked after the crash and offline gates, which can track events; a
        // false flag returns without tracking anything.
        if (!mResult.isShouldShowTsd())
        {
            if (DEBUG)
            {
                LOGGER.debug("wantToShowInternal(): Not showing the TSD as instructed by the API.", null);
            }
            return false;
        }

        /* Only show the TSD once unless an update is in progress */
        boolean isAlreadyShown = TsdStore.isTsdShown();
        // updateInProgress lets the caller bypass the shown flag. Without it, a dialog shown once
        // is not offered again until the next service update clears the flag.
        if (!updateInProgress && isAlreadyShown)
        {
            if (DEBUG)
            {
                LOGGER.debug("wantToShowInternal(): Not showing the TSD as it has already been shown.", null);
            }
            if (shouldTrack(blocked, false))
            {
                Tracker2.trackEvent(getGATrackerSharedPreferences(), category, blocked, "already_shown");
            }
            return false;
        }

        /*
         * Once the dialog is complete, it is not shown again for the current eligibility result.
         */
        if (MessageManager.getInstance().getCardState(MessageCard2.CardId.TIER_SELECTION_DIALOG).equals(MessageCard2.CardState.COMPLETE))
        {
            if (DEBUG)
            {
                LOGGER.debug("wantToShowInternal(): Not showing the TSD as TSD has already been shown for the current Eligibility Result.", null);
            }
            if (shouldTrack(blocked, false))
            {
                Tracker2.trackEvent(getGATrackerSharedPreferences(), category, blocked, "tsd_marked_complete");
            }
            return false;
        }

        /* Don't interrupt the user after a recently tapped notification, unless the timing is immediate */
        if (!timings.contains(TsdTiming.IMMEDIATELY) && Evernote.wasNotifiedRecently())
        {
            if (DEBUG)
            {
                LOGGER.debug("wantToShowInternal(): A notification was tapped recently, let's not interrupt the user's flow.", null);
            }
            return false;
        }

        /**
         * Don't interrupt the user after a recent deep link into the app, unless the timing is immediate.
         */
        if (!timings.contains(TsdTiming.IMMEDIATELY) && Evernote.wasDeepLinkedRecently())
        {
            if (DEBUG)
            {
                LOGGER.debug("wantToShowInternal(): App was deep linked recently, let's not interrupt the user's flow.", null);
            }
            return false;
        }

        /**
         * If multiple timings are present, remove the weaker ones.
         * Whether BEFORE_FLE was requested is remembered before any removal.
         */
        boolean containsBeforeFle = timings.contains(TsdTiming.BEFORE_FLE);

        // For example, {SUITABLE, IMMEDIATELY} becomes {IMMEDIATELY}. containsBeforeFle was
        // captured first, so the launch decision still sees BEFORE_FLE even if it is removed
        // below.
        if (timings.contains(TsdTiming.SUITABLE) && timings.contains(TsdTiming.IMMEDIATELY))
        {
            timings.remove(TsdTiming.SUITABLE);
            if (DEBUG)
            {
                LOGGER.debug("Timings contain SUITABLE & IMMEDIATELY, remove SUITABLE as IMMEDIATELY is a stronger condition.", null);
            }
        }

        // With BEFORE_FLE and SUITABLE, a new user still due for the first-launch tutorial loses
        // SUITABLE, and once suitableToShow holds BEFORE_FLE is dropped instead; with neither
        // condition both stay. Either way, the launch decision below takes the BEFORE_FLE branch
        // whenever IMMEDIATELY is absent.
        if (containsBeforeFle)
        {
            if (timings.contains(TsdTiming.SUITABLE))
            {
                if (fleSuitable)
                {
                    timings.remove(TsdTiming.SUITABLE);
                    if (DEBUG)
                    {
                        LOGGER.debug("Timings contain BEFORE_FLE & SUITABLE, client is scheduled for FLE, remove SUITABLE.", null);
                    }
                }
                // remove BEFORE_FLE only if the client is done with FLE
                else if (suitableToShow)
                {
                    timings.remove(TsdTiming.BEFORE_FLE);
                    if (DEBUG)
                    {
                        LOGGER.debug("Timings contain BEFORE_FLE & SUITABLE, client is done for FLE, remove BEFORE_FLE, however, BEFORE_FLE may still activate a stronger condition.", null);
                    }
                }
            }
            else if (timings.contains(TsdTiming.IMMEDIATELY))
            {
                timings.remove(TsdTiming.BEFORE_FLE);
                if (DEBUG)
                {
                    LOGGER.debug("Timings contain BEFORE_FLE & IMMEDIATELY, remove BEFORE_FLE as IMMEDIATELY is a stronger condition.", null);
                }
            }
        }

        // AFTER_FLE together with SUITABLE or IMMEDIATELY keeps only one: when suitableToShow
        // holds the other timing survives, otherwise AFTER_FLE does. For example, {AFTER_FLE,
        // IMMEDIATELY} before the user is done becomes {AFTER_FLE}, which defers the dialog.
        if (timings.contains(TsdTiming.AFTER_FLE))
        {
            if (timings.contains(TsdTiming.SUITABLE))
            {
                if (suitableToShow)
                {
                    timings.remove(TsdTiming.AFTER_FLE);
                    if (DEBUG)
                    {
                        LOGGER.debug("Timings contain AFTER_FLE & SUITABLE, client is done for FLE, remove AFTER_FLE.", null);
                    }
                }
                else
                {
                    timings.remove(TsdTiming.SUITABLE);
                    if (DEBUG)
                    {
                        LOGGER.debug("Timings contain AFTER_FLE & SUITABLE, client is scheduled for FLE, remove SUITABLE.", null);
                    }
                }
            }
            else if (timings.contains(TsdTiming.IMMEDIATELY))
            {
                if (suitableToShow)
                {
                    timings.remove(TsdTiming.AFTER_FLE);
                    if (DEBUG)
                    {
                        LOGGER.debug("Timings contain AFTER_FLE & IMMEDIATELY, client is done with FLE, remove AFTER_FLE.", null);
                    }
                }
                else
                {
                    timings.remove(TsdTiming.IMMEDIATELY);
                    if (DEBUG)
                    {
                        LOGGER.debug("Timings contain AFTER_FLE & IMMEDIATELY, client isn't done with FLE, remove IMMEDIATELY.", null);
                    }
                }
            }
        }

        /**
         * Decide whether to launch now and with which timing:
         * IMMEDIATELY and BEFORE_FLE launch while the client is in a session;
         * otherwise the current trigger and the remaining timings decide.
         */
        boolean shouldShow = true;
        // IMMEDIATELY and BEFORE_FLE both need an active tracker session; outside one, shouldShow
        // turns false and no timing is picked.
        TsdTiming timing = null;
        if (timings.contains(TsdTiming.IMMEDIATELY))
        {
            if (!Tracker2.isInSession())
            {
                shouldShow = false;
            }
            else
            {
                if (DEBUG)
                {
                    LOGGER.debug("Timings contains IMMEDIATELY, and client is in a session, launching.", null);
                }
                timing = TsdTiming.IMMEDIATELY;
            }
        }
        else if (containsBeforeFle)
        {
            shouldShow = Tracker2.isInSession();
            if (shouldShow)
            {
                if (DEBUG)
                {
                    LOGGER.debug("Timings contained BEFORE_FLE, and this condition is now treated similar to IMMEDIATELY, launching.", null);
                }
                timing = TsdTiming.BEFORE_FLE;
            }
        }
        else
        {
            // NOTE_DONE and the general triggers may still launch at a suitable time
            boolean checkSuitableTime = false;
            // NOTE_DONE with a NOTE_CLOSE timing keeps shouldShow true whether or not
            // suitableToShow holds. NOTE_DONE without it falls through to the general triggers,
            // which start from false and can only be turned on by the suitable-time check below.
            // AFTER_FLE shows only when suitableToShow holds and AFTER_FLE or SUITABLE remains.
            // BEFORE_FLE and any other trigger never show from this switch.
            switch (trigger)
            {
                case NOTE_DONE:
                    if (timings.contains(TsdTiming.NOTE_CLOSE))
                    {
                        timing = TsdTiming.NOTE_CLOSE;
                        checkSuitableTime = true;
                        break;
                    }
                case MAIN_ACTIVITY:
                case OTHER:
                case ACTIVITY_RESULT:
                    shouldShow = false;
                    checkSuitableTime = true;
                    break;
                case AFTER_FLE:
                    if ((timings.contains(TsdTiming.AFTER_FLE) || timings.contains(TsdTiming.SUITABLE)) && suitableToShow)
                    {
                        timing = TsdTiming.AFTER_FLE;
                    }
                    else
                    {
                        shouldShow = false;
                    }
                    break;
                case BEFORE_FLE:
                default:
                    shouldShow = false;
                    break;
            }

            // When suitable and SUITABLE or AFTER_FLE remains, the timing becomes SUITABLE and
            // shouldShow true, replacing NOTE_CLOSE for a note close. When not suitable, only a
            // log line is written and shouldShow keeps its value.
            if (checkSuitableTime)
            {
                if (!suitableToShow)
                {
                    LOGGER.debug("wantToShowInternal(): Inspirational cards not done or first launch flow not done, not a suitable time to show TSD.", null);
                }
                else
                {
                    LOGGER.debug("wantToShowInternal(): Inspirational cards done. So we wanna show after FLE or on suitable", null);
                    if (timings.contains(TsdTiming.SUITABLE) || timings.contains(TsdTiming.AFTER_FLE))
                    {
                        timing = TsdTiming.SUITABLE;
                        shouldShow = true;
                    }
                }
            }
        }

        // Do not trigger the dialog if there are unused promos.
        List<?> promos = (ArrayList<?>) PromoManager.getInstance(context).getUnusedPromos(account);
        // Any unused promo blocks the dialog, including one already chosen for IMMEDIATELY or
        // BEFORE_FLE; because this runs after pruning, the log line below lists the pruned
        // timings.
        if (promos.size() > 0)
        {
            if (DEBUG)
            {
                LOGGER.debug("wantToShowInternal - has unused promos; setting shouldShow to false", null);
            }
            shouldShow = false;
        }

        if (!shouldShow)
        {
            if (DEBUG)
            {
                StringBuilder _buf = new StringBuilder();
                _buf.append("wantToShowInternal(): Inappropriate timing to show TSD. Current: ").append(trigger.name()).append(" Timings: ");
                _buf.append(getTsdTimingString(timings));
                LOGGER.debug(_buf.toString(), null);
            }
            return false;
        }

        // Type and variation are set here: within this class, isShouldShowTsd is true only for a
        // result written by save or cached after it, and save always stores a type and a
        // variation, filling defaults when they are missing.
        UpsellType upsellType = mResult.getTsdType();
        PromotionKind variation = mResult.getTsdVariation();

        // The offer code is built both before and after resolveTsdVariation, so the debug log can
        // show both when the variation is remapped; only the resolved code goes into the intent
        // and is reported as shown.
        String offerCode = getOfferCode(trigger, upsellType, variation);

        /*
         * Map the variation to one the tier carousel supports.
         */
        variation = TierCarouselActivity.resolveTsdVariation(account.getAccountInfo(), variation, offerCode);

        /*
         * Offer code for the resolved variation.
         */
        String resolvedOfferCode = getOfferCode(trigger, upsellType, variation);

        if (DEBUG)
        {
            if (offerCode.equals(resolvedOfferCode))
            {
                LOGGER.debug("wantToShowInternal(): Offer code:" + resolvedOfferCode + " category:" + category, null);
            }
            else
            {
                StringBuilder _buf = new StringBuilder();
                _buf.append("wantToShowInternal(): Original offer code:").append(offerCode).append(" Offer code:").append(resolvedOfferCode).append(" category:").append(category);
                LOGGER.debug(_buf.toString(), null);
            }
        }

        // Once shown, the TSD is not offered again (isTsdShown) and the service hears which offer was shown.
        ShownCallback callback = new ShownCallback() {
            @Override
            public void onDialogShown() {
                // Marks the dialog shown with a synchronous commit, then reports the resolved
                // offer code; the outcome reaches only mPromotionsShownInterface, which logs it
                // and reports a failure.
                TsdStore.setTsdShown(true, true);
                PromotionManager.promotionsShownAsync(account, java.util.Collections.singletonList(resolvedOfferCode),
                        mPromotionsShownInterface);
            }
        };

        // The account flag picks one of two launchers; both get the same arguments. timing is
        // never null here, because every path that leaves shouldShow true also picks a timing.
        if (account.getAccountInfo().isNewTierCarouselEnabled()){
            mIntent = NewTierCarouselActivity.createLaunchIntent(context, timing, variation, upsellType, resolvedOfferCode);
        }else {
            mIntent = TierCarouselActivity.buildTierCarouselIntent(context, timing, variation, upsellType, resolvedOfferCode);
        }
        // The intent and callback are kept in inherited fields; this is the only path that returns
        // true.
        mCallback = callback;

        LOGGER.debug("wantToShowInternal(): attempting to launch TierCarouselActivity", null);
        return true;
    }

     @Override
     public boolean shouldUpdateFromBackgroundTask()
     {
         return true;
     }

    /**
     * Utility class to load and save the result of the TSD eligibility check.
     */
    public static class TsdStore
    {

        static
        {
            new Logger2(TsdStore.class.getSimpleName(), null);
        }

        public static synchronized boolean isTsdShown()
        {
            // A missing key reads as false, so a fresh preferences file counts as not yet shown.
            SharedPreferences sharedPreferences = getPreferences(Evernote.getAppContext());
            return sharedPreferences.getBoolean("TSD_IS_SHOWN", false);
        }

        public static synchronized void setTsdShown(boolean shown, boolean force)
        {
            SharedPreferences sharedPreferences = getPreferences(Evernote.getAppContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("TSD_IS_SHOWN", shown);
            // With force, the write is committed synchronously, and a failed write throws on dev
            // builds and is reported on other builds. Without force, the write is applied
            // asynchronously and a failure is not seen. Both callers in this class pass true.
            if (force)
            {
                if (!editor.commit())
                {
                    RuntimeException e = new RuntimeException("TSD Result failed to commit!");
                    if (Global2.features().isDevBuild())
                    {
                        throw e;
                    }
                    ErrorReporter.report(e);
                }
            }
            else
            {
                editor.apply();
            }
        }

        public static synchronized long getLaunchCountForUpdate()
        {
            SharedPreferences sharedPreferences = getPreferences(Evernote.getAppContext());
            // Defaults to 0 when no result was ever saved.
            return sharedPreferences.getLong("TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED", 0);
        }


        public static synchronized TsdSettings load()
        {
            SharedPreferences sharedPreferences = getPreferences(Evernote.getAppContext());

            // Always returns a new object, never null. Absent keys leave show false, type, timing
            // and variation unset, and TTL set to 0.
            TsdSettings result = new TsdSettings();

            result.setShouldShowTsd(sharedPreferences.getBoolean("TSD_SHOULD_SHOW", false));

            // -1 stands for a missing key, so the type stays unset.
            int type = sharedPreferences.getInt("TSD_TYPE", -1);
            if (type != -1)
            {
                result.setTsdType(UpsellType.findByValue(type));
            }

            // Timings are stored as a set of decimal strings of their numeric values, because
            // preferences hold string sets but not integer sets.
            Set<String> set = sharedPreferences.getStringSet("TSD_TIMING", new HashSet<String>());
            if (set != null && !set.isEmpty())
            {
                Set<TsdTiming> timings = new HashSet<>();
                Set<String> timingStrings = set;
                for (String s : timingStrings)
                {
                    // An entry that is not a decimal integer makes Integer.valueOf throw
                    // NumberFormatException; values written by save always parse.
                    timings.add(TsdTiming.findByValue(Integer.valueOf(s)));
                }
                result.setTsdTiming(timings);
            }

            int variation = sharedPreferences.getInt("TSD_VARIATION", -1);
            if (variation != -1)
            {
                result.setTsdVariation(PromotionKind.findByValue(variation));
            }

            // The TTL is always set on the loaded object and is 0 when save removed the key.
            result.setTimeToLive(sharedPreferences.getLong("TSD_TTL", 0L));

            return result;
        }

        public static synchronized void save(TsdSettings result, long launchCount)
        {
            // Writes the whole result through one editor and one synchronous commit, so the launch
            // count and the fields change together. The passed result is mutated: a missing type,
            // timing or variation is filled with REGULAR_TSD, {SUITABLE} or
            // FULLSCREEN1BUTTON_DISMISS before it is written.
            SharedPreferences sharedPreferences = getPreferences(Evernote.getAppContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putLong("TSD_LAUNCH_COUNT_AT_WHICH_UPDATE_IS_PERFORMED", launchCount);

            editor.putBoolean("TSD_SHOULD_SHOW", result.isShouldShowTsd());

            if (!result.isSetTsdType())
            {
                result.setTsdType(UpsellType.REGULAR_TSD);
            }
            editor.putInt("TSD_TYPE", result.getTsdType().getValue());

            if (!result.isSetTsdTiming())
            {
                Set<TsdTiming> tsdTimings = new HashSet<>();
                tsdTimings.add(TsdTiming.SUITABLE);
                result.setTsdTiming(tsdTimings);
            }
            Set<TsdTiming> timings = result.getTsdTiming();
            Set<String> timingStrings = new HashSet<>();
            for (TsdTiming timing : timings)
            {
                timingStrings.add(Integer.toString(timing.getValue()));
            }
            editor.putStringSet("TSD_TIMING", timingStrings);

            if (!result.isSetTsdVariation())
            {
                result.setTsdVariation(PromotionKind.FULLSCREEN1BUTTON_DISMISS);
            }
            editor.putInt("TSD_VARIATION", result.getTsdVariation().getValue());

            // An absent TTL removes the key, so a value from an earlier save does not linger.
            if (result.isSetTimeToLive())
            {
                editor.putLong("TSD_TTL", result.getTimeToLive());
            }
            else{
                editor.remove("TSD_TTL");
            }

            // Failure handling matches setTsdShown with force: throw on dev builds, report on
            // other builds.
            if (!editor.commit())
            {
                RuntimeException e = new RuntimeException("TSD Result failed to commit!");
                if (Global2.features().isDevBuild())
                {
                    throw e;
                }

                ErrorReporter.report(e);
            }
        }


        public static SharedPreferences getPreferences(Context ctx)
        {
            // This file is separate from the analytics preferences.
            return ctx.getSharedPreferences("PREF_TSD_PRODUCER", Context.MODE_PRIVATE);
        }
    }
}
