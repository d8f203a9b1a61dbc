/*
 * A Runnable whose run does nothing; its constructor ignores the activity passed in.
 */
package com.obnevio.ocr.ui;

class EmptyRunnable implements Runnable {
    EmptyRunnable(OcrIdentifyListActivity activity) {}

    @Override
    public void run() {}
}
