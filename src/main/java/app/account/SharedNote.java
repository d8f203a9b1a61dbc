/*
 * Moves a note share, naming the sharing user, the recipient's identity and the granted privilege,
 * through a Thrift protocol. read fills fields by id until a stop marker. write sends the user id
 * every time and sends the other two only when they are non-null. The privilege crosses the wire
 * as its integer value and is mapped back to a constant through SharePrivilege.findByValue.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A note shared with someone.
 */
public class SharedNote implements TBase<SharedNote> {

    private static final TField SHARER_USER_ID_FIELD_DESC = new TField("sharerUserID", TType.I32, (short) 1);
    private static final TField RECIPIENT_IDENTITY_FIELD_DESC = new TField("recipientIdentity", TType.STRUCT, (short) 2);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 3);

    /**
     * This int has no set-flag, so 0 is sent when it was never assigned.
     */
    private int sharerUserID;
    private app.account2.Identity recipientIdentity;
    private SharePrivilege privilege;

    public SharedNote() {
    }

    public int getSharerUserID() {
        return this.sharerUserID;
    }

    public void setSharerUserID(int sharerUserID) {
        this.sharerUserID = sharerUserID;
    }

    public app.account2.Identity getRecipientIdentity() {
        return this.recipientIdentity;
    }

    public void setRecipientIdentity(app.account2.Identity recipientIdentity) {
        this.recipientIdentity = recipientIdentity;
    }

    public SharePrivilege getPrivilege() {
        return this.privilege;
    }

    public void setPrivilege(SharePrivilege privilege) {
        this.privilege = privilege;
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
                        this.sharerUserID = iprot.readI32();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        // The identity object is assigned before its read runs, so a failure
                        // partway through leaves a partly filled identity in this field.
                        this.recipientIdentity = new app.account2.Identity();
                        this.recipientIdentity.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        // Values without a constant become null. SharePrivilege has 0, 1, 2, 4 and
                        // 5, so a received 3 leaves privilege null, and write then omits the
                        // field.
                        this.privilege = SharePrivilege.findByValue(iprot.readI32());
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
        // The sharer id goes first and without a condition. The identity and privilege follow only
        // when they are non-null.
        oprot.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
        oprot.writeI32(this.sharerUserID);
        if (this.recipientIdentity != null) {
            oprot.writeFieldBegin(RECIPIENT_IDENTITY_FIELD_DESC);
            this.recipientIdentity.write(oprot);
        }
        if (this.privilege != null) {
            oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            oprot.writeI32(this.privilege.getValue());
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SharedNote)) {
            return false;
        }
        SharedNote that = (SharedNote) other;
        // Objects.equals lets two null identities match, and enum constants compare by identity.
        // sharerUserID is compared even when it was never read.
        return this.sharerUserID == that.sharerUserID
                && java.util.Objects.equals(this.recipientIdentity, that.recipientIdentity)
                && this.privilege == that.privilege;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
