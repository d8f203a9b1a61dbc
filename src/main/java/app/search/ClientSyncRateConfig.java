/*
 * Carries one long value, the sync-state interval, and moves it to and from a Thrift protocol as
 * field 1 of type I64. A long cannot be null, so a one-slot flag array records whether it was set.
 * write omits the field when the flag is clear, and equals compares the value only when both sides
 * have set it.
 */
package app.search;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * How often the client asks for the sync state.
 */
public class ClientSyncRateConfig implements TBase<ClientSyncRateConfig> {
    private static final TField SYNC_STATE_INTERVAL_MILLIS_FIELD_DESC = new TField("syncStateIntervalMillis", TType.I64, (short) 1);

    private long syncStateIntervalMillis;
    /**
     * Slot 0 is the set flag for syncStateIntervalMillis.
     */
    private boolean[] __isset_vector = new boolean[1];

    public ClientSyncRateConfig() {
    }

    public long getSyncStateIntervalMillis() {
        return this.syncStateIntervalMillis;
    }

    /**
     * Any value, 0 included, marks the field as set, so write will send it.
     */
    public void setSyncStateIntervalMillis(long syncStateIntervalMillis) {
        this.syncStateIntervalMillis = syncStateIntervalMillis;
        setSyncStateIntervalMillisIsSet(true);
    }

    public boolean isSetSyncStateIntervalMillis() {
        return this.__isset_vector[0];
    }

    public void setSyncStateIntervalMillisIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Loops over field headers until the stop marker. Field 1 is read only when its wire type
        // is I64; anything else is skipped so later fields stay aligned.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I64) {
                        this.syncStateIntervalMillis = iprot.readI64();
                        setSyncStateIntervalMillisIsSet(true);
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
        if (isSetSyncStateIntervalMillis()) {
            oprot.writeFieldBegin(SYNC_STATE_INTERVAL_MILLIS_FIELD_DESC);
            oprot.writeI64(this.syncStateIntervalMillis);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ClientSyncRateConfig)) {
            return false;
        }
        ClientSyncRateConfig that = (ClientSyncRateConfig) other;
        // With the flag clear on both sides, differing stored values still compare equal. For
        // example, an instance set to 5000 and then cleared with
        // setSyncStateIntervalMillisIsSet(false) equals a new instance.
        if (isSetSyncStateIntervalMillis() != that.isSetSyncStateIntervalMillis() || isSetSyncStateIntervalMillis() && this.syncStateIntervalMillis != that.syncStateIntervalMillis) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Same value for every instance, consistent with equals.
        return 0;
    }
}
