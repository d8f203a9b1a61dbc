/*
 * Handles the upgrade click on the no-quota dialog: it picks a status string, opens the upgrade
 * flow through OcrManager's static helper with that string, then records the click. A non-empty
 * discount offer replaces the plus or free status.
 */
package app.ocr;

import android.text.TextUtils;

import app.account.ServiceLevel;

import com.evernote.client.tracker.Tracker2;
import com.evernote.util.AppServices;

/**
 * Upgrade button on the free/plus no-quota dialog. Status priority is discount offer, then plus
 * status, then free status.
 */
class FreeNoQuotaUpgrade implements Runnable {

    final OcrManager ocrManager;

    FreeNoQuotaUpgrade(OcrManager ocrManager) {
        this.ocrManager = ocrManager;
    }

    public void run() {
        String status = "ocr_free_no_quota_left";
        // Any service level other than PLUS keeps the free status.
        if (AppServices.accountManager().getAccount().getInfo().getServiceLevel() == ServiceLevel.PLUS) {
            status = "ocr_plus_no_quota_left";
        }
        // TextUtils.isEmpty treats both null and an empty string as no offer, so the service-level
        // status stays in that case.
        String discountOffer = OcrManager.fetchDiscountOffer(this.ocrManager);
        if (!TextUtils.isEmpty(discountOffer)) {
            status = discountOffer;
        }
        OcrManager.launchUpgrade(this.ocrManager, status);
        Tracker2.trackEvent("ocr", "click_upgrade_ocr_dialog", "free_plus_ocr_no_quota_left", null);
    }
}
