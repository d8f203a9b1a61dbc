/*
 * Reads and writes the authentication answer as a Thrift struct with two optional fields: the ping
 * frequency (id 1, i16) and the newest message event id (id 2, i64). Each setter also marks its
 * field as set. The read method fills fields through those setters, and write sends only the
 * marked fields, then a stop marker, so a field that was never set is left out rather than sent as
 * zero.
 */
package realtime;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The real-time channel's answer to its authentication: how often to ping (seconds; 0 or less,
 * never) and the newest message event id the service holds for the user.
 */
public class AuthenticationResult implements TBase<AuthenticationResult> {
    private static final TField PING_FREQUENCY_FIELD_DESC = new TField("pingFrequency", TType.I16, (short) 1);
    private static final TField USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC = new TField("userMaxMessageEventId", TType.I64, (short) 2);

    private short pingFrequency;
    private long userMaxMessageEventId;
    /**
     * Presence is kept apart from the value because 0 is itself a meaningful ping frequency; both
     * flags start false.
     */
    private boolean pingFrequencySet;
    private boolean userMaxMessageEventIdSet;

    public AuthenticationResult() {
    }

    public short getPingFrequency() {
        return this.pingFrequency;
    }

    public void setPingFrequency(short pingFrequency) {
        this.pingFrequency = pingFrequency;
        this.pingFrequencySet = true;
    }

    public boolean isSetPingFrequency() {
        return this.pingFrequencySet;
    }

    public long getUserMaxMessageEventId() {
        return this.userMaxMessageEventId;
    }

    public void setUserMaxMessageEventId(long userMaxMessageEventId) {
        this.userMaxMessageEventId = userMaxMessageEventId;
        this.userMaxMessageEventIdSet = true;
    }

    public boolean isSetUserMaxMessageEventId() {
        return this.userMaxMessageEventIdSet;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // A field is taken only when both its id and its wire type match; for example, id 1
            // sent as i32 is skipped, leaving pingFrequency unset.
            if (field.id == 1 && field.type == TType.I16) {
                setPingFrequency(iprot.readI16());
            } else if (field.id == 2 && field.type == TType.I64) {
                setUserMaxMessageEventId(iprot.readI64());
            } else {
                // Unknown or mistyped fields are consumed and dropped so that reading stays
                // aligned on the next field header.
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.pingFrequencySet) {
            oprot.writeFieldBegin(PING_FREQUENCY_FIELD_DESC);
            oprot.writeI16(this.pingFrequency);
        }
        if (this.userMaxMessageEventIdSet) {
            oprot.writeFieldBegin(USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC);
            oprot.writeI64(this.userMaxMessageEventId);
        }
        // The stop marker is written even when nothing is set, giving an empty struct that reads
        // back as an unset result.
        oprot.writeFieldStop();
    }
}
