/*
 * Serializes an authentication token string as field 1 and an OAuthCredential struct as field 2 of
 * one Thrift struct.
 */
package app.promo;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

class OAuthLoginArgs {
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short) 1);
  private static final TField oAuthCredentialField = new TField("oAuthCredential", TType.STRUCT, (short) 2);
  private String authenticationToken;
  private OAuthCredential oAuthCredential;

  public OAuthLoginArgs(String authenticationToken, OAuthCredential oAuthCredential) {
    this.authenticationToken = authenticationToken;
    this.oAuthCredential = oAuthCredential;
  }

  public void write(TProtocol oprot) throws TException {
    // Each argument is left out when null, so with both null the output is only the closing zero
    // byte.
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(authenticationTokenField);
      oprot.writeString(this.authenticationToken);
    }
    if (this.oAuthCredential != null) {
      oprot.writeFieldBegin(oAuthCredentialField);
      // The credential writes itself into the same stream, between its field header and this
      // struct's closing zero byte. That closing write casts oprot, so oprot must be a
      // TBinaryProtocol.
      this.oAuthCredential.write(oprot);
    }
    ((TBinaryProtocol) oprot).writeByte((byte) 0);
  }
}
