/*
 * Cancel action of the Basic and Plus insufficient-quota dialog; it only records a cancel-click
 * tracking event.
 */
package app.ocr;

import com.evernote.client.tracker.Tracker2;

class FreeCancel implements Runnable {

    FreeCancel(OcrManager ocrManager) {
    }

    public void run() {
        Tracker2.trackEvent("ocr", "click_cancel_ocr_dialog", "free_plus_ocr_insufficient_quota", null);
    }
}
