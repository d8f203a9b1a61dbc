/*
 * Serializes an authentication request as a Thrift binary struct: an optional token string as
 * field 1 and an optional nested OtpParam as field 2. It is write-only; each field is written only
 * when non-null, and a stop byte closes the struct.
 */
package app.account2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;

import java.util.Objects;

class AuthenticateRequest {
    private static final com.evernote.thrift.protocol.TField AUTHENTICATION_TOKEN_FIELD_DESC = new com.evernote.thrift.protocol.TField("authenticationToken", (byte) 11, (short) 1);
    private static final com.evernote.thrift.protocol.TField PARA_FIELD_DESC = new com.evernote.thrift.protocol.TField("para", (byte) 12, (short) 2);
    private String authenticationToken;
    private OtpParam para;

    public AuthenticateRequest(String authenticationToken2, OtpParam para2) {
        this.authenticationToken = authenticationToken2;
        this.para = para2;
    }

    /**
     * This works only with a TBinaryProtocol, because the closing stop byte is written through a
     * cast. OtpParam writes its own nested struct.
     */
    public void write(TProtocol oprot) throws TException {
        Objects.requireNonNull(oprot);
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
        }
        if (this.para != null) {
            oprot.writeFieldBegin(PARA_FIELD_DESC);
            this.para.write(oprot);
        }
        ((TBinaryProtocol) oprot).writeByte((byte) 0);
    }
}
