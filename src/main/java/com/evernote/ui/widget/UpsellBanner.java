/*
 * Builds the shared upgrade banner that subclasses customize. createBanner constructs an
 * EvernoteBanner with a title, close style and one action button, and a single click listener
 * handles both that button and dismissal. Premium users get a learn-more action; others get an
 * upgrade action labeled with discount text when available. Positive clicks open learn-more or the
 * tier carousel with the subclass tracking key. Dismiss clicks hide and empty the container and
 * notify the dismiss listener.
 */
package com.evernote.ui.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.account.ServiceLevel;
import app.paywall.PayWallDiscountHelper;
import app.notebook.NotebookDbUtil;

import com.evernote.Evernote;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.PreferenceStore;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

/**
 * A wrapper around EvernoteBanner that sets common things like that you have to upgrade
 * to upload more stuff.
 * <p/>
 * Makes it easier to show upgrade prompts kinda consistently
 */
public abstract class UpsellBanner<T extends BetterFragmentActivity> {

    protected static final Logger2 log = Logger2.forClass(UpsellBanner.class);
    /**
     * Holds the latest banner from createBanner; the click listener reads its dismissListener, so
     * it must exist before any click arrives.
     */
    protected EvernoteBanner banner;

    protected T activity;
    private EvernoteFragment fragment;
    protected EvernoteBanner.DismissListener dismissListener;
    protected ViewGroup container;
    protected AccountInfo2 user;
    protected boolean premium;

    public UpsellBanner(T activity, EvernoteFragment fragment, ViewGroup container,
            boolean forcePremium) {
        this.activity = activity;
        this.fragment = fragment;
        this.container = container;
        user = fragment.getAccount().info();
        // With new tiers enabled, forcePremium is ignored and premium means premium or higher;
        // otherwise it is isPremium() or forcePremium. For example, with new tiers off, a basic
        // user with forcePremium true counts as premium.
        this.premium = user.isNewTierEnabled() ? user.isPremiumOrHigher() : user.isPremium() || forcePremium;
    }


    @Nullable
    public EvernoteBanner createBanner() {
        // Returning null tells subclasses to skip customization, for example when the fragment is
        // no longer attached.
        if (activity == null || user == null || fragment == null || !fragment.isAttachedToActivity()) {
            return null;
        }

        banner = new EvernoteBanner(container.getContext());
        banner.showTitle();
        banner.applyStyle(0, R.drawable.ic_banner_close);
        // The dismiss button stays hidden while the banner is configured and is shown again just
        // before returning.
        banner.hideDismissButton();
        banner.setOnDismissListener(dismissListener);

        final BannerActions actions = new BannerActions();

        if (premium) {
            banner.setLowerBannerAction(activity.getString(R.string.learn_more), actions.listener);
            banner.setBannerClickListener(actions.listener);
        } else {
            String discountText = "";
            // The instanceof check picks the discount key for each subclass; any other subclass
            // keeps the empty string and gets the plain upgrade label.
            if (this instanceof NoteSizeBanner) {
                discountText = PayWallDiscountHelper.INSTANCE.getDiscountText("paywall_discount_note_size");
            } else if (this instanceof QuotaBanner) {
                discountText = PayWallDiscountHelper.INSTANCE.getDiscountText("paywall_discount_quota");
            }

            if(TextUtils.isEmpty(discountText)) {
                discountText = activity.getString(R.string.upgrade);
            }

            banner.setLowerBannerAction(discountText, actions.listener);
            banner.setBannerClickListener(actions.listener);
        }
        banner.showDismissButton();
        return banner;
    }

    protected abstract String getTrackingKey();

    private class BannerActions {

        /**
         * One listener serves both the banner body and the lower action and dispatches on the
         * clicked view id; ids not listed do nothing.
         */
        protected EvernoteBanner.BannerClickListener listener = new EvernoteBanner.BannerClickListener() {
            @Override
            public void onBannerClick(@NonNull View v) {

                ServiceLevel level = user.getServiceLevel();
                // level is read only for the error log, while targetTier decides whether the
                // carousel can be launched.
                ServiceLevel targetTier = NotebookDbUtil.defaultTier();
                String login = Tracker2.getUserCategory(user);
                switch (v.getId()) {
                    case R.id.lower_positive_text_button:
                        if (premium) {
                            // Learn More for premium users
                            NetworkUtils.openLearnMore(activity);
                        } else {
                            // Upgrade
                            PreferenceStore.putString(Evernote.getAppContext(), "viewQuotaReached", "action.tracker.upgrade_to_premium");
                            Tracker2.trackValueEvent("pro_dialog", "dialog_quota_reached",
                                    "go_pro", 0L);

                            // With no default tier, the upgrade click only logs an error and opens
                            // nothing; getTrackingKey is called again for the accepted event.
                            if (targetTier != null) {
                                final Intent intent = NotebookDbUtil.launchTierCarousel(
                                        user.getAccount(), activity, targetTier, getTrackingKey());
                                TierCarouselActivity.addHighlightedFeatureToIntent(intent, "QUOTA_LEVEL");
                                activity.startActivity(intent);
                                Tracker2.trackEvent(login, "accepted_upsell", getTrackingKey());
                            } else {
                                log.error("Invalid Service Level: " + level, null);
                            }
                        }
                        break;
                    // The dismiss and secondary buttons share one path: hide and empty the
                    // container, notify the listener, then track the dismissal under the subclass
                    // key.
                    case R.id.dismiss:
                    case R.id.lower_secondary_text_button:
                        //hide banner
                        container.setVisibility(View.GONE);
                        container.removeAllViews();
                        if (banner.dismissListener != null) {
                            banner.dismissListener.onDismiss();
                        }

                        Tracker2.trackEvent(login, "dismissed_upsell", getTrackingKey());
                        break;
                }
            }
        };
    }
}
