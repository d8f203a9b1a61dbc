/*
 * Serializes one authentication token as a Thrift struct argument. The token goes out as string
 * field 1, and a stop byte closes the struct.
 */
package app.search;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class AuthTokenArgs {

  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);

  private String authenticationToken;

  public AuthTokenArgs(String authenticationToken) {
    this.authenticationToken = authenticationToken;
  }

  /**
   * A null token writes no field at all, so the output is then only the closing stop byte. A
   * non-null token is written first as field 1.
   */
  public void write(TProtocol oprot) throws com.evernote.thrift.TException {
    Objects.requireNonNull(oprot);
    if(this.authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(this.authenticationToken);
    }

    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
