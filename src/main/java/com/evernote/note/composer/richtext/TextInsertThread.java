/*
 * Worker started by insertTextWhenReady while content loads. While loadingContent is set, it waits
 * on the composer's waitLock, until notified or 500 ms pass. It then posts a TextInsertRunnable to
 * the main handler so the text is inserted on the main thread; timeout or interruption still leads
 * to insertion.
 */
package com.evernote.note.composer.richtext;

class TextInsertThread extends Thread {
    final RichTextComposer composer;
    final String text;

    TextInsertThread(RichTextComposer composer, String text) {
        this.composer = composer;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            synchronized (composer.waitLock) {
                if (composer.loadingContent) {
                    composer.waitLock.wait(500);
                }
            }
        } catch (InterruptedException e) {}
        composer.mainHandler.post(new TextInsertRunnable(this));
    }
}
