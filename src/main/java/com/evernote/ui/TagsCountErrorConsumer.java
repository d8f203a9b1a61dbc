package com.evernote.ui;

import io.reactivex.functions.Consumer;

/**
 * Logs a failed tag count of the smart notebook screen; the count then falls back to 0.
 */
class TagsCountErrorConsumer implements Consumer<Throwable> {

    TagsCountErrorConsumer(SmartNotebookSettingsActivity activity) {
    }

    @Override
    public void accept(Throwable throwable) {
        SmartNotebookSettingsActivity.logger.error("countTags failed", throwable);
    }
}
