/*
 * Error handler that logs a missing account for a note GUID and returns an empty string instead of
 * failing.
 */
package com.evernote.util;

class NoteAccountNotFoundHandler implements io.reactivex.functions.Function<Throwable, String> {
    NoteAccountNotFoundHandler(String nNoteGuid) {
        noteGuid = nNoteGuid;
    }

    final String noteGuid;

    @Override
    public String apply(Throwable error) throws Exception {
        NotificationUtil.log.error("couldn't find account for note guid " + noteGuid, error);
        return "";
    }
}
