/*
 * Carries the shared secret returned by a GCM registration as raw bytes and serializes it as
 * Thrift field 1. read loops over field headers until STOP, stores field 1 only when it has STRING
 * type and skips everything else. write emits field 1 only when the secret is non-null, then ends
 * with a stop byte. Null means unset, which equals and isSetSharedSecret both rely on.
 */
package app.account2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

public class GcmRegistrationResult implements TBase<GcmRegistrationResult> {
    private static final TField sharedSecretField = new TField("sharedSecret", TType.STRING, (short) 1);
    private byte[] sharedSecret;

    public boolean equals(Object obj) {
        if (!(obj instanceof GcmRegistrationResult)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        GcmRegistrationResult androidRegistrationResult = (GcmRegistrationResult) obj;
        boolean isSetSharedSecret2 = isSetSharedSecret();
        boolean isSetSharedSecret3 = androidRegistrationResult.isSetSharedSecret();
        if (isSetSharedSecret2 || isSetSharedSecret3) {
            // Both unset compares equal; otherwise both must be set and byte-wise equal, so two
            // distinct arrays {1,2} and {1,2} match.
            return isSetSharedSecret2 && isSetSharedSecret3 && TBaseHelper.compareTo(sharedSecret, androidRegistrationResult.sharedSecret) == 0;
        }
        return true;
    }

    public byte[] getSharedSecret() {
        return sharedSecret;
    }

    public int hashCode() {
        return 0;
    }

    public boolean isSetSharedSecret() {
        return sharedSecret != null;
    }

    public void read(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        while (true) {
            TField field = tProtocol.readFieldBegin();
            byte type = field.type;
            if (type == TType.STOP) {
                return;
            }
            if (field.id != 1) {
                TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
            } else if (type == TType.STRING) {
                // A repeated field 1 replaces the secret read earlier.
                sharedSecret = tProtocol.readBinary();
            } else {
                TProtocolUtil.skip(tProtocol, type, Integer.MAX_VALUE);
            }
        }
    }

    public void setSharedSecret(byte[] secret) {
        sharedSecret = secret;
    }

    /**
     * Only false has an effect; true cannot mark a null secret as set.
     */
    public void setSharedSecretIsSet(boolean value) {
        if (!value) {
            sharedSecret = null;
        }
    }

    /**
     * The stop byte is written through a cast, so the protocol must be a TBinaryProtocol or a
     * ClassCastException follows.
     */
    public void write(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        if (isSetSharedSecret()) {
            tProtocol.writeFieldBegin(sharedSecretField);
            tProtocol.writeBinary(sharedSecret);
        }
        // field stop marker
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
