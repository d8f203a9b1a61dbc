/*
 * A Thrift struct for one change to a message thread, with eight optional fields numbered 1 to 8.
 * The five primitive fields (id, changedAt, changedByUserId, messageThreadId, eventId) record
 * whether they are present in __isset_vector. changeType, stringValue and identityValue count as
 * present when they are non-null. read fills fields and their flags from a protocol, write emits
 * only present fields in id order, and equals compares presence and then value, field by field.
 */
package app.message;

import app.account.ContactConnection;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A change to a message thread: who made it and when.
 */
public class MessageChange implements TBase<MessageChange> {
    /**
     * These descriptors give the name, wire type and id that write uses for each field. The ids
     * must match the cases in read's switch, or a written struct will not read back into the same
     * fields.
     */
    private static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short) 1);
    private static final TField CHANGED_AT_FIELD_DESC = new TField("changedAt", TType.I64, (short) 2);
    private static final TField CHANGED_BY_USER_ID_FIELD_DESC = new TField("changedByUserId", TType.I32, (short) 3);
    private static final TField MESSAGE_THREAD_ID_FIELD_DESC = new TField("messageThreadId", TType.I64, (short) 4);
    private static final TField CHANGE_TYPE_FIELD_DESC = new TField("changeType", TType.I32, (short) 5);
    private static final TField EVENT_ID_FIELD_DESC = new TField("eventId", TType.I64, (short) 6);
    private static final TField STRING_VALUE_FIELD_DESC = new TField("stringValue", TType.STRING, (short) 7);
    private static final TField IDENTITY_VALUE_FIELD_DESC = new TField("identityValue", TType.STRUCT, (short) 8);

    private long id;
    private long changedAt;
    private int changedByUserId;
    private long messageThreadId;
    private ChangeType changeType;
    private long eventId;
    private String stringValue;
    private ContactConnection identityValue;
    /**
     * Slot 0 is id, 1 changedAt, 2 changedByUserId, 3 messageThreadId and 4 eventId. A primitive
     * field whose slot is false is treated as absent by write and equals, whatever value it holds.
     */
    private boolean[] __isset_vector = new boolean[5];

    public MessageChange() {
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        // Each primitive setter also raises its flag, so a value set this way is written and
        // compared even when it is 0.
        this.id = id;
        setIdIsSet(true);
    }

    public boolean isSetId() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing a flag leaves the stored value in place but hides it from write and equals.
     */
    public void setIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public long getChangedAt() {
        return this.changedAt;
    }

    public void setChangedAt(long changedAt) {
        this.changedAt = changedAt;
        setChangedAtIsSet(true);
    }

    public boolean isSetChangedAt() {
        return this.__isset_vector[1];
    }

    public void setChangedAtIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public int getChangedByUserId() {
        return this.changedByUserId;
    }

    public void setChangedByUserId(int changedByUserId) {
        this.changedByUserId = changedByUserId;
        setChangedByUserIdIsSet(true);
    }

    public boolean isSetChangedByUserId() {
        return this.__isset_vector[2];
    }

    public void setChangedByUserIdIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public long getMessageThreadId() {
        return this.messageThreadId;
    }

    public void setMessageThreadId(long messageThreadId) {
        this.messageThreadId = messageThreadId;
        setMessageThreadIdIsSet(true);
    }

    public boolean isSetMessageThreadId() {
        return this.__isset_vector[3];
    }

    public void setMessageThreadIdIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public ChangeType getChangeType() {
        return this.changeType;
    }

    public void setChangeType(ChangeType changeType) {
        // Passing null marks the change type as absent, so write leaves field 5 out.
        this.changeType = changeType;
    }

    public boolean isSetChangeType() {
        return this.changeType != null;
    }

    public long getEventId() {
        return this.eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
        setEventIdIsSet(true);
    }

    public boolean isSetEventId() {
        return this.__isset_vector[4];
    }

    public void setEventIdIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public String getStringValue() {
        return this.stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public boolean isSetStringValue() {
        return this.stringValue != null;
    }

    public ContactConnection getIdentityValue() {
        return this.identityValue;
    }

    public void setIdentityValue(ContactConnection identityValue) {
        this.identityValue = identityValue;
    }

    public boolean isSetIdentityValue() {
        return this.identityValue != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Loops until the STOP marker. A known id is read only when its wire type matches, and
        // otherwise its value is skipped. Unknown ids are skipped too, which keeps the stream
        // aligned.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I64) {
                        this.id = iprot.readI64();
                        // Each flag is raised only after a successful read of its field, so a
                        // field that is missing from the stream stays absent.
                        setIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        this.changedAt = iprot.readI64();
                        setChangedAtIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        this.changedByUserId = iprot.readI32();
                        setChangedByUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I64) {
                        this.messageThreadId = iprot.readI64();
                        setMessageThreadIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I32) {
                        // An integer that matches no ChangeType gives null, so an unrecognised
                        // change type is read as absent and is not written back out. For example,
                        // wire value 2 gives PARTICIPANT_ADDED, and 9 gives null.
                        this.changeType = ChangeType.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.I64) {
                        this.eventId = iprot.readI64();
                        setEventIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.stringValue = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRUCT) {
                        // A fresh ContactConnection reads its nested struct from the same
                        // protocol, consuming fields up to that struct's own STOP marker before
                        // this loop continues.
                        this.identityValue = new ContactConnection();
                        this.identityValue.read(iprot);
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
        // Fields go out in id order, each only when present. A MessageChange with nothing set
        // writes only the stop marker.
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeI64(this.id);
        }
        if (isSetChangedAt()) {
            oprot.writeFieldBegin(CHANGED_AT_FIELD_DESC);
            oprot.writeI64(this.changedAt);
        }
        if (isSetChangedByUserId()) {
            oprot.writeFieldBegin(CHANGED_BY_USER_ID_FIELD_DESC);
            oprot.writeI32(this.changedByUserId);
        }
        if (isSetMessageThreadId()) {
            oprot.writeFieldBegin(MESSAGE_THREAD_ID_FIELD_DESC);
            oprot.writeI64(this.messageThreadId);
        }
        if (isSetChangeType()) {
            oprot.writeFieldBegin(CHANGE_TYPE_FIELD_DESC);
            // The enum goes out as its wire integer, so MESSAGE_THREAD_RENAMED is written as 1.
            oprot.writeI32(this.changeType.getValue());
        }
        if (isSetEventId()) {
            oprot.writeFieldBegin(EVENT_ID_FIELD_DESC);
            oprot.writeI64(this.eventId);
        }
        if (isSetStringValue()) {
            oprot.writeFieldBegin(STRING_VALUE_FIELD_DESC);
            oprot.writeString(this.stringValue);
        }
        if (isSetIdentityValue()) {
            oprot.writeFieldBegin(IDENTITY_VALUE_FIELD_DESC);
            this.identityValue.write(oprot);
        }
        // The stop marker ends the struct, which is what lets a reader's loop in read terminate.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MessageChange)) {
            return false;
        }
        MessageChange that = (MessageChange) other;
        // For each field, both sides must agree on whether it is present, and when it is, the
        // values must match. Values of absent fields are ignored, so two objects whose ids are
        // both unset are equal on id even if their raw id values differ.
        if (isSetId() != that.isSetId() || isSetId() && this.id != that.id) {
            return false;
        }
        if (isSetChangedAt() != that.isSetChangedAt() || isSetChangedAt() && this.changedAt != that.changedAt) {
            return false;
        }
        if (isSetChangedByUserId() != that.isSetChangedByUserId() || isSetChangedByUserId() && this.changedByUserId != that.changedByUserId) {
            return false;
        }
        if (isSetMessageThreadId() != that.isSetMessageThreadId() || isSetMessageThreadId() && this.messageThreadId != that.messageThreadId) {
            return false;
        }
        // Enum constants are compared by identity, and each constant exists only once.
        if (isSetChangeType() != that.isSetChangeType() || isSetChangeType() && this.changeType != that.changeType) {
            return false;
        }
        if (isSetEventId() != that.isSetEventId() || isSetEventId() && this.eventId != that.eventId) {
            return false;
        }
        // The String and ContactConnection values are compared with equals only after the presence
        // check has shown both sides present, so neither side is null at that point.
        if (isSetStringValue() != that.isSetStringValue() || isSetStringValue() && !this.stringValue.equals(that.stringValue)) {
            return false;
        }
        if (isSetIdentityValue() != that.isSetIdentityValue() || isSetIdentityValue() && !this.identityValue.equals(that.identityValue)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Returns the same value for every instance, which stays consistent with equals because
        // equal objects always get equal codes.
        return 0;
    }
}
