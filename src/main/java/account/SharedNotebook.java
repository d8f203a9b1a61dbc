/*
 * Holds one share record and moves it to and from a Thrift stream. Four string fields count as
 * present when non-null. recipientUserId is an int whose presence is kept in __isset_vector[0].
 * read fills fields by id until STOP, skipping unknown ids and wrong types. write sends present
 * fields in id order 1 to 5, then STOP, and equals compares presence before values.
 */
package account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A notebook shared with one recipient.
 */
public class SharedNotebook implements TBase<SharedNotebook> {
    private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 1);
    /**
     * The recipient id is a 32-bit integer on the wire (I32), and case 2 of read accepts only that
     * type.
     */
    private static final TField RECIPIENT_USER_ID_FIELD_DESC = new TField("recipientUserId", TType.I32, (short) 2);
    private static final TField RECIPIENT_USERNAME_FIELD_DESC = new TField("recipientUsername", TType.STRING, (short) 3);
    private static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short) 4);
    private static final TField GLOBAL_ID_FIELD_DESC = new TField("globalId", TType.STRING, (short) 5);

    private String notebookGuid;
    private int recipientUserId;
    private String recipientUsername;
    private String email;
    private String globalId;
    /**
     * Index 0 is the only flag and belongs to recipientUserId, the sole primitive field.
     */
    private boolean[] __isset_vector = new boolean[1];

    public SharedNotebook() {
    }

    /** A copy of other; lists, sets and maps are copied, their elements are shared. */
    public SharedNotebook(SharedNotebook other) {
        // The string references are shared with other, not duplicated.
        this.notebookGuid = other.notebookGuid;
        this.recipientUserId = other.recipientUserId;
        this.recipientUsername = other.recipientUsername;
        this.email = other.email;
        this.globalId = other.globalId;
        // The flags array is cloned rather than shared, so calling setRecipientUserIdIsSet on the
        // copy leaves the original's flag as it was.
        this.__isset_vector = other.__isset_vector.clone();
    }

    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }

    public int getRecipientUserId() {
        return this.recipientUserId;
    }

    public void setRecipientUserId(int recipientUserId) {
        // Marks the id present, so an explicit 0 is still written and compared.
        this.recipientUserId = recipientUserId;
        setRecipientUserIdIsSet(true);
    }

    public boolean isSetRecipientUserId() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing keeps the stored int; only write and equals stop seeing it.
     */
    public void setRecipientUserIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getRecipientUsername() {
        return this.recipientUsername;
    }

    public void setRecipientUsername(String recipientUsername) {
        this.recipientUsername = recipientUsername;
    }

    public boolean isSetRecipientUsername() {
        return this.recipientUsername != null;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSetEmail() {
        return this.email != null;
    }

    /** The share's global id, which a linked notebook names as its sharedNotebookGlobalId. */
    public String getGlobalId() {
        return this.globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public boolean isSetGlobalId() {
        return this.globalId != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads until STOP. Fields missing from the stream keep whatever value this object already
        // had.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.notebookGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I32) {
                        this.recipientUserId = iprot.readI32();
                        // The direct assignment above skips the setter, so the flag must be set
                        // here or the received id would be treated as absent.
                        setRecipientUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.recipientUsername = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.email = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.globalId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped whole, including any nested structs, lists or maps, so
                // the stream stays aligned on the next field.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetNotebookGuid()) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
        }
        // An id set to 0 through setRecipientUserId is written, and one never set is not, even
        // though getRecipientUserId returns 0 in both cases.
        if (isSetRecipientUserId()) {
            oprot.writeFieldBegin(RECIPIENT_USER_ID_FIELD_DESC);
            oprot.writeI32(this.recipientUserId);
        }
        if (isSetRecipientUsername()) {
            oprot.writeFieldBegin(RECIPIENT_USERNAME_FIELD_DESC);
            oprot.writeString(this.recipientUsername);
        }
        if (isSetEmail()) {
            oprot.writeFieldBegin(EMAIL_FIELD_DESC);
            oprot.writeString(this.email);
        }
        if (isSetGlobalId()) {
            oprot.writeFieldBegin(GLOBAL_ID_FIELD_DESC);
            oprot.writeString(this.globalId);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SharedNotebook)) {
            return false;
        }
        SharedNotebook that = (SharedNotebook) other;
        if (isSetNotebookGuid() != that.isSetNotebookGuid() || isSetNotebookGuid() && !this.notebookGuid.equals(that.notebookGuid)) {
            return false;
        }
        // Example: one side received id 42 and the other never set it. Presence is true against
        // false, so the result is false before the values are looked at.
        if (isSetRecipientUserId() != that.isSetRecipientUserId() || isSetRecipientUserId() && this.recipientUserId != that.recipientUserId) {
            return false;
        }
        if (isSetRecipientUsername() != that.isSetRecipientUsername() || isSetRecipientUsername() && !this.recipientUsername.equals(that.recipientUsername)) {
            return false;
        }
        if (isSetEmail() != that.isSetEmail() || isSetEmail() && !this.email.equals(that.email)) {
            return false;
        }
        if (isSetGlobalId() != that.isSetGlobalId() || isSetGlobalId() && !this.globalId.equals(that.globalId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash of 0, consistent with equals because equal objects share it.
        return 0;
    }
}
