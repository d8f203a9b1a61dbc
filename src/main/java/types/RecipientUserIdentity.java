/*
 * Names a recipient by a type and a numeric or a string identifier, each an optional Thrift field.
 * Type and stringIdentifier count as present when non-null; longIdentifier, a primitive, keeps its
 * presence in __isset_vector. Nothing here ties which identifier is filled to the type: both, one
 * or neither may be set, and each is written as found.
 */
package types;

import app.account2.IdentityType;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Names a recipient by an identifier of some type.
 */
public class RecipientUserIdentity implements TBase<RecipientUserIdentity> {
    private static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short) 1);
    private static final TField LONG_IDENTIFIER_FIELD_DESC = new TField("longIdentifier", TType.I64, (short) 2);
    private static final TField STRING_IDENTIFIER_FIELD_DESC = new TField("stringIdentifier", TType.STRING, (short) 3);

    private IdentityType type;
    private long longIdentifier;
    private String stringIdentifier;
    /**
     * One slot, for longIdentifier.
     */
    private boolean[] __isset_vector = new boolean[1];

    public RecipientUserIdentity() {
    }

    public IdentityType getType() {
        return this.type;
    }

    public void setType(IdentityType type) {
        // A null type reads as unset and write leaves it out.
        this.type = type;
    }

    public boolean isSetType() {
        return this.type != null;
    }

    public long getLongIdentifier() {
        return this.longIdentifier;
    }

    public void setLongIdentifier(long longIdentifier) {
        this.longIdentifier = longIdentifier;
        // The flag is raised even for 0, so an identifier of 0 is written and compared like any
        // other value.
        setLongIdentifierIsSet(true);
    }

    public boolean isSetLongIdentifier() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag leaves the stored number but hides it from write and equals.
     */
    public void setLongIdentifierIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getStringIdentifier() {
        return this.stringIdentifier;
    }

    public void setStringIdentifier(String stringIdentifier) {
        // Null clears the string identifier, since presence means the field is non-null.
        this.stringIdentifier = stringIdentifier;
    }

    public boolean isSetStringIdentifier() {
        return this.stringIdentifier != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        // The integer is mapped through IdentityType.findByValue and stored as
                        // returned; a null result leaves the type unset.
                        this.type = IdentityType.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    // The id is read only as I64. A field 2 of any other type is skipped, and the
                    // flag stays as it was.
                    if (field.type == TType.I64) {
                        this.longIdentifier = iprot.readI64();
                        setLongIdentifierIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.stringIdentifier = iprot.readString();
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
        if (isSetType()) {
            oprot.writeFieldBegin(TYPE_FIELD_DESC);
            // The enum goes out as its integer value, the form that read maps back.
            oprot.writeI32(this.type.getValue());
        }
        if (isSetLongIdentifier()) {
            oprot.writeFieldBegin(LONG_IDENTIFIER_FIELD_DESC);
            oprot.writeI64(this.longIdentifier);
        }
        if (isSetStringIdentifier()) {
            oprot.writeFieldBegin(STRING_IDENTIFIER_FIELD_DESC);
            oprot.writeString(this.stringIdentifier);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof RecipientUserIdentity)) {
            return false;
        }
        RecipientUserIdentity that = (RecipientUserIdentity) other;
        // Each field matches only if both sides agree on presence and, when present, on value. For
        // example, one object with longIdentifier 0 set and one with it unset are unequal.
        if (isSetType() != that.isSetType() || isSetType() && !this.type.equals(that.type)) {
            return false;
        }
        if (isSetLongIdentifier() != that.isSetLongIdentifier() || isSetLongIdentifier() && this.longIdentifier != that.longIdentifier) {
            return false;
        }
        if (isSetStringIdentifier() != that.isSetStringIdentifier() || isSetStringIdentifier() && !this.stringIdentifier.equals(that.stringIdentifier)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, in line with equals.
        return 0;
    }
}
