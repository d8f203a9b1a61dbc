package app.message;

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
    private static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short) 1);
    private static final TField CHANGED_AT_FIELD_DESC = new TField("changedAt", TType.I64, (short) 2);
    private static final TField CHANGED_BY_USER_ID_FIELD_DESC = new TField("changedByUserId", TType.I32, (short) 3);

    private long id;
    private long changedAt;
    private int changedByUserId;
    private boolean[] __isset_vector = new boolean[3];

    public MessageChange() {
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
        setIdIsSet(true);
    }

    public boolean isSetId() {
        return this.__isset_vector[0];
    }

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

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I64) {
                        this.id = iprot.readI64();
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
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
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
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MessageChange)) {
            return false;
        }
        MessageChange that = (MessageChange) other;
        if (isSetId() != that.isSetId() || isSetId() && this.id != that.id) {
            return false;
        }
        if (isSetChangedAt() != that.isSetChangedAt() || isSetChangedAt() && this.changedAt != that.changedAt) {
            return false;
        }
        if (isSetChangedByUserId() != that.isSetChangedByUserId() || isSetChangedByUserId() && this.changedByUserId != that.changedByUserId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
