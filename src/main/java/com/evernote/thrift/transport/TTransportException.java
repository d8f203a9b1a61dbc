package com.evernote.thrift.transport;

import com.evernote.thrift.TException;

/**
 * A transport failed to open, read, write or flush. The type tells the cause apart (0 unknown,
 * 1 not open, 2 already open, 3 timed out, 4 end of file).
 */
public class TTransportException extends TException {

    public static final int UNKNOWN = 0;
    public static final int END_OF_FILE = 4;

    protected int type = UNKNOWN;

    public TTransportException() {
    }

    public TTransportException(int type) {
        this.type = type;
    }

    public TTransportException(int type, String message) {
        super(message);
        this.type = type;
    }

    public TTransportException(String message) {
        super(message);
    }

    public TTransportException(Throwable cause) {
        super(cause);
    }

    public int getType() {
        return type;
    }
}
