/*
 * Empty cancel action for the over-4M dialog shown by handleQuotaError.
 */
package app.ocr;

class ExceedFourMegCancel implements Runnable {

    ExceedFourMegCancel(OcrManager ocrManager) {
    }

    public void run() {
    }
}
