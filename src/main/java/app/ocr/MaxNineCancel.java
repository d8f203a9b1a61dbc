/*
 * Empty cancel action for the dialog shown when more than nine album images are picked.
 */
package app.ocr;

class MaxNineCancel implements Runnable {

    MaxNineCancel(OcrManager ocrManager) {
    }

    public void run() {
    }
}
