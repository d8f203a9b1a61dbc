/*
 * Serializes an authentication token and a Parameters body as one Thrift struct that can be
 * written but not read. The constructor stores both values as given; write emits each non-null
 * value as a tagged field, the token as id 1 and the body as id 2, then closes with a zero stop
 * byte.
 */
package app.promo;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.protocol.TBinaryProtocol;
import java.util.Objects;

class AuthenticatedParameters {

    private static final TField authenticationTokenDesc = new TField("authenticationToken", TType.STRING, (short)1);
    private static final TField parametersDesc = new TField("parameters", TType.STRUCT, (short)2);

    private String authenticationToken;
    private Parameters parameters;

    public AuthenticatedParameters (String authenticationToken, Parameters parameters) {
      super();
      this.authenticationToken = authenticationToken;
      this.parameters = parameters;
    }

    /**
     * oprot must be a TBinaryProtocol, because the closing stop byte goes through a cast, and any
     * other protocol throws ClassCastException after the fields are out.
     */
    public void write(TProtocol oprot) throws com.evernote.thrift.TException {
      Objects.requireNonNull(oprot);
      if (this.authenticationToken != null) {
        oprot.writeFieldBegin(authenticationTokenDesc);
        oprot.writeString(this.authenticationToken);
      }
      // The body's own write fills in its contents right after this field header.
      if (this.parameters != null) {
        oprot.writeFieldBegin(parametersDesc);
        this.parameters.write(oprot);
      }
      ((TBinaryProtocol) oprot).writeByte((byte)0);
    }

}
