/*
 * Reads and writes a saved search's guid, name, query, format and sequence number through a Thrift
 * protocol. The three strings are sent only when non-null. format and updateSequenceNum have no
 * set-flag and are always sent, so an instance that never received them sends 0 for both.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A search saved on the service: its name and query, in the syntax that {@code format} names (a
 * {@link RotateOperation} value), as the sync stores it in saved_searches.
 */
public class SavedSearch implements TBase<SavedSearch> {
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
    private static final TField QUERY_FIELD_DESC = new TField("query", TType.STRING, (short) 3);
    private static final TField FORMAT_FIELD_DESC = new TField("format", TType.I32, (short) 4);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 5);

    private String guid;
    private String name;
    private String query;
    /**
     * Only read assigns format. Any integer is stored as received, including values that
     * RotateOperation.findByValue maps to null.
     */
    private int format;
    private int updateSequenceNum;

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuery() {
        return this.query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getFormat() {
        return this.format;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Loops until the stop marker. Each branch needs both the expected id and the expected
        // type. Anything else, such as a format sent as a string, is skipped, so that field keeps
        // its value.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                this.guid = iprot.readString();
            } else if (field.id == 2 && field.type == TType.STRING) {
                this.name = iprot.readString();
            } else if (field.id == 3 && field.type == TType.STRING) {
                this.query = iprot.readString();
            } else if (field.id == 4 && field.type == TType.I32) {
                this.format = iprot.readI32();
            } else if (field.id == 5 && field.type == TType.I32) {
                this.updateSequenceNum = iprot.readI32();
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Strings are left out when null, so the stream then carries no field for them at all.
        if (this.guid != null) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
        }
        if (this.name != null) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
        }
        if (this.query != null) {
            oprot.writeFieldBegin(QUERY_FIELD_DESC);
            oprot.writeString(this.query);
        }
        // Written unconditionally. A search read from a stream that lacked format or
        // updateSequenceNum still sends them, as 0 unless they were set before.
        oprot.writeFieldBegin(FORMAT_FIELD_DESC);
        oprot.writeI32(this.format);
        oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
        oprot.writeI32(this.updateSequenceNum);
        oprot.writeFieldStop();
    }
}
