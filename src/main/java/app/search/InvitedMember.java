/*
 * Holds an invitation record (a nested recipient identity, a privilege level, a display name and a
 * sharer user id) and moves it to and from a Thrift protocol as fields 1 to 4. Every field counts
 * as set when non-null, and the sharer id is a boxed Integer for that reason, so no flag array is
 * needed. read fills fields by id. write emits the non-null ones in id order, then the stop
 * marker.
 */
package app.search;

import app.account.NotebookPrivilegeLevel;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import types.RecipientUserIdentity;

/**
 * Someone invited to a notebook who has not joined yet.
 */
public class InvitedMember implements TBase<InvitedMember> {
    /**
     * Header descriptors for write. Ids and types must match the case labels and type checks in
     * read, so that a written record reads back into the same fields.
     */
    private static final TField RECIPIENT_USER_IDENTITY_FIELD_DESC = new TField("recipientUserIdentity", TType.STRUCT, (short) 1);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 2);
    private static final TField DISPLAY_NAME_FIELD_DESC = new TField("displayName", TType.STRING, (short) 3);
    private static final TField SHARER_USER_ID_FIELD_DESC = new TField("sharerUserId", TType.I32, (short) 4);

    private RecipientUserIdentity recipientUserIdentity;
    private NotebookPrivilegeLevel privilege;
    private String displayName;
    /** The user who sends the invitation; null until set. */
    private Integer sharerUserId;

    /**
     * The int argument is boxed on assignment, which makes the field non-null and so included by
     * write and equals.
     */
    public void setSharerUserId(int sharerUserId) {
        this.sharerUserId = sharerUserId;
    }

    public InvitedMember() {
    }

    public RecipientUserIdentity getRecipientUserIdentity() {
        return this.recipientUserIdentity;
    }

    public void setRecipientUserIdentity(RecipientUserIdentity recipientUserIdentity) {
        this.recipientUserIdentity = recipientUserIdentity;
    }

    public boolean isSetRecipientUserIdentity() {
        return this.recipientUserIdentity != null;
    }

    public NotebookPrivilegeLevel getPrivilege() {
        return this.privilege;
    }

    public void setPrivilege(NotebookPrivilegeLevel privilege) {
        this.privilege = privilege;
    }

    public boolean isSetPrivilege() {
        return this.privilege != null;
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

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads headers until the stop marker. A field whose wire type does not match its id, or
        // one with an unknown id, is skipped to keep the stream aligned.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRUCT) {
                        // The identity is built in a local and assigned only after its read
                        // returns. If that read throws, the field keeps its previous value.
                        RecipientUserIdentity recipientUserIdentity = new RecipientUserIdentity();
                        recipientUserIdentity.read(iprot);
                        this.recipientUserIdentity = recipientUserIdentity;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        // Holds whatever NotebookPrivilegeLevel.findByValue returns for the number
                        // read. A null result leaves the privilege counted as unset.
                        this.privilege = NotebookPrivilegeLevel.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.displayName = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I32) {
                        // The int read is boxed, so a sharer id of 0 on the wire still counts as
                        // present.
                        this.sharerUserId = iprot.readI32();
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
        if (isSetRecipientUserIdentity()) {
            oprot.writeFieldBegin(RECIPIENT_USER_IDENTITY_FIELD_DESC);
            this.recipientUserIdentity.write(oprot);
        }
        if (isSetPrivilege()) {
            oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            oprot.writeI32(this.privilege.getValue());
        }
        if (isSetDisplayName()) {
            oprot.writeFieldBegin(DISPLAY_NAME_FIELD_DESC);
            oprot.writeString(this.displayName);
        }
        // The null check is the only presence test here, because the boxed field has no separate
        // flag.
        if (this.sharerUserId != null) {
            oprot.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
            oprot.writeI32(this.sharerUserId);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof InvitedMember)) {
            return false;
        }
        InvitedMember that = (InvitedMember) other;
        // Each field matches when both sides leave it null, or both hold equal values. The
        // identity is compared with RecipientUserIdentity.equals.
        if (isSetRecipientUserIdentity() != that.isSetRecipientUserIdentity() || isSetRecipientUserIdentity() && !this.recipientUserIdentity.equals(that.recipientUserIdentity)) {
            return false;
        }
        if (isSetPrivilege() != that.isSetPrivilege() || isSetPrivilege() && !this.privilege.equals(that.privilege)) {
            return false;
        }
        if (isSetDisplayName() != that.isSetDisplayName() || isSetDisplayName() && !this.displayName.equals(that.displayName)) {
            return false;
        }
        // For the boxed id, null equals only null; otherwise Integer.equals compares values, so
        // two boxed 500s match even when they are distinct objects.
        if (this.sharerUserId == null ? that.sharerUserId != null : !this.sharerUserId.equals(that.sharerUserId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Constant for every instance, consistent with equals.
        return 0;
    }
}
