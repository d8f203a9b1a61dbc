package com.evernote.util;

/**
 * Logs the failed account lookup for the note and emits an empty body instead of an error.
 */
class NoteAccountNotFoundHandler implements io.reactivex.functions.Function {
    NoteAccountNotFoundHandler(String nNoteGuid) {
        noteGuid = nNoteGuid;
    }

    final String noteGuid;

    @Override
    public Object apply(Object t) throws Exception {
        final Throwable error = (Throwable) t;
        NotificationHelper.log.error("couldn't find account for note guid " + noteGuid, error);
        return "";
    }
}
