/*
 * Holds one recipient's sharing settings as a Thrift struct and converts it to and from a protocol
 * stream. Each field may be unset. The two object fields count as set when non-null, and the five
 * primitive fields keep that state in a shared boolean array that their setters and read turn on.
 * write emits only the set fields, read fills fields from whatever ids arrive until a stop marker,
 * and equals compares set-ness before values.
 */
package app.sharing2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

public class RecipientSettings implements TBase<RecipientSettings> {
    /**
     * Primitive fields hold 0 until assigned; whether they were set is kept in __isset_vector, not
     * in the value.
     */
    private int entityOwnerId;
    /**
     * Unset when null; isSetGuid, equals and write all rely on that.
     */
    private String guid;
    private long recipientId;
    /**
     * Null means unset; read also leaves it null when the number on the wire is one findByValue
     * does not map.
     */
    private RecipientType recipientType;
    private long serviceCreated;
    private long serviceUpdated;
    private int sharerUserId;

    /**
     * Wire descriptors used by write. The short is each field's Thrift id, which read switches on,
     * so these ids must stay in step with the cases there.
     */
    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField RECIPIENT_TYPE_FIELD = new TField("recipientType", TType.I32, (short) 2);
    private static final TField RECIPIENT_ID_FIELD = new TField("recipientId", TType.I64, (short) 3);
    private static final TField SHARER_USER_ID_FIELD = new TField("sharerUserId", TType.I32, (short) 4);

    /**
     * Ids 5, 6 and 8 have no field here, so read falls to its default case and skips them.
     */
    private static final TField ENTITY_OWNER_ID_FIELD = new TField("entityOwnerId", TType.I32, (short) 7);
    private static final TField SERVICE_CREATED_FIELD = new TField("serviceCreated", TType.I64, (short) 9);
    private static final TField SERVICE_UPDATED_FIELD = new TField("serviceUpdated", TType.I64, (short) 10);

    /**
     * Slots: 0 recipientId, 1 sharerUserId, 2 entityOwnerId, 3 serviceCreated, 4 serviceUpdated;
     * the length must cover the highest slot used.
     */
    private boolean[] __isset_vector = new boolean[5];

    /**
     * Two structs are equal when each field is either unset in both or set in both with equal
     * values; e.g. recipientId set to 0 on one side and unset on the other is unequal, although
     * both getters return 0.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RecipientSettings)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        RecipientSettings other = (RecipientSettings) obj;
        boolean isSetGuid = isSetGuid();
        boolean otherIsSetGuid = other.isSetGuid();
        // Fails when exactly one side has the field, or both have it with different values; it
        // passes only when both are unset or both hold equal values.
        if ((isSetGuid || otherIsSetGuid) && !(isSetGuid && otherIsSetGuid && this.guid.equals(other.guid))) {
            return false;
        }
        boolean isSetRecipientType = isSetRecipientType();
        boolean otherIsSetRecipientType = other.isSetRecipientType();
        if ((isSetRecipientType || otherIsSetRecipientType) && !(isSetRecipientType && otherIsSetRecipientType && this.recipientType.equals(other.recipientType))) {
            return false;
        }
        boolean isSetRecipientId = isSetRecipientId();
        boolean otherIsSetRecipientId = other.isSetRecipientId();
        if ((isSetRecipientId || otherIsSetRecipientId) && !(isSetRecipientId && otherIsSetRecipientId && this.recipientId == other.recipientId)) {
            return false;
        }
        boolean isSetSharerUserId = isSetSharerUserId();
        boolean otherIsSetSharerUserId = other.isSetSharerUserId();
        if ((isSetSharerUserId || otherIsSetSharerUserId) && !(isSetSharerUserId && otherIsSetSharerUserId && this.sharerUserId == other.sharerUserId)) {
            return false;
        }
        boolean isSetEntityOwnerId = isSetEntityOwnerId();
        boolean otherIsSetEntityOwnerId = other.isSetEntityOwnerId();
        if ((isSetEntityOwnerId || otherIsSetEntityOwnerId) && !(isSetEntityOwnerId && otherIsSetEntityOwnerId && this.entityOwnerId == other.entityOwnerId)) {
            return false;
        }
        boolean isSetServiceCreated = isSetServiceCreated();
        boolean otherIsSetServiceCreated = other.isSetServiceCreated();
        if ((isSetServiceCreated || otherIsSetServiceCreated) && !(isSetServiceCreated && otherIsSetServiceCreated && this.serviceCreated == other.serviceCreated)) {
            return false;
        }
        boolean isSetServiceUpdated = isSetServiceUpdated();
        boolean otherIsSetServiceUpdated = other.isSetServiceUpdated();
        // The last field is tested the other way round: its passing condition returns true
        // directly, and anything else falls through to false.
        if ((!isSetServiceUpdated && !otherIsSetServiceUpdated) || (isSetServiceUpdated && otherIsSetServiceUpdated && this.serviceUpdated == other.serviceUpdated)) {
            return true;
        }
        return false;
    }

    /**
     * Getters return the raw value even when the field is unset, so callers need the matching
     * isSet method to tell 0 from absent.
     */
    public int getEntityOwnerId() {
        return this.entityOwnerId;
    }

    public String getGuid() {
        return this.guid;
    }

    public long getRecipientId() {
        return this.recipientId;
    }

    public RecipientType getRecipientType() {
        return this.recipientType;
    }

    public long getServiceCreated() {
        return this.serviceCreated;
    }

    public long getServiceUpdated() {
        return this.serviceUpdated;
    }

    public int getSharerUserId() {
        return this.sharerUserId;
    }

    public boolean isSetEntityOwnerId() {
        return this.__isset_vector[2];
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public boolean isSetRecipientId() {
        return this.__isset_vector[0];
    }

    public boolean isSetRecipientType() {
        return this.recipientType != null;
    }

    public boolean isSetServiceCreated() {
        return this.__isset_vector[3];
    }

    public boolean isSetServiceUpdated() {
        return this.__isset_vector[4];
    }

    public boolean isSetSharerUserId() {
        return this.__isset_vector[1];
    }

    /**
     * Reads fields until one has type STOP, matching each by id. A known id arriving with the
     * wrong wire type, or an unknown id, is skipped whole, so the next readFieldBegin starts at a
     * field header. Fields already set on this object and absent from the stream keep their
     * earlier values.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type != TType.STOP) {
                switch (field.id) {
                    case 1:
                        if (field.type != TType.STRING) {
                            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.guid = protocol.readString();
                            break;
                        }
                    case 2:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            // An unmapped number such as 3 gives null here, leaving recipientType
                            // unset rather than failing.
                            this.recipientType = RecipientType.findByValue(protocol.readI32());
                            break;
                        }
                    case 3:
                        if (field.type != TType.I64) {
                            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.recipientId = protocol.readI64();
                            // Primitive fields need their flag set explicitly, since the stored
                            // value alone cannot show it was received.
                            setRecipientIdIsSet(true);
                            break;
                        }
                    case 4:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.sharerUserId = protocol.readI32();
                            setSharerUserIdIsSet(true);
                            break;
                        }
                    case 7:
                        if (field.type != TType.I32) {
                            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.entityOwnerId = protocol.readI32();
                            setEntityOwnerIdIsSet(true);
                            break;
                        }
                    case 9:
                        if (field.type != TType.I64) {
                            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.serviceCreated = protocol.readI64();
                            setServiceCreatedIsSet(true);
                            break;
                        }
                    case 10:
                        if (field.type != TType.I64) {
                            TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.serviceUpdated = protocol.readI64();
                            setServiceUpdatedIsSet(true);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(protocol, field.type, Integer.MAX_VALUE);
                        break;
                }
            } else {
                // STOP ends the struct; every field read before it stays on this object.
                return;
            }
        }
    }

    /**
     * Value setters for primitives also mark the field set; the matching IsSet methods change only
     * the flag and leave the value alone.
     */
    public void setEntityOwnerId(int entityOwnerId) {
        this.entityOwnerId = entityOwnerId;
        setEntityOwnerIdIsSet(true);
    }

    public void setEntityOwnerIdIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    /**
     * Passing null makes the field unset.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * For object fields the null check is the flag, so false clears the value and true does
     * nothing.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
        setRecipientIdIsSet(true);
    }

    public void setRecipientIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setRecipientType(RecipientType recipientType) {
        this.recipientType = recipientType;
    }

    public void setRecipientTypeIsSet(boolean value) {
        if (!value) {
            this.recipientType = null;
        }
    }

    public void setServiceCreated(long serviceCreated) {
        this.serviceCreated = serviceCreated;
        setServiceCreatedIsSet(true);
    }

    public void setServiceCreatedIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public void setServiceUpdated(long serviceUpdated) {
        this.serviceUpdated = serviceUpdated;
        setServiceUpdatedIsSet(true);
    }

    public void setServiceUpdatedIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setSharerUserId(int sharerUserId) {
        this.sharerUserId = sharerUserId;
        setSharerUserIdIsSet(true);
    }

    public void setSharerUserIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Writes only the set fields, in id order 1, 2, 3, 4, 7, 9, 10, then one zero byte; zero is
     * the STOP type that ends read's loop.
     */
    @Override
    public void write(TProtocol protocol) throws TException {
        Objects.requireNonNull(protocol);
        if (isSetGuid()) {
            protocol.writeFieldBegin(GUID_FIELD);
            protocol.writeString(this.guid);
        }
        if (isSetRecipientType()) {
            protocol.writeFieldBegin(RECIPIENT_TYPE_FIELD);
            // The enum goes on the wire as its number, which read maps back with findByValue.
            protocol.writeI32(this.recipientType.getValue());
        }
        if (isSetRecipientId()) {
            protocol.writeFieldBegin(RECIPIENT_ID_FIELD);
            protocol.writeI64(this.recipientId);
        }
        if (isSetSharerUserId()) {
            protocol.writeFieldBegin(SHARER_USER_ID_FIELD);
            protocol.writeI32(this.sharerUserId);
        }
        if (isSetEntityOwnerId()) {
            protocol.writeFieldBegin(ENTITY_OWNER_ID_FIELD);
            protocol.writeI32(this.entityOwnerId);
        }
        if (isSetServiceCreated()) {
            protocol.writeFieldBegin(SERVICE_CREATED_FIELD);
            protocol.writeI64(this.serviceCreated);
        }
        if (isSetServiceUpdated()) {
            protocol.writeFieldBegin(SERVICE_UPDATED_FIELD);
            protocol.writeI64(this.serviceUpdated);
        }
        // field stop marker
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }

    /**
     * Every instance gets the same hash, so objects that equals treats as equal always agree on
     * it.
     */
    @Override
    public int hashCode() {
        return 0;
    }
}
