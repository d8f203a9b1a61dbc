/*
 * Serializes one optional string as field 1 of a Thrift struct body, writing its header and value
 * only when the string is non-null, and always ending with a stop byte.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class AuthTokenWriterThree {

    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private String authenticationToken;

    public AuthTokenWriterThree(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    /**
     * The stop byte is written through a TBinaryProtocol cast, so the protocol must be of that
     * type; with a null token the output is that single byte.
     */
    public void write(TProtocol tProtocol) throws TException {
        TProtocol _oprot = tProtocol;
        Objects.requireNonNull(_oprot);
        if (this.authenticationToken != null) {
            _oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            _oprot.writeString(this.authenticationToken);
        }
        ((TBinaryProtocol) _oprot).writeByte(TType.STOP);
    }
}
