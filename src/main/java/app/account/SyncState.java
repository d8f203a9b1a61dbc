/*
 * Holds one Thrift struct of six fields (four 64-bit numbers, one 32-bit number and a nested
 * ClientSyncRateConfig) and reads it from or writes it to a TProtocol. Each number has a presence
 * flag in __isset_vector, while the nested struct is present when non-null. Setters and read raise
 * the flags, write sends only present fields, and equals compares presence before values.
 */
package app.account;

import app.search.ClientSyncRateConfig;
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
    /**
     * Ids 1 to 6 here must match the literal case numbers in read.
     */
    private static final TField USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC = new TField("userMaxMessageEventId", TType.I64, (short) 1);
    private static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", TType.I64, (short) 2);
    private static final TField FULL_SYNC_BEFORE_FIELD_DESC = new TField("fullSyncBefore", TType.I64, (short) 3);
    private static final TField UPDATE_COUNT_FIELD_DESC = new TField("updateCount", TType.I32, (short) 4);
    private static final TField UPLOADED_FIELD_DESC = new TField("uploaded", TType.I64, (short) 5);
    private static final TField CLIENT_SYNC_RATE_CONFIG_FIELD_DESC = new TField("clientSyncRateConfig", TType.STRUCT, (short) 6);

    /**
     * Index i of __isset_vector flags the number with id i + 1; for example, updateCount, id 4,
     * uses index 3.
     */
    private long userMaxMessageEventId;
    private long currentTime;
    private long fullSyncBefore;
    private int updateCount;
    private long uploaded;
    private ClientSyncRateConfig clientSyncRateConfig;
    /**
     * Five slots for the five primitive fields. clientSyncRateConfig needs none because null marks
     * it absent.
     */
    private boolean[] __isset_vector = new boolean[5];

    public SyncState() {
    }

    public long getUserMaxMessageEventId() {
        return this.userMaxMessageEventId;
    }

    /**
     * Stores the value and then raises its flag, so setting 0 still makes the field present.
     */
    public void setUserMaxMessageEventId(long userMaxMessageEventId) {
        this.userMaxMessageEventId = userMaxMessageEventId;
        setUserMaxMessageEventIdIsSet(true);
    }

    public boolean isSetUserMaxMessageEventId() {
        return this.__isset_vector[0];
    }

    /**
     * Passing false marks the field absent without clearing the number. write then omits it and
     * equals ignores it, while the getter still returns the old value.
     */
    public void setUserMaxMessageEventIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        setCurrentTimeIsSet(true);
    }

    public boolean isSetCurrentTime() {
        return this.__isset_vector[1];
    }

    public void setCurrentTimeIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public long getFullSyncBefore() {
        return this.fullSyncBefore;
    }

    public void setFullSyncBefore(long fullSyncBefore) {
        this.fullSyncBefore = fullSyncBefore;
        setFullSyncBeforeIsSet(true);
    }

    public boolean isSetFullSyncBefore() {
        return this.__isset_vector[2];
    }

    public void setFullSyncBeforeIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public int getUpdateCount() {
        return this.updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
        setUpdateCountIsSet(true);
    }

    public boolean isSetUpdateCount() {
        return this.__isset_vector[3];
    }

    public void setUpdateCountIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public long getUploaded() {
        return this.uploaded;
    }

    public void setUploaded(long uploaded) {
        this.uploaded = uploaded;
        setUploadedIsSet(true);
    }

    public boolean isSetUploaded() {
        return this.__isset_vector[4];
    }

    public void setUploadedIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public ClientSyncRateConfig getClientSyncRateConfig() {
        return this.clientSyncRateConfig;
    }

    /**
     * null clears presence, since isSetClientSyncRateConfig only tests for non-null.
     */
    public void setClientSyncRateConfig(ClientSyncRateConfig clientSyncRateConfig) {
        this.clientSyncRateConfig = clientSyncRateConfig;
    }

    public boolean isSetClientSyncRateConfig() {
        return this.clientSyncRateConfig != null;
    }

    /**
     * Reads field headers until STOP, in any order. A known id with the wrong wire type and any
     * unknown id are skipped, and a repeated id overwrites the earlier value.
     */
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
                        // Assigns the field and raises its flag in two steps, matching what
                        // setUserMaxMessageEventId does.
                        this.userMaxMessageEventId = iprot.readI64();
                        setUserMaxMessageEventIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.I64) {
                        this.currentTime = iprot.readI64();
                        setCurrentTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I64) {
                        this.fullSyncBefore = iprot.readI64();
                        setFullSyncBeforeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I32) {
                        this.updateCount = iprot.readI32();
                        setUpdateCountIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    // uploaded is read only as I64. Any other wire type under id 5 is skipped and
                    // leaves the previous value and flag alone.
                    if (field.type == TType.I64) {
                        this.uploaded = iprot.readI64();
                        setUploadedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRUCT) {
                        // A fresh ClientSyncRateConfig is built for each field 6 seen, so a repeat
                        // replaces the earlier one instead of merging into it.
                        this.clientSyncRateConfig = new ClientSyncRateConfig();
                        this.clientSyncRateConfig.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    /**
     * Sends present fields in id order 1 to 6 and ends with the STOP marker read looks for. Unset
     * numbers are left out even though they hold 0.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetUserMaxMessageEventId()) {
            oprot.writeFieldBegin(USER_MAX_MESSAGE_EVENT_ID_FIELD_DESC);
            oprot.writeI64(this.userMaxMessageEventId);
        }
        if (isSetCurrentTime()) {
            oprot.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
            oprot.writeI64(this.currentTime);
        }
        if (isSetFullSyncBefore()) {
            oprot.writeFieldBegin(FULL_SYNC_BEFORE_FIELD_DESC);
            oprot.writeI64(this.fullSyncBefore);
        }
        if (isSetUpdateCount()) {
            oprot.writeFieldBegin(UPDATE_COUNT_FIELD_DESC);
            oprot.writeI32(this.updateCount);
        }
        if (isSetUploaded()) {
            oprot.writeFieldBegin(UPLOADED_FIELD_DESC);
            oprot.writeI64(this.uploaded);
        }
        // The nested struct writes its own fields after this header.
        if (isSetClientSyncRateConfig()) {
            oprot.writeFieldBegin(CLIENT_SYNC_RATE_CONFIG_FIELD_DESC);
            this.clientSyncRateConfig.write(oprot);
        }
        oprot.writeFieldStop();
    }

    /**
     * Equal when each field has the same presence on both sides and, where present, the same
     * value. For example, two instances with updateCount unset are equal even if one still holds 7
     * from setUpdateCount(7) followed by setUpdateCountIsSet(false).
     */
    @Override
    public boolean equals(Object other) {
        // null and other types fail instanceof, so equals(null) returns false.
        if (!(other instanceof SyncState)) {
            return false;
        }
        SyncState that = (SyncState) other;
        // The || short-circuits on a presence mismatch; the value is compared only when both sides
        // have the field.
        if (isSetUserMaxMessageEventId() != that.isSetUserMaxMessageEventId() || isSetUserMaxMessageEventId() && this.userMaxMessageEventId != that.userMaxMessageEventId) {
            return false;
        }
        if (isSetCurrentTime() != that.isSetCurrentTime() || isSetCurrentTime() && this.currentTime != that.currentTime) {
            return false;
        }
        if (isSetFullSyncBefore() != that.isSetFullSyncBefore() || isSetFullSyncBefore() && this.fullSyncBefore != that.fullSyncBefore) {
            return false;
        }
        if (isSetUpdateCount() != that.isSetUpdateCount() || isSetUpdateCount() && this.updateCount != that.updateCount) {
            return false;
        }
        if (isSetUploaded() != that.isSetUploaded() || isSetUploaded() && this.uploaded != that.uploaded) {
            return false;
        }
        // ClientSyncRateConfig.equals is reached only when both configs are non-null.
        if (isSetClientSyncRateConfig() != that.isSetClientSyncRateConfig() || isSetClientSyncRateConfig() && !this.clientSyncRateConfig.equals(that.clientSyncRateConfig)) {
            return false;
        }
        return true;
    }

    /**
     * Every instance hashes to 0, which agrees with equals for any pair.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
