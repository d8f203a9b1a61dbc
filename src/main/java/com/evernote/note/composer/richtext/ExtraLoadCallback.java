/*
 * Callback for the keyword search that ContentLoadTask starts. When the search reports back, it
 * ignores the result and calls onCancel on the loader's SaveListener, if one is set.
 */
package com.evernote.note.composer.richtext;

import app.types.ResultCallback;

class ExtraLoadCallback implements ResultCallback<String> {

    final ContentLoadTask task;

    ExtraLoadCallback(ContentLoadTask task) {
        this.task = task;
    }

    @Override
    public void accept(String result) {
        final RichTextComposer.SaveListener listener = task.loader.callback;
        if (listener != null) {
            listener.onCancel();
        }
    }
}
