/*
 * Read-only Thrift transport over a fixed byte array, so a Thrift protocol can read from memory;
 * writing throws and close does nothing.
 */
package com.evernote.messages;

import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayInputStream;

public class ByteArrayInputTransport extends TTransport {

    ByteArrayInputStream input;

    public ByteArrayInputTransport(byte[] buf) {
        input = new ByteArrayInputStream(buf);
    }

    @Override
    public void close() {
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        // Delegates to ByteArrayInputStream, which returns fewer bytes than asked near the end and
        // -1 once the buffer is used up; 0 comes back only when no stream is set.
        if (input != null) {
            return input.read(buf, off, len);
        }
        return 0;
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException("Not implemented");
    }
}
