/*
 * Holds one thread summary and three 64-bit counters, and converts them to and from Thrift fields
 * 1 to 4. Callers fill it through the setters or through read, which walks the incoming fields
 * until a stop marker and keeps each one whose id and wire type match. write emits only the fields
 * marked present, in id order, then a stop. The struct field counts as present when it is
 * non-null, while the three longs rely on the flag array; equals compares presence first and
 * compares values only where both sides are present.
 */
package app.message;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A message thread with the user's read position.
 */
public class MessageThread implements TBase<MessageThread> {
    private static final TField MESSAGE_THREAD_FIELD_DESC = new TField("messageThread", TType.STRUCT, (short) 1);
    private static final TField LAST_READ_MESSAGE_ID_FIELD_DESC = new TField("lastReadMessageId", TType.I64, (short) 2);
    private static final TField MAX_DELETED_MESSAGE_ID_FIELD_DESC = new TField("maxDeletedMessageId", TType.I64, (short) 3);
    private static final TField EVENT_ID_FIELD_DESC = new TField("eventId", TType.I64, (short) 4);

    private ThreadSummary messageThread;
    private long lastReadMessageId;
    private long maxDeletedMessageId;
    private long eventId;
    /**
     * One presence flag per primitive field: index 0 for lastReadMessageId, 1 for
     * maxDeletedMessageId, 2 for eventId. A long cannot be null, so without these a stored 0 could
     * not be told apart from a value never set; setLastReadMessageId(0) sets flag 0, and write
     * then sends field 2 with value 0.
     */
    private boolean[] __isset_vector = new boolean[3];

    public MessageThread() {
    }

    public ThreadSummary getMessageThread() {
        return this.messageThread;
    }

    /**
     * Passing null clears presence, so write omits field 1 afterwards.
     */
    public void setMessageThread(ThreadSummary messageThread) {
        this.messageThread = messageThread;
    }

    public boolean isSetMessageThread() {
        return this.messageThread != null;
    }

    public long getLastReadMessageId() {
        return this.lastReadMessageId;
    }

    public void setLastReadMessageId(long lastReadMessageId) {
        this.lastReadMessageId = lastReadMessageId;
        setLastReadMessageIdIsSet(true);
    }

    public boolean isSetLastReadMessageId() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag leaves the stored number in place; the getter still returns it, but write
     * and equals ignore it.
     */
    public void setLastReadMessageIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public long getMaxDeletedMessageId() {
        return this.maxDeletedMessageId;
    }

    public void setMaxDeletedMessageId(long maxDeletedMessageId) {
        this.maxDeletedMessageId = maxDeletedMessageId;
        setMaxDeletedMessageIdIsSet(true);
    }

    public boolean isSetMaxDeletedMessageId() {
        return this.__isset_vector[1];
    }

    public void setMaxDeletedMessageIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public long getEventId() {
        return this.eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
        setEventIdIsSet(true);
    }

    public boolean isSetEventId() {
        return this.__isset_vector[2];
    }

    public void setEventIdIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Nothing is reset first, so a field missing from the input keeps whatever value and flag
        // this object already had.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // In each case, a field whose id matches but whose wire type does not is skipped
            // rather than read, and the current value stays unchanged.
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRUCT) {
                        // The nested summary reads its own fields up to its own stop marker; the
                        // assignment comes afterwards, so if that read throws, the previous
                        // summary stays.
                        ThreadSummary messageThread = new ThreadSummary();
                        messageThread.read(iprot);
                        this.messageThread = messageThread;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        this.lastReadMessageId = iprot.readI64();
                        setLastReadMessageIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I64) {
                        this.maxDeletedMessageId = iprot.readI64();
                        setMaxDeletedMessageIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I64) {
                        this.eventId = iprot.readI64();
                        setEventIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids are skipped, so input that carries extra fields still parses.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Fields go out in ascending id order, each only when present; a null summary or a cleared
        // flag drops that field entirely.
        if (isSetMessageThread()) {
            oprot.writeFieldBegin(MESSAGE_THREAD_FIELD_DESC);
            this.messageThread.write(oprot);
        }
        if (isSetLastReadMessageId()) {
            oprot.writeFieldBegin(LAST_READ_MESSAGE_ID_FIELD_DESC);
            oprot.writeI64(this.lastReadMessageId);
        }
        if (isSetMaxDeletedMessageId()) {
            oprot.writeFieldBegin(MAX_DELETED_MESSAGE_ID_FIELD_DESC);
            oprot.writeI64(this.maxDeletedMessageId);
        }
        if (isSetEventId()) {
            oprot.writeFieldBegin(EVENT_ID_FIELD_DESC);
            oprot.writeI64(this.eventId);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MessageThread)) {
            return false;
        }
        MessageThread that = (MessageThread) other;
        // Two objects match on a field only if both have it or both lack it, and values are
        // compared only when both have it, so unset longs holding different leftover numbers still
        // count as equal.
        if (isSetMessageThread() != that.isSetMessageThread() || isSetMessageThread() && !this.messageThread.equals(that.messageThread)) {
            return false;
        }
        if (isSetLastReadMessageId() != that.isSetLastReadMessageId() || isSetLastReadMessageId() && this.lastReadMessageId != that.lastReadMessageId) {
            return false;
        }
        if (isSetMaxDeletedMessageId() != that.isSetMaxDeletedMessageId() || isSetMaxDeletedMessageId() && this.maxDeletedMessageId != that.maxDeletedMessageId) {
            return false;
        }
        if (isSetEventId() != that.isSetEventId() || isSetEventId() && this.eventId != that.eventId) {
            return false;
        }
        return true;
    }

    /**
     * Returns the same value for every instance, which stays consistent with equals whatever the
     * fields hold.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
