/*
 * Serializes a Thrift struct with an optional AuthenticateRequest2 as field id 1, followed by the
 * stop byte.
 */
package app.account2;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class AuthParamsStruct {
  private static final TField authParamsDesc = new TField("authParams", TType.STRUCT, (short) 1);

  private AuthenticateRequest2 authParams;

  public AuthParamsStruct(final AuthenticateRequest2 authParams) {
    this.authParams = authParams;
  }

  /**
   * A null authParams writes only the stop byte. The protocol must be a TBinaryProtocol, because
   * the stop byte is written through that cast.
   */
  public void write(final TProtocol tProtocol) throws TException {
    Objects.requireNonNull(tProtocol);
    if (this.authParams != null) {
      tProtocol.writeFieldBegin(authParamsDesc);
      this.authParams.write(tProtocol);
    }
    // field stop marker
    ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
  }
}
