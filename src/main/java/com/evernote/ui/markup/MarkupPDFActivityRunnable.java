/*
 * Wraps a call to the activity's enterEditMode so it can be passed wherever a Runnable is
 * expected.
 */
package com.evernote.ui.markup;

class MarkupPDFActivityRunnable implements Runnable {
    final MarkupPDFActivity activity;

    MarkupPDFActivityRunnable(MarkupPDFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.enterEditMode();
    }
}
