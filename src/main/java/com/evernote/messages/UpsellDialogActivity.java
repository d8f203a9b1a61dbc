/*
 * Decides whether to show a quota or search upsell, then draws it as a dialog. The static show
 * methods check the shared sIsShowingDialog flag and a cooldown, then run the eligibility checks.
 * If those pass, they record the show, set the flag and hand the card to MessageManager. The
 * producer classes answer that manager by starting this activity with EXTRA_DIALOG naming the
 * card. onCreate re-checks eligibility, picks the target tier, artwork, text and tracking context,
 * and wires the buttons. Every close path goes through dismissUpsell, which clears the flag so a
 * later upsell can show.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.account.ServiceLevel;
import logging.Logger2;
import app.paywall.PayWallDiscountHelper;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker2;
import com.evernote.messages.MessageCard2.CardId;
import com.evernote.messages.MessageCard2.CardState;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.TextStyleSpan;
import com.evernote.util.ActivityUtil;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

/**
 * A dialog to display an upsell.
 */
public class UpsellDialogActivity extends MaterialLargeDialogActivity {
    protected static final Logger2 LOGGER = Logger2.getLogger(UpsellDialogActivity.class);
    /**
     * Verbose debug lines are written only in non-public builds.
     */
    private static final boolean debugLogging = !Evernote.isPublicBuild();

    /**
     * Process-wide guard, set when an upsell is handed to MessageManager and cleared by
     * dismissUpsell; while it is true, both show methods refuse to show another upsell.
     */
    private static boolean sIsShowingDialog = false;

    /**
     * Context string sent with the saw, accepted and dismissed events; it is set in onCreate and
     * replaced by the discount promotion code when one is configured.
     */
    protected String trackingContext;
    /**
     * User id as text, passed as the first argument to every tracking call made by this dialog; it
     * is set in onCreate before any event fires.
     */
    protected String userId;
    /**
     * Card this instance is showing; it stays null when onCreate finishes early.
     */
    private CardId upsellType;

    /**
     * Quota eligibility needs three things: the QUOTA_UPSELL card is not DISMISSED, the account is
     * not promotion-eligible, and the account holds at least 10 notes; for example 9 notes fails
     * and exactly 10 passes.
     */
    protected static boolean canShowQuotaUpsell(@NonNull AccountInfo2 accountInfo) {
        CardState state = MessageManager.getInstance().getCardState(CardId.QUOTA_UPSELL);
        boolean dialogStateOkay = state != CardState.DISMISSED;
        boolean isUserEligibleForPromotion = accountInfo.isPromotionEligible();
        boolean hasOver10Notes = accountInfo.getNoteCount() >= 10;

        if (debugLogging) {
            LOGGER.debug("showQuotaUpsell - dialogStateOkay = " + dialogStateOkay + "; " +
                    "isUserEligibleForPromotion = " + isUserEligibleForPromotion + "; hasOver10Notes = " + hasOver10Notes, null);
        }

        // Show only if the card wasn't dismissed, the user isn't eligible for a promotion and has at least 10 notes
        return (dialogStateOkay && !isUserEligibleForPromotion && hasOver10Notes);
    }

    /**
     * Tries to queue the quota upsell through MessageManager. A null account, a dialog already
     * showing, an unelapsed session cooldown or failed eligibility each stop it, and the method
     * returns false on every path, including after the card is handed off.
     */
    public static boolean showQuotaUpsellDialog(Context context, Account account, MessageCardPolicy.MessageTrigger trigger) {
        if (account == null) {
            if (Global2.features().isDebugLoggingEnabled()) {
                LOGGER.debug("showQuotaUpsellDialog - account info is null", null);
            }
            return false;
        }
        boolean actuallyShowTheDialog = true;

        if (sIsShowingDialog) {
            actuallyShowTheDialog = false;
            if (debugLogging) {
                LOGGER.debug("okayToShowUpsell - sIsShowingDialog is true; returning false", null);
            }
        } else {
            // The cooldown is checked only when no dialog is showing; it reads the session count
            // stored under the same key that is written below when the upsell is shown.
            actuallyShowTheDialog &= ActivityUtil.hasUpsellCooldownElapsed(account, "SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL");
        }

        if (!actuallyShowTheDialog) {
            if (Global2.features().isDebugLoggingEnabled()) {
                LOGGER.debug("showQuotaUpsellDialog - okayToShowQuotaUpsell returned false; aborting", null);
            }
            return false;
        }

        MessageManager messager = MessageManager.getInstance();
        boolean shouldShowQuotaUpsell = canShowQuotaUpsell(account.getAccountInfo());
        if (shouldShowQuotaUpsell) {
            // Stores the current global session count so the next cooldown check measures sessions
            // since this upsell.
            AppPreferences.writeDefaultLong("SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL", account.getRateLimiter().getGlobalNumSessions());
            CardId cardId = CardId.QUOTA_UPSELL;
            // The flag is set before the hand-off, so a second trigger that arrives before the
            // activity starts is rejected.
            sIsShowingDialog = true;
            if (debugLogging) {
                LOGGER.debug("showQuotaUpsellDialog - showing QUOTA_UPSELL dialog", null);
            }
            messager.showCardDialog(context, account, cardId, trigger);
            return false;
        }

        if (debugLogging) {
            LOGGER.debug("showQuotaUpsellDialog - showQuotaUpsell() returned false; not showing upsell", null);
        }
        return false;
    }

    /**
     * Search eligibility needs the SEARCH_UPSELL card not DISMISSED and a non-premium account;
     * unlike the quota rule, note count and promotion eligibility play no part.
     */
    protected static boolean canShowSearchUpsell(@NonNull AccountInfo2 accountInfo) {
        CardState state = MessageManager.getInstance().getCardState(CardId.SEARCH_UPSELL);
        boolean dialogStateOkay = state != CardState.DISMISSED;
        boolean isUserEligibleForPromotion = !accountInfo.isPremium();

        if (debugLogging) {
            LOGGER.debug("showSearchUpsell - dialogStateOkay = " + dialogStateOkay + "; " +
                    "isUserEligibleForPromotion = " + isUserEligibleForPromotion, null);
        }

        return (dialogStateOkay && isUserEligibleForPromotion);
    }

    /**
     * Same gating shape as the quota version, but it also requires the searchUpsellDialogEnabled
     * preference and uses the global cooldown instead of the session-count cooldown; it returns
     * false on every path.
     */
    public static boolean showSearchUpsellDialog(Context context, Account account, MessageCardPolicy.MessageTrigger trigger) {
        if (account == null) {
            if (Global2.features().isDebugLoggingEnabled()) {
                LOGGER.debug("showSearchUpsellDialog - account info is null", null);
            }
            return false;
        }

        boolean startActivityWithIntent = true;
        // This check comes before the showing flag, so a disabled preference returns without any
        // debug logging.
        if (!PreferenceRegistry.searchUpsellDialogEnabled.getValue()) {
            return false;
        }

        if (sIsShowingDialog) {
            startActivityWithIntent = false;
            if (debugLogging) {
                LOGGER.debug("showSearchUpsellDialog - sIsShowingDialog is true; returning false", null);
            }
        } else if (!ActivityUtil.hasGlobalCooldownElapsed()) {
            startActivityWithIntent = false;
            if (debugLogging) {
                LOGGER.debug("showSearchUpsellDialog - hasn't elapsed global cool down yet, return false", null);
            }
        }

        if (!startActivityWithIntent) {
            return false;
        }

        MessageManager messager = MessageManager.getInstance();
        boolean shouldShowSearchUpsell = canShowSearchUpsell(account.getAccountInfo());
        if (shouldShowSearchUpsell) {
            CardId cardId = CardId.SEARCH_UPSELL;
            // The flag and the global cooldown timestamp are both written before the dialog is
            // requested, so the next trigger sees the cooldown starting now.
            sIsShowingDialog = true;
            if (debugLogging) {
                LOGGER.debug("showSearchUpsellDialog - showing SEARCH_UPSELL dialog", null);
            }
            // save global cool down time
            PreferenceRegistry.docSearchGlobalCoolDownTime.setToCurrentTime();
            messager.showCardDialog(context, account, cardId, trigger);
            return false;
        }

        if (debugLogging) {
            LOGGER.debug("showSearchUpsellDialog - showSearchUpsell() returned false; not showing upsell", null);
        }
        return false;
    }

    /**
     * Synchronized accessors for the shared showing flag.
     */
    public static synchronized boolean getShowingDialog() {
        return sIsShowingDialog;
    }

    public static synchronized void setShowingDialog(boolean isShowing) {
        sIsShowingDialog = isShowing;
    }

    /**
     * Reports which upsell card this dialog showed, or null if onCreate finished before choosing
     * one.
     */
    @Override
    public CardId getResult() {
        return this.upsellType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String dialogSelect = null;

        if(getIntent() != null) {
            dialogSelect = getIntent().getStringExtra("EXTRA_DIALOG");
            LOGGER.debug("onCreate with intent EXTRA_DIALOG: " + dialogSelect, null);
        }
        // The extra must name a card, and the account must still pass that card's eligibility
        // check at launch. Otherwise the flag is cleared without tracking a dismissal and the
        // activity finishes. For example, QUOTA_UPSELL for an account with 12 notes, no promotion
        // eligibility and an undismissed card proceeds as a quota upsell.
        if (CardId.SEARCH_UPSELL.name().equals(dialogSelect) && canShowSearchUpsell(getAccount().getAccountInfo())) {
            this.upsellType = CardId.SEARCH_UPSELL;
        } else if (!CardId.QUOTA_UPSELL.name().equals(dialogSelect) || !canShowQuotaUpsell(getAccount().getAccountInfo())) {
            // Finish if the requested dialog is unknown or the user is no longer eligible for it
            LOGGER.warn("Not eligible for upsell, should not show dialog, finish activity.", null);
            dismissUpsell(false);
            finish();
            return;
        } else {
            this.upsellType = CardId.QUOTA_UPSELL;
        }

        final boolean isSearch = this.upsellType == CardId.SEARCH_UPSELL;

        AccountInfo2 accountInfo = getAccount().getAccountInfo();
        // Search always targets PREMIUM. Quota targets PREMIUM when the user is already PLUS or
        // has used more than 25 percent of the upload quota, and PLUS otherwise; so a non-PLUS
        // user at 30 percent gets PREMIUM, and at exactly 25 percent gets PLUS.
        final ServiceLevel willBeGoingFor = isSearch ? ServiceLevel.PREMIUM :
                accountInfo.getServiceLevel() == ServiceLevel.PLUS || NetworkUtils.getUpsellInfo(accountInfo).getPercentUsed() > 25
                        ? ServiceLevel.PREMIUM : ServiceLevel.PLUS;

        // A PREMIUM target gets the green cover; a PLUS target gets the plus dialog background.
        final int bgColorResId = willBeGoingFor == ServiceLevel.PREMIUM
                ? R.color.v6_green : R.color.upsell_plus_dialog_bg;

        int titleResId;
        int messageResId;
        int illustrationId;
        // Defaults to the premium highlight; only the quota branch that targets PLUS overrides it.
        int messageHighlightResId = R.string.upsell_dialog_message_hightlight_premium;
        String discountText;
        String discountPromotionCode;

        userId = String.valueOf(getAccount().getAccountInfo().getUserId());

        if (isSearch) {
            illustrationId = R.raw.search_docs;
            titleResId = R.string.search_upsell_dialog_title;
            messageResId = R.string.search_upsell_dialog_text;
            trackingContext = "ctxt_docsearch_dialog_attach";
            discountText = PayWallDiscountHelper.INSTANCE.getDiscountText("paywall_discount_doc_search");
            discountPromotionCode = PayWallDiscountHelper.INSTANCE.getDiscountPromotionCode("paywall_discount_doc_search");
        } else {
            titleResId = R.string.quota_upsell_dialog_title;
            if (willBeGoingFor == ServiceLevel.PREMIUM) {
                illustrationId = R.raw.upsell_quota_premium;
                messageResId = R.string.quota_upsell_premium_dialog_text;
                trackingContext = "ctxt_nearquota_dialog_attach_premium";
            } else {
                illustrationId = R.raw.upsell_quota_plus;
                messageHighlightResId = R.string.upsell_dialog_message_hightlight_plus;
                trackingContext = "ctxt_nearquota_dialog_attach_plus";
                messageResId = R.string.quota_upsell_plus_dialog_text;
            }
            discountText = PayWallDiscountHelper.INSTANCE.getDiscountText("paywall_discount_quota");
            discountPromotionCode = PayWallDiscountHelper.INSTANCE.getDiscountPromotionCode("paywall_discount_quota");
        }
        // The positive button shows the discount text when one is configured, and otherwise the
        // plain upgrade label.
        String promotionCode = TextUtils.isEmpty(discountText) ? getString(R.string.upgrade) : discountText;
        // A configured promotion code replaces the tracking context, so every later event and the
        // tier intent carry the code instead.
        trackingContext = TextUtils.isEmpty(discountPromotionCode) ? trackingContext : discountPromotionCode;
        setCoverColor(getResources().getColor(bgColorResId));
        setCoverResource(illustrationId);
        // Resizes the cover image to the fixed upsell icon dimensions and removes its top and
        // bottom margins.
        final ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) this.coverImage.getLayoutParams();
        layoutParams2.width = (int)getResources().getDimension(R.dimen.upsell_icon_width);
        layoutParams2.height = (int)getResources().getDimension(R.dimen.upsell_icon_height);
        layoutParams2.topMargin = 0;
        layoutParams2.bottomMargin = 0;
        this.coverImage.setLayoutParams(layoutParams2);

        final TextView tv = this.setTitleRes(titleResId);
        tv.setTypeface(EvernoteFont.ROBOTO_REGULAR.getTypeface(this));
        tv.setTextAppearance(this, R.style.upsell_dialog_title);

        // The message string takes the target tier's upload limit text as its format argument; the
        // highlight resource and the regular and bold spans go to setFormattedMessage for styling.
        setFormattedMessage(getString(messageResId, AppPreferences.AccountLimitsCache.getUploadLimitText(willBeGoingFor)), messageHighlightResId,
                new TextStyleSpan(this, R.style.upsell_dialog_message),
                new TextStyleSpan(this, R.style.upsell_dialog_message_bold))
                .setTypeface(EvernoteFont.ROBOTO_REGULAR.getTypeface(this));

        // Sent once per onCreate that reaches this point; the early-finish path returns before it.
        Tracker2.trackEvent(userId, "saw_upsell", trackingContext);

        // Not now goes through this class's dismissWithResult override, which also tracks a
        // dismissal.
        setNegativeButtonRes(R.string.card_not_now, new View.OnClickListener() {
            public void onClick(View view) {
                dismissWithResult();
            }
        });

        setPositiveButton(promotionCode, new View.OnClickListener() {
            public void onClick(View view) {
                Tracker2.trackEvent(userId, "accepted_upsell", trackingContext);

                // The tier screen opens on the target tier with the tracking context, and
                // highlights SEARCH or QUOTA_LEVEL depending on which upsell triggered it.
                String highlightExtra = isSearch ? "SEARCH" : "QUOTA_LEVEL";
                Intent tier = TierCarouselActivity.createTaskIntent(getAccount(), UpsellDialogActivity.this, true,
                        willBeGoingFor, trackingContext);

                // Highlight the feature that triggered the upsell
                TierCarouselActivity.addHighlightedFeatureToIntent(tier, highlightExtra);
                startActivity(tier);
                // Close without tracking the upsell as dismissed
                UpsellDialogActivity.super.dismissWithResult();
                // Clears the showing flag without sending dismissed_upsell, because acceptance was
                // already tracked.
                dismissUpsell(false);
            }
        });
    }

    /**
     * Every ordinary close routes here: the base close runs, then the flag is cleared and a
     * dismissal is tracked.
     */
    @Override
    protected void dismissWithResult() {
        super.dismissWithResult();
        dismissUpsell(true);
    }

    /**
     * Always clears the shared showing flag; the argument only decides whether a dismissed_upsell
     * event is sent.
     */
    protected void dismissUpsell(boolean forceMin) {
        sIsShowingDialog = false;
        if (forceMin) {
            Tracker2.trackEvent(userId, "dismissed_upsell", trackingContext);
        }
    }

    /**
     * MessageManager policy for the quota card: wantToShow reuses the quota eligibility rule, and
     * showDialog starts this activity with EXTRA_DIALOG set to QUOTA_UPSELL and always reports
     * true.
     */
    public static class QuotaUpsellDialogProducer implements MessageCardPolicy {
        @Override
        public void updateStatus(MessageManager messager, Account account, MessageCard2.CardStatus card, Context context) {
        }
        @Override
        public boolean wantToShow(Context context, @NonNull Account account, MessageTrigger trigger) {
            return UpsellDialogActivity.canShowQuotaUpsell(account.getAccountInfo());
        }
        @Override
        public boolean showDialog(Context context, @NonNull Account account, CardId opt) {
            IntentBuilder builder = new IntentBuilder(UpsellDialogActivity.class);
            builder.putString("EXTRA_DIALOG", CardId.QUOTA_UPSELL.name());
            builder.start(context);
            return true;
        }
    }

    /**
     * Same policy shape for the search card, reusing the search eligibility rule and passing
     * SEARCH_UPSELL in EXTRA_DIALOG.
     */
    public static class SearchUpsellDialogProducer implements MessageCardPolicy {
        @Override
        public void updateStatus(MessageManager messager, Account account, MessageCard2.CardStatus card, Context context) {
        }
        @Override
        public boolean wantToShow(Context context, @NonNull Account account, MessageTrigger trigger) {
            return UpsellDialogActivity.canShowSearchUpsell(account.getAccountInfo());
        }
        @Override
        public boolean showDialog(Context context, @NonNull Account account, CardId opt) {
            IntentBuilder builder = new IntentBuilder(UpsellDialogActivity.class);
            builder.putString("EXTRA_DIALOG", CardId.SEARCH_UPSELL.name());
            builder.start(context);
            return true;
        }
    }
}
