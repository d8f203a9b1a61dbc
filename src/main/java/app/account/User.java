/*
 * Holds one account record as a Thrift struct and converts it to and from a protocol stream field
 * by field. The static descriptors fix each member's wire id, 1 through 13, and read dispatches on
 * the same ids, so the two must stay in step. Reference members count as present when non-null.
 * The primitives id, photoLastUpdated and identityVerified instead record presence in a three-slot
 * flag array, which their setters and read raise. write emits only present members and equals
 * compares presence before values, so presence, not the stored value, decides what crosses the
 * wire and what counts as equal.
 */
package app.account;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import types.Accounting;
import types.BusinessUserInfo;

/**
 * An account: its identity, shard, profile and subscription.
 */
public class User implements TBase<User> {
    /**
     * Each descriptor pairs a member's name with its wire type and id. write sends these headers,
     * and read expects the same type under the same id or skips the field, so changing one side's
     * type without the other drops that member without an error.
     */
    private static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);
    private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 2);
    private static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short) 3);
    private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 4);
    private static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short) 5);
    private static final TField PHOTO_URL_FIELD_DESC = new TField("photoUrl", TType.STRING, (short) 6);
    private static final TField PHOTO_LAST_UPDATED_FIELD_DESC = new TField("photoLastUpdated", TType.I64, (short) 7);
    private static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", TType.STRUCT, (short) 8);
    private static final TField ACCOUNTING_FIELD_DESC = new TField("accounting", TType.STRUCT, (short) 9);
    private static final TField BUSINESS_USER_INFO_FIELD_DESC = new TField("businessUserInfo", TType.STRUCT, (short) 10);
    private static final TField SUBSCRIPTION_INFO_FIELD_DESC = new TField("subscriptionInfo", TType.STRUCT, (short) 11);
    private static final TField IDENTITY_VERIFIED_FIELD_DESC = new TField("identityVerified", TType.BOOL, (short) 12);
    private static final TField SERVICE_LEVEL_FIELD_DESC = new TField("serviceLevel", TType.I32, (short) 13);

    private int id;
    private String username;
    private String email;
    private String name;
    private String shardId;
    private String photoUrl;
    private long photoLastUpdated;
    private UserAttributes attributes;
    private Accounting accounting;
    private BusinessUserInfo businessUserInfo;
    private SubscriptionInfo subscriptionInfo;
    private boolean identityVerified;
    private ServiceLevel serviceLevel;
    /**
     * Presence flags for the members that can't be null: slot 0 for id, 1 for photoLastUpdated, 2
     * for identityVerified. All start false.
     */
    private boolean[] __isset_vector = new boolean[3];

    /**
     * Leaves every member absent, so write on a fresh user puts out only the STOP marker.
     */
    public User() {
    }

    /** A copy of other; lists, sets and maps are copied, their elements are shared. */
    public User(User other) {
        // Struct members such as attributes, accounting, businessUserInfo and subscriptionInfo are
        // assigned by reference, so both users share those objects and a change made inside one
        // shows in the other.
        this.id = other.id;
        this.username = other.username;
        this.email = other.email;
        this.name = other.name;
        this.shardId = other.shardId;
        this.photoUrl = other.photoUrl;
        this.photoLastUpdated = other.photoLastUpdated;
        this.attributes = other.attributes;
        this.accounting = other.accounting;
        this.businessUserInfo = other.businessUserInfo;
        this.subscriptionInfo = other.subscriptionInfo;
        this.identityVerified = other.identityVerified;
        this.serviceLevel = other.serviceLevel;
        // The flag array is cloned, not shared, so raising or clearing a primitive's presence on
        // the copy leaves other's flags alone.
        this.__isset_vector = other.__isset_vector.clone();
    }

    /**
     * Returns the stored int whether present or not; a fresh user gives 0, so use isSetId to tell
     * a real 0 from an absent id.
     */
    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
        // Raising the flag is what makes write send id and equals compare it; the assignment alone
        // would leave it counted as absent.
        setIdIsSet(true);
    }

    public boolean isSetId() {
        return this.__isset_vector[0];
    }

    public void setIdIsSet(boolean value) {
        // Clearing keeps the stored int, so getId still returns it while write and equals treat id
        // as absent.
        this.__isset_vector[0] = value;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        // Null here unsets the username, since its presence test is a null check with no flag
        // behind it.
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

    public String getShardId() {
        return this.shardId;
    }

    public void setShardId(String shardId) {
        this.shardId = shardId;
    }

    public boolean isSetShardId() {
        return this.shardId != null;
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

    /**
     * Returns 0 until set, the same as an explicit 0, so isSetPhotoLastUpdated is the way to tell
     * them apart.
     */
    public long getPhotoLastUpdated() {
        return this.photoLastUpdated;
    }

    public void setPhotoLastUpdated(long photoLastUpdated) {
        this.photoLastUpdated = photoLastUpdated;
        // Uses slot 1 of the flag array, the same slot read raises for field 7.
        setPhotoLastUpdatedIsSet(true);
    }

    public boolean isSetPhotoLastUpdated() {
        return this.__isset_vector[1];
    }

    public void setPhotoLastUpdatedIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public UserAttributes getAttributes() {
        return this.attributes;
    }

    public void setAttributes(UserAttributes attributes) {
        this.attributes = attributes;
    }

    public boolean isSetAttributes() {
        return this.attributes != null;
    }

    public Accounting getAccounting() {
        return this.accounting;
    }

    public void setAccounting(Accounting accounting) {
        this.accounting = accounting;
    }

    public boolean isSetAccounting() {
        return this.accounting != null;
    }

    public BusinessUserInfo getBusinessUserInfo() {
        return this.businessUserInfo;
    }

    public void setBusinessUserInfo(BusinessUserInfo businessUserInfo) {
        this.businessUserInfo = businessUserInfo;
    }

    public boolean isSetBusinessUserInfo() {
        return this.businessUserInfo != null;
    }

    public SubscriptionInfo getSubscriptionInfo() {
        return this.subscriptionInfo;
    }

    public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
    }

    public boolean isSetSubscriptionInfo() {
        return this.subscriptionInfo != null;
    }

    /** Whether the user's identity (a bound, confirmed phone number) has been verified. */
    public boolean isIdentityVerified() {
        return this.identityVerified;
    }

    public void setIdentityVerified(boolean identityVerified) {
        this.identityVerified = identityVerified;
        // Raises slot 2 directly; no method in this class clears it, so once assigned the value
        // stays present for write and equals.
        this.__isset_vector[2] = true;
    }

    public boolean isSetIdentityVerified() {
        return this.__isset_vector[2];
    }

    /** The user's tier, which the app keeps in its account info. */
    public ServiceLevel getServiceLevel() {
        return this.serviceLevel;
    }

    public void setServiceLevel(ServiceLevel serviceLevel) {
        // Null unsets the service level, and write then leaves out field 13.
        this.serviceLevel = serviceLevel;
    }

    public boolean isSetServiceLevel() {
        return this.serviceLevel != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Loops until the STOP marker. Fields may come in any order, and an id seen twice keeps
        // the last value because each case overwrites.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // A known id arriving with an unexpected wire type is skipped like an unknown one,
            // leaving that member as it was instead of failing the whole read.
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        this.id = iprot.readI32();
                        // Without this flag write would drop the id just read and equals would
                        // ignore it.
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
                        this.shardId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.photoUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.I64) {
                        this.photoLastUpdated = iprot.readI64();
                        setPhotoLastUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.STRUCT) {
                        // The nested struct consumes its own fields up to its own STOP before it
                        // replaces any earlier attributes; if its read throws, this.attributes
                        // keeps its old value.
                        UserAttributes attributes = new UserAttributes();
                        attributes.read(iprot);
                        this.attributes = attributes;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRUCT) {
                        Accounting accounting = new Accounting();
                        accounting.read(iprot);
                        this.accounting = accounting;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.STRUCT) {
                        BusinessUserInfo businessUserInfo = new BusinessUserInfo();
                        businessUserInfo.read(iprot);
                        this.businessUserInfo = businessUserInfo;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 11:
                    if (field.type == TType.STRUCT) {
                        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
                        subscriptionInfo.read(iprot);
                        this.subscriptionInfo = subscriptionInfo;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 12:
                    if (field.type == TType.BOOL) {
                        // Going through the setter raises slot 2, matching what cases 1 and 7 do
                        // by hand.
                        setIdentityVerified(iprot.readBool());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 13:
                    if (field.type == TType.I32) {
                        // The wire carries the enum's int value; findByValue maps it back and the
                        // result is stored without further check.
                        this.serviceLevel = ServiceLevel.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Ids this class does not know are passed over so the rest of the struct still
                    // reads.
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Fields go out in id order and only when present. A user with just id 7 and an email set
        // writes field 1 as I32 7, then field 3 as a string, then STOP.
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
        if (isSetShardId()) {
            oprot.writeFieldBegin(SHARD_ID_FIELD_DESC);
            oprot.writeString(this.shardId);
        }
        if (isSetPhotoUrl()) {
            oprot.writeFieldBegin(PHOTO_URL_FIELD_DESC);
            oprot.writeString(this.photoUrl);
        }
        if (isSetPhotoLastUpdated()) {
            oprot.writeFieldBegin(PHOTO_LAST_UPDATED_FIELD_DESC);
            oprot.writeI64(this.photoLastUpdated);
        }
        // An attributes object with nothing set still counts as present here, so write emits field
        // 8 followed by that struct's bare STOP.
        if (isSetAttributes()) {
            oprot.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
            // The nested struct writes its own fields and its own STOP after this header.
            this.attributes.write(oprot);
        }
        if (isSetAccounting()) {
            oprot.writeFieldBegin(ACCOUNTING_FIELD_DESC);
            this.accounting.write(oprot);
        }
        if (isSetBusinessUserInfo()) {
            oprot.writeFieldBegin(BUSINESS_USER_INFO_FIELD_DESC);
            this.businessUserInfo.write(oprot);
        }
        if (isSetSubscriptionInfo()) {
            oprot.writeFieldBegin(SUBSCRIPTION_INFO_FIELD_DESC);
            this.subscriptionInfo.write(oprot);
        }
        if (isSetIdentityVerified()) {
            oprot.writeFieldBegin(IDENTITY_VERIFIED_FIELD_DESC);
            oprot.writeBool(this.identityVerified);
        }
        if (isSetServiceLevel()) {
            oprot.writeFieldBegin(SERVICE_LEVEL_FIELD_DESC);
            // Sends the enum's int value, the same number read later maps back with findByValue.
            oprot.writeI32(this.serviceLevel.getValue());
        }
        // The STOP marker ends the struct and is what ends the loop in read.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null, so equals(null) is false.
        if (!(other instanceof User)) {
            return false;
        }
        User that = (User) other;
        // Presence must match before values are compared. Two users with id unset are equal
        // whatever ints they hold, while one with id 0 set and one with id unset are not.
        if (isSetId() != that.isSetId() || isSetId() && this.id != that.id) {
            return false;
        }
        // Strings and nested structs compare through their own equals methods, and only when both
        // sides have the member.
        if (isSetUsername() != that.isSetUsername() || isSetUsername() && !this.username.equals(that.username)) {
            return false;
        }
        if (isSetEmail() != that.isSetEmail() || isSetEmail() && !this.email.equals(that.email)) {
            return false;
        }
        if (isSetName() != that.isSetName() || isSetName() && !this.name.equals(that.name)) {
            return false;
        }
        if (isSetShardId() != that.isSetShardId() || isSetShardId() && !this.shardId.equals(that.shardId)) {
            return false;
        }
        if (isSetPhotoUrl() != that.isSetPhotoUrl() || isSetPhotoUrl() && !this.photoUrl.equals(that.photoUrl)) {
            return false;
        }
        if (isSetPhotoLastUpdated() != that.isSetPhotoLastUpdated() || isSetPhotoLastUpdated() && this.photoLastUpdated != that.photoLastUpdated) {
            return false;
        }
        if (isSetAttributes() != that.isSetAttributes() || isSetAttributes() && !this.attributes.equals(that.attributes)) {
            return false;
        }
        if (isSetAccounting() != that.isSetAccounting() || isSetAccounting() && !this.accounting.equals(that.accounting)) {
            return false;
        }
        if (isSetBusinessUserInfo() != that.isSetBusinessUserInfo() || isSetBusinessUserInfo() && !this.businessUserInfo.equals(that.businessUserInfo)) {
            return false;
        }
        if (isSetSubscriptionInfo() != that.isSetSubscriptionInfo() || isSetSubscriptionInfo() && !this.subscriptionInfo.equals(that.subscriptionInfo)) {
            return false;
        }
        if (isSetIdentityVerified() != that.isSetIdentityVerified() || isSetIdentityVerified() && this.identityVerified != that.identityVerified) {
            return false;
        }
        if (isSetServiceLevel() != that.isSetServiceLevel() || isSetServiceLevel() && !this.serviceLevel.equals(that.serviceLevel)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every user gets the same hash, which stays consistent with equals because equal users
        // always share it.
        return 0;
    }
}
