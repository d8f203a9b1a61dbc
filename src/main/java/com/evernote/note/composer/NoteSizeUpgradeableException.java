package com.evernote.note.composer;

/**
 * Thrown when a change would take a note past the account's maximum note size and an upgrade
 * would raise that maximum.
 */
public class NoteSizeUpgradeableException extends Exception {
    public NoteSizeUpgradeableException(String message) {
        super(message);
    }
}
