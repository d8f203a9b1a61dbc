/*
 * Holds the two 64-bit ids of a created thread and its first message and moves them through a
 * Thrift protocol. Each setter and read marks its field in __isset_vector, and write and equals
 * consult those marks, so a field counts only once it has been set or read.
 */
package message;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The ids the service gave a new message thread and its first message.
 */
public class ThreadCreateResult implements TBase<ThreadCreateResult> {
    /**
     * Field ids 1 and 2 and their types must match what the peer sends; read checks the same ids
     * and types.
     */
    private static final TField MESSAGE_THREAD_ID_FIELD_DESC = new TField("messageThreadId", TType.I64, (short) 1);
    private static final TField MESSAGE_ID_FIELD_DESC = new TField("messageId", TType.I64, (short) 2);

    private long messageThreadId;
    private long messageId;
    /**
     * Primitive longs cannot be null, so these flags tell an unset id from one that is 0.
     */
    private boolean[] __isset_vector = new boolean[2];

    public ThreadCreateResult() {
    }

    public long getMessageThreadId() {
        return this.messageThreadId;
    }

    public void setMessageThreadId(long messageThreadId) {
        this.messageThreadId = messageThreadId;
        setMessageThreadIdIsSet(true);
    }

    public boolean isSetMessageThreadId() {
        return this.__isset_vector[0];
    }

    public void setMessageThreadIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
        setMessageIdIsSet(true);
    }

    public boolean isSetMessageId() {
        return this.__isset_vector[1];
    }

    public void setMessageIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            // Fields are read until the STOP marker; a struct with no fields reads as nothing set.
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I64) {
                        this.messageThreadId = iprot.readI64();
                        setMessageThreadIdIsSet(true);
                    } else {
                        // A known id with an unexpected type is skipped, leaving the field and its
                        // flag untouched.
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        this.messageId = iprot.readI64();
                        setMessageIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown field ids are skipped.
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Only set fields are written, so an id never set is absent from the output rather than
        // written as 0.
        if (isSetMessageThreadId()) {
            oprot.writeFieldBegin(MESSAGE_THREAD_ID_FIELD_DESC);
            oprot.writeI64(this.messageThreadId);
        }
        if (isSetMessageId()) {
            oprot.writeFieldBegin(MESSAGE_ID_FIELD_DESC);
            oprot.writeI64(this.messageId);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ThreadCreateResult)) {
            return false;
        }
        ThreadCreateResult that = (ThreadCreateResult) other;
        // Unset fields match only unset fields, and their stored values are ignored: after
        // setMessageThreadId(5) and setMessageThreadIdIsSet(false) the result equals a new
        // instance.
        if (isSetMessageThreadId() != that.isSetMessageThreadId() || isSetMessageThreadId() && this.messageThreadId != that.messageThreadId) {
            return false;
        }
        if (isSetMessageId() != that.isSetMessageId() || isSetMessageId() && this.messageId != that.messageId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, which keeps the hash consistent with equals.
        return 0;
    }
}
