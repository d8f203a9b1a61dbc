/*
 * Carries a message's id, sender id and sent-at value, reading and writing them through a Thrift
 * protocol under field ids 1 to 3. Setters and read mark each field in __isset_vector; write sends
 * only marked fields and equals compares only marked values, so a field left unset and one set to
 * 0 stay distinct.
 */
package messagedata;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A chat message.
 */
public class Message implements TBase<Message> {
    private static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short) 1);
    /**
     * senderId is the one 32-bit field; read and write must use readI32 and writeI32 for it.
     */
    private static final TField SENDER_ID_FIELD_DESC = new TField("senderId", TType.I32, (short) 2);
    private static final TField SENT_AT_FIELD_DESC = new TField("sentAt", TType.I64, (short) 3);

    private long id;
    private int senderId;
    private long sentAt;
    /**
     * One flag per field, indexed 0 id, 1 senderId, 2 sentAt, in the same order as the getters and
     * setters.
     */
    private boolean[] __isset_vector = new boolean[3];

    public Message() {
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

    /**
     * Clearing the flag keeps the stored id, which write and equals then ignore.
     */
    public void setIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public int getSenderId() {
        return this.senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
        setSenderIdIsSet(true);
    }

    public boolean isSetSenderId() {
        return this.__isset_vector[1];
    }

    public void setSenderIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public long getSentAt() {
        return this.sentAt;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
        setSentAtIsSet(true);
    }

    public boolean isSetSentAt() {
        return this.__isset_vector[2];
    }

    public void setSentAtIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Each case accepts its id only with the expected type: a field 2 sent as I64 is
            // skipped, and senderId stays 0 and unset.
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
                    if (field.type == TType.I32) {
                        this.senderId = iprot.readI32();
                        setSenderIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I64) {
                        this.sentAt = iprot.readI64();
                        setSentAtIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Ids other than 1 to 3 are skipped, so extra fields from the peer do not
                    // break reading.
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Fields are written in id order, each only when marked, then the STOP marker.
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeI64(this.id);
        }
        if (isSetSenderId()) {
            oprot.writeFieldBegin(SENDER_ID_FIELD_DESC);
            oprot.writeI32(this.senderId);
        }
        if (isSetSentAt()) {
            oprot.writeFieldBegin(SENT_AT_FIELD_DESC);
            oprot.writeI64(this.sentAt);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Message)) {
            return false;
        }
        Message that = (Message) other;
        // A field set on one side and unset on the other makes the messages differ even when both
        // hold the same raw value.
        if (isSetId() != that.isSetId() || isSetId() && this.id != that.id) {
            return false;
        }
        if (isSetSenderId() != that.isSetSenderId() || isSetSenderId() && this.senderId != that.senderId) {
            return false;
        }
        if (isSetSentAt() != that.isSetSentAt() || isSetSentAt() && this.sentAt != that.sentAt) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // All messages share hash 0, which agrees with equals whatever fields are set.
        return 0;
    }
}
