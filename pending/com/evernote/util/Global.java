package com.evernote.util;

/**
 * The service locator under its older name: the same static accessors as {@link Global2}.
 */
public final class Global extends Global2 {

    private Global() {
    }
}
