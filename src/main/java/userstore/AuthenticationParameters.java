/*
 * Carries the credentials and client details of a sign-in, and moves them to and from a Thrift
 * protocol. The string fields and the AuthToken count as set when they are non-null. The two
 * booleans cannot signal absence with null, so their presence lives in __isset_vector. read fills
 * members from the stream, write sends only the members that are set and ends with a stop marker,
 * and equals first compares whether each field is set and then its value. All three go through the
 * same isSet methods, so a change to how presence is tracked must be made there to keep them in
 * agreement.
 */
package userstore;

import app.account.AuthToken;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The credentials and client details of a sign-in.
 */
public class AuthenticationParameters implements TBase<AuthenticationParameters> {
    /**
     * Each descriptor pairs a wire name and Thrift type with a numeric id. write sends these
     * descriptors, while read matches incoming fields only by the ids 1 to 10, never by name, so
     * an id here must stay equal to its case label in read.
     */
    private static final TField USERNAME_OR_EMAIL_FIELD_DESC = new TField("usernameOrEmail", TType.STRING, (short) 1);
    private static final TField PASSWORD_FIELD_DESC = new TField("password", TType.STRING, (short) 2);
    private static final TField SSO_LOGIN_TOKEN_FIELD_DESC = new TField("ssoLoginToken", TType.STRING, (short) 3);
    private static final TField CONSUMER_KEY_FIELD_DESC = new TField("consumerKey", TType.STRING, (short) 4);
    private static final TField CONSUMER_SECRET_FIELD_DESC = new TField("consumerSecret", TType.STRING, (short) 5);
    private static final TField DEVICE_IDENTIFIER_FIELD_DESC = new TField("deviceIdentifier", TType.STRING, (short) 6);
    private static final TField SUPPORTS_TWO_FACTOR_FIELD_DESC = new TField("supportsTwoFactor", TType.BOOL, (short) 7);
    private static final TField SUPPORTS_BUSINESS_ONLY_ACCOUNTS_FIELD_DESC = new TField("supportsBusinessOnlyAccounts", TType.BOOL, (short) 8);
    /**
     * Field 9 is a nested struct, so it is read and written through AuthToken's own read and write
     * rather than through a primitive call.
     */
    private static final TField OPEN_ID_CREDENTIAL_FIELD_DESC = new TField("openIdCredential", TType.STRUCT, (short) 9);
    private static final TField DEVICE_DESCRIPTION_FIELD_DESC = new TField("deviceDescription", TType.STRING, (short) 10);

    private String usernameOrEmail;
    private String password;
    private String ssoLoginToken;
    private String consumerKey;
    private String consumerSecret;
    private String deviceIdentifier;
    private String deviceDescription;
    private boolean supportsTwoFactor;
    private boolean supportsBusinessOnlyAccounts;
    private AuthToken openIdCredential;
    /**
     * Presence flags for the two booleans: slot 0 belongs to supportsTwoFactor and slot 1 to
     * supportsBusinessOnlyAccounts. Both start false, so a freshly built object writes neither
     * boolean, even though each holds false.
     */
    private boolean[] __isset_vector = new boolean[2];

    public AuthenticationParameters() {
    }

    public String getUsernameOrEmail() {
        return this.usernameOrEmail;
    }

    /**
     * Passing null makes the field unset, so write then leaves it out and equals treats it as
     * absent; the other object setters behave the same way.
     */
    public void setUsernameOrEmail(String usernameOrEmail) {
        this.usernameOrEmail = usernameOrEmail;
    }

    public boolean isSetUsernameOrEmail() {
        return this.usernameOrEmail != null;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSetPassword() {
        return this.password != null;
    }

    public String getSsoLoginToken() {
        return this.ssoLoginToken;
    }

    public void setSsoLoginToken(String ssoLoginToken) {
        this.ssoLoginToken = ssoLoginToken;
    }

    public boolean isSetSsoLoginToken() {
        return this.ssoLoginToken != null;
    }

    public String getConsumerKey() {
        return this.consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public boolean isSetConsumerKey() {
        return this.consumerKey != null;
    }

    public String getConsumerSecret() {
        return this.consumerSecret;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public boolean isSetConsumerSecret() {
        return this.consumerSecret != null;
    }

    public String getDeviceIdentifier() {
        return this.deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public boolean isSetDeviceIdentifier() {
        return this.deviceIdentifier != null;
    }

    public String getDeviceDescription() {
        return this.deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public boolean isSetDeviceDescription() {
        return this.deviceDescription != null;
    }

    public boolean isSupportsTwoFactor() {
        return this.supportsTwoFactor;
    }

    /**
     * Also raises the presence flag, so even false is sent; for example,
     * setSupportsTwoFactor(false) makes write emit field 7 with the value false.
     */
    public void setSupportsTwoFactor(boolean supportsTwoFactor) {
        this.supportsTwoFactor = supportsTwoFactor;
        setSupportsTwoFactorIsSet(true);
    }

    public boolean isSetSupportsTwoFactor() {
        return this.__isset_vector[0];
    }

    /**
     * Changes only the flag, not the stored value. After setSupportsTwoFactorIsSet(false), write
     * and equals ignore the field even though the boolean is still held.
     */
    public void setSupportsTwoFactorIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isSupportsBusinessOnlyAccounts() {
        return this.supportsBusinessOnlyAccounts;
    }

    public void setSupportsBusinessOnlyAccounts(boolean supportsBusinessOnlyAccounts) {
        this.supportsBusinessOnlyAccounts = supportsBusinessOnlyAccounts;
        setSupportsBusinessOnlyAccountsIsSet(true);
    }

    public boolean isSetSupportsBusinessOnlyAccounts() {
        return this.__isset_vector[1];
    }

    public void setSupportsBusinessOnlyAccountsIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public AuthToken getOpenIdCredential() {
        return this.openIdCredential;
    }

    public void setOpenIdCredential(AuthToken openIdCredential) {
        this.openIdCredential = openIdCredential;
    }

    public boolean isSetOpenIdCredential() {
        return this.openIdCredential != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Fields may arrive in any order, and each one is taken only when its wire type is the one
        // expected for its id. The loop ends at the STOP marker.
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.usernameOrEmail = iprot.readString();
                    } else {
                        // A known id with an unexpected type is skipped rather than treated as an
                        // error, and the member keeps whatever value it had before.
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        this.password = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRING) {
                        this.ssoLoginToken = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 4:
                    if (field.type == TType.STRING) {
                        this.consumerKey = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 5:
                    if (field.type == TType.STRING) {
                        this.consumerSecret = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 6:
                    if (field.type == TType.STRING) {
                        this.deviceIdentifier = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                // The case order does not matter, because dispatch is by id; id 10 is handled here
                // among the strings.
                case 10:
                    if (field.type == TType.STRING) {
                        this.deviceDescription = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 7:
                    if (field.type == TType.BOOL) {
                        this.supportsTwoFactor = iprot.readBool();
                        // Reading a boolean also raises its flag, so a false that came off the
                        // wire is written back out and takes part in equals.
                        setSupportsTwoFactorIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 8:
                    if (field.type == TType.BOOL) {
                        this.supportsBusinessOnlyAccounts = iprot.readBool();
                        setSupportsBusinessOnlyAccountsIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 9:
                    if (field.type == TType.STRUCT) {
                        // Each read builds a new AuthToken, so an object held from an earlier
                        // credential is replaced, not changed in place.
                        AuthToken struct1 = new AuthToken();
                        struct1.read(iprot);
                        this.openIdCredential = struct1;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    // Unknown ids are skipped whole, so a stream that carries extra fields can
                    // still be read.
                    TProtocolUtil.skip(iprot, field.type);
            }
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Fields are written in the order ids 1 to 6, then 10, 7, 8 and 9, not in id order, and
        // read accepts either order. Unset fields leave nothing on the wire.
        if (isSetUsernameOrEmail()) {
            oprot.writeFieldBegin(USERNAME_OR_EMAIL_FIELD_DESC);
            oprot.writeString(this.usernameOrEmail);
        }
        if (isSetPassword()) {
            oprot.writeFieldBegin(PASSWORD_FIELD_DESC);
            oprot.writeString(this.password);
        }
        if (isSetSsoLoginToken()) {
            oprot.writeFieldBegin(SSO_LOGIN_TOKEN_FIELD_DESC);
            oprot.writeString(this.ssoLoginToken);
        }
        if (isSetConsumerKey()) {
            oprot.writeFieldBegin(CONSUMER_KEY_FIELD_DESC);
            oprot.writeString(this.consumerKey);
        }
        if (isSetConsumerSecret()) {
            oprot.writeFieldBegin(CONSUMER_SECRET_FIELD_DESC);
            oprot.writeString(this.consumerSecret);
        }
        if (isSetDeviceIdentifier()) {
            oprot.writeFieldBegin(DEVICE_IDENTIFIER_FIELD_DESC);
            oprot.writeString(this.deviceIdentifier);
        }
        if (isSetDeviceDescription()) {
            oprot.writeFieldBegin(DEVICE_DESCRIPTION_FIELD_DESC);
            oprot.writeString(this.deviceDescription);
        }
        if (isSetSupportsTwoFactor()) {
            oprot.writeFieldBegin(SUPPORTS_TWO_FACTOR_FIELD_DESC);
            oprot.writeBool(this.supportsTwoFactor);
        }
        if (isSetSupportsBusinessOnlyAccounts()) {
            oprot.writeFieldBegin(SUPPORTS_BUSINESS_ONLY_ACCOUNTS_FIELD_DESC);
            oprot.writeBool(this.supportsBusinessOnlyAccounts);
        }
        if (isSetOpenIdCredential()) {
            oprot.writeFieldBegin(OPEN_ID_CREDENTIAL_FIELD_DESC);
            this.openIdCredential.write(oprot);
        }
        // The stop marker is what ends the loop in read; without it a reader would go on into
        // whatever follows.
        oprot.writeFieldStop();
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof AuthenticationParameters)) {
            return false;
        }
        AuthenticationParameters that = (AuthenticationParameters) other;
        // A field matches when both objects agree on whether it is set and, if it is set, the
        // values are equal. Two objects whose usernameOrEmail is null therefore match on it, and
        // the value check runs only once both are known to be non-null.
        if (isSetUsernameOrEmail() != that.isSetUsernameOrEmail() || isSetUsernameOrEmail() && !this.usernameOrEmail.equals(that.usernameOrEmail)) {
            return false;
        }
        if (isSetPassword() != that.isSetPassword() || isSetPassword() && !this.password.equals(that.password)) {
            return false;
        }
        if (isSetSsoLoginToken() != that.isSetSsoLoginToken() || isSetSsoLoginToken() && !this.ssoLoginToken.equals(that.ssoLoginToken)) {
            return false;
        }
        if (isSetConsumerKey() != that.isSetConsumerKey() || isSetConsumerKey() && !this.consumerKey.equals(that.consumerKey)) {
            return false;
        }
        if (isSetConsumerSecret() != that.isSetConsumerSecret() || isSetConsumerSecret() && !this.consumerSecret.equals(that.consumerSecret)) {
            return false;
        }
        if (isSetDeviceIdentifier() != that.isSetDeviceIdentifier() || isSetDeviceIdentifier() && !this.deviceIdentifier.equals(that.deviceIdentifier)) {
            return false;
        }
        if (isSetDeviceDescription() != that.isSetDeviceDescription() || isSetDeviceDescription() && !this.deviceDescription.equals(that.deviceDescription)) {
            return false;
        }
        // For the booleans, the flag decides. Two objects whose flags are both down match here
        // even if their stored booleans differ.
        if (isSetSupportsTwoFactor() != that.isSetSupportsTwoFactor() || isSetSupportsTwoFactor() && this.supportsTwoFactor != that.supportsTwoFactor) {
            return false;
        }
        if (isSetSupportsBusinessOnlyAccounts() != that.isSetSupportsBusinessOnlyAccounts() || isSetSupportsBusinessOnlyAccounts() && this.supportsBusinessOnlyAccounts != that.supportsBusinessOnlyAccounts) {
            return false;
        }
        if (isSetOpenIdCredential() != that.isSetOpenIdCredential() || isSetOpenIdCredential() && !this.openIdCredential.equals(that.openIdCredential)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Every instance returns the same hash, so objects that equals treats as equal always get
        // equal hashes.
        return 0;
    }
}
