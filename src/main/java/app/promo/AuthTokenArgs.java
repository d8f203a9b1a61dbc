/*
 * Serializes an authentication token as a Thrift struct body with one optional string field, id 1,
 * followed by the stop byte.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class AuthTokenArgs {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private String token;

    public AuthTokenArgs(String token) {
        this.token = token;
    }

    public void write(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        // A null token writes no field at all, leaving an empty struct that holds only the stop
        // byte.
        if (this.token != null) {
            tProtocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            tProtocol.writeString(this.token);
        }
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
