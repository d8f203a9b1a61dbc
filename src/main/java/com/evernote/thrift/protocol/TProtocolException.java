package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;

/**
 * Malformed or invalid data on the wire, or a struct that fails its validation.
 */
public class TProtocolException extends TException {

    public TProtocolException(String message) {
        super(message);
    }
}
