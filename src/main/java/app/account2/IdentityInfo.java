/*
 * Wraps a single primary Identity (field 1) and a list of identities (field 2), mapping both to
 * and from the Thrift binary form and handing each element to Identity.read or Identity.write.
 * Both fields count as set when non-null, so an empty list is set and differs from a missing one,
 * both in equals and on the wire. Each nested Identity ends with its own stop byte before this
 * struct's closing stop byte.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class IdentityInfo implements TBase<IdentityInfo> {
    private List<Identity> identities;
    private Identity identity;
    private static final com.evernote.thrift.protocol.TField IDENTITY_FIELD_DESC = new com.evernote.thrift.protocol.TField("identity", (byte) 12, (short) 1);
    private static final com.evernote.thrift.protocol.TField IDENTITIES_FIELD_DESC = new com.evernote.thrift.protocol.TField("identities", (byte) 15, (short) 2);

    /**
     * Creates the list on the first add, so after one call isSetIdentities is true even if the
     * list had been cleared to null before.
     */
    public void addToIdentities(Identity elem) {
        if (this.identities == null) {
            this.identities = new ArrayList();
        }
        this.identities.add(elem);
    }

    /**
     * Uses the same rule as Identity.equals, checking presence before values. The list comparison
     * uses List.equals, so order matters and elements are compared with Identity.equals.
     */
    @Override
    public boolean equals(Object otherObj) {
        if (!(otherObj instanceof IdentityInfo)) {
            return false;
        }
        if (this == otherObj) {
            return true;
        }
        IdentityInfo other = (IdentityInfo) otherObj;
        boolean hasIdentity = isSetIdentity();
        boolean otherHasIdentity = other.isSetIdentity();
        if (hasIdentity || otherHasIdentity) {
            if (hasIdentity && otherHasIdentity) {
                if (!this.identity.equals(other.identity)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean hasIdentities = isSetIdentities();
        boolean otherHasIdentities = other.isSetIdentities();
        if (hasIdentities || otherHasIdentities) {
            if (hasIdentities && otherHasIdentities) {
                if (!this.identities.equals(other.identities)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Constant hash: consistent with equals, but it places all instances in one bucket.
     */
    @Override // java.lang.Object
    public int hashCode() {
        return 0;
    }

    public List<Identity> getIdentities() {
        return this.identities;
    }

    public Identity getIdentity() {
        return this.identity;
    }

    public boolean isSetIdentities() {
        return this.identities != null;
    }

    public boolean isSetIdentity() {
        return this.identity != null;
    }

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
            if (fieldId != 1) {
                if (fieldId != 2) {
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                } else if (b == TType.LIST) {
                    // The list header gives the element count. For a size of 3, three Identity
                    // structs are read back to back, each consuming its own fields up to its stop
                    // marker.
                    com.evernote.thrift.protocol.TList _list = iprot.readListBegin();
                    // Replaces any earlier list instead of appending to it, so if field 2 appears
                    // twice, only the last list is kept.
                    this.identities = new ArrayList(_list.size);
                    for (int _i = 0; _i < _list.size; _i++) {
                        Identity _elem = new Identity();
                        _elem.read(iprot);
                        this.identities.add(_elem);
                    }
                } else {
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (b == TType.STRUCT) {
                // The new object is stored before it is filled, so if its read throws, identity
                // already points at a partly read Identity.
                Identity identity2 = new Identity();
                this.identity = identity2;
                identity2.read(iprot);
            } else {
                com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            }
        }
    }

    public void setIdentities(List<Identity> val) {
        this.identities = val;
    }

    /**
     * Only false has an effect, clearing the field to null.
     */
    public void setIdentitiesIsSet(boolean value) {
        if (!value) {
            this.identities = null;
        }
    }

    public void setIdentity(Identity val) {
        this.identity = val;
    }

    public void setIdentityIsSet(boolean value) {
        if (!value) {
            this.identity = null;
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (isSetIdentity()) {
            oprot.writeFieldBegin(IDENTITY_FIELD_DESC);
            this.identity.write(oprot);
        }
        // The list header is written by hand: byte 12, matching TType.STRUCT, as the element type,
        // then the size as an I32. This is the TBinaryProtocol list header layout.
        if (isSetIdentities()) {
            oprot.writeFieldBegin(IDENTITIES_FIELD_DESC);
            int size = this.identities.size();
            TBinaryProtocol tBinaryProtocol = (TBinaryProtocol) oprot;
            tBinaryProtocol.writeByte((byte) 12);
            tBinaryProtocol.writeI32(size);
            for (Identity _iter13 : this.identities) {
                _iter13.write(oprot);
            }
        }
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
