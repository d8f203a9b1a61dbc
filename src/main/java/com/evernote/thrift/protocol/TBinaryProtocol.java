package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransport;

import java.nio.charset.StandardCharsets;

/**
 * Thrift's binary protocol: big-endian integers, length-prefixed strings and binaries, a type
 * byte and 16-bit id before each field, and a zero byte after a struct's last field.
 */
public class TBinaryProtocol extends TProtocol {

    protected static final int VERSION_MASK = 0xffff0000;
    protected static final int VERSION_1 = 0x80010000;

    /** Makes binary protocols over given transports. */
    public static class Factory {
        public TProtocol getProtocol(TTransport trans) {
            return new TBinaryProtocol(trans);
        }
    }

    protected final boolean strictRead;
    protected final boolean strictWrite;
    private final byte[] buf = new byte[8];

    public TBinaryProtocol(TTransport trans) {
        this(trans, false, true);
    }

    /**
     * A strict writer puts the version in each message header; a strict reader refuses headers
     * without one.
     */
    public TBinaryProtocol(TTransport trans, boolean strictRead, boolean strictWrite) {
        super(trans);
        this.strictRead = strictRead;
        this.strictWrite = strictWrite;
    }

    @Override
    public void writeMessageBegin(TMessage message) throws TException {
        if (strictWrite) {
            writeI32(VERSION_1 | message.type);
            writeString(message.name);
        } else {
            writeString(message.name);
            writeByte(message.type);
        }
        writeI32(message.seqid);
    }

    @Override
    public void writeFieldBegin(TField field) throws TException {
        writeByte(field.type);
        writeI16(field.id);
    }

    @Override
    public void writeFieldStop() throws TException {
        writeByte(TType.STOP);
    }

    @Override
    public void writeListBegin(TList list) throws TException {
        writeByte(list.elementType);
        writeI32(list.size);
    }

    @Override
    public void writeSetBegin(TSet set) throws TException {
        writeByte(set.elementType);
        writeI32(set.size);
    }

    @Override
    public void writeMapBegin(TMap map) throws TException {
        writeByte(map.keyType);
        writeByte(map.valueType);
        writeI32(map.size);
    }

    @Override
    public void writeBool(boolean b) throws TException {
        writeByte(b ? (byte) 1 : (byte) 0);
    }

    @Override
    public void writeByte(byte b) throws TException {
        buf[0] = b;
        trans_.write(buf, 0, 1);
    }

    @Override
    public void writeI16(short i16) throws TException {
        writeBigEndian(i16, 2);
    }

    @Override
    public void writeI32(int i32) throws TException {
        writeBigEndian(i32, 4);
    }

    @Override
    public void writeI64(long i64) throws TException {
        writeBigEndian(i64, 8);
    }

    @Override
    public void writeDouble(double dub) throws TException {
        writeI64(Double.doubleToLongBits(dub));
    }

    @Override
    public void writeString(String str) throws TException {
        writeBinary(str.getBytes(StandardCharsets.UTF_8));
    }

    private void writeBigEndian(long value, int size) throws TException {
        for (int i = 0; i < size; i++) {
            buf[i] = (byte) (value >> (8 * (size - 1 - i)));
        }
        trans_.write(buf, 0, size);
    }

    @Override
    public TMessage readMessageBegin() throws TException {
        int size = readI32();
        if (size < 0) {
            if ((size & VERSION_MASK) != VERSION_1) {
                throw new TProtocolException("Bad version in readMessageBegin");
            }
            return new TMessage(readString(), (byte) (size & 0xff), readI32());
        }
        if (strictRead) {
            throw new TProtocolException("Missing version in readMessageBegin, old client?");
        }
        String name = new String(readBytes(size), StandardCharsets.UTF_8);
        return new TMessage(name, readByte(), readI32());
    }

    @Override
    public void readMessageEnd() {
    }

    @Override
    public TField readFieldBegin() throws TException {
        byte type = readByte();
        return new TField("", type, type == TType.STOP ? 0 : readI16());
    }

    @Override
    public TList readListBegin() throws TException {
        return new TList(readByte(), readSize());
    }

    @Override
    public TSet readSetBegin() throws TException {
        return new TSet(readByte(), readSize());
    }

    @Override
    public TMap readMapBegin() throws TException {
        return new TMap(readByte(), readByte(), readSize());
    }

    @Override
    public boolean readBool() throws TException {
        return readByte() == 1;
    }

    @Override
    public byte readByte() throws TException {
        return readBytes(1)[0];
    }

    @Override
    public short readI16() throws TException {
        return (short) readBigEndian(2);
    }

    @Override
    public int readI32() throws TException {
        return (int) readBigEndian(4);
    }

    @Override
    public long readI64() throws TException {
        return readBigEndian(8);
    }

    @Override
    public double readDouble() throws TException {
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public String readString() throws TException {
        return new String(readBinary(), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] readBinary() throws TException {
        return readBytes(readSize());
    }

    private int readSize() throws TException {
        int size = readI32();
        if (size < 0) {
            throw new TProtocolException("Negative length: " + size);
        }
        return size;
    }

    private long readBigEndian(int size) throws TException {
        byte[] bytes = readBytes(size);
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }

    private byte[] readBytes(int size) throws TException {
        byte[] bytes = new byte[size];
        trans_.readAll(bytes, 0, size);
        return bytes;
    }
}
