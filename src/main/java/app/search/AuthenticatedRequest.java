/*
 * Serializes a request holding an authentication token and a nested RequestParameters struct to a
 * Thrift protocol, writing only the fields that are non-null.
 */
package app.search;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class AuthenticatedRequest {
  private String authenticationToken;
  private RequestParameters parameters;

  public AuthenticatedRequest(String authenticationToken, RequestParameters parameters) {
    this.authenticationToken = authenticationToken;
    this.parameters = parameters;
  }

  public void write(TProtocol oprot) throws TException {
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(authenticationTokenField);
      oprot.writeString(this.authenticationToken);
    }
    if (this.parameters != null) {
      oprot.writeFieldBegin(parametersField);
      this.parameters.write(oprot);
    }
    // A zero byte equals TType.STOP and ends the field list; it is written even when both fields
    // are null.
    oprot.writeByte((byte) 0);
  }

  /**
   * Field ids 1 and 2, not the names, identify these values on the wire.
   */
  private static final TField authenticationTokenField = new TField(
      "authenticationToken", TType.STRING, (short) 1);
  private static final TField parametersField = new TField("parameters",
      TType.STRUCT, (short) 2);
}
