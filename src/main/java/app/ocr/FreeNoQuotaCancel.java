package app.ocr;

import com.evernote.client.tracker.Tracker2;

/**
 * Cancel button on the free/plus no-quota dialog; only records the click.
 */
class FreeNoQuotaCancel implements Runnable {

    FreeNoQuotaCancel(OcrManager ocrManager) {
    }

    public void run() {
        Tracker2.trackEvent("ocr", "click_cancel_ocr_dialog", "free_plus_ocr_no_quota_left", null);
    }
}
