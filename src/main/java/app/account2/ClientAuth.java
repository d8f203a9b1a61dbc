/*
 * Holds a client's credentials as a Thrift struct of four string fields with ids 1 to 4, where a
 * field counts as present exactly when it is non-null. read fills the fields from a protocol
 * stream until the stop marker and then runs validate, so a decoded instance always carries an
 * authToken. write runs validate first, emits each present field in id order, and ends with a
 * single zero byte. equals compares presence before value, and the IsSet setters only ever clear a
 * field.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

public class ClientAuth implements TBase<ClientAuth> {
    /**
     * Each descriptor pairs a wire id with its type, and write uses them for field headers. read
     * matches the same ids 1 to 4 numerically in its switch, so both places must change together
     * when a field is added or renumbered.
     */
    private static final TField authTokenField = new TField("authToken", TType.STRING, (short) 1);
    private static final TField deviceIdentifierField = new TField("deviceIdentifier", TType.STRING, (short) 2);
    private static final TField userAgentField = new TField("userAgent", TType.STRING, (short) 3);
    private static final TField versionField = new TField("version", TType.STRING, (short) 4);
    private String authToken;
    private String deviceIdentifier;
    private String userAgent;
    private String version;

    public ClientAuth() {
    }

    /**
     * Sets only the required authToken; the other three fields stay null, so write leaves them
     * out.
     */
    public ClientAuth(String authToken) {
        this();
        this.authToken = authToken;
    }

    /**
     * Two instances are equal when every field has the same presence on both sides and equal
     * values where present. A null or another type returns false through the instanceof test. For
     * example, two instances with authToken "a" where only one has version "1" differ at the
     * version step and return false.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ClientAuth)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        ClientAuth ttClientAuth = (ClientAuth) obj;
        boolean isSetAuthToken = isSetAuthToken();
        boolean isSetAuthToken2 = ttClientAuth.isSetAuthToken();
        if (isSetAuthToken || isSetAuthToken2) {
            if (!isSetAuthToken || !isSetAuthToken2) {
                return false;
            }
            if (!authToken.equals(ttClientAuth.authToken)) {
                return false;
            }
        }
        boolean isSetDeviceIdentifier = isSetDeviceIdentifier();
        boolean isSetDeviceIdentifier2 = ttClientAuth.isSetDeviceIdentifier();
        if (isSetDeviceIdentifier || isSetDeviceIdentifier2) {
            if (!isSetDeviceIdentifier || !isSetDeviceIdentifier2) {
                return false;
            }
            if (!deviceIdentifier.equals(ttClientAuth.deviceIdentifier)) {
                return false;
            }
        }
        boolean isSetUserAgent = isSetUserAgent();
        boolean isSetUserAgent2 = ttClientAuth.isSetUserAgent();
        if (isSetUserAgent || isSetUserAgent2) {
            if (!isSetUserAgent || !isSetUserAgent2) {
                return false;
            }
            if (!userAgent.equals(ttClientAuth.userAgent)) {
                return false;
            }
        }
        boolean isSetVersion = isSetVersion();
        boolean isSetVersion2 = ttClientAuth.isSetVersion();
        if (isSetVersion || isSetVersion2) {
            // This is the last field, so its result is returned directly instead of falling
            // through to true.
            return isSetVersion && isSetVersion2 && version.equals(ttClientAuth.version);
        }
        return true;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Every instance hashes to 0, so equal instances always share a hash; hash-based collections
     * place all instances in one bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetAuthToken() {
        return authToken != null;
    }

    public boolean isSetDeviceIdentifier() {
        return deviceIdentifier != null;
    }

    public boolean isSetUserAgent() {
        return userAgent != null;
    }

    public boolean isSetVersion() {
        return version != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        Objects.requireNonNull(iprot);
        while (true) {
            TField field = iprot.readFieldBegin();
            // A stream without field 1 therefore fails at the end of decoding with
            // TProtocolException, after the other fields have already been assigned.
            if (field.type == TType.STOP) {
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        authToken = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 2:
                    if (field.type == TType.STRING) {
                        deviceIdentifier = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 3:
                    if (field.type == TType.STRING) {
                        userAgent = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                case 4:
                    if (field.type == TType.STRING) {
                        version = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
        }
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Presence is the field's non-null value, so passing false clears it and passing true has no
     * effect; use setAuthToken to give it a value.
     */
    public void setAuthTokenIsSet(boolean value) {
        if (!value) {
            authToken = null;
        }
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setDeviceIdentifierIsSet(boolean value) {
        if (!value) {
            deviceIdentifier = null;
        }
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setUserAgentIsSet(boolean value) {
        if (!value) {
            userAgent = null;
        }
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionIsSet(boolean value) {
        if (!value) {
            version = null;
        }
    }

    /**
     * authToken is the only required field; the exception message embeds this instance's
     * toString().
     */
    public void validate() throws TException {
        if (!isSetAuthToken()) {
            throw new TProtocolException(new StringBuilder("Required field 'authToken' is unset! Struct:").append(toString()).toString());
        }
    }

    /**
     * An instance without authToken throws here before any byte reaches oprot. The closing byte is
     * written through a cast, so oprot must be a TBinaryProtocol or a ClassCastException follows
     * after the fields are written.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        Objects.requireNonNull(oprot);
        if (authToken != null) {
            oprot.writeFieldBegin(authTokenField);
            oprot.writeString(authToken);
        }
        if (isSetDeviceIdentifier()) {
            oprot.writeFieldBegin(deviceIdentifierField);
            oprot.writeString(deviceIdentifier);
        }
        if (isSetUserAgent()) {
            oprot.writeFieldBegin(userAgentField);
            oprot.writeString(userAgent);
        }
        if (isSetVersion()) {
            oprot.writeFieldBegin(versionField);
            oprot.writeString(version);
        }
        // field stop marker
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
