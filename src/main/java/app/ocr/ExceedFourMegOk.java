/*
 * Empty OK action for the over-4M dialog shown by handleQuotaError.
 */
package app.ocr;

class ExceedFourMegOk implements Runnable {

    ExceedFourMegOk(OcrManager ocrManager) {
    }

    public void run() {
    }
}
