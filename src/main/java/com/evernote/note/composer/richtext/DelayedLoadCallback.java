/*
 * Receives an Integer result and starts content loading through updateCount2 with a
 * ContentLoadTask. When the CONTENT_LOAD_DELAY test preference is positive, the start is posted to
 * the composer's handler after that many milliseconds.
 */
package com.evernote.note.composer.richtext;

import com.evernote.PreferenceRegistry;
import app.types.ResultCallback;

class DelayedLoadCallback implements ResultCallback<Integer> {

    final RichTextComposerCe composer;
    final RichTextComposer.SaveListener callback;

    DelayedLoadCallback(RichTextComposerCe composer, RichTextComposer.SaveListener callback) {
        this.composer = composer;
        this.callback = callback;
    }

    @Override
    public void accept(Integer value) {
        final long delay = PreferenceRegistry.TestPrefs.CONTENT_LOAD_DELAY
                .getValue();
        // A zero or negative delay skips the handler and starts loading inside accept itself.
        if (delay > 0L) {
            composer.handler.postDelayed(new DelayedContentLoader(this, value), delay);
        } else {
            composer.updateCount2(new ContentLoadTask(this));
        }
    }
}
