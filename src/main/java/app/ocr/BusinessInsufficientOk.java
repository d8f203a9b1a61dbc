/*
 * Empty OK action for the Business insufficient-quota dialog; run does nothing.
 */
package app.ocr;

class BusinessInsufficientOk implements Runnable {

    BusinessInsufficientOk(OcrManager ocrManager) {
    }

    public void run() {
    }
}
