/*
 * Upgrade action of the Premium no-quota dialog: opens the upgrade screen with the discount code
 * when there is one, then tracks the click.
 */
package app.ocr;

import android.text.TextUtils;

import com.evernote.client.tracker.Tracker2;

class PremiumNoQuotaUpgrade implements Runnable {

    final OcrManager ocrManager;

    PremiumNoQuotaUpgrade(OcrManager ocrManager) {
        this.ocrManager = ocrManager;
    }

    public void run() {
        String fetchDiscountOffer = OcrManager.fetchDiscountOffer(this.ocrManager);
        // A null or empty code falls back to the fixed Premium offer code.
        if (TextUtils.isEmpty(fetchDiscountOffer)) {
            fetchDiscountOffer = "ocr_premium_no_quota_left";
        }
        OcrManager.launchUpgrade(this.ocrManager, fetchDiscountOffer);
        Tracker2.trackEvent("ocr", "click_upgrade_ocr_dialog", "premium_ocr_no_quota_left", null);
    }
}
