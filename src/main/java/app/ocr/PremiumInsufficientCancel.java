/*
 * Cancel action of the Premium insufficient-quota dialog; it only records a cancel-click tracking
 * event.
 */
package app.ocr;

import com.evernote.client.tracker.Tracker2;

class PremiumInsufficientCancel implements Runnable {

    PremiumInsufficientCancel(OcrManager ocrManager) {
    }

    public void run() {
        Tracker2.trackEvent("ocr", "click_cancel_ocr_dialog", "premium_ocr_insufficient_quota", null);
    }
}
