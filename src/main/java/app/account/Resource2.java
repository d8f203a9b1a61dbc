/*
 * Carries one note attachment between the program and a Thrift protocol. read fills the fields
 * from a stream of tagged fields until a stop marker, write emits the set ones in field-id order
 * and then a stop marker, and equals compares only the fields that are set. Reference fields count
 * as set when they are non-null. The five primitive fields cannot be null, so each has a flag in a
 * shared boolean array that its setter, read and the isSet methods all use. Nested data blocks and
 * attributes are read and written by their own types.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import model.ResourceAttributes;
import types.Data;

/**
 * A file attached to a note: its data, type, size and attributes.
 */
public class Resource2 implements TBase<Resource2> {
    /**
     * Each descriptor pairs a field's name with its wire type and id, and write uses it as the
     * field header. read matches on the raw id and type in its switch instead, so an id changed
     * here must also change there.
     */
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 2);
    private static final TField DATA_FIELD_DESC = new TField("data", TType.STRUCT, (short) 3);
    private static final TField MIME_FIELD_DESC = new TField("mime", TType.STRING, (short) 4);
    private static final TField WIDTH_FIELD_DESC = new TField("width", TType.I16, (short) 5);
    private static final TField HEIGHT_FIELD_DESC = new TField("height", TType.I16, (short) 6);
    private static final TField DURATION_FIELD_DESC = new TField("duration", TType.I16, (short) 7);
    private static final TField ACTIVE_FIELD_DESC = new TField("active", TType.BOOL, (short) 8);
    private static final TField RECOGNITION_FIELD_DESC = new TField("recognition", TType.STRUCT, (short) 9);
    private static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", TType.STRUCT, (short) 10);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 11);
    private static final TField ALTERNATE_DATA_FIELD_DESC = new TField("alternateData", TType.STRUCT, (short) 12);

    /**
     * A null reference field means unset: write skips it, and equals treats two nulls as equal.
     */
    private String guid;
    private String noteGuid;
    private Data data;
    private String mime;
    /**
     * Zero is a real value for these primitives, so whether they are set is kept in the flag
     * array, not in the value.
     */
    private short width;
    private short height;
    private short duration;
    private boolean active;
    private Data recognition;
    private ResourceAttributes attributes;
    private int updateSequenceNum;
    private Data alternateData;
    /**
     * Set-flags, one per primitive field: index 0 is width, 1 height, 2 duration, 3 active and 4
     * updateSequenceNum. A new primitive field needs both a new index and a larger array size.
     */
    private boolean[] __isset_vector = new boolean[5];

    public Resource2() {
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Set means non-null, so an empty string still counts as set and is written.
     */
    public boolean isSetGuid() {
        return this.guid != null;
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    public Data getData() {
        return this.data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public boolean isSetData() {
        return this.data != null;
    }

    public String getMime() {
        return this.mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public boolean isSetMime() {
        return this.mime != null;
    }

    public short getWidth() {
        return this.width;
    }

    public void setWidth(short width) {
        this.width = width;
        // Setting the value also marks it set, so a width of 0 is still written and compared.
        setWidthIsSet(true);
    }

    public boolean isSetWidth() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag leaves the stored width in place. It is then neither written nor compared,
     * though getWidth still returns it.
     */
    public void setWidthIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public short getHeight() {
        return this.height;
    }

    public void setHeight(short height) {
        this.height = height;
        setHeightIsSet(true);
    }

    public boolean isSetHeight() {
        return this.__isset_vector[1];
    }

    public void setHeightIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public short getDuration() {
        return this.duration;
    }

    public void setDuration(short duration) {
        this.duration = duration;
        setDurationIsSet(true);
    }

    public boolean isSetDuration() {
        return this.__isset_vector[2];
    }

    public void setDurationIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
        setActiveIsSet(true);
    }

    public boolean isSetActive() {
        return this.__isset_vector[3];
    }

    public void setActiveIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public Data getRecognition() {
        return this.recognition;
    }

    public void setRecognition(Data recognition) {
        this.recognition = recognition;
    }

    public boolean isSetRecognition() {
        return this.recognition != null;
    }

    public ResourceAttributes getAttributes() {
        return this.attributes;
    }

    public void setAttributes(ResourceAttributes attributes) {
        this.attributes = attributes;
    }

    public boolean isSetAttributes() {
        return this.attributes != null;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        setUpdateSequenceNumIsSet(true);
    }

    public boolean isSetUpdateSequenceNum() {
        return this.__isset_vector[4];
    }

    public void setUpdateSequenceNumIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public Data getAlternateData() {
        return this.alternateData;
    }

    public void setAlternateData(Data alternateData) {
        this.alternateData = alternateData;
    }

    public boolean isSetAlternateData() {
        return this.alternateData != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads field headers until the stop marker. Fields absent from the stream keep whatever
        // value and flag this object already had, so reading into a reused instance mixes old and
        // new fields.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Each case accepts its id only with the expected wire type. A matching id with
            // another type is skipped whole, so the field stays as it was and the read does not
            // fail.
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
                        this.noteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRUCT) {
                        // The nested block is read into a fresh object and assigned only after its
                        // read returns, so an exception thrown during it leaves the previous data
                        // in place.
                        Data data = new Data();
                        data.read(iprot);
                        this.data = data;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.mime = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    // Width, height and duration are 16-bit on the wire, so they range from -32768
                    // to 32767.
                    if (field.type == TType.I16) {
                        this.width = iprot.readI16();
                        // Reading a value marks it set, the same as the setter does, so a width
                        // received as 0 is kept distinct from an absent one.
                        setWidthIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.I16) {
                        this.height = iprot.readI16();
                        setHeightIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.I16) {
                        this.duration = iprot.readI16();
                        setDurationIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.BOOL) {
                        this.active = iprot.readBool();
                        setActiveIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRUCT) {
                        Data recognition = new Data();
                        recognition.read(iprot);
                        this.recognition = recognition;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.STRUCT) {
                        // Attributes follow the same read-then-assign order as the data blocks.
                        ResourceAttributes attributes = new ResourceAttributes();
                        attributes.read(iprot);
                        this.attributes = attributes;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == TType.I32) {
                        // The sequence number is a 32-bit field, unlike the three 16-bit size
                        // fields.
                        this.updateSequenceNum = iprot.readI32();
                        setUpdateSequenceNumIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == TType.STRUCT) {
                        Data alternateData = new Data();
                        alternateData.read(iprot);
                        this.alternateData = alternateData;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Ids this class does not know are skipped by their type, so the rest of the
                // struct still parses.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Fields go out in ascending id order, each only when set. An unset field produces no
        // header at all.
        if (isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
        }
        if (isSetNoteGuid()) {
            oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
            oprot.writeString(this.noteGuid);
        }
        if (isSetData()) {
            oprot.writeFieldBegin(DATA_FIELD_DESC);
            this.data.write(oprot);
        }
        if (isSetMime()) {
            oprot.writeFieldBegin(MIME_FIELD_DESC);
            oprot.writeString(this.mime);
        }
        // Primitive fields are written according to their flag, not their value. A width of 0
        // given through setWidth is sent, while a width that was never set is not.
        if (isSetWidth()) {
            oprot.writeFieldBegin(WIDTH_FIELD_DESC);
            oprot.writeI16(this.width);
        }
        if (isSetHeight()) {
            oprot.writeFieldBegin(HEIGHT_FIELD_DESC);
            oprot.writeI16(this.height);
        }
        if (isSetDuration()) {
            oprot.writeFieldBegin(DURATION_FIELD_DESC);
            oprot.writeI16(this.duration);
        }
        if (isSetActive()) {
            oprot.writeFieldBegin(ACTIVE_FIELD_DESC);
            oprot.writeBool(this.active);
        }
        if (isSetRecognition()) {
            oprot.writeFieldBegin(RECOGNITION_FIELD_DESC);
            this.recognition.write(oprot);
        }
        if (isSetAttributes()) {
            oprot.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
            this.attributes.write(oprot);
        }
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            oprot.writeI32(this.updateSequenceNum);
        }
        if (isSetAlternateData()) {
            oprot.writeFieldBegin(ALTERNATE_DATA_FIELD_DESC);
            this.alternateData.write(oprot);
        }
        // The stop marker ends the struct, and it is what read's loop waits for before it returns.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof Resource2)) {
            return false;
        }
        Resource2 that = (Resource2) other;
        // Both sides must agree on whether the field is set. Only then, and only when it is set,
        // are the values compared, so guid is dereferenced only when it is non-null.
        if (isSetGuid() != that.isSetGuid() || isSetGuid() && !this.guid.equals(that.guid)) {
            return false;
        }
        if (isSetNoteGuid() != that.isSetNoteGuid() || isSetNoteGuid() && !this.noteGuid.equals(that.noteGuid)) {
            return false;
        }
        if (isSetData() != that.isSetData() || isSetData() && !this.data.equals(that.data)) {
            return false;
        }
        if (isSetMime() != that.isSetMime() || isSetMime() && !this.mime.equals(that.mime)) {
            return false;
        }
        // Unset primitives are ignored even when their stored values differ. Two resources with
        // widths 0 and 7, both unset, pass this check.
        if (isSetWidth() != that.isSetWidth() || isSetWidth() && this.width != that.width) {
            return false;
        }
        if (isSetHeight() != that.isSetHeight() || isSetHeight() && this.height != that.height) {
            return false;
        }
        if (isSetDuration() != that.isSetDuration() || isSetDuration() && this.duration != that.duration) {
            return false;
        }
        if (isSetActive() != that.isSetActive() || isSetActive() && this.active != that.active) {
            return false;
        }
        // Nested blocks and attributes are compared with their own equals, which is called only
        // when this side is non-null.
        if (isSetRecognition() != that.isSetRecognition() || isSetRecognition() && !this.recognition.equals(that.recognition)) {
            return false;
        }
        if (isSetAttributes() != that.isSetAttributes() || isSetAttributes() && !this.attributes.equals(that.attributes)) {
            return false;
        }
        if (isSetUpdateSequenceNum() != that.isSetUpdateSequenceNum() || isSetUpdateSequenceNum() && this.updateSequenceNum != that.updateSequenceNum) {
            return false;
        }
        if (isSetAlternateData() != that.isSetAlternateData() || isSetAlternateData() && !this.alternateData.equals(that.alternateData)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
