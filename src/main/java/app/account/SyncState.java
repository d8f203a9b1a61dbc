package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The account's sync position on the service.
 */
public class SyncState implements TBase<SyncState> {
    private static final TField USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC = new TField("userMaxMessageEventId", TType.I64, (short) 1);

    private long userMaxMessageEventId;
    private boolean[] __isset_vector = new boolean[1];

    public SyncState() {
    }

    public long getUserMaxMessageEventId() {
        return this.userMaxMessageEventId;
    }

    public void setUserMaxMessageEventId(long userMaxMessageEventId) {
        this.userMaxMessageEventId = userMaxMessageEventId;
        setUserMaxMessageEventIdIsSet(true);
    }

    public boolean isSetUserMaxMessageEventId() {
        return this.__isset_vector[0];
    }

    public void setUserMaxMessageEventIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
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
                        this.userMaxMessageEventId = iprot.readI64();
                        setUserMaxMessageEventIdIsSet(true);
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
        if (isSetUserMaxMessageEventId()) {
            oprot.writeFieldBegin(USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC);
            oprot.writeI64(this.userMaxMessageEventId);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SyncState)) {
            return false;
        }
        SyncState that = (SyncState) other;
        if (isSetUserMaxMessageEventId() != that.isSetUserMaxMessageEventId() || isSetUserMaxMessageEventId() && this.userMaxMessageEventId != that.userMaxMessageEventId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
