/*
 * Posted Runnable that starts the character-count update with a new ContentLoadTask once the
 * configured delay has passed; the Integer argument is not kept.
 */
package com.evernote.note.composer.richtext;

class DelayedContentLoader implements Runnable {

    final DelayedLoadCallback listener;

    DelayedContentLoader(DelayedLoadCallback listener, Integer unused) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.composer.updateCount2(new ContentLoadTask(listener));
    }

}
