/*
 * An exception that is also a Thrift struct with two optional strings: identifier as field 1 and
 * key as field 2. read fills them from a TProtocol, write emits only the non-null ones and then a
 * stop marker, and equals treats a null field as unset. Neither constructor passes a message to
 * Exception.
 */
package errors;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Thrown when an object the call names does not exist: identifier names the kind of object, key its value.
 */
public class ClaimAlreadyLinkedException extends Exception implements TBase<ClaimAlreadyLinkedException> {
    /**
     * The field ids 1 and 2 are the values read switches on. Changing one here without changing
     * read breaks round trips.
     */
    private static final TField IDENTIFIER_FIELD_DESC = new TField("identifier", TType.STRING, (short) 1);
    private static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short) 2);

    private String identifier;
    private String key;

    public ClaimAlreadyLinkedException() {
    }

    public ClaimAlreadyLinkedException(String identifier, String key) {
        this();
        this.identifier = identifier;
        this.key = key;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public boolean isSetIdentifier() {
        return this.identifier != null;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isSetKey() {
        return this.key != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields may arrive in any order. Each known id with the STRING type fills its field, and
        // anything else is skipped so the loop can reach STOP.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.identifier = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.key = iprot.readString();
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
        // A null field is left off the wire entirely, so reading the output into a new instance
        // leaves that field null rather than empty.
        if (isSetIdentifier()) {
            oprot.writeFieldBegin(IDENTIFIER_FIELD_DESC);
            oprot.writeString(this.identifier);
        }
        if (isSetKey()) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeString(this.key);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ClaimAlreadyLinkedException)) {
            return false;
        }
        ClaimAlreadyLinkedException that = (ClaimAlreadyLinkedException) other;
        // Each field must be unset on both sides, or set and equal on both. For example, ("Note",
        // null) equals ("Note", null) but not ("Note", "").
        if (isSetIdentifier() != that.isSetIdentifier() || isSetIdentifier() && !this.identifier.equals(that.identifier)) {
            return false;
        }
        if (isSetKey() != that.isSetKey() || isSetKey() && !this.key.equals(that.key)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // One value for all instances, so equal exceptions always hash alike.
        return 0;
    }
}
