package com.evernote.thrift.transport;

/**
 * Moves the bytes of a protocol: an HTTP body, a stream pair, a web view bridge.
 */
public abstract class TTransport {

    public abstract int read(byte[] buf, int off, int len) throws TTransportException;

    /** Reads exactly len bytes, failing if the transport ends first. */
    public int readAll(byte[] buf, int off, int len) throws TTransportException {
        int got = 0;
        while (got < len) {
            int ret = read(buf, off + got, len - got);
            if (ret <= 0) {
                throw new TTransportException(TTransportException.END_OF_FILE,
                        "Cannot read. Remote side has closed. Tried to read " + len + " bytes, but only got " + got + " bytes.");
            }
            got += ret;
        }
        return got;
    }

    public abstract void write(byte[] buf, int off, int len) throws TTransportException;

    /** Sends what was written; transports that write straight through do nothing. */
    public void flush() throws TTransportException {
    }

    public abstract void close();
}
