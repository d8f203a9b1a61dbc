/*
 * Holds one connection record and moves it to and from a Thrift protocol stream. The record has a
 * required 64-bit id, an optional nested Contact2, a user id, four boolean flags and an event id.
 * Primitive fields record their presence in a shared boolean array, while the contact counts as
 * present whenever it is non-null; equals, write and the copy constructor all consult those
 * presence checks. read fills fields as their ids arrive and calls validate at the stop marker,
 * and write calls validate before emitting anything, so an object whose id was never set can be
 * neither read nor written. write emits booleans and the stop marker through TBinaryProtocol, so
 * it needs a binary protocol.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class ContactConnection implements TBase<ContactConnection> {
    /**
     * Each descriptor pairs a name with its wire type and numeric id. read switches on the same
     * ids 1 to 8, so changing an id here means changing the matching case in read too.
     */
    private static final TField ID_DESC = new TField("id", TType.I64, (short) 1),
            CONTACT_DESC = new TField("contact", TType.STRUCT, (short) 2),
            USER_ID_DESC = new TField("userId", TType.I32, (short) 3),
            DEACTIVATED_DESC = new TField("deactivated", TType.BOOL, (short) 4),
            SAME_BUSINESS_DESC = new TField("sameBusiness", TType.BOOL, (short) 5),
            BLOCKED_DESC = new TField("blocked", TType.BOOL, (short) 6),
            USER_CONNECTED_DESC = new TField("userConnected", TType.BOOL, (short) 7),
            EVENT_ID_DESC = new TField("eventId", TType.I64, (short) 8);
    /**
     * Presence flags for the primitive fields: slot 0 id, 1 userId, 2 deactivated, 3 sameBusiness,
     * 4 blocked, 5 userConnected, 6 eventId. The contact has no slot because null marks it absent.
     */
    private boolean[] isSetVector = new boolean[7];
    private boolean blocked;
    private Contact2 contact;
    private boolean deactivated;
    private long eventId;
    private long id;
    private boolean sameBusiness;
    private int userId;
    private boolean userConnected;

    public ContactConnection() {

    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ContactConnection)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        ContactConnection other = (ContactConnection) obj;
        if (id != other.id) {
            return false;
        }
        boolean setContact = isSetContact();
        boolean otherSetContact = other.isSetContact();
        // Returns false when exactly one side has the field, or when both have it with different
        // values. The same test repeats for each optional field below.
        if ((setContact || otherSetContact) && !(setContact && otherSetContact
                && contact.equals(other.contact))) {
            return false;
        }
        boolean setUserId = isSetUserId();
        boolean otherSetUserId = other.isSetUserId();
        if ((setUserId || otherSetUserId) && !(setUserId && otherSetUserId
                && userId == other.userId)) {
            return false;
        }
        boolean setDeactivated = isSetDeactivated();
        boolean otherSetDeactivated = other.isSetDeactivated();
        if ((setDeactivated || otherSetDeactivated) && !(setDeactivated &&
                otherSetDeactivated && deactivated == other.deactivated)) {
            return false;
        }
        boolean setSameBusiness = isSetSameBusiness();
        boolean otherSetSameBusiness = other.isSetSameBusiness();
        if ((setSameBusiness || otherSetSameBusiness) && !(setSameBusiness &&
                otherSetSameBusiness && sameBusiness == other.sameBusiness)) {
            return false;
        }
        boolean setBlocked = isSetBlocked();
        boolean otherSetBlocked = other.isSetBlocked();
        if ((setBlocked || otherSetBlocked) && !(setBlocked && otherSetBlocked &&
                blocked == other.blocked)) {
            return false;
        }
        boolean setUserConnected = isSetUserConnected();
        boolean otherSetUserConnected = other.isSetUserConnected();
        if ((setUserConnected || otherSetUserConnected) && !(setUserConnected &&
                otherSetUserConnected && userConnected == other.userConnected)) {
            return false;
        }
        boolean setEventId = isSetEventId();
        boolean otherSetEventId = other.isSetEventId();
        // With eventId absent on both sides every field has already matched, so the objects are
        // equal.
        if (!(setEventId || otherSetEventId)) {
            return true;
        }
        return setEventId && otherSetEventId && eventId == other.eventId;
    }

    public Contact2 getContact() {
        return this.contact;
    }

    public long getEventId() {
        return this.eventId;
    }

    public long getId() {
        return this.id;
    }

    public int getUserId() {
        return this.userId;
    }

    /**
     * Returns a constant, which stays consistent with equals because any two equal instances hash
     * alike.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    public boolean isDeactivated() {
        return this.deactivated;
    }

    public boolean isSameBusiness() {
        return this.sameBusiness;
    }

    public boolean isSetBlocked() {
        return this.isSetVector[4];
    }

    /**
     * The contact's presence is its non-null state, so setContact(null) marks it unset.
     */
    public boolean isSetContact() {
        return this.contact != null;
    }

    public boolean isSetDeactivated() {
        return this.isSetVector[2];
    }

    public boolean isSetEventId() {
        return this.isSetVector[6];
    }

    public boolean isSetId() {
        return this.isSetVector[0];
    }

    public boolean isSetSameBusiness() {
        return this.isSetVector[3];
    }

    public boolean isSetUserConnected() {
        return this.isSetVector[5];
    }

    public boolean isSetUserId() {
        return this.isSetVector[1];
    }

    public boolean isUserConnected() {
        return this.userConnected;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            byte fieldType = schemeField.type;
            if (fieldType != TType.STOP) {
                switch (schemeField.id) {
                    case 1:
                        if (fieldType != TType.I64) {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.id = iprot.readI64();
                            setIdIsSet(true);
                            break;
                        }
                    case 2:
                        if (fieldType != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            // A fresh Contact2 is created for each incoming contact field and
                            // fills itself from the same stream, consuming the nested struct up to
                            // its own stop marker.
                            this.contact = new Contact2();
                            this.contact.read(iprot);
                            break;
                        }
                    case 3:
                        if (fieldType != TType.I32) {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.userId = iprot.readI32();
                            setUserIdIsSet(true);
                            break;
                        }
                    case 4:
                        if (fieldType != TType.BOOL) {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.deactivated = iprot.readBool();
                            setDeactivatedIsSet(true);
                            break;
                        }
                    case 5:
                        if (fieldType != TType.BOOL) {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.sameBusiness = iprot.readBool();
                            setSameBusinessIsSet(true);
                            break;
                        }
                    case 6:
                        if (fieldType != TType.BOOL) {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.blocked = iprot.readBool();
                            setBlockedIsSet(true);
                            break;
                        }
                    case 7:
                        if (fieldType != TType.BOOL) {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.userConnected = iprot.readBool();
                            setUserConnectedIsSet(true);
                            break;
                        }
                    case 8:
                        if (fieldType != TType.I64) {
                            TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.eventId = iprot.readI64();
                            setEventIdIsSet(true);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, fieldType, Integer.MAX_VALUE);
                        break;
                }
            } else {
                // The stop marker ends the struct. validate then throws TProtocolException if no
                // id field arrived, for example for a stream holding only userId 5.
                validate();
                return;
            }
        }
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
        setBlockedIsSet(true);
    }

    public void setBlockedIsSet(boolean value) {
        this.isSetVector[4] = value;
    }

    /**
     * Leaves the presence array alone: passing null unsets the contact, and any other value sets
     * it.
     */
    public void setContact(Contact2 contact) {
        this.contact = contact;
    }

    /**
     * Only clearing has an effect. false drops the contact to null, while true keeps the current
     * value, so a null contact stays unset.
     */
    public void setContactIsSet(boolean value) {
        if (!value) {
            this.contact = null;
        }
    }

    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
        setDeactivatedIsSet(true);
    }

    public void setDeactivatedIsSet(boolean value) {
        this.isSetVector[2] = value;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
        setEventIdIsSet(true);
    }

    public void setEventIdIsSet(boolean value) {
        this.isSetVector[6] = value;
    }

    public void setId(long id) {
        this.id = id;
        setIdIsSet(true);
    }

    public void setIdIsSet(boolean value) {
        this.isSetVector[0] = value;
    }

    public void setSameBusiness(boolean sameBusiness) {
        this.sameBusiness = sameBusiness;
        setSameBusinessIsSet(true);
    }

    public void setSameBusinessIsSet(boolean value) {
        this.isSetVector[3] = value;
    }

    public void setUserConnected(boolean userConnected) {
        this.userConnected = userConnected;
        setUserConnectedIsSet(true);
    }

    public void setUserConnectedIsSet(boolean value) {
        this.isSetVector[5] = value;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        setUserIdIsSet(true);
    }

    public void setUserIdIsSet(boolean value) {
        this.isSetVector[1] = value;
    }

    /**
     * The id is the only required field. Its presence flag is checked, not its value, so an
     * explicitly set id of 0 passes.
     */
    public void validate() throws TException {
        if (!isSetId()) {
            throw new TProtocolException("Required field 'id' is unset! Struct:" + toString());
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        Objects.requireNonNull(oprot);
        oprot.writeFieldBegin(ID_DESC);
        oprot.writeI64(this.id);
        if (isSetContact()) {
            oprot.writeFieldBegin(CONTACT_DESC);
            // The nested contact writes its own fields and its own stop marker.
            this.contact.write(oprot);
        }
        if (isSetUserId()) {
            oprot.writeFieldBegin(USER_ID_DESC);
            oprot.writeI32(this.userId);
        }
        // Booleans go out as a single byte, 1 for true and 0 for false, through a cast to
        // TBinaryProtocol; a protocol of any other class raises ClassCastException here.
        if (isSetDeactivated()) {
            oprot.writeFieldBegin(DEACTIVATED_DESC);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.deactivated ? 1 : 0));
        }
        if (isSetSameBusiness()) {
            oprot.writeFieldBegin(SAME_BUSINESS_DESC);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.sameBusiness ? 1 : 0));
        }
        if (isSetBlocked()) {
            oprot.writeFieldBegin(BLOCKED_DESC);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.blocked ? 1 : 0));
        }
        if (isSetUserConnected()) {
            oprot.writeFieldBegin(USER_CONNECTED_DESC);
            ((TBinaryProtocol) oprot).writeByte((byte) (this.userConnected ? 1 : 0));
        }
        if (isSetEventId()) {
            oprot.writeFieldBegin(EVENT_ID_DESC);
            oprot.writeI64(this.eventId);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }

    /**
     * Sets the required id and marks it present, so the new object already passes validate.
     */
    public ContactConnection(long id) {
        this();
        this.id = id;
        setIdIsSet(true);
    }

    /**
     * Copies the presence flags first, so the copy reports the same fields as set. The contact is
     * rebuilt through Contact2's copy constructor rather than sharing the source's object, and a
     * null contact stays null.
     */
    public ContactConnection(ContactConnection other) {
        boolean[] otherIsSetVector = other.isSetVector;
        // The copy length comes from the source array; both arrays are created with seven slots.
        System.arraycopy(otherIsSetVector, 0, this.isSetVector, 0, otherIsSetVector.length);
        this.id = other.id;
        if (other.isSetContact()) {
            this.contact = new Contact2(other.contact);
        }
        this.userId = other.userId;
        this.deactivated = other.deactivated;
        this.sameBusiness = other.sameBusiness;
        this.blocked = other.blocked;
        this.userConnected = other.userConnected;
        this.eventId = other.eventId;
    }
}
