/*
 * Serializes one push frame as a Thrift struct with a single optional struct field, id 1, holding
 * a SyncChunkRequest. read walks field headers until STOP, reading field 1 into a new request and
 * skipping every other field. write emits field 1 only when it is set, then the stop marker.
 */
package notifications;

import app.promo.SyncChunkRequest;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A push frame of the real-time channel: the message-store change it announces.
 */
public class RealTimeNotification implements TBase<RealTimeNotification> {
    /**
     * read recognises field 1 by checking this same id and type.
     */
    private static final TField MESSAGENOTIFICATION_FIELD_DESC = new TField("messageNotification", TType.STRUCT, (short) 1);

    private SyncChunkRequest messageNotification;

    public RealTimeNotification() {
    }

    public SyncChunkRequest getMessageNotification() {
        return this.messageNotification;
    }

    public void setMessageNotification(SyncChunkRequest messageNotification) {
        this.messageNotification = messageNotification;
    }

    public boolean isSetMessageNotification() {
        return this.messageNotification != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // A field 1 with a different type is skipped, so messageNotification keeps its earlier
            // value.
            if (field.id == 1 && field.type == TType.STRUCT) {
                // Each matching field replaces the earlier value, so a repeated field 1 keeps the
                // last one.
                this.messageNotification = new SyncChunkRequest();
                this.messageNotification.read(iprot);
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // A null field is not written, so reading the frame back leaves messageNotification null.
        if (isSetMessageNotification()) {
            oprot.writeFieldBegin(MESSAGENOTIFICATION_FIELD_DESC);
            this.messageNotification.write(oprot);
        }
        oprot.writeFieldStop();
    }
}
