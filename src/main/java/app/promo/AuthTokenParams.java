/*
 * Writes a Thrift struct body for an authentication call: the token as string field 1 when
 * present, then the stop byte.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class AuthTokenParams {
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private String token;

    public AuthTokenParams(String token) {
        this.token = token;
    }

    public void write(TProtocol tProtocol) throws TException {
        Objects.requireNonNull(tProtocol);
        // A null token is omitted, so the output is just the stop byte; an empty string is still
        // written as a field.
        if (this.token != null) {
            tProtocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            tProtocol.writeString(this.token);
        }
        ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
    }
}
