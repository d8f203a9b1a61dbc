/*
 * Feature row in a tier listing. bind looks up its child text views and fills the description,
 * icon and optional verbose text from string resource ids held in the feature flag. It shows a new
 * badge for enabled flags, then colors the description by service level through applyTierColors.
 * The icon, verbose and badge views may be absent from a layout and are null-checked, but the
 * description view is assumed present.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.account.ServiceLevel;

import com.evernote.AppPreferences;
import com.evernote.android.font.EvernoteFont;
import com.evernote.tiers.FeatureFlag;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;

public class BaseFeatureListItem extends LinearLayout {

    private TextView descriptionView;

    private TextView iconTextView;

    private TextView verboseDescriptionView;

    private TextView newBadgeView;

    private static final int sidePadding = NetworkUtils.dpToPx(26);

    public BaseFeatureListItem(Context context) {
        super(context);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Colors the description with highlightColor only when the flag matches classId, and with
     * defaultColorState otherwise. The icon, when present, always gets highlightColor and the PUCK
     * typeface. It reads descriptionView, so it must run after bind has looked the views up.
     */
    private void applyTierColors(Context context, FeatureFlag featureFlag, String classId, int defaultColorState, int highlightColor) {

        if (FeatureFlag.matchesFeatureClass(featureFlag, classId)) {
            descriptionView.setTextColor(context.getResources().getColor(highlightColor));
        } else {
            descriptionView.setTextColor(context.getResources().getColor(defaultColorState));
        }
        if (iconTextView != null) {
            this.iconTextView.setTextColor(context.getResources().getColor(highlightColor));
            this.iconTextView.setTypeface(EvernoteFont.PUCK.getTypeface(context));
        }
    }

    public void bind(ServiceLevel level, FeatureFlag featureFlag, String className) {
        this.descriptionView = (TextView) findViewById(R.id.feature_description_text_view);
        this.iconTextView = (TextView) findViewById(R.id.feature_icon_text_view);
        this.verboseDescriptionView = (TextView) findViewById(R.id.feature_verbose_description_text_view);
        this.newBadgeView = (TextView) findViewById(R.id.feature_description_new);

        Context context = getContext();
        // Quota rows format their text resource with the upload limit for the given level; other
        // rows use the resource as plain text.
        if (featureFlag.featureClass.equals("QUOTA_LEVEL")) {
            this.descriptionView.setText(context.getString(featureFlag.version, AppPreferences.AccountLimitsCache.getUploadLimitText(level)));
        } else {
            this.descriptionView.setText(context.getString(featureFlag.version));
        }

        if (iconTextView != null) {
            iconTextView.setText(context.getString(featureFlag.minVersion));
        }
        this.setBackgroundColor(context.getResources().getColor(R.color.yxcommon_day_ffffff));
        // Padding is equal on both sides and zero vertically; sidePadding is computed once, from
        // 26 dp, and shared by all instances.
        setPadding(sidePadding, 0, sidePadding, 0);

        if (this.verboseDescriptionView != null) {
            // maxVersion is treated as a string resource id, and zero or below means there is no
            // verbose text. In that case the view is removed from layout with GONE.
            if (featureFlag.maxVersion > 0) {
                if (featureFlag.featureClass.equals("QUOTA_LEVEL")) {
                    this.verboseDescriptionView.setText(context.getString(featureFlag.maxVersion, AppPreferences.AccountLimitsCache.getNoteSizeMaxText(level)));
                } else {
                    this.verboseDescriptionView.setText(context.getString(featureFlag.maxVersion));
                }
                this.verboseDescriptionView.setTextColor(context.getResources().getColor(R.color.black_54_alpha));
                verboseDescriptionView.setVisibility(View.VISIBLE);
            } else {
                verboseDescriptionView.setVisibility(View.GONE);
            }
        }

        // The else branch hides the badge explicitly, so a view bound again for a disabled flag
        // does not keep an earlier VISIBLE state.
        if ((this.newBadgeView != null) && (featureFlag.enabled)) {
            this.newBadgeView.setVisibility(View.VISIBLE);
        } else if (this.newBadgeView != null) {
            this.newBadgeView.setVisibility(View.GONE);
        }

        // pick the highlight color of the tier
        switch (level) {
            case BASIC: {
                applyTierColors(context, featureFlag, className, R.color.black_87_alpha, R.color.basic_tier_black);
                break;
            }
            case PLUS: {
                applyTierColors(context, featureFlag, className, R.color.black_87_alpha, R.color.plus_tier_blue);
                break;
            }
            case PREMIUM: {
                applyTierColors(context, featureFlag, className, R.color.black_87_alpha, R.color.premium_tier_green);
                break;
            }
            case PRO: {
                applyTierColors(context, featureFlag, className, R.color.black_87_alpha, R.color.pro_tier_ship_gray);
                break;
            }
            // Levels other than the four listed leave the text colors as the view already had
            // them.
            default:
                // nothing to bind
                break;
        }
    }
}
