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

class AuthTokenWriterOne {

    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private String authenticationToken;

    public AuthTokenWriterOne(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    /**
     * The protocol must be a TBinaryProtocol because the stop byte is written through a cast; a
     * null token yields a body that holds only that byte.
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
