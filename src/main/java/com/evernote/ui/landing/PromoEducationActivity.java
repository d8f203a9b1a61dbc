/*
 * Shows a partner promotion (points, or Plus or Premium months) with its tier's features, and
 * drives its activation. init resolves the promo from the intent's promo_prefix, falling back to a
 * test promo or the first unused promo. It also fills texts, tier colors and the feature list, and
 * wires the two buttons. startActivation completes test promos after a delay, opens
 * PromoWebActivity for a non-empty promoName, or asks PromoUtil to check the promo.
 * onActivityResult forwards the web response, and activationDone marks the promo, refreshes the
 * account in the background and switches the screen to its done state. Across a configuration
 * change, the activity keeps promoHelper and activating through the retained instance and keeps
 * promoActivated through the saved state.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.account.ServiceLevel;
import logging.Logger2;
import enums.ActivationResult;
import component.ComponentLocator;

import com.evernote.Evernote;
import com.evernote.android.font.EvernoteFont;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.help.PromoWebActivity;
import com.evernote.messages.MessageCard2;
import com.evernote.messages.MessageManager;
import com.evernote.tiers.FeatureCatalog;
import com.evernote.tiers.FeatureFlag;
import com.evernote.ui.BetterActivity;
import com.evernote.ui.tiers.BaseFeatureListItem;
import com.evernote.util.PromoManager;
import com.evernote.util.PromoUtil;
import com.evernote.util.ThreadHelper;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.obnevio.oldEverTask.R;

import java.util.List;

public class PromoEducationActivity extends BetterActivity {

    protected static final Logger2 logger = new Logger2(PromoEducationActivity.class.getSimpleName(),null);

    /**
     * Carried over from the retained previous instance on a configuration change and rebound to
     * this activity with setActivity.
     */
    protected PromoUtil promoHelper;

    /**
     * Set in onDestroy; onActivityResult and the retry button check it so that no activation work
     * starts on a destroyed activity.
     */
    protected boolean destroyed;

    protected PromoManager.PromoInfo promo = null;
    private PromoManager promoManager = null;
    private boolean isPlusTier;
    /**
     * Saved in the instance state; when it is restored as true, init redraws the done state, and
     * onStop finishes the activity.
     */
    private boolean promoActivated = false;
    /**
     * Guards startActivation against repeated starts; activationDone, a failed web result and the
     * retry button clear it.
     */
    private boolean activating = false;

    private TextView titleView;
    private TextView descView;
    private LinearLayout benefitsList;
    private TextView activateButton;
    private TextView remindLaterButton;
    private View baseLayout;
    private View featureListSeparator;
    private View headerSeparator;
    private View allSetView;


    /**
     * Resolved in onCreate before init runs, because init formats the description with it.
     */
    private PluralFormatter pluralsHelper;

    /**
     * Throws when no promo can be resolved; onCreate catches any exception from here, shows an
     * error toast and finishes.
     */
    private void init(Bundle savedInstanceState) throws Exception {
        //See if we are recovering from a configuration change
        PromoEducationActivity previousInstance = (PromoEducationActivity) getLastCustomNonConfigurationInstance();
        if (previousInstance != null) {
            promoHelper = previousInstance.promoHelper;
            activating = previousInstance.activating;
            if (promoHelper != null) {
                promoHelper.setActivity(this);
            }
        } else {
            promoHelper = new PromoUtil();
        }

        promoManager = PromoManager.getInstance(getApplicationContext());

        Intent intent = getIntent();

        String promoPrefix = intent.getStringExtra("promo_prefix");
        promo = promoManager.findPromoByKey(promoPrefix);

        if (promo == null) {
            // A test service level is honoured only in non-public builds and defaults to the PLUS
            // value when the extra holds no int.
            if (intent.hasExtra("TEST_SERVICE_LEVEL_EXTRA") && !Evernote.isPublicBuild()) {
                int level = intent.getIntExtra("TEST_SERVICE_LEVEL_EXTRA", ServiceLevel.PLUS.getValue());
                promo = PromoManager.getInstance(this).createTestPromo(ServiceLevel.findByValue(level));
            } else {
                promo = PromoManager.getInstance(this).getUnusedPromos(getAccount()).get(0);
            }
        }

        // Catches a null from any of the three lookups.
        if (promo == null) {
            logger.error("init - mPromo is null; finishing activity", null);
            throw new Exception("mPromo is null");
        }
        isPlusTier = promo.isPlus();

        titleView = (TextView) findViewById(R.id.offer_title);
        descView = (TextView) findViewById(R.id.offer_desc);
        activateButton = (TextView) findViewById(R.id.activate_button);
        remindLaterButton = (TextView) findViewById(R.id.remind_later_button);
        baseLayout = findViewById(R.id.base_layout);
        featureListSeparator = findViewById(R.id.feature_list_action_view_separator);
        headerSeparator = findViewById(R.id.header_feature_list_separator);
        allSetView = findViewById(R.id.all_set);
        benefitsList = (LinearLayout)findViewById(R.id.list_of_benefits_view);

        // Points promos format N and PARTNER, so a 500-point offer fills N with "500", and the
        // button reads get_points.
        if (promo.hasPoints()) {
            titleView.setText(getString(R.string.offer_education_title_points));
            descView.setText(pluralsHelper.format(R.string.plural_offer_education_desc_points,
                    "N", Integer.toString(promo.getPoints()),
                    "PARTNER", String.valueOf(promo.promoName))
            );
            activateButton.setText(getString(R.string.get_points));
        } else {

            boolean isPlusLevel = promo.isPlus();
            int titleId = isPlusLevel ? R.string.offer_education_title_plus : R.string.offer_education_title_premium;
            titleView.setText(titleId);

            String descString;
            if (promo.isEmailPromo()) {
                descString = getString(R.string.plural_offer_education_desc_email);
            } else {
                descString = getString(R.string.plural_offer_education_desc_premium);
            }
            // N is the number of premium months, SUBSCRIPTION is "0" for Plus and "1" for Premium,
            // and PARTNER is the promo name; a 3-month Premium offer passes N="3" and
            // SUBSCRIPTION="1".
            descView.setText(pluralsHelper.format(descString,
                    new String[]{"N", Integer.toString(promo.getPremiumMonths()),
                            "SUBSCRIPTION", isPlusLevel ? "0" : "1", "PARTNER", String.valueOf(promo.promoName)}));

            activateButton.setText(getString(promo.isEmailPromo() ? R.string.got_it : R.string.activate));
        }

        // Email promos offer no "remind later", so the only button left is got_it.
        if (promo.isEmailPromo()) {
            remindLaterButton.setVisibility(View.GONE);
        }
        // "Not now" hides the promo, tracks the dismissal and closes the screen.
        remindLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promo.hide();
                Tracker2.trackEvent("promotion", "partnership_offer", "not_now", 0);
                PromoUtil.trackUpgradeClick(promo, "dismissed_promotion", false);
                finish();
            }
        });

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker2.trackEvent("promotion", "partnership_offer", "activate", 0);
                PromoUtil.trackUpgradeClick(promo, "accepted_promotion", false);
                startActivation();
            }
        });

        destroyed = false;

        // Read here, but only acted on at the end of init, once all views are set up.
        if (savedInstanceState != null) {
            promoActivated = savedInstanceState.getBoolean("promo_activated", false);
        }

        // Plus uses blue and Premium green: the normal shade goes on the backgrounds and button
        // text, and the darker shade goes on the header separator.
        int normalId = isPlusTier ? R.color.plus_tier_blue : R.color.premium_tier_green;
        int darkerId = isPlusTier ? R.color.plus_tier_blue_darker : R.color.premium_tier_green_darker;

        baseLayout.setBackgroundResource(normalId);
        featureListSeparator.setBackgroundResource(normalId);
        headerSeparator.setBackgroundResource(darkerId);
        allSetView.setBackgroundResource(normalId);

        activateButton.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(this));
        activateButton.setTextColor(getResources().getColor(normalId));

        remindLaterButton.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(this));
        remindLaterButton.setTextColor(getResources().getColor(normalId));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<FeatureFlag> featureList = isPlusTier ? FeatureCatalog.getPlusFeatures() : FeatureCatalog.getPremiumFeatures();
        // Adds one row per feature flag of the tier; each row is inflated against benefitsList
        // without being attached, then bound and added.
        for (final FeatureFlag item : featureList) {
            BaseFeatureListItem itemView = (BaseFeatureListItem) inflater.inflate(R.layout.tier_feature_new_list_item, benefitsList, false);
            itemView.bind((isPlusTier ? ServiceLevel.PLUS : ServiceLevel.PREMIUM), item, null);
            benefitsList.addView(itemView);
        }

        // A restored activated state goes straight to the done screen, which runs activationDone's
        // marking and refresh again; otherwise a promotion view is tracked.
        if (promoActivated) {
            activationDone(getAccount().getInfo());
        } else {
            PromoUtil.trackUpgradeClick(promo, "saw_promotion", true);
        }
    }

    /**
     * Marks the promo, refreshes user and premium info off the main thread, refreshes messages and
     * clears activating. It then turns the activate button into a fixed-width Done button that
     * finishes the activity and reveals allSetView.
     */
    public void activationDone(@NonNull final AccountInfo2 accountInfo) {
        if (PromoUtil.testBuild) {
            logger.debug("activationDone - called", null);
        }
        PromoUtil.markPromoActivated(promo);

        ThreadHelper.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SyncService.refreshUserAndPremiumInfo(EvernoteService.getSession2(PromoEducationActivity.this, accountInfo.getAccount().getInfo()));
                } catch (Exception e) {
                    // Refresh failures are dropped silently except in test builds, where they are
                    // logged.
                    if (PromoUtil.testBuild) {
                        logger.error("activationDone - exception thrown calling refreshUserAndPremiumInfo: ", e);
                    }
                }
            }
        });

        MessageManager.getInstance().refresh();

        promoActivated = true;
        activating = false;

        remindLaterButton.setVisibility(View.GONE);
        activateButton.setText(R.string.done);

        // The Done button's height matches its parent, and its width comes from the
        // promo_done_button_width dimension.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.promo_done_button_width),
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        params.width = (int) getResources().getDimension(R.dimen.promo_done_button_width);

        activateButton.setLayoutParams(params);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        allSetView.setVisibility(View.VISIBLE);
    }

    protected void startActivation() {
        // A second tap while a real activation is in flight does nothing.
        if (activating) {
            return;
        }

        // Test promos reach activationDone after 1000 ms on mParentHandler without setting
        // activating or contacting anything.
        if (promo.testPromo) {
            mParentHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activationDone(getAccount().getInfo());
                }
            }, 1000);
        } else {
            activating = true;

            // A non-empty promoName opens PromoWebActivity with it as the URL under request code
            // 1; otherwise PromoUtil checks the promo with a result value of 0.
            if (!TextUtils.isEmpty(promo.promoName)) {
                Intent intent = new Intent(this, PromoWebActivity.class);
                intent.putExtra("URL", promo.promoName);
                startActivityForResult(intent, 1);
            } else {
                promoHelper.startPromoCheck(this, promo, 0);
            }
        }
    }

    public boolean wasDestroyed() {
        return destroyed;
    }

    @Override
    public void finish() {
        // Every exit, including remind-later, errors and Done, marks the promo message card
        // complete.
        MessageManager.getInstance().updateCardState(MessageCard2.CardId.PROMO_PAGE, MessageCard2.CardState.COMPLETE);

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful request-code-1 result with URL_RESPONSE on a live activity continues;
        // any other request-code-1 result clears activating so the user can try again.
        if (Activity.RESULT_OK == resultCode
                && 1 == requestCode
                && !isFinishing()
                && !destroyed
                && data.hasExtra("URL_RESPONSE")) {

            int activationResult = data.getIntExtra("URL_RESPONSE", ActivationResult.toIndex(3));
            // The int-enum value at that index: the values run from 1 (ActivationResult.values).
            int mappedResult = activationResult + 1;

            promoHelper.startPromoCheck(this, promo, mappedResult);
        } else if (1 == requestCode) {
            activating = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ComponentLocator componentLocator = ComponentLocator.INSTANCE;
        // The formatter is looked up before super.onCreate and before the layout is set, so init
        // can use it.
        pluralsHelper = componentLocator.find((Context) this, PluralFormatterProvider.class).getFormatter();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.promo_education_layout);

        try {
            init(savedInstanceState);
        } catch (Exception e) {
            logger.error("onCreate - exception thrown in init: ", e);
            ToastUtils.showResourceAtGravity(R.string.error, 0, 0);
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // activation error dialog
            case 827:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                int id1 = R.string.ok;
                // The title and message come from promoHelper's pending name and key fields.
                builder.setTitle(promoHelper.pendingPromoName).setMessage(promoHelper.pendingPromoKey);

                // When the message is the network-unreachable text, a Retry button is added and
                // the negative button becomes Cancel; any other message gets an OK button.
                if (getString(R.string.network_is_unreachable).equals(promoHelper.pendingPromoKey)) {
                    id1 = R.string.cancel;
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry clears the pending key, resets activating so startActivation
                            // is not blocked, and restarts only while the activity is alive.
                            promoHelper.pendingPromoKey = null;
                            if (!isFinishing() && !destroyed) {
                                activating = false;
                                startActivation();
                            }
                        }
                    });
                }

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling clears the key and removes dialog 827, so it is rebuilt with
                        // fresh text next time, then finishes; exceptions here are ignored.
                        promoHelper.pendingPromoKey = null;
                        try {
                            removeDialog(827);
                            PromoEducationActivity.this.finish();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                });

                builder.setNegativeButton(id1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // cancel() fires the cancel listener above, so this button also closes the
                        // activity.
                        dialog.cancel();
                        promoHelper.pendingPromoKey = null;
                    }
                });

                dialog = builder.create();
                break;
            // progress dialog
            case 828:
                // The processing dialog cannot be dismissed by the user.
                ProgressDialog pdialog = new ProgressDialog(this);
                pdialog.setMessage(getString(R.string.processing));
                pdialog.setIndeterminate(true);
                pdialog.setCanceledOnTouchOutside(false);
                pdialog.setCancelable(false);
                dialog = pdialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }


    @Override
    public void onDestroy() {
        // Set before super so checks made during teardown already see the activity as destroyed.
        destroyed = true;
        super.onDestroy();
    }


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // init copies only promoHelper and activating from the retained instance.
        return this; //We'll use this to retrieve the instance in init() after a configuration change
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Colors the window with the tier's darker shade, matching the header separator.
        if (isPlusTier) {
            ToolbarUtils.applyWindowColors(this, getResources().getColor(R.color.plus_tier_blue_darker));
        } else {
            ToolbarUtils.applyWindowColors(this, getResources().getColor(R.color.premium_tier_green_darker));
        }
        // An offer whose promo is already activated shows a toast and closes.
        if (promo != null && PromoUtil.isPromoActivated(promo)) {
            if (PromoUtil.testBuild) {
                logger.warn("onResume - user hit sanity check with already activated promo; finishing activity", null);
            }

            ToastUtils.showShortResource(R.string.promotion_already_activated);
            finish();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("promo_activated", promoActivated);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onStart() {
        super.onStart();
        Tracker2.trackPageView("/partnership");
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Once activated, leaving the screen closes it for good.
        if (promoActivated) {
            if (PromoUtil.testBuild) {
                logger.debug("onStop - mActivated is true so finishing activity", null);
            }
            finish();
        }
    }
}
