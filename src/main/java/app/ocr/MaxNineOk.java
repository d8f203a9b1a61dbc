/*
 * Empty OK action for the dialog shown when more than nine album images are picked.
 */
package app.ocr;

class MaxNineOk implements Runnable {

    MaxNineOk(OcrManager ocrManager) {
    }

    public void run() {
    }
}
