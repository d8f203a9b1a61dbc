/*
 * Carries three optional Thrift fields for a business notebook: a description, a privilege level
 * and a recommended flag. The first two count as present when non-null; the boolean's presence is
 * kept in __isset_vector. read fills the fields from a protocol and write sends only the present
 * ones. equals compares presence first and values second.
 */
package types;

import app.account.NotebookPrivilegeLevel;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A notebook published to a business.
 */
public class BusinessNotebook implements TBase<BusinessNotebook> {
    private static final TField NOTEBOOK_DESCRIPTION_FIELD_DESC = new TField("notebookDescription", TType.STRING, (short) 1);
    private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 2);
    private static final TField RECOMMENDED_FIELD_DESC = new TField("recommended", TType.BOOL, (short) 3);

    private String notebookDescription;
    private NotebookPrivilegeLevel privilege;
    private boolean recommended;
    /**
     * One slot, for recommended, the only primitive field.
     */
    private boolean[] __isset_vector = new boolean[1];

    public BusinessNotebook() {
    }

    /** A copy of other; lists, sets and maps are copied, their elements are shared. */
    public BusinessNotebook(BusinessNotebook other) {
        this.notebookDescription = other.notebookDescription;
        this.privilege = other.privilege;
        this.recommended = other.recommended;
        // Cloning the flags keeps the copy's presence record apart from the original's. The
        // description string and the enum value are shared.
        this.__isset_vector = other.__isset_vector.clone();
    }

    public String getNotebookDescription() {
        return this.notebookDescription;
    }

    public void setNotebookDescription(String notebookDescription) {
        // Passing null marks the description unset, since presence is tested by null.
        this.notebookDescription = notebookDescription;
    }

    public boolean isSetNotebookDescription() {
        return this.notebookDescription != null;
    }

    public NotebookPrivilegeLevel getPrivilege() {
        return this.privilege;
    }

    public void setPrivilege(NotebookPrivilegeLevel privilege) {
        // Likewise, a null privilege counts as unset and write leaves it out.
        this.privilege = privilege;
    }

    public boolean isSetPrivilege() {
        return this.privilege != null;
    }

    public boolean isRecommended() {
        return this.recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
        setRecommendedIsSet(true);
    }

    public boolean isSetRecommended() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing this flag keeps the last value but makes write and equals ignore it.
     */
    public void setRecommendedIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Each field is kept only when its id and wire type match. Mismatches and unknown ids are
        // skipped, so reading goes on to the STOP marker.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.notebookDescription = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        // The number read is mapped through NotebookPrivilegeLevel.findByValue and
                        // stored as returned. If that gives null, the privilege stays unset.
                        this.privilege = NotebookPrivilegeLevel.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.BOOL) {
                        this.recommended = iprot.readBool();
                        setRecommendedIsSet(true);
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
        if (isSetNotebookDescription()) {
            oprot.writeFieldBegin(NOTEBOOK_DESCRIPTION_FIELD_DESC);
            oprot.writeString(this.notebookDescription);
        }
        if (isSetPrivilege()) {
            oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
            // The enum is written as its integer value, the form that read maps back through
            // findByValue.
            oprot.writeI32(this.privilege.getValue());
        }
        if (isSetRecommended()) {
            oprot.writeFieldBegin(RECOMMENDED_FIELD_DESC);
            oprot.writeBool(this.recommended);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BusinessNotebook)) {
            return false;
        }
        BusinessNotebook that = (BusinessNotebook) other;
        if (isSetNotebookDescription() != that.isSetNotebookDescription() || isSetNotebookDescription() && !this.notebookDescription.equals(that.notebookDescription)) {
            return false;
        }
        if (isSetPrivilege() != that.isSetPrivilege() || isSetPrivilege() && !this.privilege.equals(that.privilege)) {
            return false;
        }
        // A recommended of false that was set is unequal to one never set, though both hold false.
        if (isSetRecommended() != that.isSetRecommended() || isSetRecommended() && this.recommended != that.recommended) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Constant 0 for every instance, which is consistent with equals.
        return 0;
    }
}
