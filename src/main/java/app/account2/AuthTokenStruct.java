/*
 * Serializes a Thrift struct that carries an optional authentication token string as field id 1,
 * then the stop byte.
 */
package app.account2;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class AuthTokenStruct {
  private static final TField authTokenDesc = new TField("authenticationToken", TType.STRING,
      (short) 1);

  private String authToken;

  public AuthTokenStruct(final String authToken) {
    this.authToken = authToken;
  }

  /**
   * A null token writes only the stop byte, which gives an empty struct. The protocol must be a
   * TBinaryProtocol because of the cast.
   */
  public void write(final TProtocol tProtocol) throws TException {
    Objects.requireNonNull(tProtocol);
    if (this.authToken != null) {
      tProtocol.writeFieldBegin(authTokenDesc);
      tProtocol.writeString(this.authToken);
    }
    // field stop marker
    ((TBinaryProtocol) tProtocol).writeByte((byte) 0);
  }
}
