/*
 * Writes a single authentication token as Thrift binary struct field 1, or an empty struct when
 * the token is null.
 */
package app.search;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TBinaryProtocol;
import java.util.Objects;

class AuthTokenRequest {
    private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short) 1);
    private String authenticationToken;

    public AuthTokenRequest(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    /**
     * The trailing zero byte ends the struct as a stop marker, so a reader stops before anything
     * that follows this request. The protocol must be a TBinaryProtocol because of the final cast.
     */
    public void write(TProtocol protocol)
            throws TException {
        Objects.requireNonNull(protocol);
        if (this.authenticationToken != null) {
            protocol.writeFieldBegin(authenticationTokenField);
            protocol.writeString(this.authenticationToken);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
