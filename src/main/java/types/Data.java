/*
 * Holds a byte body, its hash and a size as three optional Thrift fields. The byte arrays count as
 * present when non-null; size, a primitive, has its presence in __isset_vector. write sends
 * present fields in id order, read takes them in any order, and equals compares the arrays by
 * content.
 */
package types;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Arrays;

/**
 * A block of bytes with its size and hash.
 */
public class Data implements TBase<Data> {
    private static final TField BODY_HASH_FIELD_DESC = new TField("bodyHash", TType.STRING, (short) 1);
    private static final TField SIZE_FIELD_DESC = new TField("size", TType.I32, (short) 2);
    private static final TField BODY_FIELD_DESC = new TField("body", TType.STRING, (short) 3);

    /**
     * Getters and setters hand over this array itself, so changes made through a kept reference
     * show in the object.
     */
    private byte[] bodyHash;
    /**
     * Stored as read or set; nothing here checks it against the body's length.
     */
    private int size;
    private byte[] body;
    private boolean[] __isset_vector = new boolean[1];

    public Data() {
    }

    public byte[] getBodyHash() {
        return this.bodyHash;
    }

    public void setBodyHash(byte[] bodyHash) {
        this.bodyHash = bodyHash;
    }

    public boolean isSetBodyHash() {
        return this.bodyHash != null;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
        setSizeIsSet(true);
    }

    public boolean isSetSize() {
        return this.__isset_vector[0];
    }

    public void setSizeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public byte[] getBody() {
        return this.body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public boolean isSetBody() {
        return this.body != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            // Reading stops only at the STOP marker; unknown ids are skipped.
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        // Binary fields arrive with the STRING wire type, so the check is for
                        // STRING while the value is read with readBinary.
                        this.bodyHash = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        this.size = iprot.readI32();
                        setSizeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.body = iprot.readBinary();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Output order is hash, size, body; an unset field is left out rather than written empty.
        if (isSetBodyHash()) {
            oprot.writeFieldBegin(BODY_HASH_FIELD_DESC);
            oprot.writeBinary(this.bodyHash);
        }
        if (isSetSize()) {
            oprot.writeFieldBegin(SIZE_FIELD_DESC);
            oprot.writeI32(this.size);
        }
        if (isSetBody()) {
            oprot.writeFieldBegin(BODY_FIELD_DESC);
            oprot.writeBinary(this.body);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Data)) {
            return false;
        }
        Data that = (Data) other;
        // Arrays.equals compares contents, so two distinct arrays with the same bytes match, where
        // == would compare references.
        if (isSetBodyHash() != that.isSetBodyHash() || isSetBodyHash() && !Arrays.equals(this.bodyHash, that.bodyHash)) {
            return false;
        }
        // A size of 0 that was set differs from a size never set.
        if (isSetSize() != that.isSetSize() || isSetSize() && this.size != that.size) {
            return false;
        }
        if (isSetBody() != that.isSetBody() || isSetBody() && !Arrays.equals(this.body, that.body)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, which agrees with equals.
        return 0;
    }
}
