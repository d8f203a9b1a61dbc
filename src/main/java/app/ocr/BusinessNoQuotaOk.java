/*
 * Empty OK action for the Business no-quota dialog shown by handleQuotaError.
 */
package app.ocr;

class BusinessNoQuotaOk implements Runnable {

    BusinessNoQuotaOk(OcrManager ocrManager) {
    }

    public void run() {
    }
}
