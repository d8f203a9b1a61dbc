/*
 * Runs one promo activation off the UI thread and then applies its outcome on the UI thread. run
 * first settles an activation code: email promos get 0, other offers take the passed resultCode,
 * and only a zero resultCode triggers promoManager.activate. The posted Runnable removes dialog
 * 828, finishes email promos directly and stops on a zero code. Otherwise it tracks the result,
 * writes user-facing text into the activator's pendingPromoKey and pendingPromoName, and updates
 * promo state. Every nonzero code other than 1 ends by showing dialog 827 while the activity is
 * alive.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.help.PromoPrefs;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.landing.PromoEducationActivity;
import com.obnevio.oldEverTask.R;
import promo.ActivationResult;

/**
 * Task that runs in background and does all the activation work out of
 * the main thread/event queue. Ends with updating UI through a Runnable
 * through the activity.
 */
class PromoActivationTask implements Runnable {

    /**
     * Supplies the activity, the promo manager and the pending message fields that this task
     * overwrites on the UI thread.
     */
    final PromoUtil activator;
    final PromoManager.PromoInfo offer;
    /**
     * A precomputed activation code. When it is nonzero it is used as is, and no activation call
     * is made.
     */
    final int resultCode;
    final PluralFormatter formatter;

    PromoActivationTask(final PromoUtil activator,
                        final PromoManager.PromoInfo offer,
                        final int resultCode,
                        final PluralFormatter formatter) {
        this.activator = activator;
        this.offer = offer;
        this.resultCode = resultCode;
        this.formatter = formatter;
    }

    @Override
    public void run() {
        // Taken on the background thread and later used to record promo timestamps, while the UI
        // code reads the global app context separately.
        final Context appContext = activator.activity.getApplicationContext();
        int result = 0;
        if (!offer.isEmailPromo()) {
            result = resultCode;
            if (result == 0) {
                // The resulting code reaches the UI Runnable through the final copy below, since
                // an anonymous class can capture only effectively final locals.
                result = activator.promoManager.activate(offer);
            }
        }
        final int activationCode = result;
        activator.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Context ctx = Evernote.getAppContext();
                int activation = activationCode;
                try {
                    // The activity-state guard and the surrounding catch mean that a missing or
                    // already closed dialog never stops the rest of this Runnable.
                    if (activator.activity != null && !activator.activity.isDestroyed() && !activator.activity.isFinishing()) {
                        activator.activity.removeDialog(828);
                    }
                } catch (Exception e) {
                    // ignored
                }
                // Email promos skip activation entirely. They are marked used, their timestamp is
                // recorded, and activation is reported done with the current account's info.
                if (offer.isEmailPromo()) {
                    PromoUtil.log.debug("email flow, no need to activate, just hide dialogs", null);
                    offer.markUsed();
                    activator.promoManager.clearApplicablePromos();
                    PromoPrefs.recordTimestamp(Evernote.getAppContext(),
                            PromoPrefs.promoKey(offer.getKey()));
                    activator.activity.activationDone(AppServices.accountManager().getAccount().getAccountInfo());
                    return;
                }

                // Zero means there is no outcome to show, so nothing is tracked or recorded,
                // although dialog 828 has already been removed.
                if (activation == 0) {
                    return;
                }
                // For point offers, the plural string gets its N placeholder filled with the point
                // count, so 500 points puts 500 in place of N. The failure branches below
                // overwrite pendingPromoKey, so this text survives only on success or on codes
                // that match no case.
                if (offer.hasPoints()) {
                    activator.pendingPromoKey = formatter.format(R.string.plural_promo_success_points, "N", Integer.toString(offer.points));
                    activator.pendingPromoName = ctx.getString(R.string.redeemed_points);
                }
                switch (ActivationResult.fromCode(activation)) {
                    case SUCCESS:
                        Tracker2.trackEvent("promotion", "partnership_offer", "activate_success", 0L);
                        PromoUtil.trackUpgradeClick(offer, "started_promotion", true);
                        offer.markUsed();
                        activator.promoManager.clearApplicablePromos();

                        // Point offers post a notification built from the pending name and text,
                        // and other offers set PromoUtil.enabled instead.
                        if (offer.hasPoints()) {
                            NotificationUtil.INSTANCE.postNotification(ctx, activator.activity.getAccount(),
                                    1, new ENNotificationsBuilder(ctx)
                                            .setContentTitle(activator.pendingPromoName)
                                            .setContentText(activator.pendingPromoKey).build());
                        } else {
                            PromoUtil.enabled = true;
                        }
                        PromoPrefs.recordTimestamp(appContext, PromoPrefs.promoKey(offer.getKey()));

                        int crashCount = Evernote.svgCrashCount;
                        SyncService.startSync(Evernote.getAppContext(), new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "promo activated");

                        activator.activity.activationDone(AppServices.accountManager().getAccount().getAccountInfo());
                        break;
                    // A network failure only records the retry event and message. Unlike the other
                    // failure results, the offer is not marked used and no timestamp is stored.
                    case IOERROR:
                        Tracker2.trackEvent("promotion", "partnership_offer", "Retry", 1L);
                        activator.pendingPromoKey = ctx.getString(R.string.network_is_unreachable);
                        break;
                    default:
                        // Decodes the code again to choose a failure message by result and by
                        // isPlus. Codes with no match keep any text set earlier.
                        switch (ActivationResult.fromCode(activation)) {
                            case INELIGIBLE:
                                Tracker2.trackEvent("promotion", "partnership_offer", "Ineligible", 1L);
                                activator.pendingPromoKey = ctx.getString(offer.isPlus()
                                        ? R.string.promo_failed_ineligible_plus : R.string.promo_failed_ineligible_premium);
                                break;
                            case INUSE:
                                Tracker2.trackEvent("promotion", "partnership_offer", "InUse", 1L);
                                activator.pendingPromoKey = ctx.getString(offer.isPlus()
                                        ? R.string.promo_fail_inuse_plus : R.string.promo_fail_inuse_premium);
                                break;
                            case REQERROR:
                                Tracker2.trackEvent("promotion", "partnership_offer", "Error", 1L);
                                activator.pendingPromoKey = ctx.getString(offer.isPlus()
                                        ? R.string.promo_error_plus : R.string.promo_error_premium);
                                break;
                            default:
                                break;
                        }
                        PromoPrefs.recordTimestamp(appContext, PromoPrefs.promoKey(offer.getKey()));
                        offer.markUsed();
                        activator.promoManager.clearApplicablePromos();
                        break;
                }
                // Code 1 skips the result dialog, and every other nonzero code shows dialog 827,
                // provided the activity is still alive.
                if (activation != 1 && activator.activity != null && !activator.activity.isDestroyed() && !activator.activity.isFinishing()) {
                    PromoEducationActivity act = activator.activity;
                    if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                        act.showDialog(827);
                    }
                }
            }
        });
    }
}
