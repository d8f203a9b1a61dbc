package com.evernote.note.composer;

/**
 * Thrown when a change would take a note past the account's maximum note size and the account
 * cannot be upgraded to a larger one.
 */
public class NoteSizeLimitException extends Exception {
    public NoteSizeLimitException(String message) {
        super(message);
    }
}
