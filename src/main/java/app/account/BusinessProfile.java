/*
 * Carries seven optional profile fields and converts them to and from a Thrift protocol stream.
 * The string fields count as set when non-null. The int and the two long fields cannot be null, so
 * each has a flag in a boolean array that its setter raises and that read raises when the value
 * arrives. read loops over incoming field headers until the stop marker and assigns only those
 * whose id and type both match. write emits each set field in id order, then the stop marker, and
 * equals compares field by field using the same set/unset test.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A business user's public profile.
 */
public class BusinessProfile implements TBase<BusinessProfile> {
    /**
     * Field ids 1 to 7 and their wire types define the encoding. read recognises a field only when
     * both the id and the type match these.
     */
    private static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);
    private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 2);
    private static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short) 3);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 4);
    private static final TField PHOTO_URL_FIELD_DESC = new TField("photoUrl", TType.STRING, (short) 5);
    private static final TField PHOTO_LAST_UPDATED_FIELD_DESC = new TField("photoLastUpdated", TType.I64, (short) 6);
    private static final TField JOINED_FIELD_DESC = new TField("joined", TType.I64, (short) 7);

    /**
     * The three primitive fields below keep a value even when unset, so their flags in
     * __isset_vector, not the values, decide whether they are written or compared.
     */
    private int id;
    private String username;
    private String email;
    private String name;
    private String photoUrl;
    private long photoLastUpdated;
    private long joined;
    /**
     * Index 0 flags id, index 1 photoLastUpdated and index 2 joined. All start false, so a new
     * instance writes none of them.
     */
    private boolean[] __isset_vector = new boolean[3];

    public BusinessProfile() {
    }

    public int getId() {
        return this.id;
    }

    /**
     * Marks id set even for 0, so setId(0) is written as an explicit zero while an id that was
     * never set is omitted.
     */
    public void setId(int id) {
        this.id = id;
        setIdIsSet(true);
    }

    public boolean isSetId() {
        return this.__isset_vector[0];
    }

    /**
     * Clearing the flag leaves the stored number in place. getId still returns it, but write and
     * equals ignore it.
     */
    public void setIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Passing null makes the field unset, which drops it from write and equals.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isSetUsername() {
        return this.username != null;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSetEmail() {
        return this.email != null;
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
        this.photoLastUpdated = photoLastUpdated;
        setPhotoLastUpdatedIsSet(true);
    }

    public boolean isSetPhotoLastUpdated() {
        return this.__isset_vector[1];
    }

    public void setPhotoLastUpdatedIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public long getJoined() {
        return this.joined;
    }

    public void setJoined(long joined) {
        this.joined = joined;
        setJoinedIsSet(true);
    }

    public boolean isSetJoined() {
        return this.__isset_vector[2];
    }

    public void setJoinedIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields absent from the stream keep whatever value and flag this object already had,
        // since read only assigns the fields it meets.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    // A field whose id matches but whose type differs, e.g. id 1 sent as a string,
                    // is skipped whole. The next header is then read from the right position
                    // rather than from inside that value.
                    if (field.type == TType.I32) {
                        this.id = iprot.readI32();
                        setIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.username = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.email = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.name = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.photoUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.I64) {
                        this.photoLastUpdated = iprot.readI64();
                        setPhotoLastUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.I64) {
                        this.joined = iprot.readI64();
                        setJoinedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // Unknown ids, such as fields this class does not define, are skipped, so extra
                // data does not stop the read.
                default:
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Fields are written in ascending id order and only when set. A profile with nothing set
        // produces just the stop marker.
        if (isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeI32(this.id);
        }
        if (isSetUsername()) {
            oprot.writeFieldBegin(USERNAME_FIELD_DESC);
            oprot.writeString(this.username);
        }
        if (isSetEmail()) {
            oprot.writeFieldBegin(EMAIL_FIELD_DESC);
            oprot.writeString(this.email);
        }
        if (isSetName()) {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
        }
        if (isSetPhotoUrl()) {
            oprot.writeFieldBegin(PHOTO_URL_FIELD_DESC);
            oprot.writeString(this.photoUrl);
        }
        if (isSetPhotoLastUpdated()) {
            oprot.writeFieldBegin(PHOTO_LAST_UPDATED_FIELD_DESC);
            oprot.writeI64(this.photoLastUpdated);
        }
        if (isSetJoined()) {
            oprot.writeFieldBegin(JOINED_FIELD_DESC);
            oprot.writeI64(this.joined);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BusinessProfile)) {
            return false;
        }
        BusinessProfile that = (BusinessProfile) other;
        // For each field, equal means unset on both, or set on both with equal values. For
        // example, if one side has id set to 0 and the other has id unset, they differ even though
        // both store 0.
        if (isSetId() != that.isSetId() || isSetId() && this.id != that.id) {
            return false;
        }
        if (isSetUsername() != that.isSetUsername() || isSetUsername() && !this.username.equals(that.username)) {
            return false;
        }
        if (isSetEmail() != that.isSetEmail() || isSetEmail() && !this.email.equals(that.email)) {
            return false;
        }
        if (isSetName() != that.isSetName() || isSetName() && !this.name.equals(that.name)) {
            return false;
        }
        if (isSetPhotoUrl() != that.isSetPhotoUrl() || isSetPhotoUrl() && !this.photoUrl.equals(that.photoUrl)) {
            return false;
        }
        if (isSetPhotoLastUpdated() != that.isSetPhotoLastUpdated() || isSetPhotoLastUpdated() && this.photoLastUpdated != that.photoLastUpdated) {
            return false;
        }
        if (isSetJoined() != that.isSetJoined() || isSetJoined() && this.joined != that.joined) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
