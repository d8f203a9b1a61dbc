/*
 * Holds a contact's id, name, type, photo URL and photo timestamp, copies them, and converts them
 * to and from a Thrift protocol stream. Object fields count as set when non-null. photoLastUpdated
 * is a long, so it has its own flag in a one-element boolean array. read assigns matching fields
 * until the stop marker and turns the numeric type into a ContactType constant. write sends set
 * fields in id order with the type as its int value, and equals compares each field under the same
 * set/unset rule.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A person the user can share with or message: an id of the given type, a name and a photo.
 */
public class Contact2 implements TBase<Contact2> {
    private static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short) 1);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
    private static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short) 3);
    private static final TField PHOTO_URL_FIELD_DESC = new TField("photoUrl", TType.STRING, (short) 4);
    /**
     * Field ids 1 to 5 and their wire types are what read checks before assigning, and type
     * travels as an I32.
     */
    private static final TField PHOTO_LAST_UPDATED_FIELD_DESC = new TField("photoLastUpdated", TType.I64, (short) 5);

    private String id;
    private String name;
    private ContactType type;
    private String photoUrl;
    private long photoLastUpdated;
    /**
     * The single slot flags photoLastUpdated. It starts false, so the timestamp is omitted until a
     * setter or read raises it.
     */
    private boolean[] __isset_vector = new boolean[1];

    public Contact2() {
    }

    /** A copy of other; lists, sets and maps are copied, their elements are shared. */
    public Contact2(Contact2 other) {
        // Strings and the enum are immutable, so sharing their references is enough. The flag
        // array is cloned so that raising or clearing a flag on the copy leaves the original
        // unchanged.
        this.id = other.id;
        this.name = other.name;
        this.type = other.type;
        this.photoUrl = other.photoUrl;
        this.photoLastUpdated = other.photoLastUpdated;
        this.__isset_vector = other.__isset_vector.clone();
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSetId() {
        return this.id != null;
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

    public ContactType getType() {
        return this.type;
    }

    /**
     * Null clears the type, and so does read when the wire number has no matching constant.
     */
    public void setType(ContactType type) {
        this.type = type;
    }

    public boolean isSetType() {
        return this.type != null;
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isSetPhotoUrl() {
        return this.photoUrl != null;
    }

    public long getPhotoLastUpdated() {
        return this.photoLastUpdated;
    }

    public void setPhotoLastUpdated(long photoLastUpdated) {
        // Raises the flag even for 0, so a zero timestamp is still written.
        this.photoLastUpdated = photoLastUpdated;
        setPhotoLastUpdatedIsSet(true);
    }

    public boolean isSetPhotoLastUpdated() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag leaves the stored number in place, but write and equals then ignore it.
     */
    public void setPhotoLastUpdatedIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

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
                        this.id = iprot.readString();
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
                    if (field.type == TType.I32) {
                        // findByValue returns null for a number with no constant, e.g. 7. That
                        // leaves type unset, overwrites any type read or set before, and leaves
                        // the field out of the next write.
                        this.type = ContactType.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.photoUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.I64) {
                        this.photoLastUpdated = iprot.readI64();
                        setPhotoLastUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped so the loop can continue to the next header.
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeString(this.id);
        }
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
        }
        if (isSetType()) {
            oprot.writeFieldBegin(TYPE_FIELD_DESC);
            // The enum goes out as its assigned number, e.g. EMAIL as 4, not as its ordinal, which
            // would be 3.
            oprot.writeI32(this.type.getValue());
        }
        if (isSetPhotoUrl()) {
            oprot.writeFieldBegin(PHOTO_URL_FIELD_DESC);
            oprot.writeString(this.photoUrl);
        }
        if (isSetPhotoLastUpdated()) {
            oprot.writeFieldBegin(PHOTO_LAST_UPDATED_FIELD_DESC);
            oprot.writeI64(this.photoLastUpdated);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Contact2)) {
            return false;
        }
        Contact2 that = (Contact2) other;
        if (isSetId() != that.isSetId() || isSetId() && !this.id.equals(that.id)) {
            return false;
        }
        if (isSetName() != that.isSetName() || isSetName() && !this.name.equals(that.name)) {
            return false;
        }
        // Enum constants are single instances, so this equals amounts to an identity check.
        if (isSetType() != that.isSetType() || isSetType() && !this.type.equals(that.type)) {
            return false;
        }
        if (isSetPhotoUrl() != that.isSetPhotoUrl() || isSetPhotoUrl() && !this.photoUrl.equals(that.photoUrl)) {
            return false;
        }
        // The timestamp counts only when both flags are set. An unset one is ignored even if the
        // stored numbers differ.
        if (isSetPhotoLastUpdated() != that.isSetPhotoLastUpdated() || isSetPhotoLastUpdated() && this.photoLastUpdated != that.photoLastUpdated) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
