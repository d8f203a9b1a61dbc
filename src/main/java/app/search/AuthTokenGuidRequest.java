/*
 * Writes an authentication token and a guid as Thrift binary struct fields 1 and 2, leaving out
 * whichever is null; the class has no reading side.
 */
package app.search;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TBinaryProtocol;
import java.util.Objects;

class AuthTokenGuidRequest {
    private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField guidField = new TField("guid", TType.STRING, (short) 2);
    private String authenticationToken;
    private String guid;

    public AuthTokenGuidRequest(String authenticationToken, String guid) {
        this.authenticationToken = authenticationToken;
        this.guid = guid;
    }

    /**
     * With a null guid, only field 1 is written before the closing zero byte, which a reader sees
     * as TType.STOP. The cast requires a TBinaryProtocol; any other protocol throws
     * ClassCastException.
     */
    public void write(TProtocol protocol)
            throws TException {
        Objects.requireNonNull(protocol);
        if (this.authenticationToken != null) {
            protocol.writeFieldBegin(authenticationTokenField);
            protocol.writeString(this.authenticationToken);
        }
        if (this.guid != null) {
            protocol.writeFieldBegin(guidField);
            protocol.writeString(this.guid);
        }
        ((TBinaryProtocol) protocol).writeByte((byte) 0);
    }
}
