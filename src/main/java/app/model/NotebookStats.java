/*
 * Holds notebook and note counts plus a timestamp as a Thrift struct, and records in
 * __isset_vector which values were assigned so that serialization and equality can tell an unset
 * count from a zero. The setters and read() store a value and also raise its flag. write() checks
 * those flags for the two counts but always emits maxServiceUpdated. equals() compares the counts
 * only when one side has them set, and always compares the timestamp. Because read() stops at the
 * STOP field, any field missing from the input keeps its previous value and flag.
 */
package app.model;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Stats of the user's notebooks and notes.
 * <p>
 * <dl>
 * <dt>notebooksCount</dt>
 * <dd>The number of notebooks.</dd>
 * <dt>notesCount</dt>
 * <dd>The number of notes.</dd>
 * <dt>maxServiceUpdated</dt>
 * <dd>The latest service updated timestamp. Always written.</dd>
 * </dl>
 **/
public class NotebookStats implements TBase<NotebookStats> {
    
    /**
     * Meaningful only while flag 0 of __isset_vector is true; otherwise write() omits it.
     */
    private int notebooksCount;
    
    /**
     * Tracked by flag 1 of __isset_vector; write() omits it while that flag is false.
     */
    private int notesCount;
    
    /**
     * Written by write() whatever its flag, so on a default-constructed instance it goes out as 0.
     */
    private long maxServiceUpdated;
    
    /**
     * Flags recording which fields of this structure have been set.
     */
    private boolean[] __isset_vector = new boolean[3];
    
    /**
     * Ids 1 to 3 and the types here must match the case labels and type checks in read(), or a
     * written value will not read back into the same field.
     */
    private static final TField NOTEBOOKS_COUNT_FIELD = new TField("notebooksCount", TType.I32, (short)1);
    private static final TField NOTES_COUNT_FIELD = new TField("notesCount", TType.I32, (short)2);
    private static final TField MAX_SERVICE_UPDATED_FIELD = new TField("maxServiceUpdated", TType.I64, (short)3);
    
    public NotebookStats() {
    }
    
    /**
     * Sets only the timestamp and its flag; both counts stay unset, so write() omits them until
     * their setters run.
     */
    public NotebookStats(
    long maxServiceUpdated)
    {
        super();
        this.maxServiceUpdated = maxServiceUpdated;
        setMaxServiceUpdatedIsSet(true);
    }
    
    /**
     * The number of notebooks.
     */
    public int getNotebooksCount() {
        return this.notebooksCount;
    }
    
    /**
     * The number of notebooks.
     */
    public void setNotebooksCount(int notebooksCount) {
        this.notebooksCount = notebooksCount;
        setNotebooksCountIsSet(true);
    }
    
    /** Returns true if field notebooksCount is set (has been assigned a value) and false otherwise */
    public boolean isSetNotebooksCount() {
        return this.__isset_vector[0];
    }
    
    /**
     * Clearing the flag leaves notebooksCount unchanged, but write() then skips it and equals()
     * treats it as absent.
     */
    public void setNotebooksCountIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }
    
    /**
     * The number of notes.
     */
    public int getNotesCount() {
        return this.notesCount;
    }
    
    /**
     * The number of notes.
     */
    public void setNotesCount(int notesCount) {
        this.notesCount = notesCount;
        setNotesCountIsSet(true);
    }
    
    /** Returns true if field notesCount is set (has been assigned a value) and false otherwise */
    public boolean isSetNotesCount() {
        return this.__isset_vector[1];
    }
    
    public void setNotesCountIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }
    
    public long getMaxServiceUpdated() {
        return this.maxServiceUpdated;
    }
    
    public void setMaxServiceUpdated(long maxServiceUpdated) {
        this.maxServiceUpdated = maxServiceUpdated;
        setMaxServiceUpdatedIsSet(true);
    }
    
    /** Returns true if field maxServiceUpdated is set (has been assigned a value) and false otherwise */
    public boolean isSetMaxServiceUpdated() {
        return this.__isset_vector[2];
    }
    
    public void setMaxServiceUpdatedIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }
    
    @Override
    public void read(TProtocol iprot) throws TException {
        TField field;
        while (true)
        {
            // Each pass consumes one field header; type 0 is the Thrift STOP marker that ends the
            // struct.
            field = iprot.readFieldBegin();
            if (field.type == (byte) 0) { 
                break;
            }
            switch (field.id)
            {
                case 1: // NOTEBOOKS_COUNT
                    // 8 is the Thrift I32 type code; a field with this id but another type is
                    // skipped, not read, so the stream stays aligned on the next header.
                    if (field.type == (byte) 8) {
                        this.notebooksCount = iprot.readI32();
                        this.setNotebooksCountIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2: // NOTES_COUNT
                    if (field.type == (byte) 8) {
                        this.notesCount = iprot.readI32();
                        this.setNotesCountIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3: // MAX_SERVICE_UPDATED
                    // 10 is the Thrift I64 type code.
                    if (field.type == (byte) 10) {
                        this.maxServiceUpdated = iprot.readI64();
                        this.setMaxServiceUpdatedIsSet(true);
                    } else { 
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    }
                    break;
                // Unknown ids are skipped whole and leave this object unchanged.
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
            }
        }
    }
    
    
    @Override
    public void write(TProtocol oprot) throws TException {
        if (this.isSetNotebooksCount()) {
            oprot.writeFieldBegin(NOTEBOOKS_COUNT_FIELD);
            oprot.writeI32(this.notebooksCount);
        }
        if (this.isSetNotesCount()) {
            oprot.writeFieldBegin(NOTES_COUNT_FIELD);
            oprot.writeI32(this.notesCount);
        }
        // Unlike the counts, this field is emitted without checking isSetMaxServiceUpdated().
        oprot.writeFieldBegin(MAX_SERVICE_UPDATED_FIELD);
        oprot.writeI64(this.maxServiceUpdated);
        oprot.writeFieldStop();
    }
    
    @Override
    public boolean equals(Object other) {
        if (other instanceof NotebookStats == false) {
            return false;
        }
        if (this == other) {
            return true;
        }
        NotebookStats that = (NotebookStats)other;
        
        boolean this_present_notebooksCount = this.isSetNotebooksCount();
        boolean that_present_notebooksCount = that.isSetNotebooksCount();
        // Two unset counts match whatever they hold: for example, 5 unset against 7 unset passes,
        // while 5 set against 5 unset returns false.
        if (this_present_notebooksCount || that_present_notebooksCount) {
            if (!(this_present_notebooksCount && that_present_notebooksCount))
                return false;
            if (!(this.notebooksCount == that.notebooksCount))
                return false;
        }
        
        boolean this_present_notesCount = this.isSetNotesCount();
        boolean that_present_notesCount = that.isSetNotesCount();
        if (this_present_notesCount || that_present_notesCount) {
            if (!(this_present_notesCount && that_present_notesCount))
                return false;
            if (!(this.notesCount == that.notesCount))
                return false;
        }
        
        // maxServiceUpdated is always compared, set or not
        return this.maxServiceUpdated == that.maxServiceUpdated;
    }
    
    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals(), since objects that equals() accepts
        // always share it.
        return 0;
    }
    
}
