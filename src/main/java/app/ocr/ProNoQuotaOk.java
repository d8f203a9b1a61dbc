/*
 * Empty OK action for the Pro no-quota dialog in OcrManager.
 */
package app.ocr;

class ProNoQuotaOk implements Runnable {

    ProNoQuotaOk(OcrManager ocrManager) {
    }

    public void run() {
    }
}
