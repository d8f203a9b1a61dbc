/*
 * Unchecked exception carrying an integer reason code from the constants below in _cause; both
 * constructors log the code when created.
 */
package app.signature;

import logging.Logger2;

public class MarkupControlException extends RuntimeException {

    public static final int BAD_IMAGE_FILE = 1;
    public static final int NOT_ENOUGH_MEMORY = 2;
    public static final int BAD_MARKUP_DIR = 3;
    public static final int BAD_MARKUP_META = 4;
    public static final int NOT_IMPLEMENTED = 5;
    public static final int UNKNOWN_EXCEPTION = 6;
    public static final int STORE_EXCEPTION = 7;
    public static final int STORAGE_EXCEPTION = 8;

    public int _cause;

    public MarkupControlException(final int cause) {
        super();
        _cause = cause;
        Logger2.warn("----------- MarcupControlException _cause=" + _cause);
    }

    /**
     * Wrapping another throwable always sets the code to UNKNOWN_EXCEPTION and keeps the throwable
     * as the cause.
     */
    public MarkupControlException(final Throwable th) {
        super(th);
        _cause = UNKNOWN_EXCEPTION;
        Logger2.warn("----------- MarcupControlException _cause=" + _cause + " th=" + th);
    }
}
