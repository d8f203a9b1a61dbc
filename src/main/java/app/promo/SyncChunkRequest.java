/*
 * Holds a SyncChunk at field 1 and a previous event id at field 2 as a Thrift struct, read and
 * written through a TProtocol. A non-null value marks the chunk as present. The long id cannot be
 * null, so its presence lives in a one-slot boolean vector. read and the setters set these
 * markers, and write and equals consult them, so an id of 0 that was never set counts as absent.
 */
package app.promo;

import app.message.SyncChunk;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class SyncChunkRequest
    implements TBase<SyncChunkRequest>
{

    private static final TField SYNC_CHUNK_FIELD_DESC = new TField("syncChunk", TType.STRUCT, (short)1);

    private static final TField PREVIOUS_EVENT_ID_FIELD_DESC = new TField("previousEventId", TType.I64, (short)2);

    private long previousEventId;

    private SyncChunk syncChunk;

    /**
     * Slot 0 records whether previousEventId was assigned. The array is created in the
     * constructor, and every id presence check reads it.
     */
    private boolean __isset_vector[];

    public SyncChunkRequest() {
        __isset_vector = new boolean[1];
    }

	/**
	 * Two instances are equal when each field is either absent in both or present in both with
	 * equal values, so an unset id of 0 and a set id of 0 are unequal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof SyncChunkRequest))
			return false;
        if (this == obj)
            return true;
        SyncChunkRequest that = (SyncChunkRequest) obj;
        boolean this_present_syncChunk = isSetSyncChunk();
        boolean that_present_syncChunk = that.isSetSyncChunk();
        if (this_present_syncChunk || that_present_syncChunk) {
            if (!(this_present_syncChunk && that_present_syncChunk))
                return false;
            // Chunk equality is decided by SyncChunk.equals, so its rules carry over here.
            if (!syncChunk.equals(that.syncChunk))
                return false;
        }
        boolean this_present_previousEventId = isSetPreviousEventId();
        boolean that_present_previousEventId = that.isSetPreviousEventId();
        if (this_present_previousEventId || that_present_previousEventId) {
            if (!(this_present_previousEventId && that_present_previousEventId))
                return false;
            if (previousEventId != that.previousEventId)
                return false;
        }
        return true;
	}

	@Override
	public int hashCode() {
		// A constant keeps hashCode consistent with equals for every pair of instances.
		return 0;
	}

    /**
     * Returns 0 when the id was never set; only isSetPreviousEventId tells that apart from a real
     * 0.
     */
    public long getPreviousEventId()
    {
        return previousEventId;
    }

    public SyncChunk getSyncChunk()
    {
        return syncChunk;
    }

    public boolean isSetPreviousEventId()
    {
        return __isset_vector[0];
    }

    public boolean isSetSyncChunk()
    {
        // Presence is simply non-null, so setSyncChunk(null) clears it.
        return syncChunk != null;
    }

    @Override
    public void read(TProtocol iprot)
        throws TException
    {
        Objects.requireNonNull(iprot);
        do
        {
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == TType.STOP)
                return;
            switch (field.id)
            {
            case 1:
                if (fieldType == TType.STRUCT)
                {
                    syncChunk = new SyncChunk();
                    syncChunk.read(iprot);
                } else
                {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
                break;

            case 2:
                // Only an I64-typed field 2 sets the id and its flag; a field 2 of any other type
                // is skipped and leaves both untouched.
                if (fieldType == TType.I64)
                {
                    previousEventId = iprot.readI64();
                    setPreviousEventIdIsSet(true);
                } else
                {
                    TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                }
                break;

            default:
                TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                break;
            }
        } while (true);
    }

    public void setPreviousEventId(long previousEventId)
    {
        this.previousEventId = previousEventId;
        setPreviousEventIdIsSet(true);
    }

    public void setPreviousEventIdIsSet(boolean value)
    {
        __isset_vector[0] = value;
    }

    public void setSyncChunk(SyncChunk syncChunk)
    {
        this.syncChunk = syncChunk;
    }

    /**
     * true changes nothing, since presence follows from a non-null chunk; false drops the chunk.
     */
    public void setSyncChunkIsSet(boolean value)
    {
        if (!value)
            syncChunk = null;
    }

    @Override
    public void write(TProtocol oprot)
        throws TException
    {
        // Fields go out in id order and only when present, so an empty instance writes just the
        // stop byte; oprot must be a TBinaryProtocol for the final cast.
        Objects.requireNonNull(oprot);
        if (isSetSyncChunk())
        {
            oprot.writeFieldBegin(SYNC_CHUNK_FIELD_DESC);
            // The chunk serializes its own nested contents here, before the id field follows.
            syncChunk.write(oprot);
        }
        if (isSetPreviousEventId())
        {
            oprot.writeFieldBegin(PREVIOUS_EVENT_ID_FIELD_DESC);
            oprot.writeI64(previousEventId);
        }
        ((TBinaryProtocol)oprot).writeByte((byte)0);
    }
}
