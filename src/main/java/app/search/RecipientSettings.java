/*
 * Holds a display name, a recipient identity id, a SharePrivilege and a sharer user id, and moves
 * them to and from a Thrift binary stream. displayName and privilege count as present when
 * non-null. The long and int fields carry presence flags in __isset_vector, which their setters
 * and read raise. write emits present fields by ascending id and ends with a stop byte. equals
 * compares only present fields.
 */
package app.search;

import app.account.SharePrivilege;
import com.evernote.thrift.TBase;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class RecipientSettings implements TBase<RecipientSettings> {

    /**
     * The field ids used are 1, 2, 3 and 5. An incoming id 4 has no descriptor and falls to the
     * skip branch in read.
     */
    private static final TField DISPLAY_NAME_FIELD_DESC = new TField("displayName", TType.STRING, (short)1);
    private static final TField RECIPIENT_IDENTITY_ID_FIELD_DESC = new TField("recipientIdentityId", TType.I64, (short)2);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short)3);
    private static final TField SHARER_USER_ID_FIELD_DESC = new TField("sharerUserId", TType.I32, (short)5);

    private String displayName;

    /**
     * This is a primitive, so zero cannot mean absent; presence is tracked in __isset_vector slot
     * 0.
     */
    private long recipientIdentityId;

    private SharePrivilege privilege;

    private int sharerUserId;
    // isset id assignments
    private static final int RECIPIENTIDENTITYID_ISSET_ID = 0;
    private static final int SHARERUSERID_ISSET_ID = 1;
    /**
     * Slot 0 tracks recipientIdentityId and slot 1 tracks sharerUserId. Both start false.
     */
    private boolean[] __isset_vector = new boolean[2];

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    // Returns true if field displayName is set (has been assigned a value) and false otherwise
    public boolean isSetDisplayName() {
        return this.displayName != null;
    }

    /**
     * Passing true does nothing, because a non-null name is what marks presence; passing false
     * clears the name.
     */
    public void setDisplayNameIsSet(boolean value) {
        if (!value) {
            this.displayName = null;
        }
    }

    public long getRecipientIdentityId() {
        return this.recipientIdentityId;
    }

    /**
     * Raises the flag, so even an id of 0 is written and compared.
     */
    public void setRecipientIdentityId(long recipientIdentityId) {
        this.recipientIdentityId = recipientIdentityId;
        setRecipientIdentityIdIsSet(true);
    }

    // Returns true if field recipientIdentityId is set (has been assigned a value) and false otherwise
    public boolean isSetRecipientIdentityId() {
        return __isset_vector[RECIPIENTIDENTITYID_ISSET_ID];
    }

    /**
     * Clearing the flag leaves the stored id in place, but write and equals then treat the field
     * as absent.
     */
    public void setRecipientIdentityIdIsSet(boolean value) {
        __isset_vector[RECIPIENTIDENTITYID_ISSET_ID] = value;
    }

    public SharePrivilege getPrivilege() {
        return this.privilege;
    }

    public void setPrivilege(SharePrivilege privilege) {
        this.privilege = privilege;
    }

    // Returns true if field privilege is set (has been assigned a value) and false otherwise
    public boolean isSetPrivilege() {
        return this.privilege != null;
    }

    /**
     * Passing false clears the privilege; passing true has no effect.
     */
    public void setPrivilegeIsSet(boolean value) {
        if (!value) {
            this.privilege = null;
        }
    }

    public int getSharerUserId() {
        return this.sharerUserId;
    }

    /**
     * Raises slot 1, so a sharer id of 0 still counts as present.
     */
    public void setSharerUserId(int sharerUserId) {
        this.sharerUserId = sharerUserId;
        setSharerUserIdIsSet(true);
    }

    // Returns true if field sharerUserId is set (has been assigned a value) and false otherwise
    public boolean isSetSharerUserId() {
        return __isset_vector[SHARERUSERID_ISSET_ID];
    }

    public void setSharerUserIdIsSet(boolean value) {
        __isset_vector[SHARERUSERID_ISSET_ID] = value;
    }

    /**
     * Each field must be absent in both objects, or present in both with equal values. For
     * example, sharer id 5 set on one and unset on the other makes them unequal. Two objects with
     * no sharer flag match whatever ints they store.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof RecipientSettings)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        RecipientSettings that = (RecipientSettings)object;

        boolean this_present_displayName = true && this.isSetDisplayName();
        boolean that_present_displayName = true && that.isSetDisplayName();
        if (this_present_displayName || that_present_displayName) {
            if (!(this_present_displayName && that_present_displayName))
                return false;
            if (!this.displayName.equals(that.displayName))
                return false;
        }

        boolean this_present_recipientIdentityId = true && this.isSetRecipientIdentityId();
        boolean that_present_recipientIdentityId = true && that.isSetRecipientIdentityId();
        if (this_present_recipientIdentityId || that_present_recipientIdentityId) {
            if (!(this_present_recipientIdentityId && that_present_recipientIdentityId))
                return false;
            if (this.recipientIdentityId != that.recipientIdentityId)
                return false;
        }

        boolean this_present_privilege = true && this.isSetPrivilege();
        boolean that_present_privilege = true && that.isSetPrivilege();
        if (this_present_privilege || that_present_privilege) {
            if (!(this_present_privilege && that_present_privilege))
                return false;
            if (!this.privilege.equals(that.privilege))
                return false;
        }

        boolean this_present_sharerUserId = true && this.isSetSharerUserId();
        boolean that_present_sharerUserId = true && that.isSetSharerUserId();
        if (this_present_sharerUserId || that_present_sharerUserId) {
            if (!(this_present_sharerUserId && that_present_sharerUserId))
                return false;
            if (this.sharerUserId != that.sharerUserId)
                return false;
        }

        return true;
    }

    /**
     * Returning the constant 0 keeps equal objects hashing alike, and every instance shares this
     * value.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Reads fields until the stop marker. Ids may arrive in any order. A repeated id overwrites
     * the earlier value. An unexpected type or an unknown id is skipped. Fields missing from the
     * stream keep their earlier values.
     */
    @Override
    public void read(TProtocol iprot) throws com.evernote.thrift.TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.displayName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        this.recipientIdentityId = iprot.readI64();
                        setRecipientIdentityIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        // Converts the wire integer through findByValue, the inverse of getValue
                        // in write.
                        this.privilege = SharePrivilege.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // The sharer id is read only when its type is I32. Reading it raises slot 1, so a
                // zero from the stream counts as present.
                case 5:
                    if (field.type == TType.I32) {
                        this.sharerUserId = iprot.readI32();
                        setSharerUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    // Unknown ids, including 4, are skipped whole, so a peer with extra fields can
                    // still be read.
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Writes fields in id order 1, 2, 3, 5, then the stop byte. Absent fields produce no bytes.
     */
    @Override
    public void write(TProtocol oprot) throws com.evernote.thrift.TException {
        Objects.requireNonNull(oprot);
        if (this.displayName != null) {
            if (this.isSetDisplayName()) {
                oprot.writeFieldBegin(DISPLAY_NAME_FIELD_DESC);
                oprot.writeString(this.displayName);
            }
        }
        if (__isset_vector[RECIPIENTIDENTITYID_ISSET_ID]) {
            if (this.isSetRecipientIdentityId()) {
                oprot.writeFieldBegin(RECIPIENT_IDENTITY_ID_FIELD_DESC);
                oprot.writeI64(this.recipientIdentityId);
            }
        }
        if (this.privilege != null) {
            if (this.isSetPrivilege()) {
                oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
                oprot.writeI32(this.privilege.getValue());
            }
        }
        // The sharer id is written last because its id, 5, is the highest.
        if (__isset_vector[SHARERUSERID_ISSET_ID]) {
            if (this.isSetSharerUserId()) {
                oprot.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
                oprot.writeI32(this.sharerUserId);
            }
        }
        ((TBinaryProtocol)oprot).writeByte(TType.STOP);
    }
}
