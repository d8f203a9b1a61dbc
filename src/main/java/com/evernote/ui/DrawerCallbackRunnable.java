/*
 * Defers showing the collect prompt: run() passes the held activity to the static
 * DrawerAbstractActivity.showCollectPrompt.
 */
package com.evernote.ui;

class DrawerCallbackRunnable implements Runnable {

    final DrawerAbstractActivity activity;

    DrawerCallbackRunnable(DrawerAbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DrawerAbstractActivity.showCollectPrompt(activity);
    }
}
