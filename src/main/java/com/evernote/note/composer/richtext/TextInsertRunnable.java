/*
 * Main-thread half of deferred text insertion: passes the thread's text to the composer's
 * insertTextNow.
 */
package com.evernote.note.composer.richtext;

class TextInsertRunnable implements Runnable {
    final TextInsertThread thread;

    TextInsertRunnable(TextInsertThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.composer.insertTextNow(thread.text);
    }
}
