/*
 * A package-private callback with a single argument-free onDone notification.
 */
package com.evernote.ui.landing;

interface DoneCallback {
    void onDone();
}
