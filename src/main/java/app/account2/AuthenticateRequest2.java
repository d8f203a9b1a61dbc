/*
 * Holds the credentials and client flags of a sign-in request and converts them to and from Thrift
 * fields with ids 1 to 11. The nine object fields count as present exactly when they are non-null.
 * The two boolean flags keep their presence in a separate bit array, which their setters and read
 * switch on. read fills fields from a stream until a stop marker, write emits only the present
 * fields in id order, and equals compares a field only where it is present. The static block
 * builds the descriptors that write uses, and their ids match the case labels in read.
 */
package app.account2;

import app.account.AuthToken;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class AuthenticateRequest2 implements TBase<AuthenticateRequest2> {
    /**
     * These descriptors (name, wire type, id) are assigned in the static block at the end of the
     * class, so they exist before any instance can call write.
     */
    private static final TField PASSWORD_FIELD;
    private static final TField DEVICE_DESCRIPTION_FIELD;
    private static final TField SSO_LOGIN_TOKEN_FIELD;
    private static final TField CONSUMER_KEY_FIELD;
    private static final TField CONSUMER_SECRET_FIELD;
    private static final TField DEVICE_IDENTIFIER_FIELD;
    private static final TField USERNAME_OR_EMAIL_FIELD;
    private static final TField THIRD_PARTY_AUTH_CODE_FIELD;
    private static final TField OPEN_ID_CREDENTIAL_FIELD;
    private static final TField SUPPORTS_BUSINESS_ONLY_ACCOUNTS_FIELD;
    private static final TField SUPPORTS_TWO_FACTOR_FIELD;
    private String consumerKey;
    private String consumerSecret;
    private String deviceDescription;
    private String deviceIdentifier;
    private AuthToken openIdCredential;
    private String password;
    private String ssoLoginToken;
    /**
     * Primitive flags cannot be null, so whether they are present is kept in __isset_vector and
     * not in the value itself.
     */
    private boolean supportsBusinessOnlyAccounts;
    private boolean supportsTwoFactor;
    private String thirdPartyAuthCode;
    private String usernameOrEmail;
    /**
     * Presence bits for the flags: index 0 is supportsTwoFactor and index 1 is
     * supportsBusinessOnlyAccounts. Both start false.
     */
    private boolean[] __isset_vector = new boolean[2];

    /**
     * Leaves every object field null and both presence bits clear, so a fresh instance writes
     * nothing but the stop byte.
     */
    public AuthenticateRequest2() {
    }

    /**
     * Two requests are equal when each field is either unset on both sides or set on both with
     * equal values. A field set on one side only returns false at once. For example, a request
     * with password "a" and one with no password differ, while two with no password match. Flags
     * compare their values only when both presence bits are set, so an unset flag counts as equal
     * whatever value it holds.
     */
    @Override
    public boolean equals(Object that) {
        // The type test runs before the identity test, and a null argument fails instanceof, so
        // null returns false.
        if (!(that instanceof AuthenticateRequest2)) {
            return false;
        } else if (this == that) {
            return true;
        } else {
            AuthenticateRequest2 other = (AuthenticateRequest2) that;
            boolean this_present_usernameOrEmail = isSetUsernameOrEmail();
            boolean that_present_usernameOrEmail = other.isSetUsernameOrEmail();
            // Returns false when exactly one side has the field, or when both have it and the
            // strings differ. The equals call is reached only when both sides are non-null.
            if ((this_present_usernameOrEmail || that_present_usernameOrEmail) && (!this_present_usernameOrEmail || !that_present_usernameOrEmail || !this.usernameOrEmail.equals(other.usernameOrEmail))) {
                return false;
            }
            boolean this_present_password = isSetPassword();
            boolean that_present_password = other.isSetPassword();
            if ((this_present_password || that_present_password) && (!this_present_password || !that_present_password || !this.password.equals(other.password))) {
                return false;
            }
            boolean this_present_ssoLoginToken = isSetSsoLoginToken();
            boolean that_present_ssoLoginToken = other.isSetSsoLoginToken();
            if ((this_present_ssoLoginToken || that_present_ssoLoginToken) && (!this_present_ssoLoginToken || !that_present_ssoLoginToken || !this.ssoLoginToken.equals(other.ssoLoginToken))) {
                return false;
            }
            boolean this_present_consumerKey = isSetConsumerKey();
            boolean that_present_consumerKey = other.isSetConsumerKey();
            if ((this_present_consumerKey || that_present_consumerKey) && (!this_present_consumerKey || !that_present_consumerKey || !this.consumerKey.equals(other.consumerKey))) {
                return false;
            }
            boolean this_present_consumerSecret = isSetConsumerSecret();
            boolean that_present_consumerSecret = other.isSetConsumerSecret();
            if ((this_present_consumerSecret || that_present_consumerSecret) && (!this_present_consumerSecret || !that_present_consumerSecret || !this.consumerSecret.equals(other.consumerSecret))) {
                return false;
            }
            boolean this_present_deviceIdentifier = isSetDeviceIdentifier();
            boolean that_present_deviceIdentifier = other.isSetDeviceIdentifier();
            if ((this_present_deviceIdentifier || that_present_deviceIdentifier) && (!this_present_deviceIdentifier || !that_present_deviceIdentifier || !this.deviceIdentifier.equals(other.deviceIdentifier))) {
                return false;
            }
            boolean this_present_deviceDescription = isSetDeviceDescription();
            boolean that_present_deviceDescription = other.isSetDeviceDescription();
            if ((this_present_deviceDescription || that_present_deviceDescription) && (!this_present_deviceDescription || !that_present_deviceDescription || !this.deviceDescription.equals(other.deviceDescription))) {
                return false;
            }
            boolean this_present_supportsTwoFactor = isSetSupportsTwoFactor();
            boolean that_present_supportsTwoFactor = other.isSetSupportsTwoFactor();
            // Booleans are primitives and compare with !=, so this check dereferences nothing.
            if ((this_present_supportsTwoFactor || that_present_supportsTwoFactor) && (!this_present_supportsTwoFactor || !that_present_supportsTwoFactor || this.supportsTwoFactor != other.supportsTwoFactor)) {
                return false;
            }
            boolean this_present_supportsBusinessOnlyAccounts = isSetSupportsBusinessOnlyAccounts();
            boolean that_present_supportsBusinessOnlyAccounts = other.isSetSupportsBusinessOnlyAccounts();
            if ((this_present_supportsBusinessOnlyAccounts || that_present_supportsBusinessOnlyAccounts) && (!this_present_supportsBusinessOnlyAccounts || !that_present_supportsBusinessOnlyAccounts || this.supportsBusinessOnlyAccounts != other.supportsBusinessOnlyAccounts)) {
                return false;
            }
            boolean this_present_openIdCredential = isSetOpenIdCredential();
            boolean that_present_openIdCredential = other.isSetOpenIdCredential();
            // The nested credential is compared through AuthToken.equals.
            if ((this_present_openIdCredential || that_present_openIdCredential) && (!this_present_openIdCredential || !that_present_openIdCredential || !this.openIdCredential.equals(other.openIdCredential))) {
                return false;
            }
            boolean this_present_thirdPartyAuthCode = isSetThirdPartyAuthCode();
            boolean that_present_thirdPartyAuthCode = other.isSetThirdPartyAuthCode();
            // This is the same test as the fields above, split into nested ifs. Passing it means
            // every field matched, so the method returns true.
            if (this_present_thirdPartyAuthCode || that_present_thirdPartyAuthCode) {
                if (!this_present_thirdPartyAuthCode || !that_present_thirdPartyAuthCode || !this.thirdPartyAuthCode.equals(other.thirdPartyAuthCode)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Every instance hashes to 0, which agrees with equals trivially: equal requests always share
     * a hash, though unequal ones share it too.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public String getConsumerKey() {
        return this.consumerKey;
    }

    public String getConsumerSecret() {
        return this.consumerSecret;
    }

    public String getDeviceDescription() {
        return this.deviceDescription;
    }

    public String getDeviceIdentifier() {
        return this.deviceIdentifier;
    }

    public AuthToken getOpenIdCredential() {
        return this.openIdCredential;
    }

    public String getPassword() {
        return this.password;
    }

    public String getSsoLoginToken() {
        return this.ssoLoginToken;
    }

    public String getThirdPartyAuthCode() {
        return this.thirdPartyAuthCode;
    }

    public String getUsernameOrEmail() {
        return this.usernameOrEmail;
    }

    /**
     * An object field counts as set exactly when it is non-null, so passing null to its setter
     * also unsets it.
     */
    public boolean isSetConsumerKey() {
        return this.consumerKey != null;
    }

    public boolean isSetConsumerSecret() {
        return this.consumerSecret != null;
    }

    public boolean isSetDeviceDescription() {
        return this.deviceDescription != null;
    }

    public boolean isSetDeviceIdentifier() {
        return this.deviceIdentifier != null;
    }

    public boolean isSetOpenIdCredential() {
        return this.openIdCredential != null;
    }

    public boolean isSetPassword() {
        return this.password != null;
    }

    public boolean isSetSsoLoginToken() {
        return this.ssoLoginToken != null;
    }

    /**
     * Reads presence bit 1. The flag can be false yet set, or true yet unset after
     * setSupportsBusinessOnlyAccountsIsSet(false).
     */
    public boolean isSetSupportsBusinessOnlyAccounts() {
        return this.__isset_vector[1];
    }

    /**
     * Reads presence bit 0, which does not depend on the value of supportsTwoFactor.
     */
    public boolean isSetSupportsTwoFactor() {
        return this.__isset_vector[0];
    }

    public boolean isSetThirdPartyAuthCode() {
        return this.thirdPartyAuthCode != null;
    }

    public boolean isSetUsernameOrEmail() {
        return this.usernameOrEmail != null;
    }

    /**
     * Returns the stored value even when the flag is unset: false on a fresh instance, or the old
     * value after the bit was cleared.
     */
    public boolean isSupportsBusinessOnlyAccounts() {
        return this.supportsBusinessOnlyAccounts;
    }

    public boolean isSupportsTwoFactor() {
        return this.supportsTwoFactor;
    }

    /**
     * Reads field headers in a loop until a STOP type, so fields may arrive in any order. Type
     * codes 11, 2 and 12 are Thrift's STRING, BOOL and STRUCT. A matching id with a different
     * type, and any unknown id, is skipped with TProtocolUtil.skip, and the current value stays
     * unchanged. Fields missing from the stream keep what this instance already held, so reading
     * into a reused object can mix old and new values.
     */
    @Override
    public void read(TProtocol tProtocol) throws TException {
        TProtocol _iprot = tProtocol;
        Objects.requireNonNull(_iprot);
        while (true) {
            TField __field = _iprot.readFieldBegin();
            byte b = __field.type;
            byte _ftype = b;
            // A STOP field type ends the struct, and the method returns.
            if (b != TType.STOP) {
                switch (__field.id) {
                    case 1:
                        if (_ftype == 11) {
                            this.usernameOrEmail = _iprot.readString();
                            break;
                        } else {
                            // Skipping consumes the mismatched value so the next readFieldBegin
                            // lands on a header. Integer.MAX_VALUE is passed as the depth limit.
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    case 2:
                        if (_ftype == 11) {
                            this.password = _iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    case 3:
                        if (_ftype == 11) {
                            this.ssoLoginToken = _iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    case 4:
                        if (_ftype == 11) {
                            this.consumerKey = _iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    case 5:
                        if (_ftype == 11) {
                            this.consumerSecret = _iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    case 6:
                        if (_ftype == 11) {
                            this.deviceIdentifier = _iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    case 7:
                        if (_ftype == 11) {
                            this.deviceDescription = _iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    case 8:
                        if (_ftype == 2) {
                            this.supportsTwoFactor = _iprot.readBool();
                            // Marks the flag present alongside its value. Without this step the
                            // flag would read back as unset, and write would drop it.
                            setSupportsTwoFactorIsSet(true);
                            break;
                        } else {
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    case 9:
                        if (_ftype == 2) {
                            this.supportsBusinessOnlyAccounts = _iprot.readBool();
                            setSupportsBusinessOnlyAccountsIsSet(true);
                            break;
                        } else {
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    case 10:
                        if (_ftype == 12) {
                            // A fresh AuthToken replaces any earlier credential. It reads its own
                            // nested fields up to its own stop marker before this loop continues.
                            this.openIdCredential = new AuthToken();
                            this.openIdCredential.read(_iprot);
                            break;
                        } else {
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    case 11:
                        if (_ftype == 11) {
                            this.thirdPartyAuthCode = _iprot.readString();
                            break;
                        } else {
                            TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                            break;
                        }
                    default:
                        // Unknown ids, such as a field with id 12, are consumed and ignored.
                        TProtocolUtil.skip(_iprot, _ftype, Integer.MAX_VALUE);
                        break;
                }
            } else {
                return;
            }
        }
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    /**
     * Only false has an effect, and it nulls the field. Passing true does nothing, because a
     * string becomes set only by giving it a non-null value.
     */
    public void setConsumerKeyIsSet(boolean value) {
        if (!value) {
            this.consumerKey = null;
        }
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public void setConsumerSecretIsSet(boolean value) {
        if (!value) {
            this.consumerSecret = null;
        }
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public void setDeviceDescriptionIsSet(boolean value) {
        if (!value) {
            this.deviceDescription = null;
        }
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setDeviceIdentifierIsSet(boolean value) {
        if (!value) {
            this.deviceIdentifier = null;
        }
    }

    public void setOpenIdCredential(AuthToken openIdCredential) {
        this.openIdCredential = openIdCredential;
    }

    /**
     * As with the string fields, true is ignored here: the credential is present only when a
     * non-null AuthToken is stored.
     */
    public void setOpenIdCredentialIsSet(boolean value) {
        if (!value) {
            this.openIdCredential = null;
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordIsSet(boolean value) {
        if (!value) {
            this.password = null;
        }
    }

    public void setSsoLoginToken(String ssoLoginToken) {
        this.ssoLoginToken = ssoLoginToken;
    }

    public void setSsoLoginTokenIsSet(boolean value) {
        if (!value) {
            this.ssoLoginToken = null;
        }
    }

    public void setSupportsBusinessOnlyAccounts(boolean supportsBusinessOnlyAccounts) {
        this.supportsBusinessOnlyAccounts = supportsBusinessOnlyAccounts;
        // Storing a flag always marks it present, so write emits it even when the value is false.
        setSupportsBusinessOnlyAccountsIsSet(true);
    }

    /**
     * Clearing the bit leaves the stored value in place, and write and equals then ignore it.
     */
    public void setSupportsBusinessOnlyAccountsIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setSupportsTwoFactor(boolean supportsTwoFactor) {
        this.supportsTwoFactor = supportsTwoFactor;
        setSupportsTwoFactorIsSet(true);
    }

    public void setSupportsTwoFactorIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setThirdPartyAuthCode(String thirdPartyAuthCode) {
        this.thirdPartyAuthCode = thirdPartyAuthCode;
    }

    public void setThirdPartyAuthCodeIsSet(boolean value) {
        if (!value) {
            this.thirdPartyAuthCode = null;
        }
    }

    public void setUsernameOrEmail(String usernameOrEmail) {
        this.usernameOrEmail = usernameOrEmail;
    }

    public void setUsernameOrEmailIsSet(boolean value) {
        if (!value) {
            this.usernameOrEmail = null;
        }
    }

    /**
     * Emits each present field in id order from 1 to 11, then a stop byte. Unset fields are left
     * out of the output and not written as defaults. No struct-begin or field-end calls are made.
     * The flags and the stop byte go through a TBinaryProtocol cast, so the protocol passed in
     * must be of that type.
     */
    @Override
    public void write(TProtocol tProtocol) throws TException {
        TProtocol _oprot = tProtocol;
        Objects.requireNonNull(_oprot);
        if (isSetUsernameOrEmail()) {
            _oprot.writeFieldBegin(USERNAME_OR_EMAIL_FIELD);
            _oprot.writeString(this.usernameOrEmail);
        }
        if (isSetPassword()) {
            _oprot.writeFieldBegin(PASSWORD_FIELD);
            _oprot.writeString(this.password);
        }
        if (isSetSsoLoginToken()) {
            _oprot.writeFieldBegin(SSO_LOGIN_TOKEN_FIELD);
            _oprot.writeString(this.ssoLoginToken);
        }
        if (isSetConsumerKey()) {
            _oprot.writeFieldBegin(CONSUMER_KEY_FIELD);
            _oprot.writeString(this.consumerKey);
        }
        if (isSetConsumerSecret()) {
            _oprot.writeFieldBegin(CONSUMER_SECRET_FIELD);
            _oprot.writeString(this.consumerSecret);
        }
        if (isSetDeviceIdentifier()) {
            _oprot.writeFieldBegin(DEVICE_IDENTIFIER_FIELD);
            _oprot.writeString(this.deviceIdentifier);
        }
        if (isSetDeviceDescription()) {
            _oprot.writeFieldBegin(DEVICE_DESCRIPTION_FIELD);
            _oprot.writeString(this.deviceDescription);
        }
        // A flag is written as one raw byte after its BOOL header: 1 for true, 0 for false.
        if (isSetSupportsTwoFactor()) {
            _oprot.writeFieldBegin(SUPPORTS_TWO_FACTOR_FIELD);
            ((TBinaryProtocol) _oprot).writeByte((byte) (this.supportsTwoFactor ? 1 : 0));
        }
        if (isSetSupportsBusinessOnlyAccounts()) {
            _oprot.writeFieldBegin(SUPPORTS_BUSINESS_ONLY_ACCOUNTS_FIELD);
            ((TBinaryProtocol) _oprot).writeByte((byte) (this.supportsBusinessOnlyAccounts ? 1 : 0));
        }
        if (isSetOpenIdCredential()) {
            _oprot.writeFieldBegin(OPEN_ID_CREDENTIAL_FIELD);
            // The nested credential writes its own fields and its own stop byte inside this
            // struct.
            this.openIdCredential.write(_oprot);
        }
        if (isSetThirdPartyAuthCode()) {
            _oprot.writeFieldBegin(THIRD_PARTY_AUTH_CODE_FIELD);
            _oprot.writeString(this.thirdPartyAuthCode);
        }
        ((TBinaryProtocol) _oprot).writeByte(TType.STOP);
    }

    static {
        // These ids and types must match the case labels and type checks in read. Otherwise a
        // written request would be skipped field by field when it is read back.
        TField tField = new TField("usernameOrEmail", TType.STRING, (short) 1);
        USERNAME_OR_EMAIL_FIELD = tField;
        TField tField2 = new TField("password", TType.STRING, (short) 2);
        PASSWORD_FIELD = tField2;
        TField tField3 = new TField("ssoLoginToken", TType.STRING, (short) 3);
        SSO_LOGIN_TOKEN_FIELD = tField3;
        TField tField4 = new TField("consumerKey", TType.STRING, (short) 4);
        CONSUMER_KEY_FIELD = tField4;
        TField tField5 = new TField("consumerSecret", TType.STRING, (short) 5);
        CONSUMER_SECRET_FIELD = tField5;
        TField tField6 = new TField("deviceIdentifier", TType.STRING, (short) 6);
        DEVICE_IDENTIFIER_FIELD = tField6;
        TField tField7 = new TField("deviceDescription", TType.STRING, (short) 7);
        DEVICE_DESCRIPTION_FIELD = tField7;
        TField tField8 = new TField("supportsTwoFactor", TType.BOOL, (short) 8);
        SUPPORTS_TWO_FACTOR_FIELD = tField8;
        TField tField9 = new TField("supportsBusinessOnlyAccounts", TType.BOOL, (short) 9);
        SUPPORTS_BUSINESS_ONLY_ACCOUNTS_FIELD = tField9;
        TField tField10 = new TField("openIdCredential", TType.STRUCT, (short) 10);
        OPEN_ID_CREDENTIAL_FIELD = tField10;
        TField tField11 = new TField("thirdPartyAuthCode", TType.STRING, (short) 11);
        THIRD_PARTY_AUTH_CODE_FIELD = tField11;
    }
}
