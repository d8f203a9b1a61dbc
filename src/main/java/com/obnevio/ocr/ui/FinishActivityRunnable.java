/*
 * Packages a finish() call on the given list activity as a Runnable for any API that takes one.
 */
package com.obnevio.ocr.ui;

class FinishActivityRunnable implements Runnable {
    final OcrIdentifyListActivity activity;

    FinishActivityRunnable(OcrIdentifyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
