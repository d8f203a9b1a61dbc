/*
 * Hosts the newer checkout screen. createFragment reads the service level, offer code, payment
 * method, SKU data and tier data from the launching intent, trims the offer code, and hands those
 * values to a NewPaymentFragment as arguments. initToolbar and the tracking in onCreate branch on
 * serviceLevel, so they depend on createFragment having stored it; otherwise no branch applies.
 * GnomeEngine is told the purchase screen is showing from onStart until onPause. onResume
 * re-checks a pending order, and leaving with back removes incentives using the revokeIncentive
 * and activityCode extras.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.account.ServiceLevel;

import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.TierData;
import com.evernote.util.DrawableTintUtil;
import com.obnevio.oldEverTask.R;

public class NewPaymentActivity extends EvernoteFragmentActivity {
    public static final int DEFAULT_VALUE = 0;
    private ServiceLevel serviceLevel;
    private String paymentOfferCode;
    private String paymentMethod;
    private ServiceLevelSkuData paymentData;
    private TierData tierData;
    protected String activityCode;

    /**
     * Read from the launching intent and used only when the user backs out, to decide which
     * incentives deleteIncentives removes.
     */
    protected boolean revokeIncentive;

    @Override
    public EvernoteFragment createFragment() {
        Intent intent = getIntent();
        serviceLevel = (ServiceLevel) intent.getSerializableExtra("servicelevel");
        String offerCode = intent.getStringExtra("paymentOfferCode");
        if (!TextUtils.isEmpty(offerCode)) {
            // For "abc_2up", indexOf("2up") is 4, so substring(0, 3) gives "abc", which drops the
            // separator before the suffix too. Any other non-empty code becomes "", and a null or
            // empty code is kept as it is.
            if (offerCode.endsWith("2up")) {
                offerCode = offerCode.substring(0, offerCode.indexOf("2up") - 1);
            } else if (offerCode.endsWith("sequential_carousel")) {
                // Same trim for this suffix: "xyz_sequential_carousel" has the suffix at index 4,
                // giving "xyz".
                offerCode = offerCode.substring(0, offerCode.indexOf("sequential_carousel") - 1);
            } else {
                offerCode = "";
            }
        }
        paymentOfferCode = offerCode;

        paymentMethod = intent.getStringExtra("paymentMethod");

        paymentData = intent.getParcelableExtra("paymentData");

        tierData = intent.getParcelableExtra("tierData");

        revokeIncentive = intent.getBooleanExtra("revokeIncentive", false);
        activityCode = intent.getStringExtra("activityCode");

        // The argument keys match the intent extra keys, so the fragment reads the same names the
        // caller set.
        NewPaymentFragment fragment = new NewPaymentFragment();
        Bundle args = new Bundle();
        args.putString("paymentOfferCode", paymentOfferCode);
        args.putSerializable("servicelevel", serviceLevel);
        args.putString("paymentMethod", paymentMethod);
        args.putParcelable("paymentData", paymentData);
        args.putParcelable("tierData", tierData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.payment_toolbar);
        TextView toolBarTitle = findViewById(R.id.payment_toolbar_title);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_green));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each level gets its own toolbar colour and title; any other level, or null, keeps the
        // layout's defaults.
        if (serviceLevel == ServiceLevel.PLUS) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_plus_title_color));
            toolBarTitle.setText(R.string.yx_plus_account_title);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_premium_title_color));
            toolBarTitle.setText(R.string.yx_premium_account_title);
        } else if (serviceLevel == ServiceLevel.PRO) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.pro_tier_ship_gray_alpha));
            toolBarTitle.setTextColor(getResources().getColor(R.color.pro_light_gold));
            toolBarTitle.setText(R.string.yx_pro_account_title);
            // The gold tint is applied to the icon already set on the toolbar, and that icon is
            // then set back so the change shows.
            Drawable drawable = toolbar.getNavigationIcon();
            DrawableTintUtil.tintDrawable(drawable, getResources().getColor(R.color.pro_light_gold), false);
            toolbar.setNavigationIcon(drawable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled result for request 1006 still triggers a query of the order by pay type,
            // so the order state is checked even when that screen was cancelled.
            if (requestCode == 1006) {
                PaymentManager.getInstance(getAccount().getAccountInfo()).queryOrderByPayType();
            }
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Incentives are removed only on the back path, after the activity has started finishing
        // through super.
        NewTierCarouselActivity.deleteIncentives(revokeIncentive, activityCode);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_payment);
        initToolbar();
        // One show event is sent per level; for any other level nothing is tracked.
        if (serviceLevel == ServiceLevel.PLUS) {
            Tracker2.trackEvent("cashier", "show_checkout_plus", "android", null);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            Tracker2.trackEvent("cashier", "show_checkout_premium", "android", null);
        } else if (serviceLevel == ServiceLevel.PRO) {
            Tracker2.trackEvent("cashier", "show_checkout_professional", "android", null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onStart below: the purchase-screen flag is true only while this activity is
        // between onStart and onPause.
        GnomeEngine.getInstance().setOnPurchaseScreen(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when a payment is in progress is the pending order queried again as the screen
        // returns to the foreground.
        if (PaymentManager.getInstance(getAccount().getAccountInfo()).isPaying()) {
            PaymentManager.getInstance(getAccount().getAccountInfo()).queryOrderPending();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GnomeEngine.getInstance().setOnPurchaseScreen(true);
    }
}
