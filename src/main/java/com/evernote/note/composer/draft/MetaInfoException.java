/*
 * Carries the failures found while validating note meta info as two maps. One is keyed by
 * meta-info field, the other by app data key, and each value names the kind of failure.
 */
package com.evernote.note.composer.draft;

import java.util.Map;

/**
 * Thrown by NoteMetaInfo.validate with every field and app data key that failed, and why.
 */
public class MetaInfoException extends Exception {

    public enum ErrorType {
        INVALID_LENGTH,
        REGEX_MISMATCH,
        INVALID_APP_DATA_LENGTH,
        APP_DATA_REGEX_MISMATCH
    }

    private final Map<NoteMetaInfo.Key, ErrorType> errors;
    private final Map<String, ErrorType> appDataErrors;

    public MetaInfoException(Map<NoteMetaInfo.Key, ErrorType> errors, Map<String, ErrorType> appDataErrors) {
        // Both maps' toString output goes into the message, so a logged exception shows every
        // failing key.
        super("invalid note meta info: " + errors + " " + appDataErrors);
        this.errors = errors;
        this.appDataErrors = appDataErrors;
    }

    public Map<NoteMetaInfo.Key, ErrorType> getErrors() {
        return errors;
    }

    public Map<String, ErrorType> getAppDataErrors() {
        return appDataErrors;
    }
}
