/*
 * Holds one identity record (type, content, status and a numeric id) and converts it to and from
 * the Thrift binary wire form. Reference fields count as present when non-null. The primitive id
 * has a separate idIsSet flag, which only setId raises. read fills fields from whatever ids arrive
 * until the stop marker, and write emits present fields in id order 1 to 4. equals checks that a
 * field is present on both sides before comparing its values, using the same meaning of "set".
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

public class Identity implements TBase<Identity> {
    private String content;
    private IdentityStatus status;
    private IdentityType type;
    private long id;
    /**
     * Records whether id holds a real value, because a long cannot be null: 0 alone cannot tell an
     * unset id from an id of 0.
     */
    private boolean idIsSet;
    /**
     * The type bytes in these descriptors are Thrift TType codes, matching the checks in read: 10
     * is I64, 8 is I32 and 11 is STRING.
     */
    private static final com.evernote.thrift.protocol.TField ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("id", (byte) 10, (short) 4);
    private static final com.evernote.thrift.protocol.TField TYPE_FIELD_DESC = new com.evernote.thrift.protocol.TField("type", (byte) 8, (short) 1);
    private static final com.evernote.thrift.protocol.TField CONTENT_FIELD_DESC = new com.evernote.thrift.protocol.TField("content", (byte) 11, (short) 2);
    private static final com.evernote.thrift.protocol.TField STATUS_FIELD_DESC = new com.evernote.thrift.protocol.TField("status", (byte) 8, (short) 3);

    /**
     * Compares fields in id order. A field set on one side only makes the objects unequal, and a
     * field unset on both sides is ignored, so two freshly built Identity objects are equal.
     */
    @Override
    public boolean equals(Object otherObj) {
        if (!(otherObj instanceof Identity)) {
            return false;
        }
        if (this == otherObj) {
            return true;
        }
        Identity other = (Identity) otherObj;
        boolean hasType = isSetType();
        boolean otherHasType = other.isSetType();
        if (hasType || otherHasType) {
            if (hasType && otherHasType) {
                if (!this.type.equals(other.type)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean hasContent = isSetContent();
        boolean otherHasContent = other.isSetContent();
        if (hasContent || otherHasContent) {
            if (hasContent && otherHasContent) {
                if (!this.content.equals(other.content)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean hasStatus = isSetStatus();
        boolean otherHasStatus = other.isSetStatus();
        if (hasStatus || otherHasStatus) {
            if (hasStatus && otherHasStatus) {
                if (!this.status.equals(other.status)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        // id is compared using the flag rather than a null check, so an object after setId(0) is
        // not equal to one whose id was never set, even though both hold 0.
        boolean hasId = this.idIsSet;
        boolean otherHasId = other.idIsSet;
        if (hasId || otherHasId) {
            if (hasId && otherHasId) {
                if (this.id != other.id) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a constant, so any two equal objects share a hash, as equals requires; every
     * instance lands in the same hash bucket.
     */
    @Override // java.lang.Object
    public int hashCode() {
        return 0;
    }

    public String getContent() {
        return this.content;
    }

    public IdentityStatus getStatus() {
        return this.status;
    }

    public IdentityType getType() {
        return this.type;
    }

    public boolean isSetContent() {
        return this.content != null;
    }

    public boolean isSetStatus() {
        return this.status != null;
    }

    public boolean isSetType() {
        return this.type != null;
    }

    /**
     * Reads fields until the stop marker without clearing any fields first, so a field missing
     * from the input keeps its previous value. A known id with an unexpected wire type is skipped
     * rather than failing.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
            byte b = field.type;
            if (b == TType.STOP) {
                return;
            }
            short fieldId = field.id;
            // Field 4 is stored through setId so that the idIsSet flag is raised along with the
            // value.
            if (fieldId == 4) {
                if (b == TType.I64) {
                    setId(iprot.readI64());
                } else {
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
                continue;
            }
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    } else if (b == TType.I32) {
                        // Enum fields arrive as I32 and are mapped with findByValue; the raw
                        // number is not kept.
                        this.status = IdentityStatus.findByValue(iprot.readI32());
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    }
                } else if (b == TType.STRING) {
                    this.content = iprot.readString();
                } else {
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (b == TType.I32) {
                this.type = IdentityType.findByValue(iprot.readI32());
            } else {
                com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            }
        }
    }

    public void setContent(String val) {
        this.content = val;
    }

    /**
     * Passing true does nothing; only false clears the field to null, which is what makes it count
     * as unset.
     */
    public void setContentIsSet(boolean value) {
        if (!value) {
            this.content = null;
        }
    }

    public void setStatus(IdentityStatus val) {
        this.status = val;
    }

    public void setStatusIsSet(boolean value) {
        if (!value) {
            this.status = null;
        }
    }

    public void setType(IdentityType val) {
        this.type = val;
    }

    public void setTypeIsSet(boolean value) {
        if (!value) {
            this.type = null;
        }
    }

    /**
     * Writes fields in id order 1 to 4, not in the order the descriptors are declared, then writes
     * a stop byte through a TBinaryProtocol cast; any other protocol class fails with
     * ClassCastException at that point.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (isSetType()) {
            oprot.writeFieldBegin(TYPE_FIELD_DESC);
            oprot.writeI32(this.type.getValue());
        }
        if (isSetContent()) {
            oprot.writeFieldBegin(CONTENT_FIELD_DESC);
            oprot.writeString(this.content);
        }
        if (isSetStatus()) {
            oprot.writeFieldBegin(STATUS_FIELD_DESC);
            oprot.writeI32(this.status.getValue());
        }
        if (this.idIsSet) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeI64(this.id);
        }
        ((com.evernote.thrift.protocol.TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
        this.idIsSet = true;
    }
}
