/*
 * Displays a card for one paid tier. prepareForServiceLevel binds the child views and styles them
 * for Plus or Premium with the price and button hidden. After that, showMonthlyPrice or
 * showLearnMore reveals the action area, and setOnPurchaseClickListener wires its click. The other
 * methods use the views bound there, so prepareForServiceLevel must run first.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.ServiceLevel;

import com.evernote.billing.prices.Price;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtils;
import com.obnevio.oldEverTask.R;

public class TierSummaryListItem extends LinearLayout {

    protected static final logging.Logger2 LOG;
    private TextView tierDescriptionTextView;
    private View selectTierView;
    private TextView tierNameTextView;
    private SvgImageView tierImageView;
    private TextView selectTierTextView;
    private TextView tierPriceTextView;

    static {
        String simpleName = TierSummaryListItem.class.getSimpleName();
        LOG = new logging.Logger2(simpleName, null);
    }

    public TierSummaryListItem(Context context) {
        super(context);
    }

    public TierSummaryListItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TierSummaryListItem(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Formats the price per month, then shows it together with the select button and its text. A
     * null context logs a warning and leaves the views as they are.
     */
    public void showMonthlyPrice(Context context, Price monthlyPlusPrice) {
        if (context == null) {
            LOG.warn("addMonthlyPrice - context and/or monthlyPlusPrice is null; aborting!", null);
            return;
        }
        String string = context.getString(R.string.per_month, monthlyPlusPrice.getPriceString());
        tierPriceTextView.setText(string);
        tierPriceTextView.setVisibility(View.VISIBLE);
        selectTierView.setVisibility(View.VISIBLE);
        selectTierTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The views are looked up here rather than at inflation, so calling any other method first
     * finds them null.
     */
    public void prepareForServiceLevel(Context context, ServiceLevel serviceLevel) throws Exception {
        // BASIC is refused with a RuntimeException before any view is touched.
        if (ServiceLevel.BASIC.equals(serviceLevel)) {
            throw new RuntimeException("prepareForServiceLevel does not support " + "ServiceLevel.BASIC");
        }
        tierImageView = (SvgImageView) findViewById(R.id.tier_image_view);
        tierNameTextView = (TextView) findViewById(R.id.tier_name_text_view);
        tierDescriptionTextView = (TextView) findViewById(R.id.tier_description_text_view);
        tierPriceTextView = (TextView) findViewById(R.id.tier_price_text_view);
        selectTierView = findViewById(R.id.select_tier_view);
        selectTierTextView = (TextView) findViewById(R.id.select_tier_text_view);
        int cm_blue;
        Resources resources = context.getResources();
        switch (serviceLevel) {
            case PLUS:
                tierNameTextView.setText(context.getString(R.string.plus));
                tierDescriptionTextView.setText(resources.getString(R.string.plus_description_gnome));
                selectTierTextView.setText(context.getString(R.string.get_plus));
                tierImageView.setRawResourceId(R.raw.il_tier_plus);
                cm_blue = R.color.plus_purchase_button_yearly;
                break;
            // Every level other than PLUS that reaches here, such as PREMIUM, gets the Premium
            // texts, image and color.
            default:
                tierNameTextView.setText(context.getString(R.string.premium));
                tierDescriptionTextView.setText(resources.getString(R.string.premium_description_gnome));
                selectTierTextView.setText(context.getString(R.string.go_premium));
                tierImageView.setRawResourceId(R.raw.il_tier_premium);
                cm_blue = R.color.premium_purchase_button_yearly;
                break;
        }
        // The color chosen above tints the name, the price, the select button and the image
        // background alike.
        tierNameTextView.setTextColor(resources.getColor(cm_blue));
        ViewUtils.setDefaultRoundedBackground(selectTierView, resources.getColor(cm_blue));
        tierPriceTextView.setTextColor(resources.getColor(cm_blue));
        ViewUtils.setBackgroundWithSomeRoundedCorners(tierImageView, resources.getColor(cm_blue), NetworkUtils.dpToPx(3.0F), true, false, false, true);
        // The card itself gets a white background with 3dp corners, matching the image's rounding.
        ViewUtils.setRoundedBackground(this, resources.getColor(R.color.yxcommon_day_ffffff), NetworkUtils.dpToPx(3.0F));
        // The price and button stay hidden until showMonthlyPrice or showLearnMore reveals them.
        tierPriceTextView.setVisibility(View.GONE);
        selectTierView.setVisibility(View.GONE);
        selectTierTextView.setVisibility(View.GONE);
    }

    /**
     * Sets the button text to the learn_more string and hides the price while showing the button.
     */
    public void showLearnMore(Context context) {
        tierPriceTextView.setVisibility(View.GONE);
        selectTierTextView.setText(context.getString(R.string.learn_more));
        selectTierView.setVisibility(View.VISIBLE);
        selectTierTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The listener goes on the select view container rather than on its text view.
     */
    public void setOnPurchaseClickListener(View.OnClickListener onClickListener) {
        selectTierView.setOnClickListener(onClickListener);
    }
}
