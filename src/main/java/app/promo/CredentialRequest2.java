/*
 * Serializes an authentication token string as field 1 and a nested AuthToken struct as field 2 in
 * Thrift binary form, leaving out each field that is null and closing the struct with a zero stop
 * byte.
 */
package app.promo;

import app.account.AuthToken;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.Objects;

class CredentialRequest2 {
  private static final TField AUTHENTICATION_TOKEN_FIELD =
          new TField("authenticationToken", TType.STRING, (short) 1);
  private static final TField CREDENTIAL_FIELD =
          new TField("credential", TType.STRUCT, (short) 2);
  private String authenticationToken;
  private AuthToken credential;

  public CredentialRequest2(String authenticationToken, AuthToken credential) {
    this.authenticationToken = authenticationToken;
    this.credential = credential;
  }

  /**
   * Needs a TBinaryProtocol, because the closing cast throws ClassCastException for any other
   * protocol.
   */
  public void write(TProtocol _oprot) throws TException {
    Objects.requireNonNull(_oprot);
    if (this.authenticationToken != null) {
      _oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
      _oprot.writeString(this.authenticationToken);
    }

    if (this.credential != null) {
      _oprot.writeFieldBegin(CREDENTIAL_FIELD);
      this.credential.write(_oprot);
    }
    ((TBinaryProtocol) _oprot).writeByte((byte) 0);
  }


}
