/*
 * Cancel action of the Premium no-quota dialog; it only records a cancel-click tracking event.
 */
package app.ocr;

import com.evernote.client.tracker.Tracker2;

class PremiumNoQuotaCancel implements Runnable {

    PremiumNoQuotaCancel(OcrManager ocrManager) {
    }

    public void run() {
        Tracker2.trackEvent("ocr", "click_cancel_ocr_dialog", "premium_ocr_no_quota_left", null);
    }
}
