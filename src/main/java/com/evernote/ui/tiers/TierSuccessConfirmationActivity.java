/*
 * Shows the welcome screen after a tier change. createIntent packs the service level, internal SKU
 * and offer code into extras, and onCreate reads them back (from saved state when the activity is
 * recreated) before refreshContent draws the level's colors, texts and artwork. refreshContent
 * also compares the confirmed level with the account's current level. On a mismatch, a background
 * SubscriptionRefreshRunnable takes over; otherwise the purchase analytics event is sent, on first
 * creation only. Configuration changes rerun refreshContent without analytics, and
 * onSaveInstanceState writes the same keys that onCreate reads.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.account.ServiceLevel;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.font.EvernoteFont;
import com.evernote.android.permission.PermissionManager;
import com.evernote.billing.BillingUtil;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo3;
import com.evernote.client.tracker.Tracker2;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.AppServices;
import com.evernote.util.SvgBitmapUtil;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

public class TierSuccessConfirmationActivity extends FragmentActivity {

    protected static final logging.Logger2 LOG;
    /**
     * True on non-public builds; it gates only the level-mismatch log.
     */
    private static final boolean debugLogging;
    /**
     * Image bounds in pixels, computed once at class load: 220x220dp in portrait and 350x130dp in
     * landscape.
     */
    private static final int tierImageSize;
    private static final int tierImageHeight;
    private static final int landscapeImageWidth;
    private static final int landscapeImageHeight;
    Account account;
    private String offerCode;
    private String internalSku;
    protected ServiceLevel serviceLevel;
    private View rootView;
    private ImageView tierImageView;
    private TextView welcomeTextView;
    private TextView explanationTextView;
    private Button getStartedButton;
    private boolean isHorizontal;

    static {
        String simpleName = TierSuccessConfirmationActivity.class.getSimpleName();
        LOG = new logging.Logger2(simpleName, null);
        debugLogging = !Evernote.isPublicBuild();
        tierImageSize = NetworkUtils.dpToPx(220.0F);
        tierImageHeight = NetworkUtils.dpToPx(220.0F);
        landscapeImageWidth = NetworkUtils.dpToPx(350.0F);
        landscapeImageHeight = NetworkUtils.dpToPx(130.0F);
    }

    /**
     * The level travels as its int value under EXTRA_SERVICE_LEVEL, and onCreate maps a missing
     * value to Premium. The account goes into the intent through the account manager and is read
     * back the same way in onCreate.
     */
    public static Intent createIntent(Context context, Account account, ServiceLevel serviceLevel, @Nullable String internalSku, String offerCode) {
        Intent intent = new Intent(context, TierSuccessConfirmationActivity.class);
        intent.putExtra("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        intent.putExtra("EXTRA_INTERNAL_SKU", internalSku);
        intent.putExtra("EXTRA_OFFER_CODE", offerCode);
        AppServices.accountManager().putAccountInIntent(intent, account);
        return intent;
    }

    /**
     * isFirstCreate is true only for the call from a fresh onCreate; it decides whether the
     * analytics event may be sent.
     */
    private void refreshContent(boolean isFirstCreate) {
        int i;
        // Landscape picks the horizontal artwork and the wider, shorter image bounds.
        this.isHorizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        logging.Logger2 logger2 = LOG;
        StringBuilder builder = new StringBuilder("refresh - mIsHorizontal = ");
        builder.append(this.isHorizontal);
        logger2.debug(builder.toString(), null);
        // The window color comes from the account info rather than from the level being confirmed,
        // so the two can differ.
        ToolbarUtils.applyWindowColors(this, getResources().getColor(((AccountInfo3) this.account.info()).getTierColorRes()));
        switch (serviceLevel) {
            case BASIC:
                rootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_basic));
                welcomeTextView.setText(getResources().getString(R.string.welcome_to_basic));
                explanationTextView.setText(getResources().getString(R.string.welcome_to_basic_desc));
                i = isHorizontal ? R.raw.tiers_basic_horizontal : R.raw.tiers_basic;
                break;
            case PLUS:
                rootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_plus));
                welcomeTextView.setText(getResources().getString(R.string.welcome_to_plus));
                explanationTextView.setText(getResources().getString(R.string.welcome_to_plus_desc, AppPreferences.AccountLimitsCache.getUploadLimitText(ServiceLevel.PLUS)));
                i = isHorizontal ? R.raw.tiers_plus_horizontal : R.raw.tiers_plus;
                break;
            case PREMIUM:
                rootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_premium));
                welcomeTextView.setText(getResources().getString(R.string.welcome_to_premium));
                explanationTextView.setText(getResources().getString(R.string.welcome_to_premium_desc));
                i = isHorizontal ? R.raw.tiers_premium_horizontal : R.raw.tiers_premium;
                break;
            // Any other level leaves the layout's background and texts in place and passes -1 as
            // the image resource.
            default:
                i = -1;
                break;
        }
        SvgBitmapUtil.setSvgImage(
                tierImageView, i,
                isHorizontal ? landscapeImageWidth : tierImageSize,
                isHorizontal ? landscapeImageHeight : tierImageHeight,
                this);
        // Each refresh installs a new listener, replacing the previous one.
        getStartedButton.setOnClickListener(new GetStartedClickListener(this));

        ServiceLevel serviceLevelOfConfirmation = serviceLevel;
        ServiceLevel userCurrentLevel = account.info().getServiceLevel();

        // Example: confirming PREMIUM while the account still reports PLUS starts the refresh
        // thread and hands it isFirstCreate. When the levels match, analytics are sent here
        // instead.
        if (!userCurrentLevel.equals(serviceLevelOfConfirmation)) {
            if (debugLogging) {
                LOG.debug("refreshSubscriptionInfo - mistach -> serviceLevelOfConfirmation = " + serviceLevelOfConfirmation + " != userCurrentLevel = " + userCurrentLevel, null);
            }
            new Thread(new SubscriptionRefreshRunnable(this, serviceLevelOfConfirmation, userCurrentLevel, isFirstCreate)).start();
        } else {
            LOG.debug("refreshSubscriptionInfo - everything looks good with service levels!", null);
            if (isFirstCreate) {
                sendConfirmationAnalytics();
            }
        }
    }

    protected void sendConfirmationAnalytics() {
        // BillingUtil chooses the event from the internal SKU, which is null when the screen is
        // opened for Basic, and the offer code is sent with it.
        Tracker2.trackEvent(Tracker2.getTracker(account.info()), BillingUtil.getAnalyticsEventForInternalSku(this.internalSku), offerCode, null);
    }

    @Override
    public void onBackPressed() {
        // 34216 is the result code the launching fragment receives when the user backs out.
        setResult(34216);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        LOG.debug("onConfigurationChanged - called", null);
        refreshContent(false);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Bundle state;
        super.onCreate(bundle);
        setContentView(R.layout.tier_success_confirmation_activity);
        rootView = findViewById(R.id.tier_success_confirmation_root_view);
        tierImageView = (ImageView) findViewById(R.id.tier_image_view);
        welcomeTextView = (TextView) findViewById(R.id.welcome_to_tier_text_view);
        explanationTextView = (TextView) findViewById(R.id.tier_explanation_text_view);
        getStartedButton = (Button) findViewById(R.id.get_started_button);
        // The account always comes from the launching intent, even on recreation; only the other
        // values come from the saved bundle.
        account = AppServices.accountManager().getAccountFromIntent(getIntent());
        // Saved state takes precedence over the intent extras, so values written by
        // onSaveInstanceState survive recreation.
        if (bundle != null) {
            state = bundle;
        } else {
            state = getIntent().getExtras();
        }
        offerCode = state.getString("EXTRA_OFFER_CODE");
        internalSku = state.getString("EXTRA_INTERNAL_SKU");
        // -1 marks a missing level, which falls back to Premium.
        int value = state.getInt("EXTRA_SERVICE_LEVEL", -1);
        if (value != -1) {
            serviceLevel = ServiceLevel.findByValue(value);
        } else {
            LOG.error("onCreate - service level is not defined; defaulting to Premium", null);
            serviceLevel = ServiceLevel.PREMIUM;
        }
        // A null bundle means a fresh start, which is the only case treated as first creation.
        refreshContent(bundle == null);
        ViewUtils.setDefaultRoundedBackground(getStartedButton, getResources().getColor(R.color.yxcommon_day_ffffff));
        // Page views are tracked only on a fresh start, so recreation does not count the view
        // twice.
        if (bundle == null) {
            switch (serviceLevel) {
                case BASIC:
                    Tracker2.trackPageView("/confirmation/basic");
                    break;
                case PLUS:
                    Tracker2.trackPageView("/confirmation/plus");
                    break;
                case PREMIUM:
                    Tracker2.trackPageView("/confirmation/premium");
                    break;
            }
        }
        getStartedButton.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(this));
        // Runs on every onCreate, including recreation from saved state.
        GnomeEngine.getInstance().setDidUpgrade(true);
    }

    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] strArr, @NonNull int[] iArr) {
        // Forwards the result to PermissionManager before the framework's own handling.
        PermissionManager.get().onRequestPermissionsResult(this, i, strArr, iArr);
        super.onRequestPermissionsResult(i, strArr, iArr);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The level is written only when it is set; a missing key reads back as -1 and becomes
        // Premium.
        if (serviceLevel != null) {
            bundle.putInt("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        }
        bundle.putString("EXTRA_OFFER_CODE", offerCode);
        bundle.putString("EXTRA_INTERNAL_SKU", internalSku);
    }
}
