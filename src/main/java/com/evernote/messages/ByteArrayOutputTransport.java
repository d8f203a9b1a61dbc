/*
 * Write-only Thrift transport that gathers everything written into an in-memory stream; reading
 * throws and close does nothing.
 */
package com.evernote.messages;

import com.evernote.thrift.transport.TTransport;
import com.evernote.thrift.transport.TTransportException;

import java.io.ByteArrayOutputStream;

public class ByteArrayOutputTransport extends TTransport {

    /**
     * Holds all written bytes in order; nothing here resets it, so successive writes append.
     */
    ByteArrayOutputStream output = new ByteArrayOutputStream();

    @Override
    public void close() {

    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException("Not implemented");
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        output.write(buf, off, len);
    }

}
