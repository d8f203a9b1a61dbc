/*
 * Serializes an authentication token and a KeySet request as one Thrift struct that can only be
 * written. Each non-null value becomes a tagged field, the token as id 1 and the request as id 2.
 * The struct then ends with a zero stop byte.
 */
package app.promo;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TBinaryProtocol;
import java.util.Objects;

class AuthenticatedRequest {

    private static final TField authenticationTokenDesc = new TField("authenticationToken", TType.STRING, (short)1);
    private static final TField requestDesc = new TField("request", TType.STRUCT, (short)2);

    private String authenticationToken;
    private KeySet request;

    public AuthenticatedRequest (String authenticationToken, KeySet request) {
      super();
      this.authenticationToken = authenticationToken;
      this.request = request;
    }

    /**
     * A null token or request is left out of the output rather than written empty, and the stop
     * byte is written through a cast that requires a TBinaryProtocol.
     */
    public void write(TProtocol oprot) throws com.evernote.thrift.TException {
        Objects.requireNonNull(oprot);
      if (this.authenticationToken != null) {
        oprot.writeFieldBegin(authenticationTokenDesc);
        oprot.writeString(this.authenticationToken);
      }
      // The KeySet writes its own contents right after this struct field header.
      if (this.request != null) {
        oprot.writeFieldBegin(requestDesc);
        this.request.write(oprot);
      }
      ((TBinaryProtocol) oprot).writeByte((byte)0);
    }

}
