/*
 * Empty OK action for the Pro insufficient-quota dialog in OcrManager.
 */
package app.ocr;

class ProInsufficientOk implements Runnable {

    ProInsufficientOk(OcrManager ocrManager) {
    }

    public void run() {
    }
}
