/*
 * Upgrade action of the Premium insufficient-quota dialog: opens the upgrade screen with the
 * discount code when there is one, then tracks the click.
 */
package app.ocr;

import android.text.TextUtils;

import com.evernote.client.tracker.Tracker2;

class PremiumInsufficientUpgrade implements Runnable {

    final OcrManager ocrManager;

    PremiumInsufficientUpgrade(OcrManager ocrManager) {
        this.ocrManager = ocrManager;
    }

    public void run() {
        String fetchDiscountOffer = OcrManager.fetchDiscountOffer(this.ocrManager);
        // A null or empty code falls back to the fixed Premium offer code.
        if (TextUtils.isEmpty(fetchDiscountOffer)) {
            fetchDiscountOffer = "ocr_premium_quota_insufficient";
        }
        OcrManager.launchUpgrade(this.ocrManager, fetchDiscountOffer);
        Tracker2.trackEvent("ocr", "click_upgrade_ocr_dialog", "premium_ocr_insufficient_quota", null);
    }
}
