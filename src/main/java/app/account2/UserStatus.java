/*
 * Holds a user's login status, set of pending invites, business user type and identity info, and
 * maps them to and from the Thrift binary form as fields 1 to 4. Every field is a reference and
 * counts as set when non-null; the isSet setters can only clear a field. read walks the fields up
 * to the stop marker, building PendingInvite and IdentityInfo objects and letting their own read
 * fill them. write emits present fields in id order, writes the set header by hand and finishes
 * with a stop byte. equals checks presence before values, field by field.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class UserStatus implements TBase<UserStatus> {
    private BusinessUserType businessUserType;
    private IdentityInfo identityInfo;
    private LoginStatus loginStatus;
    /**
     * read and addToPendingInvites build this as a HashSet, but setPendingInvites and the
     * constructor accept any Set, and its iteration order decides the order in which elements are
     * written.
     */
    private Set<PendingInvite> pendingInvites;
    private static final com.evernote.thrift.protocol.TField LOGIN_STATUS_FIELD_DESC = new com.evernote.thrift.protocol.TField("loginStatus", (byte) 8, (short) 1);
    private static final com.evernote.thrift.protocol.TField PENDING_INVITES_FIELD_DESC = new com.evernote.thrift.protocol.TField("pendingInvites", (byte) 14, (short) 2);
    private static final com.evernote.thrift.protocol.TField BUSINESS_USER_TYPE_FIELD_DESC = new com.evernote.thrift.protocol.TField("businessUserType", (byte) 8, (short) 3);
    private static final com.evernote.thrift.protocol.TField IDENTITY_INFO_FIELD_DESC = new com.evernote.thrift.protocol.TField("identityInfo", (byte) 12, (short) 4);

    public UserStatus() {
    }

    /**
     * Creates the set on the first add; adding an element equal to one already present leaves the
     * size unchanged.
     */
    public void addToPendingInvites(PendingInvite elem) {
        if (this.pendingInvites == null) {
            this.pendingInvites = new HashSet();
        }
        this.pendingInvites.add(elem);
    }

    /**
     * Checks loginStatus, pendingInvites, businessUserType and identityInfo in that order. A field
     * set on one side and unset on the other means unequal, and unset on both means equal. Invite
     * sets are compared with Set.equals, which ignores order, and identityInfo is compared through
     * IdentityInfo.equals.
     */
    @Override
    public boolean equals(Object otherObj) {
        if (!(otherObj instanceof UserStatus)) {
            return false;
        }
        if (this == otherObj) {
            return true;
        }
        UserStatus other = (UserStatus) otherObj;
        boolean hasLoginStatus = isSetLoginStatus();
        boolean otherHasLoginStatus = other.isSetLoginStatus();
        if (hasLoginStatus || otherHasLoginStatus) {
            if (hasLoginStatus && otherHasLoginStatus) {
                if (!this.loginStatus.equals(other.loginStatus)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean hasPendingInvites = isSetPendingInvites();
        boolean otherHasPendingInvites = other.isSetPendingInvites();
        if (hasPendingInvites || otherHasPendingInvites) {
            if (hasPendingInvites && otherHasPendingInvites) {
                if (!this.pendingInvites.equals(other.pendingInvites)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean hasBusinessUserType = isSetBusinessUserType();
        boolean otherHasBusinessUserType = other.isSetBusinessUserType();
        if (hasBusinessUserType || otherHasBusinessUserType) {
            if (hasBusinessUserType && otherHasBusinessUserType) {
                if (!this.businessUserType.equals(other.businessUserType)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        boolean hasIdentityInfo = isSetIdentityInfo();
        boolean otherHasIdentityInfo = other.isSetIdentityInfo();
        if (hasIdentityInfo || otherHasIdentityInfo) {
            if (hasIdentityInfo && otherHasIdentityInfo) {
                if (!this.identityInfo.equals(other.identityInfo)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Constant hash: consistent with equals, since equal objects always share it, but every
     * instance falls into the same hash bucket.
     */
    @Override // java.lang.Object
    public int hashCode() {
        return 0;
    }

    public BusinessUserType getBusinessUserType() {
        return this.businessUserType;
    }

    public IdentityInfo getIdentityInfo() {
        return this.identityInfo;
    }

    public LoginStatus getLoginStatus() {
        return this.loginStatus;
    }

    public Set<PendingInvite> getPendingInvites() {
        return this.pendingInvites;
    }

    public boolean isSetBusinessUserType() {
        return this.businessUserType != null;
    }

    public boolean isSetIdentityInfo() {
        return this.identityInfo != null;
    }

    public boolean isSetLoginStatus() {
        return this.loginStatus != null;
    }

    public boolean isSetPendingInvites() {
        return this.pendingInvites != null;
    }

    /**
     * Fields absent from the input keep their previous values, and a known id with the wrong wire
     * type is skipped. Enum fields are mapped through findByValue from the I32 that was read.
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
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        } else if (b == TType.STRUCT) {
                            // The IdentityInfo is stored before it is filled, so a failing nested
                            // read leaves a partly read object in identityInfo.
                            IdentityInfo identityInfo2 = new IdentityInfo();
                            this.identityInfo = identityInfo2;
                            identityInfo2.read(iprot);
                        } else {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                        }
                    } else if (b == TType.I32) {
                        this.businessUserType = BusinessUserType.findByValue(iprot.readI32());
                    } else {
                        com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                    }
                } else if (b == TType.SET) {
                    // The set header supplies the count; each element is a full PendingInvite
                    // struct read in turn.
                    com.evernote.thrift.protocol.TSet _set = iprot.readSetBegin();
                    // The capacity is twice the count so the set does not need to grow: for 5
                    // invites, a capacity of 10 rounds up to 16, with a resize threshold of 12.
                    // Elements that compare equal collapse into one, so the final size can be
                    // below the header count.
                    this.pendingInvites = new HashSet(_set.size * 2);
                    for (int _i = 0; _i < _set.size; _i++) {
                        PendingInvite _elem = new PendingInvite();
                        _elem.read(iprot);
                        this.pendingInvites.add(_elem);
                    }
                } else {
                    com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
                }
            } else if (b == TType.I32) {
                this.loginStatus = LoginStatus.findByValue(iprot.readI32());
            } else {
                com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, b, Integer.MAX_VALUE);
            }
        }
    }

    public void setBusinessUserType(BusinessUserType val) {
        this.businessUserType = val;
    }

    /**
     * Passing true has no effect; only false clears the field to null.
     */
    public void setBusinessUserTypeIsSet(boolean value) {
        if (!value) {
            this.businessUserType = null;
        }
    }

    public void setIdentityInfo(IdentityInfo val) {
        this.identityInfo = val;
    }

    public void setIdentityInfoIsSet(boolean value) {
        if (!value) {
            this.identityInfo = null;
        }
    }

    public void setLoginStatus(LoginStatus val) {
        this.loginStatus = val;
    }

    public void setLoginStatusIsSet(boolean value) {
        if (!value) {
            this.loginStatus = null;
        }
    }

    public void setPendingInvites(Set<PendingInvite> val) {
        this.pendingInvites = val;
    }

    public void setPendingInvitesIsSet(boolean value) {
        if (!value) {
            this.pendingInvites = null;
        }
    }

    /**
     * Writes fields in id order 1 to 4, skipping null ones, and finishes with a stop byte written
     * through a TBinaryProtocol cast, so only that protocol class is accepted.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (this.loginStatus != null) {
            oprot.writeFieldBegin(LOGIN_STATUS_FIELD_DESC);
            oprot.writeI32(this.loginStatus.getValue());
        }
        if (this.pendingInvites != null) {
            oprot.writeFieldBegin(PENDING_INVITES_FIELD_DESC);
            int size = this.pendingInvites.size();
            TBinaryProtocol tBinaryProtocol = (TBinaryProtocol) oprot;
            // The set header is written by hand: byte 12, matching TType.STRUCT, as the element
            // type, then the element count as an I32. This is the layout TBinaryProtocol uses for
            // sets, and the count must match the number of elements that follow.
            tBinaryProtocol.writeByte((byte) 12);
            tBinaryProtocol.writeI32(size);
            for (PendingInvite _iter11 : this.pendingInvites) {
                _iter11.write(oprot);
            }
        }
        if (this.businessUserType != null) {
            oprot.writeFieldBegin(BUSINESS_USER_TYPE_FIELD_DESC);
            oprot.writeI32(this.businessUserType.getValue());
        }
        if (isSetIdentityInfo()) {
            oprot.writeFieldBegin(IDENTITY_INFO_FIELD_DESC);
            this.identityInfo.write(oprot);
        }
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Sets the first three fields; identityInfo stays null and is left out on write until
     * setIdentityInfo is called.
     */
    public UserStatus(LoginStatus loginStatus2, Set<PendingInvite> pendingInvites2, BusinessUserType businessUserType2) {
        this();
        this.loginStatus = loginStatus2;
        this.pendingInvites = pendingInvites2;
        this.businessUserType = businessUserType2;
    }
}
