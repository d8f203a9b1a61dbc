/*
 * Holds one member record (a user id, a display name, two privilege levels and a nested settings
 * struct) and moves it to and from a Thrift protocol. The id is a primitive int, so a one-slot
 * flag array records whether it was set; the other four fields count as set when non-null. read
 * fills fields from the stream by field id. write emits only the set fields, in id order 1 to 5,
 * then a stop marker. equals compares exactly the set/unset state and values that write would
 * send.
 */
package app.search;

import app.account.NotebookPrivilegeLevel;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A member of a shared notebook.
 */
public class BusinessMember implements TBase<BusinessMember> {
    /**
     * Header descriptors used by write. Each id and wire type here must agree with the matching
     * case label and type check in read, or a written record would have that field skipped when
     * read back.
     */
    private static final TField RECIPIENT_USER_ID_FIELD_DESC = new TField("recipientUserId", TType.I32, (short) 1);
    private static final TField DISPLAY_NAME_FIELD_DESC = new TField("displayName", TType.STRING, (short) 2);
    private static final TField BEST_PRIVILEGE_FIELD_DESC = new TField("bestPrivilege", TType.I32, (short) 3);
    private static final TField INDIVIDUAL_PRIVILEGE_FIELD_DESC = new TField("individualPrivilege", TType.I32, (short) 4);
    private static final TField RESTRICTIONS_FIELD_DESC = new TField("restrictions", TType.STRUCT, (short) 5);

    private int recipientUserId;
    private String displayName;
    private NotebookPrivilegeLevel bestPrivilege;
    private NotebookPrivilegeLevel individualPrivilege;
    /** What the member may do in the shared notebook (the sharing screen's permission row). */
    private ShareSettings restrictions;
    /**
     * Slot 0 records whether recipientUserId was set. An int cannot be null, so a default 0 and an
     * explicit 0 are told apart only by this flag.
     */
    private boolean[] __isset_vector = new boolean[1];

    public BusinessMember() {
    }

    public int getRecipientUserId() {
        return this.recipientUserId;
    }

    /**
     * Also marks the id as set, so after setRecipientUserId(0) write still emits field 1 with the
     * value 0.
     */
    public void setRecipientUserId(int recipientUserId) {
        this.recipientUserId = recipientUserId;
        setRecipientUserIdIsSet(true);
    }

    public boolean isSetRecipientUserId() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag leaves the stored number in place, but write and equals then ignore it.
     */
    public void setRecipientUserIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isSetDisplayName() {
        return this.displayName != null;
    }

    public NotebookPrivilegeLevel getBestPrivilege() {
        return this.bestPrivilege;
    }

    public void setBestPrivilege(NotebookPrivilegeLevel bestPrivilege) {
        this.bestPrivilege = bestPrivilege;
    }

    public boolean isSetBestPrivilege() {
        return this.bestPrivilege != null;
    }

    public NotebookPrivilegeLevel getIndividualPrivilege() {
        return this.individualPrivilege;
    }

    public void setIndividualPrivilege(NotebookPrivilegeLevel individualPrivilege) {
        this.individualPrivilege = individualPrivilege;
    }

    public boolean isSetIndividualPrivilege() {
        return this.individualPrivilege != null;
    }

    public ShareSettings getRestrictions() {
        return this.restrictions;
    }

    public void setRestrictions(ShareSettings restrictions) {
        this.restrictions = restrictions;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads field headers until the stop marker. Two kinds of field are passed to
        // TProtocolUtil.skip: a known id whose wire type does not match, and any unknown id. This
        // keeps the stream aligned for the next header. Fields absent from the stream keep their
        // current values.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        this.recipientUserId = iprot.readI32();
                        setRecipientUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.displayName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        // Stores whatever NotebookPrivilegeLevel.findByValue returns for the
                        // number read. If that result is null, isSetBestPrivilege reports the
                        // field as unset afterwards.
                        this.bestPrivilege = NotebookPrivilegeLevel.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I32) {
                        this.individualPrivilege = NotebookPrivilegeLevel.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRUCT) {
                        // A fresh ShareSettings reads the nested struct from the same protocol
                        // before the loop moves on to the next field header.
                        this.restrictions = new ShareSettings();
                        this.restrictions.read(iprot);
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
        // Each field is written only when set: the id by its flag, the others when non-null. The
        // two privilege levels go out as their getValue numbers under I32 headers.
        if (isSetRecipientUserId()) {
            oprot.writeFieldBegin(RECIPIENT_USER_ID_FIELD_DESC);
            oprot.writeI32(this.recipientUserId);
        }
        if (isSetDisplayName()) {
            oprot.writeFieldBegin(DISPLAY_NAME_FIELD_DESC);
            oprot.writeString(this.displayName);
        }
        if (isSetBestPrivilege()) {
            oprot.writeFieldBegin(BEST_PRIVILEGE_FIELD_DESC);
            oprot.writeI32(this.bestPrivilege.getValue());
        }
        if (isSetIndividualPrivilege()) {
            oprot.writeFieldBegin(INDIVIDUAL_PRIVILEGE_FIELD_DESC);
            oprot.writeI32(this.individualPrivilege.getValue());
        }
        // restrictions has no isSet method, so its presence is checked directly against null.
        if (this.restrictions != null) {
            oprot.writeFieldBegin(RESTRICTIONS_FIELD_DESC);
            this.restrictions.write(oprot);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BusinessMember)) {
            return false;
        }
        BusinessMember that = (BusinessMember) other;
        // Two records match on a field when both leave it unset, or both set it to equal values.
        // For the id, the stored number is compared only when the flag is set, so an unset 0 and
        // an unset 7 compare equal.
        if (isSetRecipientUserId() != that.isSetRecipientUserId() || isSetRecipientUserId() && this.recipientUserId != that.recipientUserId) {
            return false;
        }
        if (isSetDisplayName() != that.isSetDisplayName() || isSetDisplayName() && !this.displayName.equals(that.displayName)) {
            return false;
        }
        if (isSetBestPrivilege() != that.isSetBestPrivilege() || isSetBestPrivilege() && !this.bestPrivilege.equals(that.bestPrivilege)) {
            return false;
        }
        if (isSetIndividualPrivilege() != that.isSetIndividualPrivilege() || isSetIndividualPrivilege() && !this.individualPrivilege.equals(that.individualPrivilege)) {
            return false;
        }
        // Nested settings are compared with ShareSettings.equals once both sides are known to be
        // non-null.
        if ((this.restrictions != null) != (that.restrictions != null) || this.restrictions != null && !this.restrictions.equals(that.restrictions)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Returns the same value for every instance, which stays consistent with equals whatever
        // the fields hold.
        return 0;
    }
}
