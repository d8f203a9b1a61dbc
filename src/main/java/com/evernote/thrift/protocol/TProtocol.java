/*
 * Declares the read and write operations that concrete Thrift protocols implement over a shared
 * transport: primitives, strings, binaries, and the begin and end markers for messages, fields,
 * lists, sets and maps. Only writeBinary and writeStream are implemented here. Both write a 32-bit
 * length through the subclass's writeI32 and then copy raw bytes straight to the transport. So the
 * binary encoding a subclass gets by default is its own integer format followed by the payload.
 */
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for protocols that read and write Thrift values over a transport.
 */
public abstract class TProtocol {

    /**
     * Set once by the constructor and shared with subclasses, which read and write through it.
     * getTransport returns the same object.
     */
    protected TTransport trans_;

    protected TProtocol(TTransport trans) {
        trans_ = trans;
    }

    public abstract void writeFieldBegin(TField field) throws TException;

    public abstract boolean readBool() throws TException;

    public abstract byte readByte() throws TException;

    public abstract byte[] readBinary() throws TException;

    public abstract double readDouble() throws TException;

    public abstract int readI32() throws TException;

    public abstract void writeDouble(double dub) throws TException;

    public abstract void writeByte(byte b) throws TException;

    public abstract void writeI32(int i32) throws TException;

    public abstract void writeMessageBegin(TMessage message) throws TException;

    public abstract void writeString(String str) throws TException;

    public abstract void writeI16(short i16) throws TException;

    public abstract void writeI64(long i64) throws TException;

    public void writeBinary(byte[] bin) throws TException {
        // Writes a length prefix followed by every byte of the array. A null array throws
        // NullPointerException on bin.length before anything is written.
        this.writeI32(bin.length);
        this.trans_.write(bin, 0, bin.length);
    }

    public abstract long readI64() throws TException;

    public abstract TList readListBegin() throws TException;

    public abstract short readI16() throws TException;

    public abstract TSet readSetBegin() throws TException;

    public abstract TField readFieldBegin() throws TException;

    public void writeStream(InputStream stream, long size) throws TException
    {
        // The prefix comes from size cast to int, so a size above 2147483647 wraps around. The
        // bytes copied are whatever the stream yields until end of stream, so prefix and payload
        // only match when the caller passes the exact size.
        writeI32((int)size);
        byte[] buf = new byte[1024];
        try {
            while(true) {
                // Copies in chunks of up to 1024 bytes until read returns -1. The stream is left
                // open for the caller to close.
                int len = stream.read(buf);
                if(len < 0) {
                    break;
                }
                trans_.write(buf, 0, len);
            }
        } catch (IOException ex) {
            // Any IOException from the stream is wrapped in a TException, which may happen after
            // part of the data has already reached the transport.
            throw new TException("Failed to read from stream", ex);
        }
    }

    public abstract void readMessageEnd() throws TException;

    public abstract TMessage readMessageBegin() throws TException;

    /**
     * Return the underlying transport.
     */
    public TTransport getTransport() {
        return trans_;
    }

    public abstract TMap readMapBegin() throws TException;

    public abstract void writeBool(boolean b) throws TException;

    public abstract void writeFieldStop() throws TException;

    public abstract void writeListBegin(TList list) throws TException;

    public abstract void writeSetBegin(TSet set) throws TException;

    public abstract void writeMapBegin(TMap map) throws TException;

    public abstract String readString() throws TException;

}
