/*
 * Serializes an authentication token string and an AuthToken struct as fields 1 and 2 of a Thrift
 * binary struct, for outgoing calls only.
 */
package app.promo;

import app.account.AuthToken;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.Objects;

class CredentialPayload
{
  private static final TField authenticationTokenField = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField credentialField = new TField("credential", TType.STRUCT, (short)2);
  private String authenticationToken;
  private AuthToken credential;
  
  public CredentialPayload(String authenticationToken, AuthToken credential)
  {
    this.authenticationToken = authenticationToken;
    this.credential = credential;
  }
  
  /**
   * Null fields are left out entirely rather than written empty. The struct always ends with one
   * zero STOP byte written through a TBinaryProtocol cast, so any other protocol type throws
   * ClassCastException.
   */
  public void write(TProtocol oprot)
    throws TException
  {
    Objects.requireNonNull(oprot);
    if (authenticationToken != null)
    {
      oprot.writeFieldBegin(authenticationTokenField);
      oprot.writeString(authenticationToken);
    }
    if (credential != null)
    {
      oprot.writeFieldBegin(credentialField);
      // The nested struct writes its own fields and terminator right after this field header.
      credential.write(oprot);
    }
    ((TBinaryProtocol)oprot).writeByte((byte)0);
  }
}
