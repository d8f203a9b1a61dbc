/*
 * Wraps a single optional 64-bit event id as Thrift field 1, with a flag recording whether it was
 * set, so that 0 can be sent as a real value.
 */
package app.message;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Which message changes a sync chunk carries: those after an event id.
 */
public class SyncChunkFilter implements TBase<SyncChunkFilter> {
    private static final TField AFTER_EVENT_ID_FIELD_DESC = new TField("afterEventId", TType.I64, (short) 1);

    private long afterEventId;
    /**
     * The only presence flag, for afterEventId; a fresh filter has it false, so write sends only
     * the stop marker.
     */
    private boolean[] __isset_vector = new boolean[1];

    public SyncChunkFilter() {
    }

    public long getAfterEventId() {
        return this.afterEventId;
    }

    public void setAfterEventId(long afterEventId) {
        this.afterEventId = afterEventId;
        setAfterEventIdIsSet(true);
    }

    public boolean isSetAfterEventId() {
        return this.__isset_vector[0];
    }

    /**
     * Passing false leaves the number stored but makes write omit it and equals ignore it.
     */
    public void setAfterEventIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // A field 1 of any type other than I64 is skipped and leaves the value and flag
            // unchanged; other ids are skipped too.
            switch (field.id) {
                case 1:
                    if (field.type == TType.I64) {
                        this.afterEventId = iprot.readI64();
                        setAfterEventIdIsSet(true);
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
        if (isSetAfterEventId()) {
            oprot.writeFieldBegin(AFTER_EVENT_ID_FIELD_DESC);
            oprot.writeI64(this.afterEventId);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SyncChunkFilter)) {
            return false;
        }
        SyncChunkFilter that = (SyncChunkFilter) other;
        // Two filters without the field are equal even if their stored numbers differ; when both
        // have it, the numbers must match.
        if (isSetAfterEventId() != that.isSetAfterEventId() || isSetAfterEventId() && this.afterEventId != that.afterEventId) {
            return false;
        }
        return true;
    }

    /**
     * Constant hash, consistent with equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
