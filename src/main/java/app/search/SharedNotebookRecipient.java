/*
 * Holds a notebook share recipient (display name, recipient and sharer user ids, privilege and
 * restrictions) and converts it to and from Thrift binary struct fields 1 to 5. Object-typed
 * fields count as set when non-null, while the two int ids carry separate flags in issetVector
 * that their setters and read raise. read, write and equals all go through these set checks, so a
 * field whose flag is down is neither written nor compared, whatever value it holds. The nested
 * restrictions struct is read and written by SharedNotebookRestrictions on the same protocol.
 */
package app.search;

import app.account.SharePrivilege;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class SharedNotebookRecipient implements TBase<SharedNotebookRecipient> {

    /**
     * These ids and wire types must match what read's switch expects; write emits each field with
     * its descriptor here.
     */
    private static final TField displayNameField = new TField("displayName", TType.STRING, (short) 1);
    private static final TField recipientUserIdField = new TField("recipientUserId", TType.I32, (short) 2);
    private static final TField privilegeField = new TField("privilege", TType.I32, (short) 3);
    private static final TField restrictionsField = new TField("restrictions", TType.STRUCT, (short) 4);
    private static final TField sharerUserIdField = new TField("sharerUserId", TType.I32, (short) 5);

    private String displayName;
    private SharePrivilege privilege;
    private int recipientUserId;
    private SharedNotebookRestrictions restrictions;
    private int sharerUserId;
    /**
     * Index 0 flags recipientUserId and index 1 sharerUserId; ints cannot be null, so these flags
     * record presence.
     */
    private boolean[] issetVector = new boolean[2];

    /**
     * Only fields set on at least one side are compared, and a field set on one object but not the
     * other makes them unequal. Two objects whose recipientUserId flags are both down are equal
     * even if one holds 5 and the other 7. A null argument fails the instanceof test and returns
     * false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SharedNotebookRecipient)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        SharedNotebookRecipient other = (SharedNotebookRecipient) o;
        boolean thisSet = isSetDisplayName();
        boolean otherSet = other.isSetDisplayName();
        if ((thisSet) || (otherSet)) {
            if ((!thisSet) || (!otherSet)) {
                return false;
            }
            if (!this.displayName.equals(other.displayName)) {
                return false;
            }
        }
        thisSet = isSetRecipientUserId();
        otherSet = other.isSetRecipientUserId();
        if ((thisSet) || (otherSet)) {
            if ((!thisSet) || (!otherSet)) {
                return false;
            }
            if (this.recipientUserId != other.recipientUserId) {
                return false;
            }
        }
        thisSet = isSetPrivilege();
        otherSet = other.isSetPrivilege();
        if ((thisSet) || (otherSet)) {
            if ((!thisSet) || (!otherSet)) {
                return false;
            }
            if (!this.privilege.equals(other.privilege)) {
                return false;
            }
        }
        thisSet = isSetRestrictions();
        otherSet = other.isSetRestrictions();
        if ((thisSet) || (otherSet)) {
            if ((!thisSet) || (!otherSet)) {
                return false;
            }
            if (!this.restrictions.equals(other.restrictions)) {
                return false;
            }
        }
        thisSet = isSetSharerUserId();
        otherSet = other.isSetSharerUserId();
        if ((thisSet) || (otherSet)) {
            if ((!thisSet) || (!otherSet)) {
                return false;
            }
            if (this.sharerUserId != other.sharerUserId) {
                return false;
            }
        }
        return true;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public SharePrivilege getPrivilege() {
        return this.privilege;
    }

    public int getRecipientUserId() {
        return this.recipientUserId;
    }

    public SharedNotebookRestrictions getRestrictions() {
        return this.restrictions;
    }

    public int getSharerUserId() {
        return this.sharerUserId;
    }

    /**
     * Returning 0 for every instance keeps hashCode consistent with equals, which ignores unset
     * fields.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetDisplayName() {
        return this.displayName != null;
    }

    public boolean isSetPrivilege() {
        return this.privilege != null;
    }

    /**
     * Reflects the flag, not the value: after setRecipientUserIdIsSet(false) the old id stays in
     * the field but is ignored.
     */
    public boolean isSetRecipientUserId() {
        return this.issetVector[0];
    }

    public boolean isSetRestrictions() {
        return this.restrictions != null;
    }

    public boolean isSetSharerUserId() {
        return this.issetVector[1];
    }

    /**
     * Reads fields until a STOP type byte, dispatching on field id; an unknown id, or a known id
     * with the wrong wire type, is skipped with TProtocolUtil.skip so the next field header is
     * read from the right place. Nothing is cleared first, so fields absent from the stream keep
     * what this object already held.
     */
    @Override
    public void read(TProtocol protocol)
            throws TException {
        Objects.requireNonNull(protocol);
        while (true) {
            TField field = protocol.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == TType.STOP) {
                return;
            }
            switch (field.id) {
                default: {
                    TProtocolUtil.skip(protocol, fieldType, 2147483647);
                    break;
                }
                case 5: {
                    if (fieldType == TType.I32) {
                        this.sharerUserId = protocol.readI32();
                        // The int carries no presence of its own, so the flag is raised here;
                        // without it write and equals would treat the id as absent.
                        this.setSharerUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, fieldType, 2147483647);
                    }
                    break;
                }
                case 4: {
                    if (fieldType == TType.STRUCT) {
                        // A fresh instance replaces any earlier restrictions and consumes the
                        // nested struct before this loop reads the next field header.
                        this.restrictions = new SharedNotebookRestrictions();
                        this.restrictions.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, fieldType, 2147483647);
                    }
                    break;
                }
                case 3: {
                    if (fieldType == TType.I32) {
                        // The stored value is whatever findByValue returns for the number;
                        // privilege counts as set only if that result is non-null.
                        this.privilege = SharePrivilege.findByValue(protocol.readI32());
                    } else {
                        TProtocolUtil.skip(protocol, fieldType, 2147483647);
                    }
                    break;
                }
                case 2: {
                    if (fieldType == TType.I32) {
                        this.recipientUserId = protocol.readI32();
                        this.setRecipientUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, fieldType, 2147483647);
                    }
                    break;
                }
                case 1: {
                    if (fieldType == TType.STRING) {
                        this.displayName = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, fieldType, 2147483647);
                    }
                    break;
                }
            }
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Passing true has no effect, since presence here is just non-null; only false clears the
     * name.
     */
    public void setDisplayNameIsSet(boolean value) {
        if (!value) {
            this.displayName = null;
        }
    }

    public void setPrivilege(SharePrivilege privilege) {
        this.privilege = privilege;
    }

    public void setPrivilegeIsSet(boolean value) {
        if (!value) {
            this.privilege = null;
        }
    }

    /**
     * Also raises the flag, so the value is written and compared afterwards.
     */
    public void setRecipientUserId(int recipientUserId) {
        this.recipientUserId = recipientUserId;
        setRecipientUserIdIsSet(true);
    }

    public void setRecipientUserIdIsSet(boolean value) {
        this.issetVector[0] = value;
    }

    public void setRestrictions(SharedNotebookRestrictions restrictions) {
        this.restrictions = restrictions;
    }

    public void setRestrictionsIsSet(boolean value) {
        if (!value) {
            this.restrictions = null;
        }
    }

    /**
     * Raises flag index 1 along with the value.
     */
    public void setSharerUserId(int sharerUserId) {
        this.sharerUserId = sharerUserId;
        setSharerUserIdIsSet(true);
    }

    public void setSharerUserIdIsSet(boolean value) {
        this.issetVector[1] = value;
    }

    /**
     * Emits set fields in id order 1 to 5, then a zero byte that the reader takes as TType.STOP.
     * For example, an object with only sharerUserId 42 set writes field 5 and the zero byte. The
     * cast requires a TBinaryProtocol.
     */
    @Override
    public void write(TProtocol protocol)
            throws TException {
        Objects.requireNonNull(protocol);
        if (isSetDisplayName()) {
            protocol.writeFieldBegin(displayNameField);
            protocol.writeString(this.displayName);
        }
        if (isSetRecipientUserId()) {
            protocol.writeFieldBegin(recipientUserIdField);
            protocol.writeI32(this.recipientUserId);
        }
        if (isSetPrivilege()) {
            protocol.writeFieldBegin(privilegeField);
            // The enum goes out as its int value, which read turns back into a SharePrivilege
            // through findByValue.
            protocol.writeI32(this.privilege.getValue());
        }
        if (isSetRestrictions()) {
            protocol.writeFieldBegin(restrictionsField);
            // The nested struct is written in place by its own write on this protocol.
            this.restrictions.write(protocol);
        }
        if (isSetSharerUserId()) {
            protocol.writeFieldBegin(sharerUserIdField);
            protocol.writeI32(this.sharerUserId);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
