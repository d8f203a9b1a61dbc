/*
 * Specializes the shared upsell banner for the note-size limit: it takes the base banner, sets the
 * note-size title, body and image, and supplies the tracking key that the base click handler
 * reports. Premium users get a body saying they are already premium; others get the detailed
 * exceeded text with centered lower buttons.
 */
package com.evernote.ui.widget;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.paywall.PayWallDiscountHelper;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.oldEverTask.R;

public class NoteSizeBanner<T extends BetterFragmentActivity> extends UpsellBanner<T> {

    public NoteSizeBanner(T activity, EvernoteFragment fragment, ViewGroup container, boolean forcePremium) {
        super(activity, fragment, container, forcePremium);
    }

    @Nullable
    @Override
    public EvernoteBanner createBanner() {
        EvernoteBanner banner = super.createBanner();
        // Null means the base class found the fragment detached or its state missing, so nothing
        // is customized.
        if (banner == null) {
            return null;
        }
        final Resources resources = activity.getResources();
        banner.setTitle(resources.getString(R.string.note_size_reached_title_upsell));

        if (premium) {
            banner.setDescription(resources.getString(R.string.note_size_reached_body_already_premium));
        } else {
            banner.setDescription(resources.getString(R.string.note_size_exceeded_detailed));
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        }

        banner.setImage(R.drawable.vd_note_over_limit);
        return banner;
    }

    @Override
    protected String getTrackingKey() {
        String trackingKey = PayWallDiscountHelper.INSTANCE.getDiscountPromotionCode("paywall_discount_note_size");

        // A non-empty promotion code wins over the fixed key, so discounted paywalls are tracked
        // under that code.
        if (!TextUtils.isEmpty(trackingKey)) {
            return trackingKey;
        }

        return "ctxt_notesize_banner_exceeded";
    }
}
