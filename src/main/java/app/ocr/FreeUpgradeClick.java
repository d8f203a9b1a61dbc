/*
 * Upgrade action of the Basic and Plus insufficient-quota dialog: picks an offer code, opens the
 * upgrade screen through OcrManager, then tracks the click.
 */
package app.ocr;

import android.text.TextUtils;

import com.evernote.client.tracker.Tracker2;
import com.evernote.util.AppServices;

import app.account.ServiceLevel;

class FreeUpgradeClick implements Runnable {

    final OcrManager ocrManager;

    FreeUpgradeClick(OcrManager ocrManager) {
        this.ocrManager = ocrManager;
    }

    public void run() {
        String status = "ocr_free_quota_insufficient";
        if (AppServices.accountManager().getAccount().getInfo().getServiceLevel() == ServiceLevel.PLUS) {
            status = "ocr_plus_quota_insufficient";
        }
        // A non-empty discount code overrides the plan default. For example, a Plus account with
        // no discount passes ocr_plus_quota_insufficient.
        String discountOffer = OcrManager.fetchDiscountOffer(this.ocrManager);
        if (!TextUtils.isEmpty(discountOffer)) {
            status = discountOffer;
        }
        OcrManager.launchUpgrade(this.ocrManager, status);
        Tracker2.trackEvent("ocr", "click_upgrade_ocr_dialog", "free_plus_ocr_insufficient_quota", null);
    }
}
