/*
 * Holds one OAuth credential as a Thrift struct of nine optional fields and converts it to and
 * from the binary wire form. A string field counts as present when it is non-null. The six numeric
 * fields each have a presence flag in __isset_vector, which the value setters and read raise and
 * which write and equals check. read fills fields by id until STOP, write sends the present fields
 * in id order 1 to 9 followed by a stop byte, and equals compares presence as well as values.
 */
package app.promo;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class OAuthCredential implements com.evernote.thrift.TBase<OAuthCredential> {
    /**
     * The type codes are Thrift TType values: 6 is I16, 11 is STRING and 10 is I64. Ids 1 to 9
     * must match the cases in read.
     */
    private static final com.evernote.thrift.protocol.TField serviceIdField = new com.evernote.thrift.protocol.TField("serviceId", (byte) 6, (short) 1);
    private static final com.evernote.thrift.protocol.TField oAuthVersionField = new com.evernote.thrift.protocol.TField("oAuthVersion", (byte) 6, (short) 2);
    private static final com.evernote.thrift.protocol.TField accessTokenField = new com.evernote.thrift.protocol.TField("accessToken", (byte) 11, (short) 3);
    private static final com.evernote.thrift.protocol.TField scopeField = new com.evernote.thrift.protocol.TField("scope", (byte) 11, (short) 4);
    private static final com.evernote.thrift.protocol.TField createdField = new com.evernote.thrift.protocol.TField("created", (byte) 10, (short) 5);
    private static final com.evernote.thrift.protocol.TField updatedField = new com.evernote.thrift.protocol.TField("updated", (byte) 10, (short) 6);
    private static final com.evernote.thrift.protocol.TField expiresField = new com.evernote.thrift.protocol.TField("expires", (byte) 10, (short) 7);
    private static final com.evernote.thrift.protocol.TField refreshAfterField = new com.evernote.thrift.protocol.TField("refreshAfter", (byte) 10, (short) 8);
    private static final com.evernote.thrift.protocol.TField instanceUrlField = new com.evernote.thrift.protocol.TField("instanceUrl", (byte) 11, (short) 9);
    private String accessToken;
    private long created;
    private long expires;
    private String instanceUrl;
    private short oAuthVersion;
    private long refreshAfter;
    private String scope;
    private short serviceId;
    private long updated;
    /**
     * Flag indexes: 0 serviceId, 1 oAuthVersion, 2 created, 3 updated, 4 expires, 5 refreshAfter.
     * The string fields have no flag because null means absent.
     */
    private boolean[] __isset_vector = new boolean[6];

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OAuthCredential)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        OAuthCredential oAuthCredential = (OAuthCredential) obj;
        boolean isSetServiceId = isSetServiceId();
        boolean isSetServiceId2 = oAuthCredential.isSetServiceId();
        if ((isSetServiceId || isSetServiceId2) && !(isSetServiceId && isSetServiceId2 && this.serviceId == oAuthCredential.serviceId)) {
            return false;
        }
        boolean isSetOAuthVersion = isSetOAuthVersion();
        boolean isSetOAuthVersion2 = oAuthCredential.isSetOAuthVersion();
        if ((isSetOAuthVersion || isSetOAuthVersion2) && !(isSetOAuthVersion && isSetOAuthVersion2 && this.oAuthVersion == oAuthCredential.oAuthVersion)) {
            return false;
        }
        boolean isSetAccessToken = isSetAccessToken();
        boolean isSetAccessToken2 = oAuthCredential.isSetAccessToken();
        if ((isSetAccessToken || isSetAccessToken2) && !(isSetAccessToken && isSetAccessToken2 && this.accessToken.equals(oAuthCredential.accessToken))) {
            return false;
        }
        boolean isSetScope = isSetScope();
        boolean isSetScope2 = oAuthCredential.isSetScope();
        if ((isSetScope || isSetScope2) && !(isSetScope && isSetScope2 && this.scope.equals(oAuthCredential.scope))) {
            return false;
        }
        boolean isSetCreated = isSetCreated();
        boolean isSetCreated2 = oAuthCredential.isSetCreated();
        if ((isSetCreated || isSetCreated2) && !(isSetCreated && isSetCreated2 && this.created == oAuthCredential.created)) {
            return false;
        }
        boolean isSetUpdated = isSetUpdated();
        boolean isSetUpdated2 = oAuthCredential.isSetUpdated();
        if ((isSetUpdated || isSetUpdated2) && !(isSetUpdated && isSetUpdated2 && this.updated == oAuthCredential.updated)) {
            return false;
        }
        boolean isSetExpires = isSetExpires();
        boolean isSetExpires2 = oAuthCredential.isSetExpires();
        if ((isSetExpires || isSetExpires2) && !(isSetExpires && isSetExpires2 && this.expires == oAuthCredential.expires)) {
            return false;
        }
        boolean isSetRefreshAfter = isSetRefreshAfter();
        boolean isSetRefreshAfter2 = oAuthCredential.isSetRefreshAfter();
        if ((isSetRefreshAfter || isSetRefreshAfter2) && !(isSetRefreshAfter && isSetRefreshAfter2 && this.refreshAfter == oAuthCredential.refreshAfter)) {
            return false;
        }
        boolean isSetInstanceUrl = isSetInstanceUrl();
        boolean isSetInstanceUrl2 = oAuthCredential.isSetInstanceUrl();
        if (isSetInstanceUrl || isSetInstanceUrl2) {
            // For the last field, the comparison result is returned directly once either side has
            // it.
            return isSetInstanceUrl && isSetInstanceUrl2 && this.instanceUrl.equals(oAuthCredential.instanceUrl);
        }
        return true;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public long getCreated() {
        return this.created;
    }

    public long getExpires() {
        return this.expires;
    }

    public String getInstanceUrl() {
        return this.instanceUrl;
    }

    public short getOAuthVersion() {
        return this.oAuthVersion;
    }

    public long getRefreshAfter() {
        return this.refreshAfter;
    }

    public String getScope() {
        return this.scope;
    }

    public short getServiceId() {
        return this.serviceId;
    }

    public long getUpdated() {
        return this.updated;
    }

    @Override
    public int hashCode() {
        // A constant value agrees with equals, because equal objects then always get the same
        // hash.
        return 0;
    }

    public boolean isSetAccessToken() {
        return this.accessToken != null;
    }

    public boolean isSetCreated() {
        // This reports the flag, not the value: after setCreatedIsSet(false), getCreated still
        // returns the old number.
        return this.__isset_vector[2];
    }

    public boolean isSetExpires() {
        return this.__isset_vector[4];
    }

    public boolean isSetInstanceUrl() {
        return this.instanceUrl != null;
    }

    public boolean isSetOAuthVersion() {
        return this.__isset_vector[1];
    }

    public boolean isSetRefreshAfter() {
        return this.__isset_vector[5];
    }

    public boolean isSetScope() {
        return this.scope != null;
    }

    public boolean isSetServiceId() {
        return this.__isset_vector[0];
    }

    public boolean isSetUpdated() {
        return this.__isset_vector[3];
    }

    @Override
    public void read(com.evernote.thrift.protocol.TProtocol tProtocol) throws com.evernote.thrift.TException {
        Objects.requireNonNull(tProtocol);
        while (true) {
            com.evernote.thrift.protocol.TField field = tProtocol.readFieldBegin();
            byte type = field.type;
            if (type != TType.STOP) {
                switch (field.id) {
                    case 1:
                        if (type != TType.I16) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.serviceId = tProtocol.readI16();
                            // Raising the flag is what makes write send the field and equals
                            // compare it.
                            setServiceIdIsSet(true);
                            break;
                        }
                    case 2:
                        if (type != TType.I16) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.oAuthVersion = tProtocol.readI16();
                            setOAuthVersionIsSet(true);
                            break;
                        }
                    case 3:
                        if (type != TType.STRING) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            break;
                        } else {
                            // String fields get no flag, because a non-null value alone marks them
                            // present.
                            this.accessToken = tProtocol.readString();
                            break;
                        }
                    case 4:
                        if (type != TType.STRING) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.scope = tProtocol.readString();
                            break;
                        }
                    case 5:
                        if (type != TType.I64) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.created = tProtocol.readI64();
                            setCreatedIsSet(true);
                            break;
                        }
                    case 6:
                        if (type != TType.I64) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.updated = tProtocol.readI64();
                            setUpdatedIsSet(true);
                            break;
                        }
                    case 7:
                        if (type != TType.I64) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.expires = tProtocol.readI64();
                            setExpiresIsSet(true);
                            break;
                        }
                    case 8:
                        if (type != TType.I64) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.refreshAfter = tProtocol.readI64();
                            setRefreshAfterIsSet(true);
                            break;
                        }
                    case 9:
                        if (type != TType.STRING) {
                            com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                            break;
                        } else {
                            this.instanceUrl = tProtocol.readString();
                            break;
                        }
                    default:
                        com.evernote.thrift.protocol.TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
                        break;
                }
            } else {
                return;
            }
        }
    }

    /**
     * Passing null makes the token absent for both write and equals.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Passing true does nothing, since presence follows only from a non-null value; use
     * setAccessToken to make the token present.
     */
    public void setAccessTokenIsSet(boolean value) {
        if (!value) {
            this.accessToken = null;
        }
    }

    public void setCreated(long created) {
        this.created = created;
        // Every numeric setter raises its flag, so setCreated(0) still marks created as present
        // and write sends 0.
        setCreatedIsSet(true);
    }

    public void setCreatedIsSet(boolean value) {
        // Clearing the flag leaves created unchanged; write then omits the field, and equals
        // ignores it.
        this.__isset_vector[2] = value;
    }

    public void setExpires(long expires) {
        this.expires = expires;
        setExpiresIsSet(true);
    }

    public void setExpiresIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public void setInstanceUrl(String instanceUrl) {
        this.instanceUrl = instanceUrl;
    }

    public void setInstanceUrlIsSet(boolean value) {
        // Only false has an effect, and it clears the URL so that it counts as absent.
        if (!value) {
            this.instanceUrl = null;
        }
    }

    public void setOAuthVersion(short oAuthVersion) {
        this.oAuthVersion = oAuthVersion;
        setOAuthVersionIsSet(true);
    }

    public void setOAuthVersionIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setRefreshAfter(long refreshAfter) {
        this.refreshAfter = refreshAfter;
        setRefreshAfterIsSet(true);
    }

    public void setRefreshAfterIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setScopeIsSet(boolean value) {
        if (!value) {
            this.scope = null;
        }
    }

    public void setServiceId(short serviceId) {
        this.serviceId = serviceId;
        setServiceIdIsSet(true);
    }

    public void setServiceIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
        setUpdatedIsSet(true);
    }

    public void setUpdatedIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    @Override
    public void write(com.evernote.thrift.protocol.TProtocol tProtocol) throws com.evernote.thrift.TException {
        Objects.requireNonNull(tProtocol);
        if (isSetServiceId()) {
            tProtocol.writeFieldBegin(serviceIdField);
            tProtocol.writeI16(this.serviceId);
        }
        if (isSetOAuthVersion()) {
            tProtocol.writeFieldBegin(oAuthVersionField);
            tProtocol.writeI16(this.oAuthVersion);
        }
        if (isSetAccessToken()) {
            tProtocol.writeFieldBegin(accessTokenField);
            tProtocol.writeString(this.accessToken);
        }
        if (isSetScope()) {
            tProtocol.writeFieldBegin(scopeField);
            tProtocol.writeString(this.scope);
        }
        if (isSetCreated()) {
            tProtocol.writeFieldBegin(createdField);
            tProtocol.writeI64(this.created);
        }
        if (isSetUpdated()) {
            tProtocol.writeFieldBegin(updatedField);
            tProtocol.writeI64(this.updated);
        }
        if (isSetExpires()) {
            tProtocol.writeFieldBegin(expiresField);
            tProtocol.writeI64(this.expires);
        }
        if (isSetRefreshAfter()) {
            tProtocol.writeFieldBegin(refreshAfterField);
            tProtocol.writeI64(this.refreshAfter);
        }
        if (isSetInstanceUrl()) {
            tProtocol.writeFieldBegin(instanceUrlField);
            tProtocol.writeString(this.instanceUrl);
        }
        ((com.evernote.thrift.protocol.TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
