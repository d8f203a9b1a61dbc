package com.evernote.thrift;

/**
 * Base of all Thrift errors: protocol, transport and application failures.
 */
public class TException extends Exception {

    public TException() {
    }

    public TException(String message) {
        super(message);
    }

    public TException(Throwable cause) {
        super(cause);
    }

    public TException(String message, Throwable cause) {
        super(message, cause);
    }
}
