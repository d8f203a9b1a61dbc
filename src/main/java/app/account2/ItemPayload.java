/*
 * Holds the outcome of a sign-in as a Thrift struct with ten optional fields: the token and its
 * timing, the user, public user info, service URLs, and a second-factor flag with its hint. The
 * result wrappers in this package fill it by calling read for their field 0, and write sends it
 * back out. Presence is tracked in two ways: object fields count as set when non-null, while the
 * three primitive fields use flags in __isset_vector. Setters, read, write and equals all consult
 * these same flags and null checks.
 */
package app.account2;

import app.account.User;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The result of a sign-in: the token, its lifetime, the user and the service URLs.
 */
public class ItemPayload implements TBase<ItemPayload> {
    /**
     * Each descriptor gives a field its wire name, type and id; write uses them for headers, and
     * the ids must agree with the case labels in read.
     */
    private static final TField CURRENT_TIME_FIELD_DESC = new TField("currentTime", TType.I64, (short) 1);
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 2);
    private static final TField EXPIRATION_FIELD_DESC = new TField("expiration", TType.I64, (short) 3);
    private static final TField USER_FIELD_DESC = new TField("user", TType.STRUCT, (short) 4);
    private static final TField PUBLIC_USER_INFO_FIELD_DESC = new TField("publicUserInfo", TType.STRUCT, (short) 5);
    private static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short) 6);
    private static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short) 7);
    private static final TField SECOND_FACTOR_REQUIRED_FIELD_DESC = new TField("secondFactorRequired", TType.BOOL, (short) 8);
    private static final TField SECOND_FACTOR_DELIVERY_HINT_FIELD_DESC = new TField("secondFactorDeliveryHint", TType.STRING, (short) 9);
    private static final TField URLS_FIELD_DESC = new TField("urls", TType.STRUCT, (short) 10);

    private long currentTime;
    private String authenticationToken;
    private long expiration;
    private User user;
    private PublicUserInfo publicUserInfo;
    private String noteStoreUrl;
    private String webApiUrlPrefix;
    private boolean secondFactorRequired;
    private String secondFactorDeliveryHint;
    private ServerUrls urls;
    /**
     * Presence flags for the primitive fields only: index 0 for currentTime, 1 for expiration and
     * 2 for secondFactorRequired. Without a flag, a stored zero or false could not be told from a
     * field that was never received.
     */
    private boolean[] __isset_vector = new boolean[3];

    public ItemPayload() {
    }

    public long getCurrentTime() {
        return this.currentTime;
    }

    /**
     * Setting the value also marks it present, so even setCurrentTime(0) makes write emit field 1.
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        setCurrentTimeIsSet(true);
    }

    public boolean isSetCurrentTime() {
        return this.__isset_vector[0];
    }

    /**
     * Passing false hides the field from write and equals but does not clear the stored number.
     */
    public void setCurrentTimeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getAuthenticationToken() {
        return this.authenticationToken;
    }

    /**
     * A null token counts as unset, so setting null is how this field is removed.
     */
    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public boolean isSetAuthenticationToken() {
        return this.authenticationToken != null;
    }

    public long getExpiration() {
        return this.expiration;
    }

    /**
     * Like the other primitive setters, this marks field 3 present; setExpirationIsSet(false)
     * removes it again.
     */
    public void setExpiration(long expiration) {
        this.expiration = expiration;
        setExpirationIsSet(true);
    }

    public boolean isSetExpiration() {
        return this.__isset_vector[1];
    }

    public void setExpirationIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public User getUser() {
        return this.user;
    }

    /**
     * Object-valued fields like this one have no flag; null means absent in both write and equals.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public boolean isSetUser() {
        return this.user != null;
    }

    public PublicUserInfo getPublicUserInfo() {
        return this.publicUserInfo;
    }

    public void setPublicUserInfo(PublicUserInfo publicUserInfo) {
        this.publicUserInfo = publicUserInfo;
    }

    public boolean isSetPublicUserInfo() {
        return this.publicUserInfo != null;
    }

    public String getNoteStoreUrl() {
        return this.noteStoreUrl;
    }

    public void setNoteStoreUrl(String noteStoreUrl) {
        this.noteStoreUrl = noteStoreUrl;
    }

    public boolean isSetNoteStoreUrl() {
        return this.noteStoreUrl != null;
    }

    public String getWebApiUrlPrefix() {
        return this.webApiUrlPrefix;
    }

    public void setWebApiUrlPrefix(String webApiUrlPrefix) {
        this.webApiUrlPrefix = webApiUrlPrefix;
    }

    public boolean isSetWebApiUrlPrefix() {
        return this.webApiUrlPrefix != null;
    }

    public boolean isSecondFactorRequired() {
        return this.secondFactorRequired;
    }

    /**
     * Marks field 8 present even for false, so an explicit false is sent and differs from a value
     * that was never set.
     */
    public void setSecondFactorRequired(boolean secondFactorRequired) {
        this.secondFactorRequired = secondFactorRequired;
        setSecondFactorRequiredIsSet(true);
    }

    public boolean isSetSecondFactorRequired() {
        return this.__isset_vector[2];
    }

    public void setSecondFactorRequiredIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public String getSecondFactorDeliveryHint() {
        return this.secondFactorDeliveryHint;
    }

    public void setSecondFactorDeliveryHint(String secondFactorDeliveryHint) {
        this.secondFactorDeliveryHint = secondFactorDeliveryHint;
    }

    public boolean isSetSecondFactorDeliveryHint() {
        return this.secondFactorDeliveryHint != null;
    }

    public ServerUrls getUrls() {
        return this.urls;
    }

    public void setUrls(ServerUrls urls) {
        this.urls = urls;
    }

    public boolean isSetUrls() {
        return this.urls != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Reads headers until STOP. Each known id is decoded only when its wire type matches the
        // expected one; a mismatched type or an unknown id is skipped whole so the next header
        // lines up. Fields absent from the stream keep whatever value and flag the object already
        // held.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I64) {
                        // Reading a primitive sets its flag just as the setter does, so a received
                        // 0 still counts as present.
                        this.currentTime = iprot.readI64();
                        setCurrentTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.authenticationToken = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.I64) {
                        this.expiration = iprot.readI64();
                        setExpirationIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRUCT) {
                        // Nested structs are built fresh, read in place, then assigned. A repeated
                        // field 4 therefore replaces the earlier user, and if the nested read
                        // throws, the assignment never runs and the previous value stays.
                        User user = new User();
                        user.read(iprot);
                        this.user = user;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRUCT) {
                        PublicUserInfo publicUserInfo = new PublicUserInfo();
                        publicUserInfo.read(iprot);
                        this.publicUserInfo = publicUserInfo;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.noteStoreUrl = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.STRING) {
                        this.webApiUrlPrefix = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.BOOL) {
                        this.secondFactorRequired = iprot.readBool();
                        setSecondFactorRequiredIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRING) {
                        this.secondFactorDeliveryHint = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 10:
                    if (field.type == TType.STRUCT) {
                        // The URLs struct follows the same pattern: it is decoded into a new
                        // ServerUrls before replacing the field.
                        ServerUrls urls = new ServerUrls();
                        urls.read(iprot);
                        this.urls = urls;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Ids outside 1 to 10 land here and are skipped together with their whole
                    // content.
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        if (isSetCurrentTime()) {
            oprot.writeFieldBegin(CURRENT_TIME_FIELD_DESC);
            oprot.writeI64(this.currentTime);
        }
        if (isSetAuthenticationToken()) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
        }
        if (isSetExpiration()) {
            oprot.writeFieldBegin(EXPIRATION_FIELD_DESC);
            oprot.writeI64(this.expiration);
        }
        if (isSetUser()) {
            oprot.writeFieldBegin(USER_FIELD_DESC);
            this.user.write(oprot);
        }
        if (isSetPublicUserInfo()) {
            oprot.writeFieldBegin(PUBLIC_USER_INFO_FIELD_DESC);
            this.publicUserInfo.write(oprot);
        }
        if (isSetNoteStoreUrl()) {
            oprot.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
            oprot.writeString(this.noteStoreUrl);
        }
        if (isSetWebApiUrlPrefix()) {
            oprot.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
            oprot.writeString(this.webApiUrlPrefix);
        }
        // Field 8 goes out whenever its flag is set, false included, which is what separates false
        // from absent on the wire.
        if (isSetSecondFactorRequired()) {
            oprot.writeFieldBegin(SECOND_FACTOR_REQUIRED_FIELD_DESC);
            oprot.writeBool(this.secondFactorRequired);
        }
        if (isSetSecondFactorDeliveryHint()) {
            oprot.writeFieldBegin(SECOND_FACTOR_DELIVERY_HINT_FIELD_DESC);
            oprot.writeString(this.secondFactorDeliveryHint);
        }
        if (isSetUrls()) {
            oprot.writeFieldBegin(URLS_FIELD_DESC);
            this.urls.write(oprot);
        }
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ItemPayload)) {
            return false;
        }
        ItemPayload that = (ItemPayload) other;
        // A presence mismatch fails at once. The stored numbers are compared only when both flags
        // are set, so values left behind cleared flags are ignored.
        if (isSetCurrentTime() != that.isSetCurrentTime() || isSetCurrentTime() && this.currentTime != that.currentTime) {
            return false;
        }
        // Because && binds tighter than ||, the value comparison runs only when both sides are
        // set, so equals is never called on a null token.
        if (isSetAuthenticationToken() != that.isSetAuthenticationToken() || isSetAuthenticationToken() && !this.authenticationToken.equals(that.authenticationToken)) {
            return false;
        }
        if (isSetExpiration() != that.isSetExpiration() || isSetExpiration() && this.expiration != that.expiration) {
            return false;
        }
        if (isSetUser() != that.isSetUser() || isSetUser() && !this.user.equals(that.user)) {
            return false;
        }
        if (isSetPublicUserInfo() != that.isSetPublicUserInfo() || isSetPublicUserInfo() && !this.publicUserInfo.equals(that.publicUserInfo)) {
            return false;
        }
        if (isSetNoteStoreUrl() != that.isSetNoteStoreUrl() || isSetNoteStoreUrl() && !this.noteStoreUrl.equals(that.noteStoreUrl)) {
            return false;
        }
        if (isSetWebApiUrlPrefix() != that.isSetWebApiUrlPrefix() || isSetWebApiUrlPrefix() && !this.webApiUrlPrefix.equals(that.webApiUrlPrefix)) {
            return false;
        }
        // An explicit false and a never-set flag compare unequal here, matching what write would
        // send for each.
        if (isSetSecondFactorRequired() != that.isSetSecondFactorRequired() || isSetSecondFactorRequired() && this.secondFactorRequired != that.secondFactorRequired) {
            return false;
        }
        if (isSetSecondFactorDeliveryHint() != that.isSetSecondFactorDeliveryHint() || isSetSecondFactorDeliveryHint() && !this.secondFactorDeliveryHint.equals(that.secondFactorDeliveryHint)) {
            return false;
        }
        if (isSetUrls() != that.isSetUrls() || isSetUrls() && !this.urls.equals(that.urls)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
