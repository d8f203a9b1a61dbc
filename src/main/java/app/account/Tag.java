/*
 * Holds one Thrift struct of four fields, three strings and an int update sequence number, and
 * moves it to and from a TProtocol; SyncChunk reads and writes lists of these. The strings are
 * present when non-null, and the int is present through its flag in __isset_vector. read fills
 * fields by id until STOP, write sends only present fields in id order, and equals compares
 * presence before values.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A tag.
 */
public class Tag implements TBase<Tag> {
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
    private static final TField PARENT_GUID_FIELD_DESC = new TField("parentGuid", TType.STRING, (short) 3);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 4);

    private String guid;
    private String name;
    private String parentGuid;
    private int updateSequenceNum;
    /**
     * One slot, at index 0, for updateSequenceNum, the only primitive field.
     */
    private boolean[] __isset_vector = new boolean[1];

    public Tag() {
    }

    public String getGuid() {
        return this.guid;
    }

    /**
     * Passing null marks guid absent, so write omits field 1 and equals treats it as unset.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public String getParentGuid() {
        return this.parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public boolean isSetParentGuid() {
        return this.parentGuid != null;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    /**
     * Raises the flag with the value, so 0 is still written as field 4.
     */
    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        setUpdateSequenceNumIsSet(true);
    }

    public boolean isSetUpdateSequenceNum() {
        return this.__isset_vector[0];
    }

    /**
     * Lowering the flag hides the number from write and equals without clearing it.
     */
    public void setUpdateSequenceNumIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Strings are read as sent, with no check on their content. Known ids with the wrong wire type
     * and unknown ids are skipped, and a repeated id overwrites.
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
                    if (field.type == TType.STRING) {
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.parentGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.I32) {
                        // The flag is raised by hand here because the field is assigned directly
                        // rather than through the setter.
                        this.updateSequenceNum = iprot.readI32();
                        setUpdateSequenceNumIsSet(true);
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
     * Emits present fields in id order 1 to 4, then the STOP marker; a Tag with only a name set
     * writes field 2 and the marker.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
        }
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
        }
        if (isSetParentGuid()) {
            oprot.writeFieldBegin(PARENT_GUID_FIELD_DESC);
            oprot.writeString(this.parentGuid);
        }
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            oprot.writeI32(this.updateSequenceNum);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Tag)) {
            return false;
        }
        Tag that = (Tag) other;
        // Presence is compared first, so guid.equals runs only when both guids are non-null. The
        // string comparison is exact and case-sensitive.
        if (isSetGuid() != that.isSetGuid() || isSetGuid() && !this.guid.equals(that.guid)) {
            return false;
        }
        if (isSetName() != that.isSetName() || isSetName() && !this.name.equals(that.name)) {
            return false;
        }
        if (isSetParentGuid() != that.isSetParentGuid() || isSetParentGuid() && !this.parentGuid.equals(that.parentGuid)) {
            return false;
        }
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || isSetUpdateSequenceNum() && this.updateSequenceNum != that.updateSequenceNum) {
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
