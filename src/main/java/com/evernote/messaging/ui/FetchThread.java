/*
 * Loads the first suggestions off the UI thread. When waitForProvider is set, it first polls every
 * 50 ms, for up to about one second, until the checker has threads, and then loads either way.
 */
package com.evernote.messaging.ui;

class FetchThread extends Thread {
    final RecipientField owner;

    FetchThread(RecipientField outer) {
        this.owner = outer;
    }

    public void run() {
        if (owner.waitForProvider) {
            long check = System.currentTimeMillis();
            while (owner.checker.getThreads() == null && System.currentTimeMillis() - check < 1000) {
                try {
                    // An interrupt is ignored, so the loop ends only when threads appear or the
                    // time runs out.
                    sleep(50);
                } catch (InterruptedException e) {
                }
            }
        }
        owner.loadSuggestions(null, true);
    }
}
