/*
 * Continues note loading once the composer's character count is known. It first flags notes over
 * the size limit, then fetches resources and finishes the load in the fetch callback. With an
 * EXTRA_KEY intent extra it starts a KeywordSearchTask, whose ExtraLoadCallback later calls the
 * SaveListener's onCancel; without one it calls onCancel directly. It then works out whether the
 * note opens for editing, and a finally block tells the note fragment that loading is done.
 */
package com.evernote.note.composer.richtext;

import android.os.AsyncTask;

import com.evernote.client.tracker.Tracker2;
import app.types.ResultCallback;

class ContentLoadTask implements Runnable {

    /**
     * Holds the composer and the optional SaveListener that DelayedLoadCallback supplies.
     */
    final DelayedLoadCallback loader;

    ContentLoadTask(DelayedLoadCallback loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // Above 500000 characters the note is only logged, tracked and passed to
        // onTextSizeOverLimit; the resource fetch below still runs.
        if (loader.composer.charsWithSpacesCount > 500000) {
            RichTextComposerCe.LOG.warn("Locking note, too long for editing: " + loader.composer.charsWithSpacesCount
                    + " characters", null);
            Tracker2.trackEvent("internal_android_ce", "note_editor_action", "note_editor_text_size_over_limit", loader.composer.charsWithSpacesCount);
            loader.composer.noteFragment.onTextSizeOverLimit();
        }

        RichTextComposerCe.LOG.debug("we get resources from the client out of order and without CE references, get them from CE", null);
        // The callback runs when fetchResources delivers; its String result is not read here.
        loader.composer.fetchResources(true, new ResultCallback<String>() {


            @Override
            public void accept(String result) {
                try {
                    RichTextComposerCe.LOG.debug("****** loadContent(): Content loaded! selection:" + loader.composer.selection, null);

                    loader.composer.setContentLoadingState(7);
                    // EXTRA_KEY picks which path reports to the SaveListener: the search path
                    // reports later through ExtraLoadCallback, the other path reports right away.
                    final String extraKey = loader.composer.activity.getIntent().getStringExtra("EXTRA_KEY");
                    if (extraKey != null) {
                        final ResultCallback<String> callback = new ExtraLoadCallback(ContentLoadTask.this);

                        new KeywordSearchTask(loader.composer, extraKey, callback)
                                .executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        new Void[0]
                                );
                    } else {
                        RichTextComposer.SaveListener cb = loader.callback;
                        if (cb != null) {
                            cb.onCancel();
                        }
                    }
                    boolean forceEdit = loader.composer.activity.getIntent().hasExtra("force_edit");
                    boolean editMode = loader.composer.noteFragment.isInEditMode();
                    boolean hasSelection = loader.composer.selection != null;
                    RichTextComposerCe.LOG.debug("****** loadContent(): " + forceEdit + "/" + editMode + "/" + hasSelection + "/" + loader.composer.showKeyboardOnResume, null);
                    // ro means the note opens read-only. For example, a non-UNO editor with no
                    // force_edit, not in edit mode but with a selection, gives !false && !false &&
                    // !true, so ro is false.
                    boolean ro = loader.composer.isUnoEditor()
                            // In UNO editor, we don't use the selection to determine whether the note will be opened in edit
                            // mode
                            ? (!forceEdit && !editMode)
                            : (!forceEdit && !editMode && !hasSelection);
                    if (!ro) {
                        // Rich text is cleared only when the note opens editable and a keyboard
                        // was requested on resume; the flag is reset just after, either way.
                        if (loader.composer.showKeyboardOnResume) {
                            loader.composer.clearRichText();
                        }
                    }

                    loader.composer.showKeyboardOnResume = false;

                } finally {
                    // Because this sits in finally, a throw in the steps above still ends the
                    // fragment's loading state.
                    loader.composer.noteFragment.finishLoading(true);
                }
            }
        });
    }
}
